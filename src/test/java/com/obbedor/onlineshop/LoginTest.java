/*
 * Drives LoginActivity against the shop's server with the seed member's credentials. login builds
 * the form with the "to" extra set to 1, types the email and password, and clicks the button. Each
 * test then blocks until the asynchronous answer shows, either as a started activity or as a
 * toast. A successful login must open MainFragmentActivity and leave the member's email, name and
 * code in DataPref. A refused one must open nothing and leave DataPref logged out.
 */
package com.obbedor.onlineshop;

import android.content.Intent;

import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ShopTest {

    /** The form as the Orders tab opens it (to=1), filled in and sent. */
    private static LoginActivity login(String email, String password) {
        // The intent needs no component, since buildActivity supplies the class.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("to", 1)).setup().get();
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    @Test
    public void seedMemberLogsInIsStoredAndLandsOnTheMainScreen() throws Exception {
        final LoginActivity login = login(ShopSeed.EMAIL, "rahasia");
        // peekNextStartedActivity leaves the intent in place, because getNextStartedActivity would
        // consume the one the next assertion reads.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });

        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A fresh DataPref on the login's context must read what LoginActivity stored.
        DataPref dataPref = new DataPref(login);
        assertTrue(dataPref.isLoggedIn());
        assertEquals(ShopSeed.EMAIL, dataPref.getMemberEmail());
        assertEquals(ShopSeed.NAMA, dataPref.getMemberNama());
        assertEquals(ShopSeed.KODE, dataPref.getMemberKode());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        LoginActivity login = login(ShopSeed.EMAIL, "salah");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Password salah.".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // getNextStartedActivity returns null when nothing was started, so this proves the refusal
        // opened no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new DataPref(login).isLoggedIn());
    }
}
