package unnamed;

public final class ArrayFilter extends TaskBase
    implements ResultListener 
{
    private RecordSink target;
    private PhotoStore predicate;

    public ArrayFilter(RecordSink target, PhotoStore predicate)
    {
        this.target = target;
        this.predicate = predicate;
    }

    /**
     * Runs this filter asynchronously as its own result listener; any failure is only printed.
     */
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
			// A record passes only when savePhoto succeeds; otherwise, or on any error, null is
			// returned.
			return predicate.savePhoto(record) ? record : null;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public final void accept(Object input, Object output) {
	}
}
