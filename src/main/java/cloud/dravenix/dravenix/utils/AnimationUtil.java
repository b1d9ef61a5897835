package cloud.dravenix.dravenix.utils;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /**
     * Shakes the view sideways, to point at an invalid input.
     */
    public static void shakeAnimation(View view) {
        // Shifts up to 10 px; CycleInterpolator(5) swings it back and forth 5 times over the 500
        // ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        view.startAnimation(shake);
    }
}
