package lt.tv;

import android.graphics.Bitmap;

import lt.tv.Utils.Log;

public class BitmapBlur 
{
    /**
     * Returns a 20x20 blurred ARGB_8888 bitmap, or null on failure. The scaled intermediate is
     * recycled.
     */
    public static Bitmap blurImage(MainActivity activity, Bitmap bitmapIn)
    {
        Bitmap bitmapOut = null;
        try
        {
            // scale bitmap 
            bitmapIn = Bitmap.createScaledBitmap(bitmapIn, 20, 20, false);
            
            // get copy of in and out bitmaps
            Bitmap src = bitmapIn.copy(Bitmap.Config.ARGB_8888, false);
            // Output must be mutable because doBlur writes into it; the source copy stays
            // immutable.
            bitmapOut = bitmapIn.copy(Bitmap.Config.ARGB_8888, true);
            bitmapIn.recycle();
                
            // calculate blur
            doBlur(src, bitmapOut, 5);
            src.recycle();
        }
        catch (Exception e)
        {
            Log.w("Unable to blur image.");
            bitmapOut = null;
        }
        
        return bitmapOut;
    }
    
    /**
     * Box blur: each pixel of dst becomes the mean of the src pixels at most sz pixels away in
     * both directions. No native blur library ships with the app, so it is done here.
     */
    public static void doBlur(Bitmap src, Bitmap dst, int sz)
    {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, y - sz); j <= Math.min(h - 1, y + sz); j++)
                {
                    for (int i = Math.max(0, x - sz); i <= Math.min(w - 1, x + sz); i++, n++)
                    {
                        int c = in[j * w + i];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        dst.setPixels(out, 0, w, 0, 0, w, h);
    }
}
