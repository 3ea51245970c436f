/*
 * Creates a LocationTracker on a background thread and registers it with the StateMonitor given to
 * startLoading. run is synchronized and creates the tracker only once; if creation throws, null is
 * registered. getView returns that same tracker.
 */
package unnamed;

public final class ResourceLoader implements Runnable {
	
	private StateMonitor listener;
	private LocationTracker tracker;
	
	public EventHandler handler = null;

	public ResourceLoader() {
	}

	public boolean isActive() {
		return false;
	}

	public void startLoading(StateMonitor listener) {
		this.listener = listener;
		Threads.newThread(this).start();
	}

	public synchronized void run() {
		if (tracker == null) {
			try {
				tracker = new LocationTracker();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			 
			}
		}
		listener.register(this.tracker);
		
	}

	public Animatable getView() {
		return this.tracker;
	}

}
