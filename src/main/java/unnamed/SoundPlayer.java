package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.protocol.SourceStream;

/**
 * Plays sound resources one after another: each is read through MediaDataSource into memory, handed
 * to the platform's Player and queued on PlaybackQueue. Failures are printed and the sound is skipped.
 */
public final class SoundPlayer {
    private static final Vector queue = new Vector();
    private static PlaybackQueue playback = null;
    private static boolean muted = false;

    public static void play(String resource) {
        play(resource, false);
    }

    /**
     * With interrupt, sounds still waiting are dropped, so this one follows the current one.
     * Synchronized: one sound is read and queued at a time.
     */
    public static synchronized void play(String resource, boolean interrupt) {
        try {
            Vector files = new Vector();
            files.addElement(resource);
            MediaDataSource source = new MediaDataSource(files);
            SourceStream stream = source.getStreams()[0];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The buffer is the stream's transfer size. Reading stops when read returns 0 or -1.
            byte[] buffer = new byte[stream.getTransferSize()];
            int n;
            while ((n = stream.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, n);
            }
            // The source is released once the sound is in memory; the player reads the copy.
            source.disconnect();
            Player player = Manager.createPlayer(new ByteArrayInputStream(out.toByteArray()), source.getContentType());
            if (player == null) {
                return;
            }
            synchronized (queue) {
                // With interrupt, every player still queued is closed and removed before this one
                // is added.
                while (interrupt && !queue.isEmpty()) {
                    ((Player) queue.firstElement()).close();
                    queue.removeElementAt(0);
                }
                queue.addElement(player);
            }
            // One PlaybackQueue is made for the first sound and shared by all later ones.
            if (playback == null) {
                playback = new PlaybackQueue(queue);
                playback.startPlayback();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        muted = !enabled;
    }

    public static boolean isMuted() {
        return muted;
    }

    /** Volume level, 0 to 100. */
    public static int getVolume() {
        // Always 100.
        return 100;
    }
}
