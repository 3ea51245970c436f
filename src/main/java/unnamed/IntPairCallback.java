package unnamed;

/**
 * Callback that receives a pair of int values.
 */
public interface IntPairCallback {
	/**
	 * Receives two int values, here named as start and end nodes.
	 */
	void handle(int startNode, int endNode);
}
