package interpolator;

import android.view.animation.Interpolator;

/**
 * A damped spring: overshoots the end value, swings back and settles at 1. A smaller amplitude
 * damps faster; a higher frequency swings more often.
 */
public class SpringInterpolator implements Interpolator {
    double amplitude;
    double frequency;

    public SpringInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this is 1 - 1 * 1 = 0; with a positive amplitude the swings shrink and the
        // value tends to 1.
        return (float) (1.0d - Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time));
    }
}
