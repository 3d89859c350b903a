/*
 * Stand-in for the chart library's time series (a.a.b.c): a series whose x is the
 * time in milliseconds.
 */
package a.a.b;

import java.util.Date;

public class c extends e
{
	public c(String title)
	{
		super(title);
	}

	public void a(Date x, double y)
	{
		a(x.getTime(), y);
	}
}
