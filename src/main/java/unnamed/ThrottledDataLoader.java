package unnamed;

/**
 * The application's loader: a DataLoadService over plain HTTP.
 */
public final class ThrottledDataLoader extends DataLoadService {
	/**
	 * Every request goes through the one HttpDataLoader built here.
	 */
	public ThrottledDataLoader() {
		super(new HttpDataLoader());
	}
}
