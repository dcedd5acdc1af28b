/*
 * Holds the user and password in memory. Both are read once, at construction, from the private
 * "login" preferences, with the password passed through PasswordCipher. setLogin() changes only
 * the copy in memory, and nothing reaches storage until save() writes both back with the password
 * encrypted.
 */
package com.elneren.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.PasswordCipher;

/**
 * Keeps the login of MainActivity's user: the login dialog sets it, save() writes it to the app's
 * preferences (the password encrypted), from which the next start reads it.
 */
public class SharedPreferencesHelper {

    private final SharedPreferences preferences;
    private String user;
    private String password;

    public SharedPreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // null when no login was ever saved, which isUserKnown() reports as false.
        user = preferences.getString("user", null);
        password = PasswordCipher.decrypt(preferences.getString("password", null));
    }

    public boolean isUserKnown() {
        return user != null;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public void setLogin(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void save() {
        // apply() writes in the background, while the fields in memory are already current.
        preferences.edit().putString("user", user).putString("password", PasswordCipher.encrypt(password)).apply();
    }
}
