package unnamed;

public final class ResourceLoader implements Runnable {
	
	private StateMonitor listener;
	private LocationTracker loadedResource;
	
	public EventHandler handler = null;

	public ResourceLoader() {
	}

	/**
	 * Always false; this loader never reports itself active.
	 */
	public boolean isActive() {
		return false;
	}

	public void startLoading(StateMonitor listener) {
		this.listener = listener;
		Thread t = Threads.newThread(this);
		t.start();
	}

	/**
	 * Synchronized so concurrent runs create at most one tracker; if creation fails the listener
	 * is registered with null.
	 */
	public synchronized void run() {
		if (loadedResource == null) {
			try {
				loadedResource = new LocationTracker();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			 
			}
		}
		listener.register(this.loadedResource);
		
	}

	public Animatable getView() {
		return this.loadedResource;
	}

}
