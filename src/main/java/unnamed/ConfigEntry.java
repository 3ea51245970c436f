/*
 * Holds one key and value together with an expiry time, all in public fields.
 */
package unnamed;

public final class ConfigEntry {
	public String value;
	public String key;
	public long expiresAt;

	public ConfigEntry(String key, String value, long expiresAt) {
		this.key = key;
		this.value = value;
		this.expiresAt = expiresAt;
	}
}
