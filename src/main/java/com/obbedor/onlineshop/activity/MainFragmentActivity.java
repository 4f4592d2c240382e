/*
 * Main screen of the shop app: a five-tab bottom bar swaps one fragment at a time into a single
 * frame, and a badge on the cart tab shows how many entries the stored cart holds. onCreate sets
 * the default font, tints the status bar and bar accent from the stored shop color, builds the
 * tabs and installs the tab listener. It then selects tab 0 so the listener itself loads the home
 * fragment. The cart badge is hidden while the cart tab is shown and recounted when leaving it or
 * resuming. Back needs two presses within two seconds to leave.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.fragment.AccountFragment;
import com.obbedor.onlineshop.fragment.CartFragment;
import com.obbedor.onlineshop.fragment.FavoriteFragment;
import com.obbedor.onlineshop.fragment.HomeFragment;
import com.obbedor.onlineshop.fragment.OrderFragment;
import com.obbedor.onlineshop.helper.Cart;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainFragmentActivity extends AppCompatActivity {
    AHBottomNavigation bottomNavigation;
    String username;
    DataPref dataPref;
    Fragment fragmentHome;
    Fragment fragmentFavorite;
    Fragment fragmentCart;
    Fragment fragmentOrder;
    Fragment fragmentAccount;

    /**
     * Tag given to the order fragment when it is added or replaced, so it can be found later
     * through the fragment manager by this name.
     */
    String TAG_ORDER_FRAGMENT = "fragment_order";
    
    Boolean homeCreated = false;
    Boolean AccountCreated = false;

    /**
     * Written only after the listener accepts a tab, so a redirect to login from tab 3 leaves it
     * at the last shown tab.
     */
    int previousPosition = 0;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long mBackPressed;
    private static final int TIME_INTERVAL = 2000;

    Cart cart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView so the views inflated from the
        // layout get it through the wrapped context from attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_main_fragment);

        dataPref = new DataPref(this);
        cart = new Cart(this);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Status bar uses a darker shade of the shop color
            int col = Color.parseColor( dataPref.getColor() );
            int r = Color.red(col);
            int b = Color.blue(col);
            int g = Color.green(col);
            // Each channel is scaled to 70% and truncated, e.g. #FF8040 gives r 178, g 89, b 44,
            // so #B2592C; Color.rgb makes the result fully opaque.
            double PERSEN = 0.7;
            r = (int)(r*PERSEN);
            g = (int)(g*PERSEN);
            b = (int)(b*PERSEN);
            col = Color.rgb(r, g, b);
            Window window = this.getWindow();
            // Without this flag the window does not draw the status bar background, and the color
            // set next has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(col);
        }

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setDefaultBackgroundColor(Color.WHITE);
        bottomNavigation.setAccentColor(Color.parseColor( dataPref.getColor() ));

        username = dataPref.getUsername();

        // Home is built once and reused on every return to tab 0, while the other tabs get a new
        // fragment instance each time they are selected.
        fragmentHome = new HomeFragment();

        // Tab positions follow the order of addItem: 0 home, 1 favorite, 2 cart, 3 order, 4
        // account; the switch below and the badge index 2 depend on this order.
        AHBottomNavigationItem navigationItemHome = new AHBottomNavigationItem("Beranda", R.drawable.ic_home_black);
        bottomNavigation.addItem(navigationItemHome);

        AHBottomNavigationItem navigationItemFavorite = new AHBottomNavigationItem("Favorit", R.drawable.ic_favorite_border_black);
        bottomNavigation.addItem(navigationItemFavorite);

        AHBottomNavigationItem navigationItemCart = new AHBottomNavigationItem("Keranjang", R.drawable.ic_shopping_cart_black);
        bottomNavigation.addItem(navigationItemCart);

        AHBottomNavigationItem navigationItemOrder = new AHBottomNavigationItem("Pesanan", R.drawable.ic_history_black);
        bottomNavigation.addItem(navigationItemOrder);

        AHBottomNavigationItem navigationItemAccount = new AHBottomNavigationItem("Akun", R.drawable.ic_account_circle_black);
        bottomNavigation.addItem(navigationItemAccount);

        bottomNavigation.setBehaviorTranslationEnabled(true);

        if (!dataPref.isLoggedIn()){
        }

        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // The badge is updated before the switch, so it is reshown even when tab 3
                // redirects to login and the selection is refused.
                if (position == 2){
                    hideCartNotification();
                }else{
                    //Jika berpindah ke fragment lain, notif keranjang muncul kembali
                    showCartNotification();
                }
                switch (position){
                    case 0:
                        //If the frame holds no fragment yet, use add. Otherwise replace the
                        //fragment it holds, so the frame only ever holds the shown tab.
                        if(getSupportFragmentManager().findFragmentById(R.id.frame) == null){
                            getSupportFragmentManager().beginTransaction().add(R.id.frame, fragmentHome).commit();
                            break;
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragmentHome).commit();
                        break;

                    case 1:
                        fragmentFavorite = new FavoriteFragment();
                        if(getSupportFragmentManager().findFragmentById(R.id.frame) == null){
                            getSupportFragmentManager().beginTransaction().add(R.id.frame, fragmentFavorite).commit();
                            break;
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragmentFavorite).commit();
                        break;

                    case 2:
                        fragmentCart = new CartFragment();
                        if(getSupportFragmentManager().findFragmentById(R.id.frame) == null){
                            getSupportFragmentManager().beginTransaction().add(R.id.frame, fragmentCart).commit();
                            break;
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragmentCart).commit();
                        break;
                        
                    case 3:
                        // Orders need a logged-in user; otherwise LoginActivity opens with extra
                        // "to" = 1, and returning false keeps the bar on the previous tab with the
                        // frame unchanged.
                        if (dataPref.isLoggedIn()){
                            fragmentOrder = new OrderFragment();
                            if(getSupportFragmentManager().findFragmentById(R.id.frame) == null){
                                getSupportFragmentManager().beginTransaction().add(R.id.frame, fragmentOrder, TAG_ORDER_FRAGMENT).commit();
                                break;
                            }
                            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragmentOrder, TAG_ORDER_FRAGMENT).commit();
                            
                        }else {
                            Intent i = new Intent( MainFragmentActivity.this, LoginActivity.class );
                            i.putExtra("to", 1);
                            startActivity( i );

                            return false;
                        }

                        break;
                        
                    case 4:
                        fragmentAccount = new AccountFragment();
                        if(getSupportFragmentManager().findFragmentById(R.id.frame) == null){
                            getSupportFragmentManager().beginTransaction().add(R.id.frame, fragmentAccount).commit();
                            break;
                        }
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragmentAccount).commit();
                        break;
                        
                }
                // Returning true lets the bar mark the tapped tab as selected.
                previousPosition = position;
                return true;
            }
        });
        // Selecting item 0 fires the listener above, which adds the home fragment to the empty
        // frame, so the listener must be set before this call.
        bottomNavigation.setCurrentItem(0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets Calligraphy apply the default font and fontPath
        // attributes to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Resolves a color resource id to an ARGB int through ContextCompat, which picks the right
     * lookup for the running API level.
     */
    private int fetchColor(@ColorRes int color) {
        return ContextCompat.getColor(this, color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()){
            case R.id.action_cart:
                // The cart activity opens only when stored cart JSON exists and is not the empty
                // object "{}"; otherwise a toast says the cart is empty.
                if (cart.getCartJson() != null && !cart.getCartJson().equals("{}")){
                    i = new Intent(MainFragmentActivity.this, KeranjangActivity.class);
                    startActivity(i);
                }else {
                    Toast.makeText(this, "Keranjang belanja kosong", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_info:
                i = new Intent( MainFragmentActivity.this, InfoActivity.class );
                startActivity( i );
                break;
        }
        // Returns true for every item, including ids not handled above, so the selection is always
        // reported as consumed.
        return true;
    }

    @Override
    public void onBackPressed(){
        exitCheck();
    }

    /**
     * Exits only if the previous toast press was under 2000 ms ago; e.g. a toast press at 10000
     * followed by one at 11500 exits, while one at 12500 shows the toast again and restarts the
     * window.
     */
    public void exitCheck(){
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), "Tekan kembali sekali lagi untuk keluar", Toast.LENGTH_LONG).show();
            mBackPressed = System.currentTimeMillis();
        }
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // Recounts the badge each time this screen comes back to the front, so it follows the
        // stored cart; while the cart tab is open the badge stays hidden.
        if (bottomNavigation.getCurrentItem() != 2){
            showCartNotification();
        }
    }

    public void showCartNotification(){
        // The count is the number of top-level keys in the cart JSON, e.g. {"12":…,"15":…} gives
        // 2; null, "{}" or unparseable JSON leave it at 0.
        int cartNotification = 0;

        if (cart.getCartJson() != null && !cart.getCartJson().equals("{}")){
            try {
                JSONObject cartJson = new JSONObject(cart.getCartJson());
                cartNotification = cartJson.length();
            }catch (JSONException e){
                // A parse failure is only logged, so the count stays 0 and the badge is cleared
                // instead of showing a wrong number.
                e.printStackTrace();
            }
        }

        if (cartNotification > 0){
            bottomNavigation.setNotification(String.valueOf(cartNotification), 2);
        }else {
            // An empty AHNotification clears the badge on the cart tab rather than showing "0".
            bottomNavigation.setNotification(new AHNotification(), 2);
        }
    }

    public void hideCartNotification(){
        // Clears the badge on the cart tab with an empty notification, without reading the cart.
        bottomNavigation.setNotification(new AHNotification(), 2);
    }

}
