/*
 * When shown, draws a red circle of the brush radius at the brush point, a line to the finger and
 * a small dot at the finger; when hidden it draws nothing. showCursor turns the screen points it
 * is given into this view's coordinates before the next draw.
 */
package eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Layer over the canvas that shows the brush cursor while a stroke is drawn. */
public class EraseSurfaceView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean shown;
    private float fingerX, fingerY, brushX, brushY, radius;

    public EraseSurfaceView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.RED);
    }

    /** Points are screen coordinates; the radius is in screen pixels. */
    public void showCursor(float fingerX, float fingerY, float brushX, float brushY, float radius) {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // Subtracting the view's screen position turns raw points into local ones: a finger at
        // (300, 900) over a view placed at (0, 200) is drawn at (300, 700).
        this.fingerX = fingerX - loc[0];
        this.fingerY = fingerY - loc[1];
        this.brushX = brushX - loc[0];
        this.brushY = brushY - loc[1];
        this.radius = radius;
        shown = true;
        invalidate();
    }

    public void hideCursor() {
        shown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown) {
            return;
        }
        // The radius is not scaled again here; it is already in screen pixels.
        canvas.drawCircle(brushX, brushY, radius, paint);
        canvas.drawLine(fingerX, fingerY, brushX, brushY, paint);
        canvas.drawCircle(fingerX, fingerY, 6f, paint);
    }
}
