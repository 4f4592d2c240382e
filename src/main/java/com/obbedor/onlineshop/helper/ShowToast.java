/*
 * Shows long toasts in the stored context, either with a given message or with a fixed server
 * connection error text.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
    Context context;

    public ShowToast(Context context) {
        this.context = context;
    }

    public void Toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void ToastError() {
        Toast.makeText(context, "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
    }
}
