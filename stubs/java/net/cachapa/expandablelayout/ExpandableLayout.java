/*
 * Stand-in for net.cachapa.expandablelayout.ExpandableLayout (the expandablelayout library, not
 * served by any registry here). Written from the app's calls: expand(), collapse(), isExpanded(),
 * setOnExpansionUpdateListener and State.COLLAPSED. A FrameLayout that starts collapsed (hidden)
 * and animates its height between 0 and its content's height, reporting every frame.
 */
package net.cachapa.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    /** The states passed to OnExpansionUpdateListener.onExpansionUpdate. */
    public static class State {
        public static final int COLLAPSED = 0;
        public static final int COLLAPSING = 1;
        public static final int EXPANDING = 2;
        public static final int EXPANDED = 3;
    }

    public interface OnExpansionUpdateListener {
        /** expansionFraction runs from 0 (collapsed) to 1 (expanded); state is one of State. */
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private static final int DURATION_MS = 300;

    private float expansion = 0f;
    private int state = State.COLLAPSED;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        // The attributes go only to FrameLayout. The library reads its own el_expanded and
        // el_duration attributes from them, but this stub ignores both, so a layout always starts
        // collapsed and always animates for DURATION_MS.
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    /** True while expanded or expanding. */
    public boolean isExpanded() {
        return state == State.EXPANDING || state == State.EXPANDED;
    }

    public void expand() {
        animateTo(1f);
    }

    public void collapse() {
        animateTo(0f);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (expansion == target) {
            setExpansion(target, target == 0f ? State.COLLAPSED : State.EXPANDED);
            return;
        }
        if (!isAttachedToWindow()) {
            // Nothing on screen to animate: jump to the end state.
            setExpansion(target, target == 0f ? State.COLLAPSED : State.EXPANDED);
            return;
        }
        final int moving = target == 0f ? State.COLLAPSING : State.EXPANDING;
        final ValueAnimator anim = ValueAnimator.ofFloat(expansion, target);
        anim.setDuration(DURATION_MS);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setExpansion((Float) a.getAnimatedValue(), moving);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator a) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!canceled) {
                    animator = null;
                    setExpansion(target, target == 0f ? State.COLLAPSED : State.EXPANDED);
                }
            }
        });
        animator = anim;
        state = moving;
        anim.start();
    }

    private void setExpansion(float fraction, int newState) {
        expansion = fraction;
        state = newState;
        setVisibility(newState == State.COLLAPSED ? GONE : VISIBLE);
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(fraction, newState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = Math.round(getMeasuredHeight() * expansion);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
