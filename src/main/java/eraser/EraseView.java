/*
 * Keeps one working bitmap and a Canvas on it, and touches draw straight into it with a brush
 * sized by radius, offset and scale. A down copies the bitmap into strokeBase. On release
 * finishStroke applies the lasso or starts the flood fill and saves that copy as the undo step,
 * while a pinch or cancel makes the copy the working bitmap again. Undo and redo move whole
 * bitmaps between the two stacks. An auto erase runs floodClear on a worker thread and writes its
 * pixels back on the UI thread.
 */
package eraser;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.EvvoTia.SuperpowerCamera.R;
import com.EvvoTia.SuperpowerCamera.effect.erase_tool.StickerEraseActivity;

import java.util.ArrayList;

/**
 * Editable image of the eraser. Modes: 0 no drawing, 1 erase by hand, 2 lasso cut (clears inside
 * the loop, or outside it when inverted), 3 auto erase (a tap clears the connected pixels within
 * the threshold of the tapped colour), 4 restore by hand through StickerEraseActivity.patternShader.
 * The view is the size of its bitmap, so touch coordinates are bitmap coordinates. Each finished
 * stroke, cut or auto erase is one undo step.
 */
public class EraseView extends View {
    public interface UndoRedoListener {
        void onUndoStateChanged(boolean canUndo, int undoCount);

        void onRedoStateChanged(boolean canRedo, int redoCount);
    }

    public interface EraseActionListener {
        void onStateChanged(int mode);

        void onPanelToggled(int panelType);
    }

    /**
     * Shown while an auto erase runs and dismissed once its pixels are written.
     */
    public ProgressDialog progressDialog;
    private Bitmap bitmap;
    private Canvas canvas;
    /**
     * Each step is a full copy of the image before one edit, so memory grows with image size times
     * the number of steps.
     */
    private final ArrayList<Bitmap> undoSteps = new ArrayList<>();
    private final ArrayList<Bitmap> redoSteps = new ArrayList<>();
    /** State before the stroke in progress; null when no stroke is drawn. */
    private Bitmap strokeBase;
    /** State before the last auto erase, while it is still the newest step (applyThreshold redoes it). */
    private Bitmap autoBase;
    /**
     * Tap point of the last auto erase, kept so applyThreshold can repeat it.
     */
    private int autoX, autoY;
    private final Path path = new Path();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lassoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * mode starts at 0, so every touch is refused until setMODE picks a drawing mode.
     */
    private int mode, offset, radius = 20, threshold = 30;
    private float scale = 1f, lastX, lastY;
    private boolean touchEnabled = true, zoomEnabled, inverted;
    private EraseSurfaceView eraseSView;
    private EraseTouchBlocker zoomer;
    private UndoRedoListener undoRedoListener;
    private EraseActionListener actionListener;

    public EraseView(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        lassoPaint.setStyle(Paint.Style.STROKE);
        lassoPaint.setColor(Color.RED);
    }

    /** Takes a mutable copy, so the caller may recycle its bitmap. History starts empty. */
    public void setImageBitmap(Bitmap source) {
        setWorking(source.copy(Bitmap.Config.ARGB_8888, true));
        undoSteps.clear();
        redoSteps.clear();
        // The old auto base belongs to the previous image, so applyThreshold must not reuse it.
        autoBase = null;
        requestLayout();
        invalidate();
    }

