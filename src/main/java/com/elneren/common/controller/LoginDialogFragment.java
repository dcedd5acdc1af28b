/*
 * Collects a user name and password, starts the RequestThread and posts a login to it, passing
 * itself as the callback. The thread calls back on the main thread. onLoggedIn() stores the login
 * in the SharedPreferencesHelper, in memory only until save() runs, notifies the activity through
 * OnLoginListener and closes the dialog. onRefused() shows the portal's message and leaves the
 * dialog open for another try.
 */
package com.elneren.common.controller;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elneren.common.R;

/**
 * Asks for user name and password and logs in through the RequestThread: a login the portal takes
 * is kept and goes to onLogin(); a refused one is told in the dialog.
 */
public class LoginDialogFragment extends DialogFragment {

    public interface OnLoginListener {
        void onLogin();
    }

    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_dialog, container, false);
        EditText user = view.findViewById(R.id.login_user);
        EditText password = view.findViewById(R.id.login_password);
        message = view.findViewById(R.id.login_message);
        view.findViewById(R.id.login_button).setOnClickListener(button -> {
            MainActivity activity = (MainActivity) getActivity();
            // Runs before each login so that the handler exists when RequestThread.login posts to
            // it.
            activity.startRequestThread();
            activity.getRequestThread().login(user.getText().toString(), password.getText().toString(), this);
        });
        return view;
    }

    public void onLoggedIn(String user, String password) {
        ((MainActivity) getActivity()).getSharedPreferencesHelper().setLogin(user, password);
        ((OnLoginListener) getActivity()).onLogin();
        dismiss();
    }

    public void onRefused(String text) {
        message.setText(text);
    }
}
