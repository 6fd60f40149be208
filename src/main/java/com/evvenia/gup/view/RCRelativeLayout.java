/*
 * Clips the drawing of children to a rounded rectangle. The path is rebuilt on every size change,
 * and dispatchDraw clips the canvas only while the children draw. The layout's own background is
 * drawn before dispatchDraw and is therefore not clipped.
 */
package com.evvenia.gup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children are clipped to a rounded rectangle (e.g. the account list of
 * the switch-account popup).
 */
public class RCRelativeLayout extends RelativeLayout {

    /**
     * Converted by density: at density 2.0 the radius is 16 px.
     */
    private static final float RADIUS_DP = 8f;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    /**
     * Only the XML inflation constructors exist; there is no constructor that takes a Context
     * alone.
     */
    public RCRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(0, 0, w, h);
        // Reset drops the rectangle for the old size; without it, the rectangles would pile up in
        // one path.
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Restoring to the saved count keeps the clip from affecting anything drawn after the
        // children.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
