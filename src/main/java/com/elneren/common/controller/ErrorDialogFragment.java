/*
 * A dialog that cannot be cancelled and reports a failed portal request. Its OK restarts
 * MainActivity's polling and then dismisses it.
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
 * Tells that a request to the portal failed; polling is halted until its OK starts it again.
 */
public class ErrorDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_dialog, container, false);
        // only its OK closes it, as it starts polling again
        setCancelable(false);
        ((TextView) view.findViewById(R.id.main_dialog_message)).setText(R.string.dialog_no_connection_server);
        view.findViewById(R.id.main_dialog_ok).setOnClickListener(button -> {
            ((MainActivity) getActivity()).startPollingThread();
            dismiss();
        });
        return view;
    }
}
