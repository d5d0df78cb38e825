/*
 * Wraps one MIDI player for a resource file. load builds and prepares it at volume level 40, play
 * starts it once or looping, and stop and release halt or discard it. A playing flag makes
 * repeated play calls do nothing until stop or release clears it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{

  public MusicPlayer()
  {
    player = null;
    currentResource = "xxx";
    playing = false;
  }

  public final boolean load(String resource)
  {
    // Loading the same resource again returns true without restarting while its player is kept;
    // after a failed load or a release it is loaded again.
    if(currentResource.compareTo(resource) == 0 && player != null)
      return true;
    currentResource = resource;
    try
    {
      // Any earlier player is stopped and closed before the new one is created.
      stop();
      release();
      player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
      if(player != null)
      {
        player.realize();
        VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
        if(volume != null)
        {
          // The player is prefetched only when a volume control is available.
          volume.setLevel(40);
          player.prefetch();
        }
      }
      return true;
    }
    catch(Exception e)
    {
      // Any exception while building closes the partly built player and makes load return false.
      if(player != null)
        player.close();
      player = null;
    }
    return false;
  }

  public final void release()
  {
    if(player != null)
    {
      playing = false;
      player.close();
      player = null;
    }
  }

  public final void stop()
  {
    try
    {
      if(player != null)
      {
        player.stop();
        playing = false;
      }
    }
    catch(MediaException e)
    {
    }
  }

  public final void play(boolean loop)
  {
    if(playing)
      return;
    try
    {
      if(player != null)
      {
        // A loop count of -1 repeats without end; 1 plays the track once.
        if(loop)
          player.setLoopCount(-1);
        else
          player.setLoopCount(1);
        player.start();
        playing = true;
      }
    }
    catch(MediaException e)
    {
    }
  }

  private Player player;
  private String currentResource;
  private boolean playing;
}
