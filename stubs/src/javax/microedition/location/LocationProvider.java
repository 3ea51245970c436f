/*
 * Stand-in for the JSR-179 class javax.microedition.location.LocationProvider, with a simulated GPS
 * behind getInstance (the emulator has no location API). Only the members the app calls.
 *
 * Once a listener is set, a daemon thread delivers a Location every gps.interval ms. Its settings are
 * system properties, read again on every fix so that a test or a run can change them on the go:
 *   gps.none=true       getInstance throws LocationException (no GPS on the phone)
 *   gps.track=<path>    text file, one fix per line "lat,lon[,accuracy_m[,speed_mps]]", looped
 *                       (blank lines and lines starting with # are skipped)
 *   gps.lat, gps.lon    start position when there is no track (default 47.0, 8.0); each fix then
 *                       moves 0.0004 degrees north and east (about 50 m)
 *   gps.accuracy=<m>    horizontal and vertical accuracy of every fix (default: the track's, else 10);
 *                       above 141 the app counts the GPS as low (sqrt(h*h+v*v) > 200)
 *   gps.off=true        no fixes are delivered while set (signal lost)
 *   gps.interval=<ms>   time between fixes (default 1000)
 *   gps.clock=<ms>      added to each fix's timestamp: a GPS clock ahead of (or behind) the phone's (default 0)
 *   gps.control=<path>  optional properties file, re-read on every fix; its gps.* keys override the
 *                       system properties (to switch ok / low / off while the app runs)
 * Timestamps are always the current time (plus gps.clock), never the track's.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Properties;
import java.util.Vector;

public abstract class LocationProvider {

    /**
     * Criteria is ignored: the simulated GPS comes back unless gps.none is set. JSR-179 chooses by
     * the criteria and gives null when no provider meets them.
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        if ("true".equals(System.getProperty("gps.none"))) {
            throw new LocationException("no location provider");
        }
        return new SimulatedGps();
    }

    /** A null listener stops the updates; -1 selects the default for the three times. */
    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);
}

/** The simulated GPS: one delivery thread per setLocationListener call, ended by the next call. */
final class SimulatedGps extends LocationProvider implements Runnable {
    private LocationListener listener;
    private int generation;
    private Properties control = new Properties();
    private Vector track;
    private int trackIndex;
    private double lat = Double.NaN, lon;

    /**
     * interval, timeout and maxAge are ignored (fixes come every gps.interval ms, where JSR-179
     * takes seconds), and providerStateChanged is never called.
     */
    public synchronized void setLocationListener(LocationListener l, int interval, int timeout, int maxAge) {
        listener = l;
        generation++;
        if (l != null) {
            Thread t = new Thread(this, "gps-standin");
            t.setDaemon(true);
            t.start();
        }
    }

    public void run() {
        int mine;
        synchronized (this) { mine = generation; }
        while (true) {
            LocationListener l;
            synchronized (this) {
                if (mine != generation) return;
                l = listener;
            }
            try {
                Location fix = nextFix();
                if (fix != null) l.locationUpdated(this, fix);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(Long.parseLong(get("gps.interval", "1000")));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private String get(String key, String def) {
        String v = control.getProperty(key, System.getProperty(key));
        return v == null ? def : v.trim();
    }

    private Location nextFix() throws Exception {
        control = new Properties();
        String controlFile = System.getProperty("gps.control");
        if (controlFile != null && new java.io.File(controlFile).exists()) {
            FileInputStream in = new FileInputStream(controlFile);
            try { control.load(in); } finally { in.close(); }
        }
        if ("true".equals(get("gps.off", "false"))) return null;
        double accuracy = 10, speed = 0;
        String trackFile = get("gps.track", null);
        if (trackFile != null) {
            if (track == null) track = readTrack(trackFile);
            String[] f = (String[]) track.elementAt(trackIndex++ % track.size());
            lat = Double.parseDouble(f[0].trim());
            lon = Double.parseDouble(f[1].trim());
            if (f.length > 2) accuracy = Double.parseDouble(f[2].trim());
            if (f.length > 3) speed = Double.parseDouble(f[3].trim());
        } else if (Double.isNaN(lat)) {
            lat = Double.parseDouble(get("gps.lat", "47.0"));
            lon = Double.parseDouble(get("gps.lon", "8.0"));
        } else {
            lat += 0.0004;
            lon += 0.0004;
        }
        accuracy = Double.parseDouble(get("gps.accuracy", String.valueOf(accuracy)));
        QualifiedCoordinates c = new QualifiedCoordinates(lat, lon, (float) accuracy, (float) accuracy);
        return new Location(c, System.currentTimeMillis() + Long.parseLong(get("gps.clock", "0")), (float) speed);
    }

    private static Vector readTrack(String file) throws Exception {
        Vector lines = new Vector();
        BufferedReader r = new BufferedReader(new FileReader(file));
        try {
            for (String s; (s = r.readLine()) != null; ) {
                s = s.trim();
                if (s.length() > 0 && !s.startsWith("#")) lines.addElement(s.split(","));
            }
        } finally {
            r.close();
        }
        if (lines.isEmpty()) throw new LocationException("empty track " + file);
        return lines;
    }
}
