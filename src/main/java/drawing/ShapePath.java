package drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A path holding one shape, with a fill paint and an outline paint to draw it.
 */
public class ShapePath {
    /**
     * The getters return these live objects, so changing them changes how this shape is drawn.
     */
    Path path = new Path();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapePath() {
        paint.setStyle(Paint.Style.FILL);
        // The fill is half-transparent white (alpha 128 of 255).
        paint.setColor(Color.argb(128, 255, 255, 255));
        outlinePaint.setStyle(Paint.Style.STROKE);
        // The outline width is in pixels and is not scaled by screen density.
        outlinePaint.setStrokeWidth(3.0f);
        outlinePaint.setColor(Color.BLACK);
    }

    /**
     * Replaces the shape with a circle, so a view that calls this on every draw keeps one circle.
     */
    public void addCircle(float x, float y, float radius, Path.Direction direction) {
        path.reset();
        path.addCircle(x, y, radius, direction);
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }

    public Paint getOutlinePaint() {
        return outlinePaint;
    }
}
