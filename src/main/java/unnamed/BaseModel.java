package unnamed;

/**
 * Represents base class for model elements.
 */
public abstract class BaseModel {}
