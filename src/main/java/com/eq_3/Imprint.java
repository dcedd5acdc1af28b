/*
 * Fragment that inflates the imprint layout and, once the view exists, loads the app's bundled
 * imprint HTML page into its WebView.
 */
package com.eq_3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import android.support.v4.app.Fragment;

/**
 * Imprint fragment
 */
public class Imprint extends Fragment {

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.imprint, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = (WebView) view.findViewById(R.id.imprint_web_view);
        webView.loadUrl("file:///android_asset/imprint.html");
    }
}
