package com.obbedor.onlineshop.activity;

/**
 * Payment methods: the shop's payment page in the in-app browser, the same page FinishActivity
 * embeds.
 */
public class PembayaranActivity extends WebViewActivity {

    @Override
    protected String getJudul() {
        return "Pembayaran";
    }

    @Override
    protected String getUrl() {
        return "https://os.storefront.example/data/pembayaran/?idtoko=" + dataPref.getUsername();
    }
}
