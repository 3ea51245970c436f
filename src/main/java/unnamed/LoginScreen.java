/*
 * Asks for a username and password in two form items, found later by ids 18 and 19, and checks
 * them against the host's stored userInfo. Submitting, by key 0 or action 5, rejects either field
 * when it is null or shorter than 4 characters, then matches the password exactly and the username
 * ignoring case. A match opens the trips or account screen through the host and empties both
 * fields; any other result shows an error dialog. Key 1 goes back.
 */
package unnamed;

public final class LoginScreen extends FormScreen implements KeyHandler {
    private ThemeStyles styles = new ThemeStyles();
    private ActionListener host;

    public LoginScreen(ActionListener host) {
        super(null, "Ok", "Back", ActionListener.getMainImage(), null);
        this.setFullscreen(true);
        this.setHandler(this);
        this.dialog.setStyle(this);
        this.host = host;
        // Label style is kept in styles so both labels share one instance.
        this.styles.itemStyle = new TextStyle(64, 0, 1, -4144912, 1, 1);
        this.addLabel("Username:", this.styles.itemStyle, 0);
        this.addItem("", "Username...", host.theme, 18);
        this.addLabel("Password:", this.styles.itemStyle, 0);
        this.addItem("", "Password...", host.theme, 19, 2);
        this.rebuild();
    }

    private String getUsername() {
        return this.findItem(18).getText();
    }

    private String getPassword() {
        return this.findItem(19).getText();
    }

    /**
     * Any Throwable from submitting or from the base handler is printed and swallowed, leaving the
     * screen as it was.
     */
    public final void handle(int action, int param) {
        try {
            switch(action) {
            case 5:
                this.submit();
                break;
            default:
                super.handle(action, param);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private boolean isUsernameValid() {
        String username = this.findItem(18).getText();
        // For example "abc" fails and "abcd" passes; a null text also fails rather than throwing.
        return username != null && username.length() >= 4;
    }

    private boolean isPasswordValid() {
        return this.findItem(19).getText() != null && this.findItem(19).getText().length() >= 4;
    }

    private void clearFields() {
        this.findItem(18).setText("");
        this.findItem(19).setText("");
    }

    private void submit() {
        if (!this.isUsernameValid()) {
            this.showDialog("Bad username", "The username must be between 4 to 12 characters length");
        } else if (!this.isPasswordValid()) {
            this.showDialog("Bad password", "The password must be between 4 to 12 characters length");
        } else {
            // The username check lowercases both sides, so "Alice" matches a stored "alice"; the
            // password must match exactly.
            if (this.getPassword().equals(this.host.userInfo.password) && this.getUsername().toLowerCase().equals(this.host.userInfo.userName.toLowerCase())) {
                this.host.openTripsOrAccount();
                this.clearFields();
            } else {
                this.showDialog("Error", "Wrong user name or password!");
            }

        }
    }

    public final boolean handleCommand(Widget2 source, int key) {
        // While a dialog is up every key is consumed so it cannot reach the form; only key 11
        // closes the dialog.
        if (this.isDialogShown()) {
            if (key == 11) {
                this.hideDialog();
            }

            return true;
        } else if (key == 0) {
            this.submit();
            return true;
        } else if (key == 1) {
            this.host.goBack();
            return true;
        } else {
            return false;
        }
    }
}
