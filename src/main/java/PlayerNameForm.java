/*
 * Asks for the player's name in a text field of up to 11 characters, under the high-scores title.
 * Pressing OK stores the text, substituting "Player" when it is empty, then shows the canvas's
 * main menu. Until OK is pressed, getPlayerName returns "Player".
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PlayerNameForm extends Form
  implements CommandListener
{

  public PlayerNameForm(Display display, StackMatchCanvas canvas)
  {
    super(StringTable.getString(2));
    this.display = display;
    this.canvas = canvas;
    setCommandListener(this);
    playerName = "Player";
    nameField = new TextField(StringTable.getString(24) + ":", "", 11, TextField.ANY);
    append(nameField);
    clearNameField();
    okCommand = new Command(StringTable.getString(25), Command.OK, 1);
    addCommand(okCommand);
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if(command == okCommand)
    {
      readNameField();
      // The main menu is prepared before the canvas is made current.
      canvas.showMainMenu();
      display.setCurrent(canvas);
    }
  }

  private void clearNameField()
  {
    nameField.setString("");
  }

  private void readNameField()
  {
    // An empty entry falls back to the same default as the constructor, so the name is never null
    // or empty.
    playerName = nameField.getString();
    if(playerName.length() == 0)
      playerName = "Player";
  }

  public final String getPlayerName()
  {
    return playerName;
  }

  private String playerName;
  private Command okCommand;
  private Display display;
  private StackMatchCanvas canvas;
  private TextField nameField;
}
