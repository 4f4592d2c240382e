/*
 * Keeps two on/off notification flags in a separate private preferences file, writing each with an
 * immediate commit and reading it with a default of false.
 */
package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPref {

    Context _context;

    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "bmsntfctnv1";

    String prefNotification = "prefNotif";
    String prefChat = "prefChat";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public NotificationPref(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * The Boolean parameter is unboxed for putBoolean, so passing null throws a
     * NullPointerException.
     */
    public void setPrefNotification(Boolean notification){
        editor.putBoolean(prefNotification, notification);
        editor.commit();
    }

    public boolean getPrefNotification(){
        // False until set, so both notification and chat flags start off on a fresh install.
        return pref.getBoolean(prefNotification, false);
    }

    public void setPrefChat(Boolean chat){
        editor.putBoolean(prefChat, chat);
        editor.commit();
    }

    public boolean getPrefChat(){
        return pref.getBoolean(prefChat, false);
    }

}
