/*
 * Test canvas that records drawing instead of showing it. of() draws a view onto a 480 × 800
 * bitmap through this subclass. Its overrides store each drawLine call as colour and end points
 * and count bitmap draws, and assertions then filter the stored lines by colour.
 */
package velrato.android.app.cardio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas that keeps the lines and counts the bitmaps a view draws on it.
 */
public class DrawnLines extends Canvas {
	/** Each line as { rgb, x0, y0, x1, y1 }. */
	public final List<float[]> lines = new ArrayList<float[]>();
	/**
	 * Counts only the drawBitmap(Bitmap, float, float, Paint) overload. Other drawBitmap overloads
	 * are not overridden, so they draw normally and are not counted.
	 */
	public int bitmaps;

	private DrawnLines() {
		super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
	}

	public static DrawnLines of(View view) {
		DrawnLines canvas = new DrawnLines();
		view.draw(canvas);
		return canvas;
	}

	/** Alpha is ignored. */
	public List<float[]> inColour(int colour) {
		List<float[]> found = new ArrayList<float[]>();
		for (float[] line : lines)
			if ((int) line[0] == (colour & 0xFFFFFF))
				found.add(line);
		return found;
	}

	@Override
	public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
		// The colour is stored as a float. Any 24-bit value fits exactly in a float's mantissa, so
		// the cast back in inColour loses nothing.
		lines.add(new float[] { paint.getColor() & 0xFFFFFF, x0, y0, x1, y1 });
	}

	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		bitmaps++;
	}
}
