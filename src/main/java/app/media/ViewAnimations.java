/*
 * Animates bars and floating action buttons. The slide methods move a view vertically by its own
 * height over 400 ms, toggle a bottom navigation bar's visibility along with it, and hold the
 * static isAnimating flag true while the slide runs. The fab methods scale and fade a view, using
 * a property animator from API 14 on and an XML animation on older versions.
 */
package app.media;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.soldenex.mediacast.R;

public class ViewAnimations {

    /**
     * Every slide sets this flag true when it starts and false when it ends; since all slides
     * share one static flag, overlapping slides clear it as soon as either one ends.
     */
    public static boolean isAnimating = false;

    public static void slideInBars(View view, BottomNavigationView bottomBar) {
        int duration = 400;

        // Y runs from 1.0 to 0.0 of the view's own height, from one full height below its place to
        // its resting position; setFillAfter keeps the final position after the animation ends.
        Animation enabledAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        enabledAction.setDuration(duration);
        enabledAction.setFillAfter(true);
        enabledAction.setFillEnabled(true);
        view.startAnimation(enabledAction);
        enabledAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                view.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating=false;
                // Both views become VISIBLE only when the slide ends, so they appear together at
                // the final position.
                view.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
    }


    public static void slideOutBars(View view, BottomNavigationView bottomBar) {
        int duration = 400;

        // The mirror of slideInBars: Y runs from 0.0 to 1.0 of the view's height, moving it down
        // out of place, and both views become INVISIBLE when it ends.
        Animation enabledAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        enabledAction.setDuration(duration);
        enabledAction.setFillAfter(true);
        enabledAction.setFillEnabled(true);
        view.startAnimation(enabledAction);
        enabledAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                view.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating=false;
                view.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * VISIBLE is set before the animation starts, so a view left GONE and scaled to 0 by hideFab
     * grows back to full size.
     */
    public static void showFab(View view) {
        view.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // ViewCompat.animate returns the same animator for the view each time, so
                // setListener(null) removes the listener hideFab may have left; without this, that
                // listener would set the view GONE at the end of this show.
                ViewCompat.animate(view
                ).scaleX(1.0f
                ).scaleY(1.0f
                ).alpha(1.0f
                ).setInterpolator(new FastOutSlowInInterpolator()
                ).withLayer(
                ).setListener(null
                ).start();
        } else {
                // On versions before API 14, the design_fab_in XML animation plays for 200 ms
                // instead.
                Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.design_fab_in);
                anim.setDuration(200L);
                anim.setInterpolator(new FastOutSlowInInterpolator());
                view
                        .startAnimation(anim);
        }
    }

    public static void hideFab(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The view scales and fades to 0, and GONE is set in onAnimationEnd so the hidden
                // button takes no layout space; withLayer draws through a hardware layer while the
                // animation runs.
                ViewCompat.animate(view
                ).scaleX(0.0f
                ).scaleY(0.0f
                ).alpha(0.0f
                ).setInterpolator(new FastOutSlowInInterpolator()
                ).withLayer(
                ).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                    }
                }).start();
        } else {
                Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.design_fab_out);
                anim.setInterpolator(new FastOutSlowInInterpolator()
                );
                anim.setDuration(200L);
                // On the older path, the listener sets GONE only after design_fab_out has finished
                // playing, matching the newer path.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view
                        .startAnimation(anim);
        }
    }

}
