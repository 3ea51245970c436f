/*
 * Combines several Animatable sources into one, itself Animatable, by following whichever active
 * source reports the smallest accuracy value. The level, projection and accuracy limit are kept
 * here and pushed to every registered source, including ones registered later. start launches a
 * poller thread that re-evaluates every 5 seconds, and it starts all sources. evaluate calls
 * output only when availability flips between fix and loss. getFix and isActive read through to
 * the chosen source.
 */
package unnamed;

import java.util.Vector;

public final class StateMonitor implements Animatable, Runnable {

    /**
     * Registered sources; also the lock for settings, start, stop and each selection pass.
     */
    private Vector listeners = new Vector();
    public ActionListener output = null;
    /**
     * Source chosen by the latest evaluate pass; null until an active source has been seen.
     */
    private Animatable activeSource = null;
    private int projection = 1;
    private int level = 0;
    private double accuracyLimit = 100.0D;
    public FilterChain filters = new FilterChain();
    private boolean useFilters = false;
    private boolean running = false;
    /**
     * Availability last reported to output, so that only changes produce callbacks.
     */
    private boolean lastAvailable = false;
    private double bestAccuracy;
    /**
     * The current poller thread; volatile so that an older poller sees it has been replaced.
     */
    private volatile Thread poller;

    /**
     * A new source gets the current level, projection and accuracy limit before it joins, and is
     * started at once if the monitor is running, so late sources match the rest.
     */
    public final void register(Animatable source) {
        try {
            synchronized (this.listeners) {
                if (!this.listeners.contains(source)) {
                    source.setLevel(this.level);
                    source.setProjection(this.projection);
                    source.setAccuracyLimit(this.accuracyLimit);
                    this.listeners.addElement(source);
                    if (this.running) {
                        source.start();
                    }
                }
            }

            this.evaluate();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public final void refresh() {
        // Forces a selection pass at once rather than waiting for the 5-second poll.
        this.evaluate();
    }

    public final void run() {
        // A poller replaced by a later start ends, so a stop and start within the sleep leave one.
        while (this.running && this.poller == Thread.currentThread()) {
            this.evaluate();

            try {
                Thread.sleep(5000L);
            } catch (Throwable ignored) {
                ;
            }
        }

    }

    // Picks the active source with the best (smallest) accuracy and reports availability changes
    private void evaluate() {
        try {
            synchronized (this.listeners) {
                // Each pass picks afresh among the sources active now; with none, the last pick stays.
                this.bestAccuracy = Double.MAX_VALUE;
                for (int i = 0; i < this.listeners.size(); ++i) {
                    Animatable source = (Animatable) this.listeners.elementAt(i);
                    if (source.isActive()) {
                        double accuracy = source.getFix().accuracy;
                        // i == 0 lets the first source win outright when it is active; after that,
                        // a smaller accuracy wins. Example: active accuracies 30, 12 and 50 select
                        // the second source.
                        if (accuracy < this.bestAccuracy || i == 0) {
                            this.bestAccuracy = accuracy;
                            this.activeSource = source;
                        }
                    }
                }
            }

            // Availability is read from the chosen source, which may be left over from an earlier
            // pass.
            boolean active = this.activeSource != null && this.activeSource.isActive();
            if (this.lastAvailable == active) {
                return;
            }

            // The callbacks below run outside the listeners lock.
            this.lastAvailable = active;
            if (!active) {
                this.output.onGpsLost();
            } else {
                this.output.onGpsFix();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public final void setProjection(int projection) {
        synchronized (this.listeners) {
            try {
                this.projection = projection;

                for (int i = 0; i < this.listeners.size(); ++i) {
                    try {
                        ((Animatable) this.listeners.elementAt(i)).setProjection(projection);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    public final void setLevel(int level) {
        synchronized (this.listeners) {
            try {
                this.level = level;

                for (int i = 0; i < this.listeners.size(); ++i) {
                    try {
                        ((Animatable) this.listeners.elementAt(i)).setLevel(level);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    public final void setAccuracyLimit(double limit) {
        synchronized (this.listeners) {
            try {
                this.accuracyLimit = limit;

                for (int i = 0; i < this.listeners.size(); ++i) {
                    try {
                        ((Animatable) this.listeners.elementAt(i)).setAccuracyLimit(limit);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    /**
     * When useFilters is on, the best source's fix passes through the filter chain first. Returns
     * null without an active source or on error.
     */
    public final TrackFix getFix() {
        try {
            if (this.activeSource == null) {
                return null;
            } else {
                return this.useFilters ? this.filters.process(this.activeSource.getFix()) : this.activeSource.getFix();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public final boolean isActive() {
        try {
            return this.activeSource == null ? false : this.activeSource.isActive();
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Creates a poller only when not already running, but starts every source on each call.
     */
    public final synchronized void start() {
        synchronized (this.listeners) {
            if (!this.running) {
                this.running = true;
                this.poller = Threads.newThread(this);
                this.poller.start();
            }

            try {
                for (int i = 0; i < this.listeners.size(); ++i) {
                    try {
                        ((Animatable) this.listeners.elementAt(i)).start();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    /**
     * Clearing running makes the poller leave its loop once its current sleep ends. Every source
     * is stopped.
     */
    public final synchronized void stop() {
        synchronized (this.listeners) {
            this.running = false;

            try {
                for (int i = 0; i < this.listeners.size(); ++i) {
                    try {
                        ((Animatable) this.listeners.elementAt(i)).stop();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

}
