package com.EvvoTia.SuperpowerCamera.effect.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view whose image fits the view at first and is then pinch-zoomed (1x to 4x) and
 * dragged with one finger, through the image matrix.
 */
public class TouchImageView extends ImageView {
    /**
     * Scale of the brush preview (BrushView multiplies its radius by it).
     */
    public static float brushScale = 1.0f;

    Matrix matrix = new Matrix();
    ScaleGestureDetector scaleDetector;
    float zoom = 1.0f;
    float lastX;
    float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom is kept between 1x and 4x, and factor is the step actually applied. For
                // example, at 3.5x a gesture factor of 1.5 gives 4x, so factor is 4 / 3.5 ≈ 1.14;
                // at a limit the factor is 1.
                float newZoom = Math.max(1.0f, Math.min(4.0f, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling around the finger focus can open a gap at an edge, so the image is
                // pulled back.
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // Only a URI image or a size change refits the image. Images set any other way keep the
        // current matrix.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it.
     */
    void fitImage() {
        Drawable drawable = getDrawable();
        // This returns until the view has been laid out and the image has a size. onSizeChanged
        // calls it again after layout.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Example: a 1000x500 image in a 500x500 view gives a scale of 0.5, so the image is
        // 500x250 and is moved down by 125.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2.0f, (getHeight() - dh * scale) / 2.0f);
        zoom = 1.0f;
        setImageMatrix(matrix);
    }

    /**
     * Centres the image on an axis where it is smaller than the view; otherwise stops its edges
     * from moving inside the view.
     */
    void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        float w = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float h = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        // If the image is narrower than the view, it is centred. Otherwise the translation is kept
        // between (view width − image width) and 0. For example, an 800-wide image in a 500-wide
        // view keeps MTRANS_X within [-300, 0].
        float dx = w <= getWidth() ? (getWidth() - w) / 2.0f - values[Matrix.MTRANS_X]
                : Math.min(0.0f, Math.max(getWidth() - w, values[Matrix.MTRANS_X])) - values[Matrix.MTRANS_X];
        float dy = h <= getHeight() ? (getHeight() - h) / 2.0f - values[Matrix.MTRANS_Y]
                : Math.min(0.0f, Math.max(getHeight() - h, values[Matrix.MTRANS_Y])) - values[Matrix.MTRANS_Y];
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current for the checks below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While a pinch is running the anchor is still updated, so the image does not jump
                // when the pinch ends.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen becomes the drag anchor.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Every event is consumed, so this view keeps receiving the rest of each gesture.
        return true;
    }
}
