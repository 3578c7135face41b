package lt.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The blur writes pixels that are read back, which needs native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapBlurTest {
	@Test
	public void blurMovesEachPixelTowardItsNeighboursColours() {
		// Red left half, blue right half.
		Bitmap src = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		for (int y = 0; y < 20; y++)
			for (int x = 10; x < 20; x++)
				src.setPixel(x, y, Color.BLUE);
		Bitmap dst = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// A radius of 5 pixels.
		BitmapBlur.doBlur(src, dst, 5);
		// Beyond the radius from the edge a pixel keeps its colour; next to it, it takes on the other side's.
		assertEquals(Color.RED, dst.getPixel(2, 10));
		assertEquals(Color.BLUE, dst.getPixel(17, 10));
		// x 9 and x 10 are the pixels on either side of the colour edge.
		int left = dst.getPixel(9, 10), right = dst.getPixel(10, 10);
		// The pixel's hex is the failure message, to show the colour that came out.
		assertTrue(Integer.toHexString(left), Color.red(left) > Color.blue(left) && Color.blue(left) > 0);
		assertTrue(Integer.toHexString(right), Color.blue(right) > Color.red(right) && Color.red(right) > 0);
	}
}
