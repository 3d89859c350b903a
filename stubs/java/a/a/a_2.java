/*
 * Stand-in for the chart library's chart factory (a.a.a_2, as the callers spell it): builds the
 * line chart view for a dataset and its renderer.
 */
package a.a;

import android.content.Context;

public class a_2
{
	/**
	 * The format is not used: the plain line chart draws no axis labels.
	 */
	public static b_2 a(Context context, a.a.b.d dataset, a.a.c.d renderer, String format)
	{
		return new b_2(context, dataset, renderer);
	}
}
