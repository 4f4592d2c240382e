/*
 * Follows a balance top-up through several screens. The account tab (tab 4) shows the balance, and
 * its add button opens TopUpActivity. Submitting an amount leads to CekStatusActivity with the
 * confirmation flag set, and HistorySaldoActivity then lists that order first. The second case
 * pulls the history list twice: first offline, so it ends with the connection-failure toast, then
 * with AsyncTasks held, so rows can be tapped while the answer is pending. Both cases rely on
 * ShopSeed.loggedIn for the stored member.
 */
package com.obbedor.onlineshop;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedor.onlineshop.activity.CekStatusActivity;
import com.obbedor.onlineshop.activity.HistorySaldoActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.TopUpActivity;
import com.obbedor.onlineshop.model.PesananItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaldoTest extends ShopTest {

    @Test
    public void topUpFromTheAccountTabOpensItsStatusAndTheBalanceHistoryListsIt() throws Exception {
        MainFragmentActivity main = ShopSeed.loggedIn();
        final TextView saldo = (TextView) tab(main, 4).findViewById(R.id.textViewSaldo);
        // The balance text is empty until the account tab's request returns; waiting for it makes
        // sure the tab has loaded before its button is clicked.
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
        // The balance shown on the top-up screen, grouped with a dot every three digits: 150000
        // becomes "Rp 150.000".
        assertEquals("Rp 150.000", text(topUp, R.id.textViewSaldo));
        type(topUp, R.id.editTextSaldo, "50000");
        topUp.findViewById(R.id.buttonTambah).performClick();
        // The top-up screen finishes once its request succeeds, and only then is the intent it
        // started read.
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
        ListView list = (ListView) history.findViewById(R.id.listViewPesanan);
        waitForItems(list);
        // Item 0 is the newest order, so it must carry the kodepesanan just returned and the name
        // built from the amount: 50000 gives "Top Up Saldo Rp 50.000".
        PesananItem newest = (PesananItem) list.getAdapter().getItem(0);
        assertEquals(kodepesanan, newest.getKodepesanan());
        assertEquals("Top Up Saldo Rp 50.000", newest.getNama());
        // A bound row view is passed, so the click reaches the list's item-click listener as a
        // real tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(kodepesanan, shadowOf(history).getNextStartedActivity().getStringExtra("kodepesanan"));
    }

    @Test
    public void aPullWithoutAConnectionStopsWithAMessageAndAPullShowsNoRowsUntilItsAnswer() throws Exception {
        ShopSeed.loggedIn();
        HistorySaldoActivity history = Robolectric.buildActivity(HistorySaldoActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listViewPesanan);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) history.findViewById(R.id.swipeRefreshLayoutListViewPesanan);
        waitForItems(list);
        // Ends with the failure toast shown and the spinner stopped; the network settings are
        // restored before this returns.
        pullWithoutAConnection(swipe);

        // From here on, AsyncTasks are only queued, so the next pull's request cannot answer until
        // answer runs it.
        List<Runnable> held = holdAsyncTasks();
        pull(swipe);
        // While the refresh is pending, the list shows no rows at all, so tapping opens nothing.
        assertTrue(tapShownRows(history, list).isEmpty());
        answer(held);
        // After the answer is delivered, tapping row 0 opens the status of the first listed order.
        assertEquals(((PesananItem) list.getAdapter().getItem(0)).getKodepesanan(),
                tapShownRows(history, list).get(0).getStringExtra("kodepesanan"));
    }
}
