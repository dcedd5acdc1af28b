/*
 * Shows the bundled imprint.html asset in a WebView inside a dialog that cannot be cancelled. Its
 * OK restarts the poll intervals through MainActivity's PollingThread and then dismisses it.
 */
package com.elneren.common.controller;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elneren.common.R;

/**
 * The imprint page that Imprint shows, in a dialog; polling, halted while it is open, starts anew
 * on its OK.
 */
public class ImprintDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imprint_dialog, container, false);
        // only its OK closes it, as it starts polling again
        setCancelable(false);
        ((WebView) view.findViewById(R.id.imprint_dialog_web_view)).loadUrl("file:///android_asset/imprint.html");
        view.findViewById(R.id.imprint_dialog_ok).setOnClickListener(button -> {
            ((MainActivity) getActivity()).getPollingThread().restartTimedPolling();
            dismiss();
        });
        return view;
    }
}
