/*
 * Mutable holder for one stored record: the path is set by the constructor, and callers fill in
 * the other fields.
 */
package unnamed;

public final class Record {

    public String name;
    public long size;
    public long timestamp;
    public String path;
    public int recordId;
    public byte[] data;
    public boolean modified = false;
    public String description = "";
    public String lastError = null;

    public Record(String fullPath) {
        this.path = fullPath;
    }

}
