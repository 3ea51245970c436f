package unnamed;

/**
 * Stores specifications for an item.
 */
public final class ItemSpec {
    public int id;
    public int mode;
    /**
     * Title of the phone's text editor
     */
    public String label;
    /**
     * Hint shown while the field is empty
     */
    public String hint;
    /**
     * Style
     */
    public Theme style;

    /**
     * Defaults to 2048 characters.
     */
    public int limit = 1024*2;
    
    /**
     * Creates an item with specified label, hint, style and id
     */
    public ItemSpec(String label, String hint, Theme style, int id) {
        this.id = id;
        this.label = label;
        this.hint = hint;
        this.style = style;
        // Mode 0 is used when none is given.
        this.mode = 0;
    }

    /**
     * Creates an item with specified label, hint, style, id and mode
     */
    public ItemSpec(String label, String hint, Theme style, int id, int mode) {
        this.id = id;
        this.label = label;
        this.hint = hint;
        this.style = style;
        this.mode = mode;
    }
}
