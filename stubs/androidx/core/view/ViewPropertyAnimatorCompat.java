/* Stand-in for AndroidX Core's ViewPropertyAnimatorCompat: the framework ViewPropertyAnimator under the
   short names ViewAnimations calls (d scaleX, e scaleY, a alpha, g interpolator, n withLayer, h listener, l start). */
package androidx.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public final class ViewPropertyAnimatorCompat {

    private final View view;
    private final ViewPropertyAnimator animator;

    ViewPropertyAnimatorCompat(View view) {
        this.view = view;
        this.animator = view.animate();
    }

    public ViewPropertyAnimatorCompat d(float value) {
        animator.scaleX(value);
        return this;
    }

    public ViewPropertyAnimatorCompat e(float value) {
        animator.scaleY(value);
        return this;
    }

    public ViewPropertyAnimatorCompat a(float value) {
        animator.alpha(value);
        return this;
    }

    public ViewPropertyAnimatorCompat g(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ViewPropertyAnimatorCompat n() {
        animator.withLayer();
        return this;
    }

    /** The listener hears about this view; null removes it. */
    public ViewPropertyAnimatorCompat h(final ViewPropertyAnimatorListener listener) {
        animator.setListener(listener == null ? null : new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(view);
            }
        });
        return this;
    }

    public void l() {
        animator.start();
    }
}
