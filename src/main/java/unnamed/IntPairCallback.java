package unnamed;

/**
 * Callback that receives an event code and an id.
 */
public interface IntPairCallback {
	/**
	 * Receives an event code and the id of the item that raised it.
	 */
	void handle(int code, int id);
}
