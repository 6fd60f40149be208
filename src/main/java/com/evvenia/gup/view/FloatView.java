/*
 * A small button added straight into the activity's decor view. The constructor builds, sizes and
 * attaches it once; show, hide and destroy only change its visibility or detach it. Touches go to
 * DragListener, which moves the view once the finger passes the touch slop and otherwise turns the
 * release into a click that opens the user centre.
 */
package com.evvenia.gup.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvenia.gup.api.GiantSdkApi;
import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * The floating user-centre button over the game. It lives in the activity's decor view (no
 * overlay permission), starts hidden, can be dragged and snaps to the nearer side edge. A tap
 * opens the user centre.
 */
public class FloatView {

    /**
     * Converted to pixels by screen density, so 48 at density 3.0 gives 144 px.
     */
    private static final int SIZE_DP = 48;

    private final FrameLayout mParent;
    private final ImageView mButton;
    private final int mTouchSlop;

    public FloatView(Activity activity) {
        // The platform's decor view is a FrameLayout, which is what makes this cast and the
        // FrameLayout params below work.
        mParent = (FrameLayout) activity.getWindow().getDecorView();
        // The distance in pixels a finger may move before a touch counts as a drag.
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        int size = (int) (SIZE_DP * activity.getResources().getDisplayMetrics().density);
        mButton = new ImageView(activity);
        mButton.setImageResource(ResourceUtil.getDrawableId(activity, "evvenia_gup_image_float_icon"));
        mButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mButton.setVisibility(View.GONE);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiantSdkApi.getInstance().doUserCenter();
            }
        });
        mButton.setOnTouchListener(new DragListener());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        mParent.addView(mButton, params);
        // left edge, a third down the screen
        mButton.setY(activity.getResources().getDisplayMetrics().heightPixels / 3f);
    }

    public void show() {
        mButton.setVisibility(View.VISIBLE);
        // bringToFront raises it above views added to the decor view after the constructor ran.
        mButton.bringToFront();
    }

    public void hide() {
        mButton.setVisibility(View.GONE);
    }

    public void destroy() {
        // Nothing adds the button back, so show has no visible effect after destroy.
        ViewGroup parent = (ViewGroup) mButton.getParent();
        if (parent != null) {
            parent.removeView(mButton);
        }
    }

    /**
     * Moves the button with the finger; a touch that does not move past the slop is a click.
     */
    private class DragListener implements View.OnTouchListener {
        private float downRawX, downRawY, startX, startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // Raw screen coordinates are used because the view itself moves during the
                    // drag, and coordinates relative to it would shift with it.
                    startX = v.getX();
                    startY = v.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Once the slop is crossed, dragging stays true for the rest of the gesture,
                    // so later small moves still move the button.
                    if (!dragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                        dragging = true;
                    }
                    if (dragging) {
                        // With a 1080 px parent and a 144 px button, x is kept between 0 and 936.
                        v.setX(clamp(startX + dx, mParent.getWidth() - v.getWidth()));
                        v.setY(clamp(startY + dy, mParent.getHeight() - v.getHeight()));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        // snap to the nearer side
                        boolean left = v.getX() + v.getWidth() / 2f < mParent.getWidth() / 2f;
                        v.animate().x(left ? 0 : mParent.getWidth() - v.getWidth()).setDuration(150).start();
                    } else {
                        // onTouch consumes ACTION_DOWN, so the view's own click detection never
                        // runs and the click is fired here.
                        v.performClick();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture leaves the button where it is, without snapping.
                    return true;
                default:
                    return false;
            }
        }

        private float clamp(float value, float max) {
            // Math.max(0, max) collapses the range to 0 when the parent is smaller than the view
            // or not yet laid out.
            return Math.max(0, Math.min(value, Math.max(0, max)));
        }
    }
}
