/*
 * Holds a text field's label, text style and alignment; the constructor always sets align,
 * replacing its default.
 */
package unnamed;

public final class TextFieldSpec {
    public String label;
    public TextStyle style;
    public int align = 2;

    public TextFieldSpec(String label, TextStyle style, int align) {
        this.label = label;
        this.style = style;
        this.align = align;
    }
}
