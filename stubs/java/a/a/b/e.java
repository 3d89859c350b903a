/*
 * Stand-in for the chart library's series of (x, y) values (a.a.b.e). The title is not
 * shown by the plain line chart, so it is not kept.
 */
package a.a.b;

import java.util.ArrayList;
import java.util.List;

public class e
{
	private final List<double[]> points = new ArrayList<double[]>();

	public e(String title)
	{
	}

	public void a(double x, double y)
	{
		points.add(new double[] { x, y });
	}

	/** The number of points, for the chart view. */
	public int size()
	{
		return points.size();
	}

	/** Point i as { x, y }, for the chart view. */
	public double[] point(int i)
	{
		return points.get(i);
	}
}
