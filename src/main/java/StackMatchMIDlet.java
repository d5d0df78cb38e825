import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the game canvas once, shows it and starts its thread. The canvas sets
 * exitRequested from the menu's Quit and calls quit once its loop has ended.
 */
public final class StackMatchMIDlet extends MIDlet
{

  public StackMatchMIDlet()
  {
    exitRequested = false;
  }

  protected final void startApp()
  {
    // startApp can run again after a pause. The canvas and its thread are made only once.
    if(canvas != null)
      return;
    Display display = Display.getDisplay(this);
    canvas = new StackMatchCanvas(this, display);
    display.setCurrent(canvas);
    canvas.start();
  }

  protected final void pauseApp()
  {
  }

  protected final void destroyApp(boolean unconditional)
  {
    // The canvas is stopped whatever the unconditional flag says.
    if(canvas != null)
      canvas.stop();
  }

  public final void quit()
  {
    // notifyDestroyed does not call destroyApp, so the canvas is stopped here first.
    destroyApp(true);
    notifyDestroyed();
  }

  /**
   * Reads the PNG "/" + name + ".png" from the suite; null when it cannot be read.
   */
  public static Image loadImage(String name)
  {
    try
    {
      // Callers must handle a null image.
      return Image.createImage("/" + name + ".png");
    }
    catch(IOException e)
    {
      System.out.println(e);
      e.printStackTrace();
    }
    return null;
  }

  public boolean exitRequested;
  /**
   * Package-private so the tests can reach the canvas.
   */
  StackMatchCanvas canvas;
}
