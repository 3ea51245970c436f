package unnamed;

import java.util.Vector;

/**
 * Utilities for wrapping text.
 *
 */
public abstract class TextWrapper {
    /**
     * Wraps specified String based on given style argument and default separators.
     */
    public static Vector wrap(String s, TextStyle style, int width) {
        return wrapWithSeparators(s, style, width, " ,.:;-\n");
    }

    /**
     * Wraps text using word boundaries specified using given separator string.
     */
    public static Vector wrapWithSeparators(String string, TextStyle style, int maxWidth, String separators) {
        Vector lines = new Vector(4,4);

        if (string == null) return lines;

        Tokenizer tokenizer = new Tokenizer(string, separators);

        StringBuffer line = new StringBuffer();
        String word = tokenizer.nextToken();
        // previousChar gives the separator that ended the token; 0 means there was none.
        char wordSep = tokenizer.previousChar();
        String nextWord = tokenizer.nextToken();
        char nextWordSep = tokenizer.previousChar();
        int w;

        try {
            while (word != null) {
                if (wordSep == 0xA) {
                    line.append(word);
                    // A word too long for a line is split here as well, before the line ends.
                    Vector result = splitToFit(line.toString(), style, maxWidth);
                    for (int j = 0; j < result.size(); j++) {
                        lines.addElement(result.elementAt(j));
                    }
                    wordSep = 0;
                    line = new StringBuffer();
                } else {
                    if ((style.getStringWidth(word)) + style.getCharWidth(wordSep) > maxWidth) {
                        line.append(word);
                        Vector result = splitToFit(line.toString(), style, maxWidth);
                        int count = result.size();
                        int j;
                        for (j = 0; j < count-1; j++) {
                            lines.addElement(result.elementAt(j));
                        }
                        // The last piece stays open, so the following words can continue it.
                        line = new StringBuffer((String)result.elementAt(j));
                    } else {
                        line.append(word);
                    }
                }

                if (wordSep > 0) line.append(wordSep);

                if (nextWord == null) {
                    lines.addElement(line.toString());
                } else {
                    w = style.getStringWidth(line.toString()) + style.getStringWidth(nextWord) + style.getCharWidth(nextWordSep);

                    // Breaks early only when the next word fits on a fresh line; a word that is
                    // too long is left to be split instead.
                    if ((w > maxWidth) && (style.getStringWidth(nextWord) + style.getCharWidth(nextWordSep) <= maxWidth)) {
                        lines.addElement(line.toString());
                        line = new StringBuffer();
                    }
                }

                word = nextWord;
                wordSep = nextWordSep;

                nextWord = tokenizer.nextToken();
                nextWordSep = tokenizer.previousChar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Splits specified string to multiple lines to fit given border values.
     */
    private static Vector splitToFit(String string, TextStyle style, int maxWidth) {
        return splitRecursive(string, style, maxWidth, new Vector(4,4));
    }

    /**
     * Performs recursive splitting.
     */
    private static Vector splitRecursive(String string, TextStyle style, int maxWidth, Vector foundStrings) {
        try {
            int csize = 0;
            // A single character wider than the line is kept whole, as it cannot be split.
            if (((csize = style.getStringWidth(string)) > maxWidth) && string.length() > 1) { //searching for maximum fit and add the substring to vector
                int width = csize;  //will be subtracted until fit will be found
                for (int j = string.length() - 1; j >= 0 ; j--) {
                    width -= style.getCharWidth(string.charAt(j)); //subtract width of the last character
                    if (width <= maxWidth || j == 1) { //fit has been found, or only the first character is left to take a line alone
                        String str1 = string.substring(0, j);
                        String str2 = string.substring(j, string.length());
                        foundStrings.addElement(str1);
                        splitRecursive(str2, style, maxWidth, foundStrings);
                        return foundStrings;
                    }
                }
                return foundStrings;
            } else {
                foundStrings.addElement(string); //width of the string is lower or equal than maximum allowed
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return foundStrings;
    }
}
