package unnamed;

/**
 * Runs a worker on its own thread and delivers the result through the callback. With a timeout, a
 * second thread runs the same run() and reports null if the deadline passes first.
 */
public final class TimedTask implements Runnable {

    /**
     * Parameters object.
     */
    public Object target;
    /**
     * Callback method object.
     */
    public ResultListener callback;
    /**
     * Worker object.
     */
    public TaskBase worker;
    /**
     * Time to interrupt at.
     */
    public long deadline;
    /**
     * Worker thread.
     */
    private Thread workerThread;
    /**
     * Timer thread.
     */
    private Thread timerThread;
    /**
     * Indicates that the task has a timeout.
     */
    private boolean timed = false;
    /**
     * Synchronization object.
     */
    private Object callbackLock = new Object();
    private Object threadLock = new Object();

    /**
     * Creates a timed task with the specified worker.
     *
     * @param target   task parameters
     * @param callback callback object
     * @param worker   worker to execute
     * @throws Exception exception
     */
    public TimedTask(
            Object target,
            ResultListener callback,
            TaskBase worker) throws Exception {
        this.target = target;
        this.callback = callback;
        this.worker = worker;
        synchronized (threadLock) {
            // The check and the thread start share threadLock, so two tasks built at the same time
            // cannot both pass the limit check and then both start.
            if (Thread.activeCount() >= TaskBase.maxThreads) {
                throw new Exception("Reached maximum threads number for the service " +
                        "(" + TaskBase.maxThreads + " threads).");
            }
            try {
                workerThread = Threads.newThread(this);
                workerThread.start();
            } catch (Throwable e) {
                e.printStackTrace();
                throw new Exception(e.getMessage());
            }
        }
    }

    /**
     * Creates a timed task with the specified worker to be terminated
     * after a specified timeout, if not completed.
     *
     * @param target   task parameters
     * @param callback callback object
     * @param worker   worker to execute
     * @param timeout  timeout after which to terminate the task, if not completed
     * @throws Exception exception
     */
    public TimedTask(
            Object target,
            ResultListener callback,
            TaskBase worker,
            long timeout) throws Exception {
        this.target = target;
        this.callback = callback;
        this.worker = worker;
        this.deadline = System.currentTimeMillis() + timeout;
        this.timed = true;
        synchronized (threadLock) {
            // A timed task starts two threads, so the limit is checked one lower to leave room for
            // the timer.
            if (Thread.activeCount() >= TaskBase.maxThreads - 1) {
                throw new Exception("Reached maximum threads number for the service " +
                        "(" + TaskBase.maxThreads + " threads).");
            }
            try {
                workerThread = Threads.newThread(this);
                timerThread = Threads.newThread(this);
                workerThread.start();
                timerThread.start();
            } catch (Throwable e) {
                e.printStackTrace();
                throw new Exception(e.getMessage());
            }
        }
    }

    /**
     * Executes task.
     */
    public final void run() {
        // One run() serves both threads. The role is told apart by comparing the current thread
        // with the stored thread fields.
        if (Thread.currentThread() == workerThread) {
            // execute the worker
            Object result = null;
            try {
                result = worker.process(target);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                if (callback != null) {
                    // In a timed task, callbackLock plus the timerThread check makes sure only one
                    // of worker and timer calls back. Once the timer has cleared timerThread, the
                    // worker's result is dropped. A worker that calls back clears workerThread under
                    // the lock first, so a timer that waits for the lock then sees the worker done.
                    synchronized (callbackLock) {
                        if (!timed ||
                                (timed && timerThread != null)) {
                            workerThread = null;
                            callback.accept(target, result);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Clearing this field signals the timer loop that the worker is finished.
            workerThread = null;
        } else if (Thread.currentThread() == timerThread) {
            // wait until either deadline passed or done
            while (workerThread != null) {
                if (System.currentTimeMillis() >= deadline) {
                    // timerThread is cleared before the lock is taken, so a worker that finishes
                    // later sees the timeout and skips its own callback.
                    timerThread = null;
                    try {
                        if (callback == null) {
                            return;
                        }
                        synchronized (callbackLock) {
                            if (workerThread != null) {
                                callback.accept(target, null);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    // Each sleep is capped at 50 ms, so the loop notices the worker finishing
                    // promptly. It never sleeps a negative amount once the deadline has passed.
                    Thread.sleep(Math.max(0L, Math.min(50L, deadline - System.currentTimeMillis())));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            timerThread = null;
        }
    }
}
