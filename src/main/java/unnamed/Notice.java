package unnamed;

/**
 * A trip as the server lists it: its shown name, server id, description, end time and date range.
 */
public final class Notice {
	public String name, id, description, dateRange;
	public long timestamp;

	public Notice(String name, String id, String description, long timestamp, String dateRange) {
		this.name = name;
		this.id = id;
		this.description = description;
		// All five values are stored as passed; none is checked or parsed.
		this.timestamp = timestamp;
		this.dateRange = dateRange;
	}
}
