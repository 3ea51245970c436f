/*
 * Builds a sign-up form of five text fields, checks each field and turns their contents into a
 * sign-up request URL. Fields are looked up by the numeric ids given in the constructor: 0 is the
 * first name, 1 the last name, 2 the user name, 3 the password and 4 the email. Every accessor and
 * check relies on this mapping.
 */
package unnamed;

public class SignUpScreen extends FormScreen {
    private ThemeStyles styles = new ThemeStyles();
    private ActionListener app;

    public SignUpScreen(ActionListener app) {
        super(null, "Sign up", "Back", ActionListener.getMainImage(), app);
        setFullscreen(true);
        dialog.setStyle(app);
        this.app = app;
        
        Theme menuTheme = new Theme();
        menuTheme.setStyleMode(1);
        menuTheme.padding = 1;
        menuTheme.itemHeight = 20;

        styles.itemStyle = new TextStyle(
                64, 
                0, 
                1, 0xFFC0C0F0, 1, 1);

        addLabel("First name:", styles.itemStyle, 0);
        addItem("", "First name...", menuTheme, 0);

        addLabel("Last name:", styles.itemStyle, 0);
        addItem("", "Last name...", menuTheme, 1);

        addLabel("User name:", styles.itemStyle, 0);
        addItem("", "User name...", menuTheme, 2);

        addLabel("Password:", styles.itemStyle, 0);
        addItem("", "Password...", menuTheme, 3, 2);

        addLabel("Email:", styles.itemStyle, 0);
        addItem("", "Email...", menuTheme, 4);
    
        rebuild();
    }
    
    /**
     * True when the widget belongs to this form's item tree.
     */
    public boolean accepts(Widget2 e) {
        return rootItem.containsChild(e);
    }
    
    /**
     * Each field is URL-encoded and appended after a leading ampersand, so the result extends the
     * query already in app.signUpUrl. The id from the App-Distributer application property is
     * appended without encoding, and only when it is set.
     */
    public String buildUrl() {
        String url = app.signUpUrl;
            
        url += "&firstName=" + Threads.urlEncode(findItem(0).getText());
        url += "&lastName=" + Threads.urlEncode(findItem(1).getText());            
        url += "&userName=" + Threads.urlEncode(findItem(2).getText());            
        url += "&email=" + Threads.urlEncode(findItem(4).getText());                        
        url += "&password=" + Threads.urlEncode(findItem(3).getText());

        String distId = DisplayManager.getMidlet().getAppProperty("App-Distributer");
        if (distId != null) {
            url += "&distId=" + distId;
        }
        return url;
    }

    public String getUserName() {
        return findItem(2).getText();
    }

    public String getPassword() {
        return findItem(3).getText();
    }

    /**
     * State 5 returns to the previous screen, and every other state goes to FormScreen; any error
     * is logged rather than thrown.
     */
    public void handle(int state, int value) {
        try {
            switch (state) {
                case 5:
                    app.goBack();

                    break;
                default:
                    
                    super.handle(state, value);
                    break;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public boolean isFirstNameValid() {
        if (findItem(0).getText() == null) {
            return false;
        } else if (findItem(0).getText().length() <= 0) {
            return false;
        } else {
            return true;
        }
    }
    
    public boolean isLastNameValid() {
        if (findItem(1).getText() == null) {
            return false;
        } else if (findItem(1).getText().length() <= 0) {
            return false;
        } else {
            return true;
        }
    }
        
    public boolean isUserNameValid() {
        // The user name, like the password below, needs at least four characters, while the first
        // and last names need just one.
        String userName = findItem(2).getText();
        if (userName != null && userName.length() >= 4) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isEmailValid() {
        String email = findItem(4).getText();
        if (email == null || email.length() <= 0) {
            return false;
        }
        int indexOfAt = email.indexOf("@");
        int indexOfDot = email.indexOf(".", indexOfAt + 1);
        if (indexOfAt <= 0 || indexOfDot == -1 || (indexOfDot - indexOfAt) == 1 || 
            (email.length() - indexOfDot) == 1) {
            return false;
        }
        return true;
    }
    
    public boolean isPasswordValid() {
        if (findItem(3).getText() == null) {
            return false;
        } else if (findItem(3).getText().length() < 4) {
            return false;
        } else {
            return true;
        }
    }
    
    public void clearFields() {
        findItem(0).setText("");
        findItem(1).setText("");
        findItem(2).setText("");
        findItem(4).setText("");
        findItem(3).setText("");
    }
}
