package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;

/**
 * Draws text with a font from the assets, e.g. the action bar titles. Each font is loaded once
 * per path and kept.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    private Typeface typeface;

    public TypefaceSpan(Context context, String fontPath) {
        synchronized (typefaceCache) {
            typeface = typefaceCache.get(fontPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                typefaceCache.put(fontPath, typeface);
            }
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        apply(p);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
