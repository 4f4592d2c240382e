/*
 * Drives QRScannerActivity's onQRCodeRead directly with link strings, then uses Robolectric's
 * record of started activities to check which screen a scan opens and whether the scanner
 * finishes. The setup first stores the seed shop's settings, so the scanner has them to compare
 * links against. It then reports a camera feature and a back-facing camera before building the
 * scanner. getNextStartedActivity removes each intent it returns, so several scans in one test are
 * checked one at a time, in order.
 */
package com.obbedor.onlineshop;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;

import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.QRScannerActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner as the camera library reports a read code (its onQRCodeRead callback). */
@RunWith(RobolectricTestRunner.class)
public class QRScannerTest extends ShopTest {

    private QRScannerActivity scanner;

    @Before
    public void openScanner() throws Exception {
        ShopSeed.settings();
        // a phone with a back camera, which the scanner view needs
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Camera id 0 is registered as back-facing, which matches the camera feature flag set just
        // above.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        scanner = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
    }

    @Test
    public void productQrOfThisShopOpensTheProductAndClosesTheScanner() {
        // No corner points are passed; only the scanned text decides the outcome.
        scanner.onQRCodeRead("https://storehost.example/produk/7.tokosaya", new PointF[0]);

        Intent product = shadowOf(scanner).getNextStartedActivity();
        assertEquals(BarangActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("7", product.getStringExtra("idbarang"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void productLinksOfTheMirrorAndOfTheSubdomainWithoutAWebsiteOpenTheProduct() {
        scanner.onQRCodeRead("https://tokosaya.shopmirror.example/p-7-kaos", new PointF[0]);
        assertEquals("7", shadowOf(scanner).getNextStartedActivity().getStringExtra("idbarang"));

        // Once the stored website is empty, only the shop-id subdomain on the store host is left
        // to match, and a plain-http link there must still resolve to product 7.
        new DataPref(scanner).setWebsite("");
        scanner.onQRCodeRead("http://tokosaya.storehost.example/p-7-kaos", new PointF[0]);
        assertEquals("7", shadowOf(scanner).getNextStartedActivity().getStringExtra("idbarang"));
    }

    @Test
    public void productLinkOfAnotherShopIsRefusedAndTheScannerCloses() {
        // The link has the same form as the accepted ones but a different subdomain, so nothing
        // starts, yet the scanner still finishes.
        scanner.onQRCodeRead("https://tokolain.storehost.example/p-7-kaos", new PointF[0]);

        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertTrue(scanner.isFinishing());
    }
}
