package com.obbedor.onlineshop.helper;

import android.graphics.Color;

/**
 * Colour helpers for the theme colour.
 */
public class Design {

    static final float LIGHTEN = 0.4f;

    public Design() {
    }

    /**
     * Blends each channel 40% of the way toward white and keeps the alpha.
     */
    public int lightenColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        r = (int) (r + (255 - r) * LIGHTEN);
        g = (int) (g + (255 - g) * LIGHTEN);
        b = (int) (b + (255 - b) * LIGHTEN);
        return Color.argb(Color.alpha(color), r, g, b);
    }
}
