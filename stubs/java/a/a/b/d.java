/*
 * Stand-in for the chart library's dataset (a.a.b.d): the series of a chart, in the
 * order they were added.
 */
package a.a.b;

import java.util.ArrayList;
import java.util.List;

public class d
{
	private final List<e> series = new ArrayList<e>();

	public void a(e added)
	{
		series.add(added);
	}

	/** The series, for the chart view. */
	public List<e> series()
	{
		return series;
	}
}
