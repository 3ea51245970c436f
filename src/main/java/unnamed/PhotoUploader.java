package unnamed;

/**
 * Queues photos in the PhotoStore and sends them one by one as action 22 from its own thread; a
 * photo leaves the queue when the server answers <ok/>, otherwise it is sent again 30 s later.
 */
public final class PhotoUploader implements RecordSink, Runnable {
	private HttpClient client;
	private String base;
	private PhotoStore store;

	public PhotoUploader(HttpClient client, String base, PhotoStore store) {
		this.client = client;
		this.base = base;
		this.store = store;
		// The upload thread starts here and never ends.
		Threads.newThread(this).start();
	}

	/** Queues a photo for the trip; saving runs on the ArrayFilter's thread. */
	public final void upload(String tripId, String name, long time, long localTime, byte[] img, String sid) {
		Record r = new Record("relive_" + localTime);
		// A null name is stored as an empty string.
		r.name = name == null ? "" : name;
		r.description = tripId;
		r.timestamp = time;
		// A null img throws NullPointerException here.
		r.size = img.length;
		r.data = img;
		new ArrayFilter(this, store).dispatch(r);
	}

	/** Saves a photo to the photo folder only. */
	public final void upload(final String fileName, final byte[] img) {
		Threads.newThread(new Runnable() {
			public void run() {
				store.writeFile(fileName, img);
			}
		}).start();
	}

	public final void run() {
		while (true) {
			// The loop waits 5 s when the store is empty or after an exception, 0 after a success
			// so the next photo goes at once, and 30 s after a failed send.
			long wait = 5000;
			try {
				Record r = store.loadPhoto();
				if (r != null) {
					// The localTime sent is r.path after its first 7 characters, which is the
					// length of "relive_".
					byte[] reply = client.sendMultipart(base + "actionType=22&tripId=" + Threads.urlEncode(r.description)
							+ "&photoName=" + Threads.urlEncode(r.name) + "&time=" + r.timestamp
							+ "&localTime=" + r.path.substring(7), r.data, "image/jpeg", true);
					// Matches <ok/> anywhere in the reply, ignoring case.
					if (reply != null && new String(reply).toLowerCase().indexOf("<ok/>") != -1) {
						store.deleteRecord(r.recordId);
						wait = 0;
					} else {
						wait = 30000;
					}
				}
			} catch (Throwable e) {
				// The photo stays in the store and is tried again after 5 s.
				e.printStackTrace();
			}
			try {
				Thread.sleep(wait);
			} catch (Throwable e) {
			}
		}
	}
}
