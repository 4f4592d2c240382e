package com.obbedor.onlineshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.model.ShipmentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the shop server's stand-in, which Maven starts before the tests
 * (stubs/shop-server). The app's requests run on AsyncTask threads; their answers are handed to
 * the screens when the main looper runs.
 */
public abstract class ShopTest {

    /** What a screen says when a request gets no answer. */
    static final String GAGAL = "Gagal terhubung ke server. Coba lagi nanti.";

    @BeforeClass
    public static void waitForServer() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Spinners select as on a device (one onItemSelected, at layout), not also at once in
     * setSelection: the address screens would otherwise load each level twice, and the late
     * copies reset the rows already chosen.
     */
    @Before
    public void spinnersAsOnADevice() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Runs the main looper until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the list or grid holds exactly this many items (a list's footers not counted). */
    static void waitForItems(final AdapterView<?> view, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(view) == count;
            }
        });
    }

    /** Waits until the list or grid holds at least one item. */
    static void waitForItems(final AdapterView<?> view) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(view) > 0;
            }
        });
    }

    private static int items(AdapterView<?> view) {
        if (view.getAdapter() == null) {
            return -1;
        }
        int footers = view instanceof ListView ? ((ListView) view).getFooterViewsCount() : 0;
        return view.getAdapter().getCount() - footers;
    }

    /** Waits for the spinner's list, then picks the line that starts with this label as the user would. */
    static void choose(final Spinner spinner, final String label) throws Exception {
        final int[] position = {-1};
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                SpinnerAdapter adapter = spinner.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    String text = item instanceof ShipmentItem ? ((ShipmentItem) item).getShipment_name() : item.toString();
                    if (text.startsWith(label)) {
                        position[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        spinner.setSelection(position[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens this tab of the main screen and answers its view (the frame holds that tab's fragment alone). */
    static View tab(MainFragmentActivity main, int position) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /** A cart line as the product screen stores it (key idbarang + "v" + variasi_id). */
    static String line(String idbarang, String variasi, String nama, int harga, int berat, int qty) {
        return "\"" + idbarang + "v" + variasi + "\":{\"idbarang\":\"" + idbarang + "\",\"variasi_id\":\"" + variasi
                + "\",\"nama\":\"" + nama + "\",\"harga\":\"" + harga + "\",\"gambar\":\"x.jpg\",\"berat\":\"" + berat
                + "\",\"qty\":\"" + qty + "\"}";
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static EditText type(Activity activity, int id, String text) {
        EditText editText = (EditText) activity.findViewById(id);
        editText.setText(text);
        return editText;
    }

    /** The cart screen once its stock check is done (its "Memuat keranjang" dialog closed). */
    static KeranjangActivity openCart() throws Exception {
        KeranjangActivity keranjang = Robolectric.buildActivity(KeranjangActivity.class).setup().get();
        final Dialog memuat = ShadowDialog.getLatestDialog();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !memuat.isShowing();
            }
        });
        return keranjang;
    }

    /**
     * Takes the device off the network (true) or back on (false): requests then go through a
     * proxy at a closed port, so each one fails as with no connection.
     */
    static void offline(boolean off) {
        if (off) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
        } else {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Holds the AsyncTasks started from now on, for a test that must see a screen before the answer. */
    static List<Runnable> holdAsyncTasks() {
        final List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                held.add(command);
            }
        });
        return held;
    }

    /** Taps each row the list or grid shows, as a user may while an answer is awaited; the screens each tap opens. */
    static List<Intent> tapShownRows(Activity activity, AdapterView<?> view) {
        List<Intent> opened = new ArrayList<Intent>();
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            view.performItemClick(null, i, i);
            opened.add(shadowOf(activity).getNextStartedActivity());
        }
        return opened;
    }

    /** Pulls the list down as a user does: the spinner shows and the layout's refresh listener runs. */
    static void pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the held requests in turn, each answer handed to its screen before the next, until none is left. */
    static void answer(List<Runnable> held) throws Exception {
        while (!held.isEmpty()) {
            Thread request = new Thread(held.remove(0));
            request.start();
            request.join();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pulls the list down while off the network, then waits until the spinner has stopped and the screen says that the server could not be reached. */
    static void pullWithoutAConnection(final SwipeRefreshLayout swipe) throws Exception {
        offline(true);
        try {
            pull(swipe);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !swipe.isRefreshing() && GAGAL.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            offline(false);
        }
    }
}
