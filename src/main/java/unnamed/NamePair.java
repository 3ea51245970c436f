/*
 * Holds one name and one value string as public mutable fields.
 */
package unnamed;

public final class NamePair {
        public String name, value;
    }
