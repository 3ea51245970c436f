/*
 * Account strings of the signed-in user; clear() sets all six to null.
 */
package unnamed;

/**
 * The signed-in user's details.
 */
public final class UserInfo {
	public String userName, password, firstName, lastName, name, email;

	public final void clear() {
		userName = password = firstName = lastName = name = email = null;
	}
}
