package com.obbedor.onlineshop.fragment;

import android.support.v4.app.Fragment;

/**
 * Placeholder, filled in by a later issue.
 */
public class HomeFragment extends Fragment {
}
