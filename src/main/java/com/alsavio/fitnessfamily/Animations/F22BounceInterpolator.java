/*
 * Maps linear time onto a bouncing curve that rises to about 1, dips back, and rises again three
 * more times with shallower dips. Time is stretched by 1.1226 so the last segment ends near 1.
 * Each piece is scaled slightly above 1 so the peaks overshoot, and the scale shrinks with each
 * bounce.
 */
package com.alsavio.fitnessfamily.Animations;

import android.view.animation.Interpolator;

public class F22BounceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(final float t) {
        // _b(t) = t * t * 8
        // bs(t) = _b(t) for t < 0.3535
        // bs(t) = _b(t - 0.54719) + 0.7 for t < 0.7408
        // bs(t) = _b(t - 0.8526) + 0.9 for t < 0.9644
        // bs(t) = _b(t - 1.0435) + 0.95 for t <= 1.0
        // b(t) = bs(t * 1.1226)

        float bounced = t * 1.1226f;
        float v;
        // At bounced 0.3535, 8 * 0.3535² is about 1.0, which the 1.05 scale turns into an
        // overshoot of about 1.05.
        if (bounced < 0.3535f) {
            v = bounce(bounced);
            return 1.05f * v;
        } else if (bounced < 0.7408f) {
            // The falling half before a dip's lowest point keeps the earlier, larger scale, and
            // the rising half uses the next one. Example: t = 0.5 gives 0.0141 past the minimum,
            // so 0.7016 * 1.03 ≈ 0.723.
            boolean smaller = ((bounced - 0.54719f) <= 0f);
            v = bounce(bounced - 0.54719f) + 0.7f;
            if(smaller)
                return 1.05f * v;
            return 1.03f * v;
        } else if (bounced < 0.9644f) {
            boolean smaller = ((bounced - 0.8526f) <= 0f);
            v = bounce(bounced - 0.8526f) + 0.9f;
            if(smaller)
                return 1.03f * v;
            return 1.01f * v;
        } else {
            boolean smaller = ((bounced - 1.0435f) <= 0f);
            v = bounce(bounced - 1.0435f) + 0.95f;
            if(smaller)
                return 1.01f * v;
            // The final rise is unscaled. At t = 1, 1.1226 - 1.0435 = 0.0791, and 8 * 0.0791² ≈
            // 0.05 plus 0.95 gives about 1.0.
            return v;
        }
    }

    private static float bounce(float t) {
        return t * t * 8.0f;
    }
}
