package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/** The shadow layer under the photo: the photo darkened, more as strength grows (100 and up: black). */
public class BitmapFilter {

    public Bitmap apply(Bitmap bitmap, float brightness, int strength) {
        // E.g. brightness 1 and strength 40 give f = 0.6; a strength of 100 or more gives 0.
        float f = brightness * Math.max(0, 100 - strength) / 100f;
        ColorMatrix matrix = new ColorMatrix();
        // Alpha keeps a scale of 1, so transparent areas stay transparent.
        matrix.setScale(f, f, f, 1);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
