/* Stand-in for AndroidX Interpolator's FastOutSlowInInterpolator: the cubic Bezier
   curve (0,0) (0.4,0) (0.2,1) (1,1), the same curve as PathInterpolator(0.4f, 0f, 0.2f, 1f). */
package androidx.interpolator.view.animation;

import android.view.animation.Interpolator;

public class FastOutSlowInInterpolator implements Interpolator {

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0) return 0;
        if (input >= 1) return 1;
        // x(t) rises monotonically, so bisect for the t whose x is the input.
        float lo = 0, hi = 1;
        for (int i = 0; i < 24; i++) {
            float mid = (lo + hi) / 2;
            if (bezier(mid, 0.4f, 0.2f) < input) lo = mid;
            else hi = mid;
        }
        return bezier((lo + hi) / 2, 0f, 1f);
    }
}