    private void setWorking(Bitmap b) {
        bitmap = b;
        // Drawing goes through this canvas, so a new one is made each time the working bitmap is
        // swapped.
        canvas = new Canvas(b);
    }

    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    public void setMODE(int mode) {
        this.mode = mode;
        if (actionListener != null) {
            actionListener.onStateChanged(mode);
        }
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /** With zoom on, two fingers pinch / drag the container even while a drawing mode is on. */
    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /** Screen pixels the brush works above the finger (negative: below). */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** The container's scale; brush and offset are divided by it to keep their on-screen size. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setEraseSView(EraseSurfaceView eraseSView) {
        this.eraseSView = eraseSView;
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public void setActionListener(EraseActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** Clears the last auto erase again, from the same tap, with the current threshold. */
    public void applyThreshold() {
        // Any later edit, undo or redo clears autoBase, so this repeats only an auto erase that is
        // still the newest step; newStep false makes the result replace the earlier one rather
        // than add a step.
        if (autoBase != null) {
            autoErase(autoBase, false);
        }
    }

    public void undo() {
        if (undoSteps.isEmpty()) {
            return;
        }
        // No copy is made: the current bitmap moves to the redo stack and the newest undo step
        // becomes the working bitmap.
        redoSteps.add(bitmap);
        setWorking(undoSteps.remove(undoSteps.size() - 1));
        autoBase = null;
        notifyHistory();
        invalidate();
    }

    public void redo() {
        if (redoSteps.isEmpty()) {
            return;
        }
        undoSteps.add(bitmap);
        setWorking(redoSteps.remove(redoSteps.size() - 1));
        autoBase = null;
        notifyHistory();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Measuring to the bitmap's size keeps view pixels equal to bitmap pixels, leaving
            // zoom to the container's scale.
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap == null) {
            return;
        }
        c.drawBitmap(bitmap, 0, 0, null);
        // The lasso line shows only while a cut is drawn; dividing by scale keeps it 3 screen
        // pixels wide at any zoom.
        if (mode == 2 && strokeBase != null) {
            lassoPaint.setStrokeWidth(3f / scale);
            c.drawPath(path, lassoPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining here, the down included, leaves the whole gesture to other views.
        if (!touchEnabled || mode == 0 || bitmap == null) {
            return false;
        }
        // With zoom on, a second finger cancels the stroke, restoring its start state, and the
        // pinch goes to the parent; scale is read back so the brush keeps its screen size.
        if (zoomEnabled && event.getPointerCount() > 1) {
            cancelStroke();
            if (zoomer == null) {
                zoomer = new EraseTouchBlocker();
            }
            View parent = (View) getParent();
            zoomer.onTouch(parent, event);
            scale = parent.getScaleX();
            return true;
        }
        float x = event.getX();
        // The brush works offset screen pixels above the finger; dividing by scale converts this
        // to bitmap pixels, so offset 100 at scale 2 moves it 50 bitmap pixels up.
        float y = event.getY() - offset / scale;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The image before this stroke; it becomes the undo step, or the working bitmap again
            // if the stroke is cancelled.
            strokeBase = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            path.reset();
            path.moveTo(x, y);
            if (mode == 1 || mode == 4) {
                // A single point lets a tap leave a dot in the hand modes; lasso and auto modes
                // change nothing until release.
                canvas.drawPoint(x, y, brushPaint());
            }
            if (actionListener != null) {
                actionListener.onPanelToggled(0);
            }
        } else if (strokeBase == null) {
            // The stroke was cancelled by a pinch; wait for the next touch.
            return true;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // The path records each point for the lasso; in the hand modes each move also paints a
            // segment from the previous point, so the stroke shows as it is drawn.
            path.lineTo(x, y);
            if (mode == 1 || mode == 4) {
                canvas.drawLine(lastX, lastY, x, y, brushPaint());
            }
            if (action == MotionEvent.ACTION_UP) {
                finishStroke(x, y);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            cancelStroke();
        }
        lastX = x;
        lastY = y;
        if (eraseSView != null) {
            if (strokeBase != null) {
                // The cursor gets raw points, the finger and offset pixels above it the brush; the
                // radius stays unscaled since the cursor is drawn in screen pixels.
                eraseSView.showCursor(event.getRawX(), event.getRawY(), event.getRawX(), event.getRawY() - offset, radius);
            } else {
                eraseSView.hideCursor();
            }
        }
        invalidate();
        return true;
    }

    private Paint brushPaint() {
        // Width is the diameter in bitmap pixels: radius 20 at scale 2 gives 20, which the
        // container's scale shows 40 screen pixels wide.
        brushPaint.setStrokeWidth(2f * radius / scale);
        if (mode == 4) {
            // Restore paints with SRC through the shared pattern shader, replacing pixels
            // including alpha; erase paints with CLEAR, making them fully transparent.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            brushPaint.setShader(StickerEraseActivity.patternShader);
        } else {
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            brushPaint.setShader(null);
        }
        return brushPaint;
    }

    private void finishStroke(float x, float y) {
        // strokeBase is cleared first so later events see no stroke in progress.
        Bitmap base = strokeBase;
        strokeBase = null;
        if (mode == 2) {
            path.close();
            // Closing joins the last point to the first; INVERSE_WINDING fills everything outside
            // the loop, so the cut clears outside rather than inside.
            path.setFillType(inverted ? Path.FillType.INVERSE_WINDING : Path.FillType.WINDING);
            canvas.drawPath(path, cutPaint);
            pushStep(base);
        } else if (mode == 3) {
            // The release point must lie inside the bitmap; outside it, nothing changes and no
            // step is recorded.
            if (x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight()) {
                autoX = (int) x;
                autoY = (int) y;
                // The undo step is pushed only when the worker finishes.
                autoErase(base, true);
            }
        } else {
            pushStep(base);
        }
        path.reset();
        if (actionListener != null) {
            actionListener.onPanelToggled(1);
        }
    }

    /**
     * Puts the copy taken at the down back as the working bitmap, discarding everything drawn
     * since, with the history untouched.
     */
    private void cancelStroke() {
        if (strokeBase == null) {
            return;
        }
        setWorking(strokeBase);
        strokeBase = null;
        path.reset();
        if (eraseSView != null) {
            eraseSView.hideCursor();
        }
        if (actionListener != null) {
            actionListener.onPanelToggled(1);
        }
    }

    private void pushStep(Bitmap before) {
        // A new edit empties the redo stack and ends the chance to repeat the last auto erase.
        undoSteps.add(before);
        redoSteps.clear();
        autoBase = null;
        notifyHistory();
    }

    private void notifyHistory() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(!undoSteps.isEmpty(), undoSteps.size());
            undoRedoListener.onRedoStateChanged(!redoSteps.isEmpty(), redoSteps.size());
        }
    }

    /** Flood-clears from (autoX, autoY) of base on a worker thread behind progressDialog. */
    private void autoErase(final Bitmap base, final boolean newStep) {
        // The dialog can't be cancelled, so the user waits for the worker; tap point and threshold
        // are copied first so later changes don't reach this run.
        progressDialog = ProgressDialog.show(getContext(), "", getContext().getString(R.string.processing_taking_time_message), true);
        progressDialog.setCancelable(false);
        final int x = autoX, y = autoY, t = threshold;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // floodClear only reads base; the result is applied on the UI thread through post.
                final int[] pixels = floodClear(base, x, y, t);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (newStep) {
                            pushStep(base);
                        }
                        // Overwrites the whole working bitmap with base's pixels minus the cleared
                        // region, so a repeat from applyThreshold starts from the same base
                        // instead of building on the last result.
                        bitmap.setPixels(pixels, 0, base.getWidth(), 0, 0, base.getWidth(), base.getHeight());
                        autoBase = base;
                        invalidate();
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /** base's pixels with the 4-connected region around (x, y) cleared where each channel is within t. */
    private static int[] floodClear(Bitmap base, int x, int y, int t) {
        int w = base.getWidth(), h = base.getHeight();
        int[] pixels = new int[w * h];
        base.getPixels(pixels, 0, w, 0, 0, w, h);
        // Every reached pixel is compared with the tapped pixel's colour, not with its
        // neighbour's.
        int target = pixels[y * w + x];
        boolean[] seen = new boolean[w * h];
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        queue[tail++] = y * w + x;
        seen[y * w + x] = true;
        while (head < tail) {
            int i = queue[head++];
            int p = pixels[i];
            // A pixel joins when each of alpha, red, green and blue is within t of the target:
            // with t 30 and a target red of 200, red 170 to 230 passes.
            if (Math.abs(Color.alpha(p) - Color.alpha(target)) > t || Math.abs(Color.red(p) - Color.red(target)) > t
                    || Math.abs(Color.green(p) - Color.green(target)) > t || Math.abs(Color.blue(p) - Color.blue(target)) > t) {
                // A pixel outside the range stays and does not spread the fill further.
                continue;
            }
            pixels[i] = 0;
            int cx = i % w;
            // Left and right neighbours are dropped at row edges so the fill does not wrap onto
            // the next row; up and down neighbours beyond the image fail the bounds check below.
            int[] next = {cx > 0 ? i - 1 : -1, cx < w - 1 ? i + 1 : -1, i - w, i + w};
            for (int n : next) {
                // Marking a pixel when it is queued puts each index in the queue at most once, so
                // w*h entries always suffice.
                if (n >= 0 && n < w * h && !seen[n]) {
                    seen[n] = true;
                    queue[tail++] = n;
                }
            }
        }
        return pixels;
    }
}
