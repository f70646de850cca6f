/*
 * Holds one MMAPI Player for MIDI background music. load replaces any current player with one
 * built from a classpath resource, play sets its loop count and starts it, and stop halts it.
 * Exceptions are caught and printed. A load that fails before the player is created leaves it
 * null, and play then only prints its failure message.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 背景音乐（midi格式）
 */
public final class MidiPlayer implements PlayerListener {


    public Player      player             = null;
    public InputStream  inputStream;

    public MidiPlayer() {
    }

    public final void load(String path)
    {
        try
        {
            // Stopping and closing first releases the previous player before its reference is
            // dropped.
            if(player != null)
            {
                player.stop();
                player.close();
                player = null;
                inputStream = null;
            }
            inputStream = getClass().getResourceAsStream(path);
            player = Manager.createPlayer(inputStream, "audio/midi");
            inputStream.reset();
        }
        catch(Exception exception)
        {
            System.out.println("midi init fail");
        }
    }

    /**
     * loop true loops forever (loop count -1) and prefetches first; false plays once.
     */
    public final void play(boolean loop)
    {
        try
        {
            int loopCount = 1;
            if(loop)
                loopCount = -1;
            player.setLoopCount(loopCount);
            if(loop)
                player.prefetch();
            player.start();
        }
        catch(Exception exception)
        {
            System.out.println("midi play fail");
            exception.printStackTrace();
        }
    }

    public final void stop()
    {
        // Without a loaded player there is nothing to stop.
        if(player == null)
            return;
        try
        {
            player.stop();
        }
        catch(Exception exception)
        {
            System.out.println("midi stop fail");
            exception.printStackTrace();
        }
    }

    public final void playerUpdate(Player source, String event, Object eventData)
    {
    }

}
