/*
 * Prints each log record's string form to standard output, one per line.
 */
package unnamed;

public final class ConsoleLogger {
	public final void log(LogRecord record) {
		System.out.println(record.toString());
	}
}
