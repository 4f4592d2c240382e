/*
 * Exercises registration as a user reaches it from the login screen. One case checks that a short
 * address is refused by the form itself, with no dialog shown. The other submits a valid form,
 * waits for the answer, and reads the stored member back through DataPref. The helper builds
 * LoginActivity with "to" = 1 and clicks buttonDaftar. It then builds RegisterActivity from the
 * intent that click actually started, so any extras the login screen passes on reach the register
 * screen.
 */
package com.obbedor.onlineshop;

import android.content.Intent;
import android.widget.EditText;

import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.RegisterActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends ShopTest {

    /** The register form as the login form's "Daftar" opens it, filled in and sent. */
    private static RegisterActivity register(String nama, String alamat, String email, String telepon, String password) {
        // The extra "to" = 1 is the same one ShopSeed.settings gives the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("to", 1)).setup().get();
        login.findViewById(R.id.buttonDaftar).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(register, R.id.editTextNama, nama);
        type(register, R.id.editTextAlamat, alamat);
        type(register, R.id.editTextEmail, email);
        type(register, R.id.editTextTelepon, telepon);
        type(register, R.id.editTextPassword1, password);
        // Both password fields get identical text, so the only field that can fail validation is
        // the one under test.
        type(register, R.id.editTextPassword2, password);
        register.findViewById(R.id.buttonRegister).performClick();
        return register;
    }

    @Test
    public void tooShortAddressIsRefusedOnTheFormWithoutARequest() {
        RegisterActivity register = register("Ani Lestari", "Jl. Mawar", "ani@example.com", "081211112222", "rahasia");

        assertEquals("Masukkan alamat yang valid",
                ((EditText) register.findViewById(R.id.editTextAlamat)).getError().toString());
        // No dialog means the form stopped before showing any progress for a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void goodRegistrationLandsLoggedInOnTheMainScreen() throws Exception {
        // The current time in milliseconds makes the email new on each run, so repeated runs
        // against the same server never register the same address twice.
        String email = "ani" + System.currentTimeMillis() + "@example.com";
        final RegisterActivity register = register("Ani Lestari", "Jl. Mawar No. 7, Bogor", email, "081211112222", "rahasia");
        // Polls the main looper until the register screen has started its next screen, which only
        // happens after the answer reaches the main thread.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(register).peekNextStartedActivity() != null;
            }
        });

        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        DataPref dataPref = new DataPref(register);
        assertTrue(dataPref.isLoggedIn());
        assertEquals(email, dataPref.getMemberEmail());
        assertEquals("Ani Lestari", dataPref.getMemberNama());
        // The member code comes back from the server, so only its presence is asserted, not its
        // value.
        assertFalse(dataPref.getMemberKode().isEmpty());
    }
}
