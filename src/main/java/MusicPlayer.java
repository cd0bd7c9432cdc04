/*
 * Wraps one MIDI Player for background music. loadSong swaps in a new resource only when the name
 * differs from the last one requested. startPlayback loops the song endlessly and stopPlayback
 * pauses it. The playing flag stops startPlayback from restarting a running song, and it is
 * cleared whenever the player stops or is released.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player player = null;
    private String currentFile = "xxx";
    private boolean playing;

    public MusicPlayer() {
        this.player = null;
        this.currentFile = "xxx";
        this.playing = false;
    }

    public final boolean loadSong(String fileName) {
        // Asking for the same name again returns true at once, without reloading or rewinding.
        if (this.currentFile.compareTo(fileName) == 0) {
            return true;
        }

        this.currentFile = fileName;

        try {
            // The old player is stopped and closed before the new one is created, so only one
            // player holds audio resources.
            stopPlayback();
            releasePlayer();

            player = Manager.createPlayer(
                getClass().getResourceAsStream(fileName), "audio/midi");

            if (player != null) {
                player.realize();

                VolumeControl vc =
                    (VolumeControl) player.getControl("VolumeControl");
                if (vc != null) {
                    // Volume is set to 60 on the 0 to 100 scale. Prefetch happens only when a
                    // volume control is present.
                    vc.setLevel(60);
                    player.prefetch();
                }
            }
        } catch (Exception e) {
            // A failure closes any partly built player and leaves player null, so later start and
            // stop calls do nothing.
            if (player != null) {
                player.close();
            }
            player = null;
            return false;
        }

        return true;
    }

    public final void releasePlayer() {
        if (player != null) {
            playing = false;
            player.close();
            player = null;
        }
    }

    public final void stopPlayback() {
        try {
            if (player != null) {
                player.stop();
                playing = false;
            }
        } catch (MediaException me) {
        }
    }

    public final void startPlayback(boolean loop) {
        if (playing) {
            return;
        }

        try {
            if (player != null) {
                // A loop count of -1 repeats the song until stopPlayback or releasePlayer is
                // called.
                player.setLoopCount(-1);
                player.start();
                playing = true;
            }
        } catch (MediaException me) {
        }
    }
}
