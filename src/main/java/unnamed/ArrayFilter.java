/*
 * Passes each record to the inherited submit with itself as the listener. process casts the input
 * to a Record and returns it only when the store saves its photo, or null if saving fails or
 * anything throws.
 */
package unnamed;

public final class ArrayFilter extends TaskBase
    implements ResultListener 
{
    private RecordSink target;
    private PhotoStore store;

    public ArrayFilter(RecordSink target, PhotoStore store)
    {
        this.target = target;
        this.store = store;
    }

    public final void dispatch(Record r) {
		try {
			submit(r, this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

	public final Object process(Object input) {
		try {
			Record record = (Record)input;
			return store.savePhoto(record) ? record : null;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public final void accept(Object input, Object output) {
	}
}
