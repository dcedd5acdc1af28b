package unnamed;

import android.view.View;

import com.eq_3.Login;

/**
 * The Login button: logs in with what the user typed.
 */
public class LoginClickListener implements View.OnClickListener {

    private final Login login;

    public LoginClickListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View view) {
        login.login(Login.getUsernameField(login).getText().toString(),
                Login.getPasswordField(login).getText().toString());
    }
}
