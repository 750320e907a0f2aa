/*
 * Converts dp to whole pixels: 10 dp at density 2.75 rounds to 28.
 */
package com.pellafen.Assymetric;

import android.content.Context;

public final class Utils {
    private Utils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
