package unnamed;

/**
 * <code>UrlSource</code> subclass should be implemented for every mapping source,
 * and should contain the logic for crafting the url of the requested resource. */
public abstract class UrlSource {



}
