/*
 * Draws a brush-size preview as a circle centred in the view, with a radius taken from the radius
 * ratio and the shared TouchImageView.brushScale. When the circle's diameter passes 150 pixels,
 * the view enlarges itself through its RelativeLayout params. The circle is filled with the
 * shape's paint, and its outline is added only when strokeHidden is false.
 */
package com.EvvoTia.SuperpowerCamera.effect.color_splash_tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.EvvoTia.SuperpowerCamera.effect.custom.TouchImageView;
import drawing.ShapePath;

public class BrushView extends View {
    float shapeOpacity;
    float shapeRadiusRatio;
    ShapePath shapePath;
    boolean  strokeHidden = true;

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShape();
    }

    public void initShape() {
        shapePath = new ShapePath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // Skips drawing until layout has given the view a real size, because the centre is derived
        // from width and height.
        if (w == 0 || h == 0) {
            return;
        }

        float cx = w / 2.0f;
        float cy = h / 2.0f;
        // Radius is half of ratio times scale, so ratio 100 at scale 2 gives radius 100.
        float size = this.shapeRadiusRatio * TouchImageView.brushScale / 2.0f;
        // Grow the view so a large brush circle still fits, with a margin
        if (((int) size) * 2 > 150) {
            // The cast requires the parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // Radius 100 gives a side of 200 plus 40, which is 240, leaving a 20-pixel margin on
            // each side.
            int finalWidth = ((int) (2.0f * size)) + 40;
            params.height = finalWidth;
            params.width = finalWidth;
            params.alignWithParent = true;
            setLayoutParams(params);
        }

        shapePath.addCircle(cx, cy, size, Path.Direction.CCW);
        canvas.drawPath(shapePath.getPath(), shapePath.getPaint());
        if (!strokeHidden) {
            canvas.drawPath(shapePath.getPath(), shapePath.getOutlinePaint());
        }

    }

    public void setShapeOpacity(float opacity) {
        shapeOpacity = opacity;
    }

    public void setShapeRadiusRatio(float ratio) {
        shapeRadiusRatio = ratio;
    }

}
