package unnamed;

public final class Flag {
	public boolean value;

	/**
	 * The value is assigned twice; only the argument survives.
	 */
	public Flag(boolean value) {
		this.value = false;
		this.value = value;
	}
}
