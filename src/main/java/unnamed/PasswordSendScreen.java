/*
 * A form for requesting a password reset by user name or by email address. The two inputs are
 * created with ids 5 and 23, and every getter and check finds them again by those ids. buildUrl
 * and canSubmit give the user name precedence over the email. isValidEmail skips its check only
 * when the email is blank and a user name is given.
 */
package unnamed;

public final class PasswordSendScreen extends FormScreen {
    
    private ThemeStyles fieldStyles = new ThemeStyles();
    private ActionListener app;
    
    
    public PasswordSendScreen(ActionListener app) {
        super(null,"Send","Back", ActionListener.getMainImage(), app);
        this.setFullscreen(true);
        dialog.setStyle(app);
        this.app = app;
        
        fieldStyles.itemStyle = new TextStyle(64,0,1,0xFFC0C0F0,1,1);
        
        // title
        this.addLabel("Please enter either user name or email address\n",fieldStyles.itemStyle,0);
        
        this.addLabel("User name:", fieldStyles.itemStyle, 0);
        this.addItem("", "User name...", app.theme, 5);
        
        this.addLabel("Email:",fieldStyles.itemStyle, 0);
        this.addItem("", "Email...", app.theme, 23);
        
        this.rebuild();
    }
    
    public boolean accepts(Widget2 view) {
        if (rootItem.containsChild(view)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Appends exactly one URL-encoded parameter to passwordUrl: userName if it is non-blank,
     * otherwise email if it is non-blank, otherwise nothing.
     */
    public String buildUrl() {
        String url = app.passwordUrl;
        String username = getUserName();
        String email = getEmail();
        if ((username != null) && (username.trim().length() > 0)) {
            url += "&userName=" + Threads.urlEncode(username);
        } else {
            if ((email != null) && (email.trim().length() > 0)) {
                url += "&email=" + Threads.urlEncode(email);
            }
        }
        return url;
    }
    
    public String getUserName() {
        return findItem(5).getText();
    }
    
    public String getEmail() {
        return findItem(23).getText();
    }
    
    public void handle(int type, int code)
    {
        // Any throwable from the base handler is logged rather than passed to the caller.
        try {
            super.handle(type, code);
        } catch (Throwable e) {
            Log.error("PasswordSendScreen.notifyTextInputEvent", "Failed to notify input event", e);
        }
    }
    
    /**
     * Returns -1 when both fields are blank, 1 when both are filled, and 0 when exactly one is.
     */
    public int getFilledState()
    {
        String userName = findItem(5).getText();
        String email = findItem(23).getText();
        
        if (((email == null) || (email.trim().length() == 0)) && ((userName == null) || (userName.trim().length() == 0))) {
            return -1;
        } else {
            if ((email != null) && (email.trim().length() > 0) && ((userName != null) && (userName.trim().length() > 0))) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    
    public boolean canSubmit()
    {
        String username = getUserName();
        String email = getEmail();
        
        
        // A non-blank user name must be at least 4 characters long, counted before trimming, and
        // the email is then ignored. E.g. "ab" fails even with a valid email.
        if ((username != null) && (username.trim().length() != 0)) {
            if ((username != null) && (username.length() >= 4)) {
                return true;
            }
        } else {
            if ((email != null) && (email.trim().length() > 0)) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isValidEmail() {
        String email = getEmail();
        String userName = getUserName();
        
        // Validation runs when the email is non-blank or when no user name is given; otherwise the
        // method returns true.
        if (((email != null) && (email.trim().length() != 0)) || (!(userName != null && userName.trim().length() > 0))) {
            if (email.indexOf('@') < 0) {
                return false;
            }
            int textLen = email.length();
            int textIndex = 0;
            int numAt = 0;
            int numDot = 0;
            char[] chars = new char[textLen];
            char ch;
            email.getChars(0, textLen, chars, 0);
            while (textIndex < textLen) {
                ch = chars[textIndex++];
                if (numAt > 0 && ch == '.') {
                    numDot++;
                }
                if (ch == '@') {
                    numAt++;
                }
            }
            if (numAt != 1 || chars[0] == '@' || chars[textLen-1] == '@' || numDot == 0) {
                return false;
            }
        }
        return true;
    }
    
    public void clearFields() {
        findItem(5).setText("");
        findItem(23).setText("");
    }
}
