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
    private Vector queue;
    private boolean ready = true;
    public Player currentPlayer;
    
    public PlaybackQueue(Vector queue) {
        this.queue = queue;
    }
    
    public void startPlayback() {
        // Each call starts another polling thread that never ends.
        Threads.newThread(this).start();
    }
    
    public void run() {
        try {
            while (true) {
                synchronized (queue) {
                    // ready is cleared before playing and set again only on CLOSED, so a player
                    // that never closes stalls the queue.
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
                } catch (java.lang.Throwable e) {
                    
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    private void play(Player player) {
        try {
            player.addPlayerListener(this);
            if (!SoundPlayer.isMuted()) {
                player.realize();
                VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
                volumeControl.setLevel(SoundPlayer.getVolume());
                player.start();
            } else {
                // When muted, the player is closed without playing; the CLOSED event then releases
                // the queue.
                player.close();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public void playerUpdate(Player player, String event, Object eventData) {
        try {
            if (event.equals(PlayerListener.END_OF_MEDIA)) {
                try {
                    // Closing at the end of the media raises CLOSED, which re-arms the queue.
                    player.stop();
                    player.close();
                }
                catch (MediaException me) {
                    me.printStackTrace();
                }
                return;
            } else if (event.equals(PlayerListener.CLOSED)) {
                ready = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
