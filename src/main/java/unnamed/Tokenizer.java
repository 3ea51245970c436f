package unnamed;

/**
 * Splits on any single delimiter character. Consecutive delimiters give empty tokens, and
 * nextToken returns null once the input is used up.
 */
public final class Tokenizer {

    private String source;
    /**
     * String delimiters.
     */
    private String delimiters;
    /**
     * Current position within the source string.
     */
    private int position;
    /**
     * String length.
     */
    private int length;

    /**
     * Creates a string tokenizer for the specified string.
     * String tokenizer will be using the specified delimiters
     * to separate the source into tokens.
     *
     * @param str    string to tokenize
     * @param delims string delimiters
     */
    public Tokenizer(
            String str,
            String delims) {
        source = str;
        delimiters = delims;
        length = source.length();
    }

    /**
     * Returns the next token from the source string.
     *
     * @return next token from the source string
     */
    public final String nextToken() {
        try {
            if (position >= length) {
                return null;
            }
            int delLength = delimiters.length();
            int start = position;
            for (int i = position; i < length; i++) {
                for (int d = 0; d < delLength; d++) {
                    if (source.charAt(i) == delimiters.charAt(d)) {
                        position = i + 1;
                        return source.substring(start, i);
                    }
                }
            }
            // Moving one past length marks that the last token was returned. previousChar tells
            // this apart from a string ending in a delimiter.
            position = length + 1;
            return source.substring(start, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Retrieves the character before the current position.
     *
     * @return the previous character, or 0 at the start of the source
     * or after its end
     */
    public final char previousChar() {
        try {
            // Returns 0 before any read and after the final token. Otherwise it returns the
            // delimiter that ended the last token.
            if (position == 0 || position == source.length() + 1) {
                return (char) 0;
            }
            return source.charAt(position - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return (char) 0;
    }
}
