// Stand-in for EasyFlipView (not served by Maven Central): a FrameLayout with two children, the
// first the back side and the second the front side (drawn on top, so shown first). flipTheView
// shows the other side; the listener hears of it after the current call returns, as it would
// at the end of a flip animation.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    private FlipState state = FlipState.FRONT_SIDE;
    private OnFlipAnimationListener listener;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public void flipTheView() {
        state = isFrontSide() ? FlipState.BACK_SIDE : FlipState.FRONT_SIDE;
        showSide();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onViewFlipCompleted(EasyFlipView.this, state);
                }
            }
        });
    }

    public boolean isFrontSide() {
        return state == FlipState.FRONT_SIDE;
    }

    public void setOnFlipListener(OnFlipAnimationListener listener) {
        this.listener = listener;
    }

    private void showSide() {
        if (getChildCount() == 2) {
            getChildAt(0).setVisibility(isFrontSide() ? View.INVISIBLE : View.VISIBLE);
            getChildAt(1).setVisibility(isFrontSide() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public enum FlipState {
        FRONT_SIDE, BACK_SIDE
    }

    public interface OnFlipAnimationListener {
        void onViewFlipCompleted(EasyFlipView easyFlipView, FlipState newCurrentSide);
    }
}
