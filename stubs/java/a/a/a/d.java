/*
 * Stand-in for the chart library's point style (a.a.a.d). The plain line chart draws
 * no points, so the style is only passed along.
 */
package a.a.a;

public enum d
{
	POINT
}
