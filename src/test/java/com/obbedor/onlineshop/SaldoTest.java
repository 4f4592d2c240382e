package com.obbedor.onlineshop;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obbedor.onlineshop.activity.CekStatusActivity;
import com.obbedor.onlineshop.activity.HistorySaldoActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.TopUpActivity;
import com.obbedor.onlineshop.model.PesananItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaldoTest extends ShopTest {

    @Test
    public void topUpFromTheAccountTabOpensItsStatusAndTheBalanceHistoryListsIt() throws Exception {
        ShopSeed.loggedIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        final TextView saldo = (TextView) main.findViewById(R.id.textViewSaldo);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saldo.getText().length() > 0;
            }
        });
        main.findViewById(R.id.buttonAccountTambahSaldo).performClick();
        Intent toTopUp = shadowOf(main).getNextStartedActivity();
        assertEquals(TopUpActivity.class.getName(), toTopUp.getComponent().getClassName());

        final TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class, toTopUp).setup().get();
        assertEquals("Rp 150.000", ((TextView) topUp.findViewById(R.id.textViewSaldo)).getText().toString());
        ((EditText) topUp.findViewById(R.id.editTextSaldo)).setText("50000");
        topUp.findViewById(R.id.buttonTambah).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return topUp.isFinishing();
            }
        });
        Intent toStatus = shadowOf(topUp).getNextStartedActivity();
        assertEquals(CekStatusActivity.class.getName(), toStatus.getComponent().getClassName());
        assertTrue(toStatus.getBooleanExtra("konfirmasi", false));
        String kodepesanan = toStatus.getStringExtra("kodepesanan");

        HistorySaldoActivity history = Robolectric.buildActivity(HistorySaldoActivity.class).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.listViewPesanan);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        PesananItem newest = (PesananItem) list.getAdapter().getItem(0);
        assertEquals(kodepesanan, newest.getKodepesanan());
        assertEquals("Top Up Saldo Rp 50.000", newest.getNama());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(kodepesanan, shadowOf(history).getNextStartedActivity().getStringExtra("kodepesanan"));
    }
}
