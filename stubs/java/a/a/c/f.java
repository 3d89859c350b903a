/*
 * Stand-in for the chart library's series renderer (a.a.c.f). The plain line chart
 * uses its colour; it draws no points, so the point style, point size, stroke and fill are
 * accepted and not used.
 */
package a.a.c;

public class f
{
	private int color = 0xff000000;

	/** The point style. */
	public void a(a.a.a.d style)
	{
	}

	/** The stroke. */
	public void a(a_2 stroke)
	{
	}

	/** The point size. */
	public void a(float pointSize)
	{
	}

	/** The line colour. */
	public void a(int lineColor)
	{
		color = lineColor;
	}

	/** Whether points are filled. */
	public void a(boolean fill)
	{
	}

	/** The line colour, for the chart view. */
	public int color()
	{
		return color;
	}
}
