package unnamed;

public final class TextFieldSpec {
    public String label;
    public TextStyle style;
    public int maxLength = 2;

    public TextFieldSpec(String label, TextStyle style, int maxLength) {
        this.label = label;
        this.style = style;
        this.maxLength = maxLength;
    }
}
