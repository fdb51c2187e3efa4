/*
 * Receives the shadow and neon bitmaps, plus a radius and strength, when an effect is ready.
 */
package task;

import android.graphics.Bitmap;

public interface OnNeonEffectListener {
    void onEffectReady(Bitmap shadow, Bitmap neon, int radius, int strength);
}
