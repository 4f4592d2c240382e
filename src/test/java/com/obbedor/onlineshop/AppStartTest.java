package com.obbedor.onlineshop;

import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.helper.Cart;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ShopTest {

    @Test
    public void launcherShowsLoadingWhileTheShopIsCheckedThenOpensTheShop() throws Exception {
        final List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                held.add(command);
            }
        });
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLoading).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layoutLogin).getVisibility());

        for (Runnable command : held) {
            new Thread(command).start();
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenHasFiveTabsAndTheCartBadgeCountsTheCartLines() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new Cart(login).setCartJson("{\"1v0\":{\"idbarang\":\"1\",\"variasi_id\":\"0\",\"qty\":\"3\"},"
                + "\"2v1\":{\"idbarang\":\"2\",\"variasi_id\":\"1\",\"qty\":\"1\"}}");

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        AHBottomNavigation navigation = (AHBottomNavigation) main.findViewById(R.id.bottom_navigation);

        assertEquals(5, navigation.getItemsCount());
        TextView badge = (TextView) navigation.getViewAtPosition(2)
                .findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification);
        assertEquals("2", badge.getText().toString());
    }
}
