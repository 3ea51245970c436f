/*
 * Holds four public text styles; each instance builds its own TextStyle objects from fixed
 * arguments.
 */
package unnamed;

public final class ThemeStyles {

    public TextStyle titleStyle = new TextStyle(64, 16, 1, -4144912, 1, 1);
    public TextStyle itemStyle = new TextStyle(64, 8, 1, -986896, 0, 1);
    public TextStyle backgroundStyle = new TextStyle(64, 8, 0, 15790320, 1, 1);
    public TextStyle focusStyle = new TextStyle(64, 8, 2, 15790320, 1, 1);
}
