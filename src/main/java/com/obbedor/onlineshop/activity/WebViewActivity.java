package com.obbedor.onlineshop.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder, filled in by a later issue.
 */
public class WebViewActivity extends AppCompatActivity {
}
