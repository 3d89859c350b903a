/*
 * Stand-in for the chart library's line stroke (a.a.c.a_2, as the callers spell it). The plain
 * line chart draws solid lines, so a stroke's settings are not kept; b is the plain solid stroke.
 */
package a.a.c;

import android.graphics.Paint;

public class a_2
{
	public static final a_2 b = new a_2(Paint.Cap.BUTT, Paint.Join.MITER, 1, null, 0);

	public a_2(Paint.Cap cap, Paint.Join join, float width, float[] intervals, float phase)
	{
	}
}
