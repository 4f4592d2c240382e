/*
 * Wraps a title in a SpannableString whose whole length carries a TypefaceSpan with the app's
 * default font, for use as a styled action bar title.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import com.obbedor.onlineshop.R;

public class CustomActionBar {
    Context context;

    public CustomActionBar(Context context) {
        this.context = context;
    }

    public SpannableString setActionBar(String title) {
        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan(context, context.getString(R.string.font_default)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
