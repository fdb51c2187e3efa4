package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/** A picture placed on a StickerView, positioned by its matrix. */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    private boolean selected;
    private View host;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    /**
     * Returns the sticker's own matrix, not a copy: changing it moves the sticker.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Without a host the flag still changes, but nothing is redrawn.
        if (host != null) {
            host.invalidate();
        }
    }

    public void setHost(View host) {
        this.host = host;
    }

    /** Hides the selection frame and the delete control. */
    public void clearSelection() {
        setSelected(false);
    }

    /** The four corners (x, y pairs: top-left, top-right, bottom-right, bottom-left) in view coordinates. */
    public float[] getMappedCorners() {
        float[] pts = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    public float[] getMappedCenter() {
        float[] pts = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(pts);
        return pts;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch into the sticker's unscaled, unrotated space; points on the edges count
        // as inside.
        matrix.invert(inverse);
        float[] pts = {x, y};
        inverse.mapPoints(pts);
        return pts[0] >= 0 && pts[1] >= 0 && pts[0] <= getWidth() && pts[1] <= getHeight();
    }
}
