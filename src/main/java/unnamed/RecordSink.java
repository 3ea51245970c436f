package unnamed;

/**
 * Owner of the photos an ArrayFilter saves.
 */
public interface RecordSink {
}
