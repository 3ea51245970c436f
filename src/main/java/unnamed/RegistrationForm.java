/*
 * Builds the action 27 URL, which takes the session id and the form's items 0, 1, 3 and 4 together
 * with the inherited user name. The phone number is sent as an empty parameter, because
 * getPhoneText returns "".
 */
package unnamed;

/**
 * Profile form: the sign-up fields, sent as a change of the signed-in user's details.
 */
public final class RegistrationForm extends SignUpScreen {

    public RegistrationForm(ActionListener app) {
        super(app);
    }

    public String buildUrl() {
        // Every value is URL-encoded; items 0 and 1 give the first and last names.
        return ActionListener.appUrl + "actionType=27&sessionId=" + Threads.urlEncode(ActionListener.getSessionId())
                + "&firstName=" + Threads.urlEncode(findItem(0).getText())
                + "&lastName=" + Threads.urlEncode(findItem(1).getText())
                + "&userName=" + Threads.urlEncode(getUserName())
                + "&password=" + Threads.urlEncode(getPasswordText())
                + "&email=" + Threads.urlEncode(getEmailText())
                + "&phoneNumber=" + Threads.urlEncode(getPhoneText());
    }

    public String getEmailText() {
        return findItem(4).getText();
    }

    public String getPasswordText() {
        return findItem(3).getText();
    }

    public String getPhoneText() {
        return "";
    }
}
