/*
 * Shows a form with the how-to-play text over whatever screen is current. launch records that
 * screen before replacing it, and any command on the form puts it back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows the how-to-play text; Back makes the screen that was showing current again.
 */
public final class Launcher
  implements CommandListener
{

  private Launcher(Display display)
  {
    this.display = display;
    // This is read before launch calls setCurrent, so it holds the screen to return to.
    previous = display.getCurrent();
  }

  public static void launch(Display display)
  {
    Launcher launcher = new Launcher(display);
    Form form = new Form(StringTable.getString(4));
    form.append(StringTable.getString(38));
    form.addCommand(new Command(StringTable.getString(35), Command.BACK, 1));
    form.setCommandListener(launcher);
    display.setCurrent(form);
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    display.setCurrent(previous);
  }

  private Display display;
  private Displayable previous;
}
