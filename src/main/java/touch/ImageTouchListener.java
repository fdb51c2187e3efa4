/*
 * Each touch event drives a small state machine. ACTION_DOWN starts a drag, and a second pointer
 * switches to a pinch that records the starting distance, angle, scale and rotation. Moves then
 * apply either the translation delta or the ratio against those starting values, and any pointer
 * going up ends both modes. After every event, the front image view copies this view's transform.
 */
package touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.EvvoTia.SuperpowerCamera.effect.activity.NeonSuperpowerActivity;

/**
 * Drags (one finger), pinch-scales and, when rotate is on, rotates (two fingers) the touched view;
 * NeonSuperpowerActivity.frontImageView takes the same position, scale and rotation.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private final boolean rotate;
    /**
     * The start values are captured once, when the second finger lands. Scale and rotation are
     * then computed from them, not added up step by step.
     */
    private float lastX, lastY, startDistance, startAngle, startScale, startRotation;
    private boolean dragging, pinching;

    public ImageTouchListener(Context context, boolean rotate) {
        this.rotate = rotate;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Pointer positions in the parent's coordinates, so the view's own transform does not skew them.
        float[] p = new float[event.getPointerCount() * 2];
        // Pointer coordinates are packed as x,y pairs: p[0],p[1] for the first pointer and
        // p[2],p[3] for the second.
        for (int i = 0; i < event.getPointerCount(); i++) {
            p[i * 2] = event.getX(i);
            p[i * 2 + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = p[0];
                lastY = p[1];
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger landing starts a pinch. A third finger leaves the
                // recorded start values as they are.
                if (event.getPointerCount() == 2) {
                    dragging = false;
                    pinching = true;
                    startDistance = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
                    // For example, with fingers at (0,0) and (100,0), startDistance is 100 and
                    // startAngle is 0.
                    startAngle = (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    view.setTranslationX(view.getTranslationX() + p[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + p[1] - lastY);
                    // After the move the finger is at p in the parent, whatever the new matrix is.
                    lastX = p[0];
                    lastY = p[1];
                } else if (pinching && event.getPointerCount() >= 2) {
                    // Continuing the example, fingers at (0,0) and (0,200) give a distance of 200,
                    // so the scale doubles from startScale. The angle becomes 90, which adds 90
                    // degrees to startRotation.
                    float scale = startScale * (float) Math.hypot(p[2] - p[0], p[3] - p[1]) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    if (rotate) {
                        view.setRotation(startRotation + (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0])) - startAngle);
                    }
                }
                break;
            // Lifting any finger ends the pinch. Dragging does not resume until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                dragging = false;
                pinching = false;
                break;
        }
        // Mirroring runs on every event, so the front view tracks this view, but not when the
        // front view is the one being touched.
        View front = NeonSuperpowerActivity.frontImageView;
        if (front != null && front != view) {
            front.setTranslationX(view.getTranslationX());
            front.setTranslationY(view.getTranslationY());
            front.setScaleX(view.getScaleX());
            front.setScaleY(view.getScaleY());
            front.setRotation(view.getRotation());
        }
        // Returning true consumes ACTION_DOWN, so the view keeps receiving the later events of the
        // gesture.
        return true;
    }
}
