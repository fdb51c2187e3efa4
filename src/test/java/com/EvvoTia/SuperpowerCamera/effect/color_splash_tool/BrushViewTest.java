/*
 * Checks that BrushView draws a filled circle centred in its own bounds, sized from the radius
 * ratio and the static TouchImageView.brushScale. Its layout params change only once the ratio
 * passes 150, and then they become the diameter plus 20 px on each side.
 */
package com.EvvoTia.SuperpowerCamera.effect.color_splash_tool;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.RelativeLayout;
import com.EvvoTia.SuperpowerCamera.effect.custom.TouchImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrushViewTest {
    @Test
    public void drawsCentredCircleAndGrowsOnlyPast150() {
        BrushView brush = new BrushView(RuntimeEnvironment.getApplication(), null);
        // A parent gives the view layout params to read back later, and layout() fixes its size at
        // 100 by 100, which puts the centre at (50, 50).
        new RelativeLayout(brush.getContext()).addView(brush, new RelativeLayout.LayoutParams(100, 100));
        brush.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        brush.setShapeRadiusRatio(30f);
        // brushScale is a static shared by every view, so the finally block puts it back to 1 even
        // if draw throws.
        TouchImageView.brushScale = 2f;
        try {
            brush.draw(new Canvas(bitmap));
        } finally {
            TouchImageView.brushScale = 1f;
        }
        // radius 30 * 2 / 2 = 30 around (50, 50)
        int[] inside = {bitmap.getPixel(50, 50), bitmap.getPixel(77, 50), bitmap.getPixel(50, 23)};
        for (int pixel : inside) {
            // The three points lie 0 and 27 px from the centre, inside radius 30, so each must be
            // painted.
            assertNotEquals(0, Color.alpha(pixel));
        }
        // x 83 and y 17 lie 33 px from the centre, beyond radius 30, so they stay transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(83, 50)));
        assertEquals(0, Color.alpha(bitmap.getPixel(50, 17)));

        // A ratio of exactly 150 leaves the 100 px width alone, while 152 resizes to 152 + 40 =
        // 192.
        brush.setShapeRadiusRatio(150f);
        brush.draw(new Canvas(bitmap));
        assertEquals(100, brush.getLayoutParams().width);
        brush.setShapeRadiusRatio(152f);
        brush.draw(new Canvas(bitmap));
        // diameter 152 plus 20 each side
        assertEquals(192, brush.getLayoutParams().width);
        assertEquals(192, brush.getLayoutParams().height);
    }
}
