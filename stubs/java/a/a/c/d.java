/*
 * Stand-in for the chart library's chart renderer (a.a.c.d): holds one series
 * renderer per series, in the dataset's order. The plain line chart draws no axes, labels, grid
 * or legend, so the other settings that HistoryDetails makes are accepted and not used.
 */
package a.a.c;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class d
{
	private final List<f> renderers = new ArrayList<f>();

	public void a(f renderer)
	{
		renderers.add(renderer);
	}

	/** The series renderers, for the chart view. */
	public List<f> renderers()
	{
		return renderers;
	}

	public void L()
	{
	}

	public void a(boolean value)
	{
	}

	public void a(boolean first, boolean second)
	{
	}

	public void a(float value)
	{
	}

	public void a(int[] margins)
	{
	}

	public void a(Paint.Align align)
	{
	}

	public void b(boolean value)
	{
	}

	public void b(float value)
	{
	}

	public void b(int color)
	{
	}

	public void c(boolean value)
	{
	}

	public void d(boolean value)
	{
	}

	public void d(float value)
	{
	}

	public void e(boolean value)
	{
	}

	public void f(boolean value)
	{
	}

	public void g(boolean value)
	{
	}

	public void n(int value)
	{
	}

	public void p(int color)
	{
	}

	public void q(int color)
	{
	}
}
