package eraser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the canvas container while drawing is off: it consumes every touch, so none
 * reaches the erase view, and drags (one finger) or pinches (two fingers) the container.
 */
public class EraseTouchBlocker implements View.OnTouchListener {
    /**
     * NaN means there is no drag anchor, so the next one-finger move only sets the anchor and does
     * not move the view.
     */
    private float lastX = Float.NaN;
    private float lastY;
    private float startSpan;
    private float startScale;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Local distances shrink as the view grows, so the span is measured on screen.
                startSpan = span(event) * v.getScaleX();
                startScale = v.getScaleX();
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startSpan > 0) {
                        // Example: a pinch that starts 100 screen px apart at 2x and is now 150 px
                        // apart gives 2 * 150 / 100 = 3x. The result is limited to 0.5x–8x.
                        float scale = Math.max(0.5f, Math.min(8f, startScale * span(event) * v.getScaleX() / startSpan));
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                    }
                } else if (Float.isNaN(lastX)) {
                    // Raw screen coordinates are used so that moving the view does not change the
                    // measured delta.
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else {
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            default:
                // A lifted finger restarts the drag from wherever the remaining one is.
                lastX = Float.NaN;
                break;
        }
        // Every touch is consumed, including those the switch ignores.
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
