/*
 * Shows the no-internet message in the shared main_dialog layout. Unlike ErrorDialogFragment, it
 * stays cancelable, and its OK only dismisses it without touching polling.
 */
package com.elneren.common.controller;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneren.common.R;

/**
 * Tells that the device has no network; MainActivity dismisses it when the network is back.
 */
public class ErrorNoInternetDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_dialog, container, false);
        ((TextView) view.findViewById(R.id.main_dialog_message)).setText(R.string.main_no_internet);
        // Back or an outside tap closes it as well, since setCancelable is left at its default.
        view.findViewById(R.id.main_dialog_ok).setOnClickListener(button -> dismiss());
        return view;
    }
}
