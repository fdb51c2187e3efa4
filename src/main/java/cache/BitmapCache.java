package cache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds the bitmaps handed from the home screen to the editors for the life of the process.
 * Passing null clears a slot.
 */
public class BitmapCache {
    private static Bitmap maskBitmap;
    private static Bitmap backgroundBitmap;
    private static Bitmap originalBitmap;

    /**
     * The context is not used. The slot keeps this exact bitmap, so recycling it elsewhere also
     * affects what the slot holds.
     */
    public static void setMaskBitmap(Context context, Bitmap bitmap) {
        maskBitmap = bitmap;
    }

    public static void setBackgroundBitmap(Context context, Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    public static void setOriginalBitmap(Context context, Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    public static Bitmap getOriginalBitmap(Context context) {
        return originalBitmap;
    }
}
