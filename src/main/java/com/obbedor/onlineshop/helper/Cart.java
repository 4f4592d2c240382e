package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cart as one JSON object string, kept in a preferences file of its own. Each key is
 * idbarang + "v" + variasi_id.
 */
public class Cart {

    Context _context;

    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "bmscartv1";

    String CART_JSON = "cart_json";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public Cart(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Null when nothing is stored.
     */
    public String getCartJson() {
        return pref.getString(CART_JSON, null);
    }

    public void setCartJson(String json) {
        editor.putString(CART_JSON, json);
        editor.commit();
    }
}
