package com.EvvoTia.SuperpowerCamera.effect.motion_tool;

import android.graphics.Bitmap;

import ads.BaseActivity;

/** Listed in the manifest; only reached from a Home effect that no control selects, so it has no screen yet. */
public class MotionEffectActivity extends BaseActivity {
    /**
     * The static field keeps the bitmap referenced after the activity ends, until it is replaced.
     */
    private static Bitmap sourceBitmap;

    /** The photo to edit, set by the home screen before this activity starts. */
    public static void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }
}
