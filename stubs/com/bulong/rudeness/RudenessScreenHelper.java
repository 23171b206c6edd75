// Stand-in for the Rudeness library (com.bulong.rudeness), which no registry serves: written from this app's callers.
package com.bulong.rudeness;

import android.content.Context;
import android.util.DisplayMetrics;

public final class RudenessScreenHelper {
    private RudenessScreenHelper() {
    }

    /**
     * Sets the density of the context's display metrics so that the screen width is designWidth dp
     * (density = widthPixels / designWidth); scaledDensity keeps its ratio to density and densityDpi follows.
     */
    public static void resetDensity(Context context, float designWidth) {
        if (context == null || designWidth <= 0) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float ratio = metrics.density > 0 ? metrics.scaledDensity / metrics.density : 1f;
        float density = metrics.widthPixels / designWidth;
        if (density <= 0) {
            return;
        }
        metrics.density = density;
        metrics.scaledDensity = density * ratio;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
