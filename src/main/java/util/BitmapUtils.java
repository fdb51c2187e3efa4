package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.InputStream;

/**
 * Bitmap helpers shared by the neon editor and the sticker eraser.
 */
public class BitmapUtils {

    /** Scales the bitmap to fit inside w x h, keeping its aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        // The smaller ratio fits both sides, e.g. 400x200 into 100x100 scales by 0.25 to 100x50.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        // Math.max keeps very thin images at least one pixel wide.
        int newW = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newH = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, newW, newH, true);
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int w, int h) {
        return scaleBitmap(bitmap, w, h);
    }

    /** Draws b over a on a w x h canvas. */
    public static Bitmap blendBitmaps(Context context, Bitmap a, Bitmap b, int w, int h) {
        // Both inputs are stretched to w x h, so their aspect ratios are not kept.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(Bitmap.createScaledBitmap(a, w, h, true), 0, 0, null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(b, w, h, true), 0, 0, null);
        return result;
    }

    /** Decodes an asset image; null when the asset is missing. */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any exception while opening or reading gives null; decodeStream also returns null
            // for data it cannot decode.
            return null;
        }
    }

    /** Decodes a drawable resource fitted inside w x h. */
    public static Bitmap decodeScaled(Context context, int resId, int w, int h) {
        return scaleBitmap(decodeResource(context, resId), w, h);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The original's pixels where the edited image keeps them (by the edited image's alpha). */
    public static Bitmap applyMask(Bitmap original, Bitmap edited) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);
        Paint paint = new Paint();
        // DST_IN keeps the drawn original only where edited has alpha, weighted by that alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(edited, 0, 0, paint);
        return result;
    }
}
