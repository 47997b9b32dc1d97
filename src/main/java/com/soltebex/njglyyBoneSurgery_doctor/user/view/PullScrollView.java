/*
 * A ScrollView whose first child can be dragged down past the top. While the view is scrolled to
 * the top, a downward drag moves that child by half the finger distance and a separate header view
 * by a quarter of it. On release both views slide back over 200 ms, and a registered
 * OnTurnListener fires if the header was pulled more than 100 px. A gesture flows from
 * onTouchEvent through handleTouch into moveContent and then resetPosition. setHeader must be
 * called before the first touch, because every ACTION_DOWN reads the header's position.
 */
package com.soltebex.njglyyBoneSurgery_doctor.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.soltebex.njglyyBoneSurgery_doctor.R;

/**
 * 弹性滑动控件
 */
public class PullScrollView extends ScrollView {

    public PullScrollView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * The first child, captured after inflation; if there is no child, onTouchEvent skips all pull
     * handling.
     */
    private View content;
    private View header;
    /** 内容的原始位置 */
    private Rect originalRect = new Rect();
    /** 记录手指移动状态 */
    private boolean intercepted = false, pulling = false, atTop = false;
    /** 记录按下时触摸点的Y值 */
    private float downY;
    /** 记录Header的Top和Bottom坐标 */
    private int headerTop, headerCurrentTop, headerBottom, headerCurrentBottom;
    /** 从属性读取的偏移量 */
    private int pullUpOffset, pullDownOffset;
    /** 记录移动状态 */
    private enum State {
        UP, DOWN, NORMAL
    }
    /**
     * The direction of the current gesture. The first movement made while NORMAL decides it, and
     * it only returns to NORMAL when the view is at the top of its scroll.
     */
    private State state = State.NORMAL;
    private OnTurnListener turnListener;

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the touch start and the header's resting top and bottom, which
                // moveContent, resetPosition and the turn check all measure against.
                downY = ev.getY();
                headerCurrentTop = headerTop = header.getTop();
                headerCurrentBottom = headerBottom = header.getBottom();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Flags that the top has been reached, so moveContent can restart the drag measurement
        // from that point instead of from the original touch.
        if(getScrollY() == 0){
            atTop = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content != null) {
            handleTouch(ev);
        }
        // While a pull is active the event is consumed here, so the ScrollView does not also
        // scroll.
        return intercepted || super.onTouchEvent(ev);
    }
    public void setHeader(View header) {
        this.header = header;
    }

    private void resetPosition() {
        TranslateAnimation topAnim = new TranslateAnimation(0, 0,
                Math.abs(headerTop - headerCurrentTop), 0);
        topAnim.setDuration(200);
        header.startAnimation(topAnim);
        header.layout(header.getLeft(), headerTop, header.getRight(), headerBottom);

        // The content layout is restored immediately and this animation supplies the visible
        // slide, starting from the content's pulled top.
        TranslateAnimation anim = new TranslateAnimation(0, 0, content.getTop(), originalRect.top);
        anim.setDuration(200);
        content.startAnimation(anim);

        content.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

        // Emptying the rect lets the next pull capture a fresh resting position and keeps canTurn
        // false until then.
        originalRect.setEmpty();

        // The header moves a quarter of the drag, so a turn needs more than 400 px of finger
        // travel; a 440 px drag shifts the header by 110 px, which is above the 100 px threshold.
        if(headerCurrentTop > headerTop + 100 && turnListener != null) {
            turnListener.onTurn();
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Turns off the platform overscroll effect so only this view's own pull is visible.
        setOverScrollMode(OVER_SCROLL_NEVER);

        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs,
                    R.styleable.PullScrollView);
            if (arr != null) {
                // An unset attribute reads as -1 px.
                pullUpOffset = (int) arr.getDimension(R.styleable.PullScrollView_pullUpOffset, -1);
                pullDownOffset = (int) arr.getDimension(R.styleable.PullScrollView_pullDownOffset, -1);
                arr.recycle();
            }
        }
    }

    private void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (canTurn()) {
                    resetPosition();
                }
                // The state returns to NORMAL only at the top; anywhere else, the last direction
                // carries into the next gesture until moveContent sees the top.
                if(getScrollY()==0){
                    state = State.NORMAL;
                }
                pulling = false;
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveContent(ev);
                break;
        }
    }

    private void moveContent(MotionEvent ev) {
        if(getScrollY() == 0) {
            state = State.NORMAL;
            // When the top is first reached partway through a gesture, downY is rebased so deltaY
            // counts only the distance dragged beyond the top.
            if (atTop){
                atTop = false;
                downY = ev.getY();
            }
        }

        float nowY = ev.getY();
        float deltaY = nowY - downY;

        // The first nonzero delta while NORMAL fixes the direction, and later reversals in the
        // same gesture do not switch it.
        if (deltaY < 0 && state == State.NORMAL) {
            state = State.UP;
        } else if (deltaY > 0 && state == State.NORMAL) {
            state = State.DOWN;
        }

        if (state == State.UP) {
            if (deltaY > 0) {
                deltaY = 0;
            }
            pulling = false;
            intercepted = false;
        } else if (state == State.DOWN) {
            // The pull starts once the drag distance covers the remaining scroll offset; at the
            // top this means any positive delta.
            if (getScrollY() <= deltaY) {
                intercepted = true;
                pulling = true;
            }
            // Dragging back above the starting point clamps to zero, so the content returns to its
            // resting spot and never moves above it.
            if (deltaY < 0) {
                deltaY = 0;
            }
        }

        if (pulling) {
            // The resting bounds are captured once per pull, on its first moved frame, so every
            // later frame is offset from the same origin.
            if(originalRect.isEmpty()){
                originalRect.set(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
            }
            float headerDelta = deltaY * 0.5f * 0.5f;
            headerCurrentTop = (int) (headerTop + headerDelta);
            headerCurrentBottom = (int) (headerDelta + headerBottom);
            float contentDelta = deltaY * 0.5f;

            // Movement stops once the content top would pass headerCurrentBottom minus
            // pullDownOffset. Example: resting top 0, header bottom 300, offset -1 and a 200 px
            // drag give a header shift of 50, a dragRange of 351 and a content top of 100, so both
            // views move.
            int dragRange = headerCurrentBottom - pullDownOffset;
            int top = (int) (originalRect.top + contentDelta);
            int bottom = (int) (contentDelta + originalRect.bottom);
            if (top <= dragRange) {
                content.layout(originalRect.left, top, originalRect.right, bottom);
                header.layout(header.getLeft(), headerCurrentTop, header.getRight(), headerCurrentBottom);
            }
        }
    }

    private boolean canTurn() {
        // True only after a pull has captured a resting rect, so a tap or an upward drag releases
        // without any animation.
        return !originalRect.isEmpty() && pulling;
    }

    public interface OnTurnListener {
        void onTurn();
    }

    public void setOnTurnListener(OnTurnListener listener) {
        this.turnListener = listener;
    }
}
