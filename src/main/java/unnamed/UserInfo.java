package unnamed;

/**
 * The signed-in user's details (email holds the user name, phone the e-mail, as the replies fill them).
 */
public final class UserInfo {
	public String email, password, firstName, lastName, name, phone;

	public final void clear() {
		email = password = firstName = lastName = name = phone = null;
	}
}
