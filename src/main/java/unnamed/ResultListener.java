package unnamed;

/**
 * Listener for results.
 */
public interface ResultListener {

    /**
     * Callback for a result.
     */
    public abstract void accept(Object target, Object result);
}
