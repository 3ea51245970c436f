/*
 * Plays Player objects from a shared Vector one at a time on a background thread. The loop polls
 * every 100 ms. While holding the vector's lock, it takes the head only when ready is set. ready
 * is cleared before playback and set again by the listener callback or by play itself, so each
 * sound waits for the previous one to finish.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Queue for playing sounds sequentially.
 */

public final class PlaybackQueue implements Runnable, PlayerListener {
    /**
     * Shared with the caller, which adds players; the loop synchronizes on it while removing the
     * head.
     */
    private Vector queue;
    /**
     * Volatile because playerUpdate may run on a media thread while run reads the flag.
     */
    private volatile boolean ready = true;
    public Player currentPlayer;
    
    public PlaybackQueue(Vector queue) {
        this.queue = queue;
    }
    
    public void startPlayback() {
        Threads.newThread(this).start();
    }
    
    public void run() {
        try {
            // Runs for the life of the thread; only an escaping throwable ends it.
            while (true) {
                synchronized (queue) {
                    // ready is cleared before playing and set again when the player ends, closes,
                    // fails or is skipped.
                    if (!queue.isEmpty() && ready) {
                        ready = false;
                        if (!queue.isEmpty())
                        {
                            currentPlayer = (Player) queue.firstElement();
                            queue.removeElement(currentPlayer);
                            play(currentPlayer);
                        }
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (Throwable e) {
                    
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    private void play(Player player) {
        try {
            // The listener is registered before start so that END_OF_MEDIA reaches playerUpdate
            // and re-arms the queue.
            player.addPlayerListener(this);
            if (!SoundPlayer.isMuted()) {
                player.realize();
                VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                if (volumeControl != null) {
                    // The volume comes from SoundPlayer's current setting each time a sound
                    // starts.
                    volumeControl.setLevel(SoundPlayer.getVolume());
                }
                player.start();
            } else {
                // When muted, the player is closed without playing and the queue goes on.
                player.close();
                ready = true;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            ready = true;
        }
    }
    
    public void playerUpdate(Player player, String event, Object eventData) {
        try {
            // Stops and closes the player, then returns. CLOSED and ERROR events only reset ready.
            if (event.equals(PlayerListener.END_OF_MEDIA)) {
                try {
                    // Not every player sends CLOSED after close, so the end of the media re-arms
                    // the queue itself.
                    ready = true;
                    player.stop();
                    player.close();
                }
                catch (MediaException me) {
                    me.printStackTrace();
                }
                return;
            } else if (event.equals(PlayerListener.CLOSED) || event.equals(PlayerListener.ERROR)) {
                ready = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
