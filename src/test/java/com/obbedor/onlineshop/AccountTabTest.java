/*
 * Checks the account tab of the logged-in main screen, opened with tab(..., 4). One test waits for
 * the greeting and balance to load and checks their wording. The other taps the update button,
 * waits for the alert dialog, checks its message and presses yes, then expects a view intent for
 * the download link.
 */
package com.obbedor.onlineshop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obbedor.onlineshop.activity.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTabTest extends ShopTest {

    @Test
    public void accountTabGreetsTheMemberAndShowsTheBalance() throws Exception {
        View account = tab(ShopSeed.loggedIn(), 4);
        final TextView saldo = (TextView) account.findViewById(R.id.textViewSaldo);
        // The balance arrives only after a load, so the test waits for any text first; an empty
        // TextView means the answer has not come yet.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saldo.getText().length() > 0;
            }
        });

        assertEquals("Halo, " + ShopSeed.NAMA + "!", ((TextView) account.findViewById(R.id.textViewNama)).getText().toString());
        // The balance is shown with a dot as the thousands separator: 150000 reads as Rp 150.000.
        assertEquals("Rp 150.000", saldo.getText().toString());
    }

    @Test
    public void updateCheckOffersTheNewerVersionAndYesOpensItsLink() throws Exception {
        MainFragmentActivity main = ShopSeed.loggedIn();
        tab(main, 4).findViewById(R.id.buttonAccountPerbaruiAplikasi).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals("Versi baru 4.60 tersedia. Perbarui aplikasi sekarang?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work run, so the started activity is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shopsite.example/unduh/tokosaya", view.getDataString());
    }
}
