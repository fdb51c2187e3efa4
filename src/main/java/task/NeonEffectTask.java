/*
 * AsyncTask flow: doInBackground reads the cached original off the UI thread and returns a new
 * bitmap. onPostExecute then runs on the UI thread, fills and hides the progress bar, and hands
 * the result to the listener.
 */
package task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import cache.BitmapCache;

/**
 * Cuts the subject out of the original photo in the background: the pixels whose colour differs
 * from the photo's border colour by more than THRESHOLD are kept, the rest become transparent.
 */
public class NeonEffectTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * The distance is summed over the three channels, so it ranges from 0 to 765. For example,
     * with a background of (200,200,200), the pixel (180,210,170) scores 20+10+30=60 and is
     * cleared, while (100,120,90) scores 290 and is kept.
     */
    private static final int THRESHOLD = 96;

    private final OnNeonEffectListener listener;
    private final Context context;
    private final ProgressBar progressBar;

    public NeonEffectTask(OnNeonEffectListener listener, Context context, ProgressBar progressBar) {
        this.listener = listener;
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap photo = BitmapCache.getOriginalBitmap(context);
        int w = photo.getWidth(), h = photo.getHeight();
        int[] pix = new int[w * h];
        photo.getPixels(pix, 0, w, 0, 0, w, h);
        // The background colour is the mean of the border pixels.
        long r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < pix.length; i++) {
            // Recovers the column and row from the flat row-major index. A 4x3 photo has 10 border
            // pixels: two full rows of 4, plus 2 edge pixels in the middle row.
            int x = i % w, y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                r += Color.red(pix[i]);
                g += Color.green(pix[i]);
                b += Color.blue(pix[i]);
                n++;
            }
        }
        // Integer division gives the mean of each channel over the border. Alpha is not looked at
        // here or in the comparison below.
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);
        for (int i = 0; i < pix.length; i++) {
            int p = pix[i];
            if (Math.abs(Color.red(p) - br) + Math.abs(Color.green(p) - bg) + Math.abs(Color.blue(p) - bb) <= THRESHOLD) {
                pix[i] = Color.TRANSPARENT;
            }
        }
        // The result goes into a new ARGB_8888 bitmap, so cleared pixels keep their transparency.
        Bitmap cutOut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cutOut.setPixels(pix, 0, w, 0, 0, w, h);
        return cutOut;
    }

    @Override
    protected void onPostExecute(Bitmap cutOut) {
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
        listener.onEffectReady(cutOut, cutOut, 0, THRESHOLD);
    }
}
