/*
 * A pair of login and password with final fields; both are stored exactly as given, null included.
 */
package unnamed;

/**
 * Login and password kept for logging in again.
 */
public class Credentials {

    private final String login;
    private final String password;

    public Credentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
