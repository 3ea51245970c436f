package unnamed;

public final class TextFieldSpec {
    public String label;
    public TextStyle2 style;
    public int maxLength = 2;

    public TextFieldSpec(String label, TextStyle2 style, int maxLength) {
        this.label = label;
        this.style = style;
        this.maxLength = maxLength;
    }
}
