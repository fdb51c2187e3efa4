/*
 * Keeps stickers in a list, draws them in list order so later ones lie on top, and turns touches
 * into a mode: a down on the delete circle arms DELETE, a down on a sticker selects it and arms
 * DRAG, and a second finger turns DRAG into ZOOM. Every move rebuilds the sticker's matrix from
 * downMatrix plus the total change since the gesture began, so small errors do not build up. The
 * finger-up picks one callback: delete, drag finished or click, plus double tap on a quick second
 * click. While locked the frame is hidden and touches go to the base class.
 */
package com.EvvoTia.SuperpowerCamera.effect.custom.stickerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import sticker.Sticker;

/**
 * Draws stickers over the photo. A touch on a sticker selects it; one finger drags it, two fingers
 * scale and rotate it. The selected sticker shows a frame and, at its top-left corner, a delete
 * control whose tap is reported through onStickerDeleted.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    /**
     * mode goes back to NONE on every final finger-up; ZOOM also drops to NONE, not DRAG, when one
     * of two fingers lifts, so the finger left down no longer moves the sticker.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, DELETE = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float deleteRadius;
    private final int touchSlop;
    /**
     * The sticker's matrix when the drag or its zoom phase began; each move starts over from it.
     */
    private final Matrix downMatrix = new Matrix();
    private Sticker currentSticker;
    private OnStickerOperationListener listener;
    private boolean locked, constrained;
    private int mode = NONE;
    /**
     * downDistance and downAngle are the distance and angle between the two fingers when zoom
     * starts.
     */
    private float downX, downY, downDistance, downAngle;
    private boolean moved;
    /**
     * Time of the last un-dragged tap and the sticker it hit, used to spot a double tap on the
     * same sticker.
     */
    private long lastClickTime;
    private Sticker lastClicked;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // 12dp; on a screen of density 3 that is 36 pixels, and onDeleteControl accepts taps
        // within 54.
        deleteRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        deletePaint.setStrokeWidth(2 * density);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** When constrained, a dragged sticker's centre stays inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker in the middle of the view, fitted to half its size, and selects it. */
    public void addSticker(Sticker sticker) {
        // Fits the sticker into half the view on both axes: a 400x200 sticker in a 1000x800 view
        // gives min(500/400, 400/200) = 1.25.
        float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        sticker.getMatrix().setScale(scale, scale);
        // Centres the scaled sticker: with those numbers it is 500x250, moved by (250, 275).
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        sticker.setHost(this);
        stickers.add(sticker);
        // The new sticker is last in the list, so it draws on top and wins hit tests against the
        // others.
        selectSticker(stickers.size() - 1);
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public boolean removeSticker(Sticker sticker) {
        boolean removed = stickers.remove(sticker);
        // Clearing the current sticker hides the frame and keeps later gestures off the removed
        // sticker; no listener is told.
        if (sticker == currentSticker) {
            currentSticker = null;
        }
        invalidate();
        return removed;
    }

    /**
     * Leaves exactly one selected sticker; an index outside the list throws.
     */
    public void selectSticker(int index) {
        for (Sticker sticker : stickers) {
            sticker.setSelected(false);
        }
        currentSticker = stickers.get(index);
        currentSticker.setSelected(true);
    }

    public int getStickerIndex(Sticker sticker) {
        return stickers.indexOf(sticker);
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public Sticker getLastSticker() {
        return stickers.isEmpty() ? null : stickers.get(stickers.size() - 1);
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Frame and delete control show only while unlocked and the current sticker is selected.
     */
    private boolean showsControls() {
        return !locked && currentSticker != null && currentSticker.isSelected();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (showsControls()) {
            // The eight numbers are x and y of four corners; each corner is joined to the next,
            // and % 8 wraps the last back to the first.
            float[] c = currentSticker.getMappedCorners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            // The delete control sits on the first corner: a red disc crossed by two lines half
            // the radius long on each side.
            canvas.drawCircle(c[0], c[1], deleteRadius, deletePaint);
            float d = deleteRadius / 2;
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, framePaint);
            canvas.drawLine(c[0] + d, c[1] - d, c[0] - d, c[1] + d, framePaint);
        }
    }

    private boolean onDeleteControl(float x, float y) {
        if (!showsControls()) {
            return false;
        }
        float[] c = currentSticker.getMappedCorners();
        // The hit area is 1.5 times the drawn radius, so the control is easier to hit than it
        // looks.
        return Math.hypot(x - c[0], y - c[1]) <= deleteRadius * 1.5f;
    }

    private Sticker findSticker(float x, float y) {
        // Searches from the end so that where stickers overlap, the one drawn on top is picked.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, FrameLayout's default handling takes the touch.
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                moved = false;
                Sticker touched;
                // The delete control is tested before sticker bodies, so a down on it arms delete
                // even over another sticker and leaves the selection unchanged.
                if (onDeleteControl(downX, downY)) {
                    mode = DELETE;
                    touched = currentSticker;
                } else {
                    touched = findSticker(downX, downY);
                    if (touched == null) {
                        mode = NONE;
                        // Declining the down on an empty spot means this view receives no further
                        // events of that gesture.
                        return false;
                    }
                    mode = DRAG;
                    selectSticker(stickers.indexOf(touched));
                }
                // Saved in DELETE mode too, where no move touches the matrix.
                downMatrix.set(touched.getMatrix());
                if (listener != null) {
                    listener.onStickerTouchedDown(touched);
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only from a drag and only when exactly two fingers are down; a third
                // finger changes nothing.
                if (currentSticker != null && mode == DRAG && event.getPointerCount() == 2) {
                    mode = ZOOM;
                    downDistance = distance(event);
                    downAngle = angle(event);
                    downMatrix.set(currentSticker.getMatrix());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float dx = event.getX() - downX, dy = event.getY() - downY;
                    // The gesture counts as a drag only after the finger passes the touch slop
                    // from the down point; from then on moved stays true even if it comes back.
                    if (Math.hypot(dx, dy) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        Matrix m = currentSticker.getMatrix();
                        // Resetting to downMatrix and adding the whole offset since the down makes
                        // each move absolute rather than incremental.
                        m.set(downMatrix);
                        m.postTranslate(dx, dy);
                        if (constrained) {
                            // The mapped centre is shifted back by how far it lies outside
                            // 0..width or 0..height: a centre at x = -30 moves 30 right, one 10
                            // past the width moves 10 left.
                            float[] center = currentSticker.getMappedCenter();
                            m.postTranslate(clamp(center[0], getWidth()) - center[0], clamp(center[1], getHeight()) - center[1]);
                        }
                        invalidate();
                    }
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
                    // Scale is current finger distance over the starting distance (200 px apart
                    // growing to 300 gives 1.5); rotation is the change in the angle from pointer
                    // 0 to pointer 1; both are applied about the fingers' midpoint.
                    float scale = distance(event) / downDistance;
                    Matrix m = currentSticker.getMatrix();
                    m.set(downMatrix);
                    m.postScale(scale, scale, midX, midY);
                    m.postRotate(angle(event) - downAngle, midX, midY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the zoom, and the sticker stays where it was left.
                if (mode == ZOOM) {
                    mode = NONE;
                    if (listener != null) {
                        listener.onStickerZoomFinished(currentSticker);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Delete fires only if the finger also lifts on the control, so sliding off before
                // lifting cancels it.
                if (mode == DELETE && onDeleteControl(event.getX(), event.getY())) {
                    if (listener != null) {
                        listener.onStickerDeleted(currentSticker);
                    }
                } else if (mode == DRAG && moved) {
                    if (listener != null) {
                        listener.onStickerDragFinished(currentSticker);
                    }
                } else if (mode == DRAG) {
                    long now = event.getEventTime();
                    // A double tap is a second un-dragged tap on the same sticker within the
                    // system double-tap timeout; lastClicked is then cleared so a third tap begins
                    // a new pair, and on the second tap the click callback runs before the
                    // double-tap one.
                    boolean doubleTap = lastClicked == currentSticker && now - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
                    lastClicked = doubleTap ? null : currentSticker;
                    lastClickTime = now;
                    if (listener != null) {
                        listener.onStickerClicked(currentSticker);
                        if (doubleTap) {
                            listener.onStickerDoubleTapped(currentSticker);
                        }
                    }
                }
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Limits value to the range 0..max.
     */
    private static float clamp(float value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Angle in degrees, from -180 to 180, of the line from pointer 0 to pointer 1.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
