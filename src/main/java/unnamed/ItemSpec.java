package unnamed;

/**
 * Stores specifications for an item.
 */
public final class ItemSpec {
    public int width;
    public int height;
    /**
     * Title
     */
    public String title;
    /**
     * Text
     */
    public String text;
    /**
     * Style
     */
    public Theme style;

    /**
     * Defaults to 2048 characters.
     */
    public int limit = 1024*2;
    
    /**
     * Creates an item with specified name, value, style and width
     */
    public ItemSpec(String title, String text, Theme style, int width) {
        this.width = width;
        this.title = title;
        this.text = text;
        this.style = style;
        // A height of 0 is used when none is given.
        this.height = 0;
    }

    /**
     * Creates an item with specified name, value, style, width and height
     */
    public ItemSpec(String title, String text, Theme style, int width, int height) {
        this.width = width;
        this.title = title;
        this.text = text;
        this.style = style;
        this.height = height;
    }
}
