/*
 * The constructor builds a form through FormScreen with a label and an item for each field. The
 * password item is created in mode 2, which masks its text. After the layout is rebuilt, the link
 * is placed below the fields, and both its events and the form's go to the app.
 */
package unnamed;

/**
 * Sign-in form: user name (id 5), password (id 6) and a "Forgot password?" link.
 */
public final class SignInScreen extends FormScreen {
    private ThemeStyles styles = new ThemeStyles();
    private LinkWidget forgotLink;

    public SignInScreen(ActionListener app) {
        super(null, "Sign in", "Back", ActionListener.getMainImage(), app);
        setFullscreen(true);
        dialog.setStyle(app);
        listener = app;

        styles.itemStyle = new TextStyle(64, 0, 1, 0xFFC0C0F0, 1, 1);
        addLabel("User name:", styles.itemStyle, 0);
        addItem("", "User name...", app.theme, 5);
        addLabel("Password:", styles.itemStyle, 0);
        addItem("", "Password...", app.theme, 6, 2);
        // Rebuilding first updates nextY, so the link lands below the password field.
        rebuild();

        cursor.set(15, nextY);
        forgotLink = new LinkWidget(this, "Forgot password?", styles.itemStyle, cursor);
        forgotLink.addListener(app);
        rootItem.addChild(forgotLink);
    }

    public boolean isUserNameValid() {
        // Both checks treat null as invalid and need at least 4 characters.
        return getUserName() != null && getUserName().length() >= 4;
    }

    public boolean isPasswordValid() {
        return getPassword() != null && getPassword().length() >= 4;
    }

    public String getUserName() {
        return findItem(5).getText();
    }

    public String getPassword() {
        return findItem(6).getText();
    }

    public String buildUrl() {
        // Action 28 sends the user name and password as URL-encoded query values.
        return ActionListener.appUrl + "actionType=28&userName=" + Threads.urlEncode(getUserName())
                + "&password=" + Threads.urlEncode(getPassword());
    }

    public void clearFields() {
        findItem(5).setText("");
        findItem(6).setText("");
    }
}
