/*
 * Checks how the app starts. The launcher screen is built with its background tasks held back, so
 * the loading layout can be checked before the shop check ends. The held tasks then run on new
 * threads, and the screen must finish and start the main screen. A second test seeds a cart with
 * two lines and checks the main screen's five tabs and its cart badge.
 */
package com.obbedor.onlineshop;

import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.helper.Cart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ShopTest {

    @Test
    public void launcherShowsLoadingWhileTheShopIsCheckedThenOpensTheShop() throws Exception {
        List<Runnable> held = holdAsyncTasks();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLoading).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layoutLogin).getVisibility());

        // Each held task runs on its own thread, so the check finishes off the main thread while
        // waitUntil watches for the screen to finish.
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
        new Cart(login).setCartJson("{" + line("1", "2", "Kaos Polos Katun (M)", 45000, 200, 3) + ","
                + line("9", "0", "Kopi Bubuk Arabika", 65000, 220, 1) + "}");

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        AHBottomNavigation navigation = (AHBottomNavigation) main.findViewById(R.id.bottom_navigation);

        assertEquals(5, navigation.getItemsCount());
        TextView badge = (TextView) navigation.getViewAtPosition(2)
                .findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification);
        // The badge counts lines, not units: quantities of 3 and 1 give 2, not 4.
        assertEquals("2", badge.getText().toString());
    }
}
