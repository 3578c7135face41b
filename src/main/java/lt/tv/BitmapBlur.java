package lt.tv;

import android.graphics.Bitmap;

import lt.tv.Utils.Log;

public class BitmapBlur 
{
    /**
     * Loads the native library that provides doBlur. On failure, only a warning is logged.
     */
    static
    {
        try
        {
            System.loadLibrary("BitmapBlur");
        }
        catch (Exception e)
        {
            Log.w("Unable to load blur.");
        }
    }
    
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
    
    public static native void doBlur(Bitmap src, Bitmap dst, int sz);
}
