/*
 * Stand-in for the chart library's chart view (a.a.b_2, as the callers spell it): draws each
 * series of the dataset as a plain line in its renderer's colour, scaled to fill the view.
 */
package a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public class b_2 extends View
{
	private static final int PADDING = 8;
	private static final float LINE_WIDTH = 3;

	private final a.a.b.d dataset;
	private final a.a.c.d renderer;
	private final Paint paint = new Paint();

	b_2(Context context, a.a.b.d dataset, a.a.c.d renderer)
	{
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(LINE_WIDTH);
	}

	/** Repaints the chart. */
	public void d()
	{
		invalidate();
	}

	@Override protected void onDraw(Canvas canvas)
	{
		List<a.a.b.e> series = dataset.series();
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (a.a.b.e s : series)
			for (int i = 0; i < s.size(); i++)
			{
				double[] point = s.point(i);
				minX = Math.min(minX, point[0]);
				maxX = Math.max(maxX, point[0]);
				minY = Math.min(minY, point[1]);
				maxY = Math.max(maxY, point[1]);
			}
		// A flat or single-valued range still gets a scale.
		double scaleX = (getWidth() - 2 * PADDING) / (maxX > minX ? maxX - minX : 1);
		double scaleY = (getHeight() - 2 * PADDING) / (maxY > minY ? maxY - minY : 1);

		for (int k = 0; k < series.size(); k++)
		{
			a.a.b.e s = series.get(k);
			paint.setColor(renderer.renderers().get(k).color());
			for (int i = 1; i < s.size(); i++)
			{
				double[] from = s.point(i - 1);
				double[] to = s.point(i);
				canvas.drawLine(
					(float)(PADDING + (from[0] - minX) * scaleX),
					(float)(getHeight() - PADDING - (from[1] - minY) * scaleY),
					(float)(PADDING + (to[0] - minX) * scaleX),
					(float)(getHeight() - PADDING - (to[1] - minY) * scaleY),
					paint);
			}
		}
	}
}
