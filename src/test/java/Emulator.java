import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/**
 * Starts the game in MicroEmulator's Headless mode inside the test JVM (one run per JVM) and
 * plays it as a player would: keys go to the canvas, commands to the screen that shows them.
 */
final class Emulator
{
  /**
   * Static because the emulator runs once per test JVM.
   */
  static StackMatchMIDlet midlet;
  static StackMatchCanvas canvas;

  static void start() throws Exception
  {
    // The in-memory record store starts empty in each JVM. The system class loader lets the game's
    // classes be the ones the tests cast to and reflect on.
    Headless.main(new String[] {"--rms", "memory", "--usesystemclassloader",
        "--device", "org/microemu/device/large/device.xml", "StackMatchMIDlet"});
    midlet = (StackMatchMIDlet)MIDletBridge.getCurrentMIDlet();
    canvas = midlet.canvas;
  }

  /** From the title, through the name form, to the main menu. */
  static void toMenu() throws Exception
  {
    waitState(3, 5000);
    // Pressing 5 on the title opens the name form. The wait below is needed because the display
    // change takes effect later.
    press(Canvas.KEY_NUM5);
    Displayable form = (Displayable)get(canvas, "nameForm");
    waitFor(() -> current() == form, 2000);
    command(form);
    waitState(4, 1000);
  }

  /** Types the name into the name form and presses OK. */
  static void name(String name) throws Exception
  {
    PlayerNameForm form = (PlayerNameForm)get(canvas, "nameForm");
    ((TextField)get(form, "nameField")).setString(name);
    command(form);
  }

  static Displayable current()
  {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Fires the screen's first command, as its soft key does. */
  static void command(Displayable screen) throws Exception
  {
    // getCommands is not public, so it is reached by reflection. The screen's first added command
    // is the one fired.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    ((CommandListener)get(screen, "listener", Displayable.class))
        .commandAction((Command)((Vector)commands.invoke(screen)).elementAt(0), screen);
  }

  static void press(int... keys) throws Exception
  {
    for(int key : keys)
    {
      // The 80 ms pauses give the game thread a frame to see each press and each release.
      canvas.keyPressed(key);
      Thread.sleep(80);
      canvas.keyReleased(key);
      Thread.sleep(80);
    }
  }

  /** Chooses main menu item i from the top, as up and down reach it. */
  static void choose(int item) throws Exception
  {
    Object menu = get(canvas, "mainMenu");
    // Has no time limit, so the item must be reachable by down. A disabled item 0 never is.
    while((Integer)get(menu, "selection") != item)
      press(Canvas.KEY_NUM8);
    press(Canvas.KEY_NUM5);
  }

  static int state() throws Exception
  {
    return (Integer)get(canvas, "state");
  }

  static void waitState(int state, long ms) throws Exception
  {
    waitFor(() -> state() == state, ms);
  }

  interface Check
  {
    boolean ok() throws Exception;
  }

  static void waitFor(Check check, long ms) throws Exception
  {
    long end = System.currentTimeMillis() + ms;
    while(!check.ok())
    {
      // The error gives the canvas state to show where it stuck.
      if(System.currentTimeMillis() > end)
        throw new AssertionError("timed out, state " + state());
      Thread.sleep(20);
    }
  }

  /** The texts one frame of the canvas draws. */
  static Vector texts()
  {
    Vector texts = new Vector();
    Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
    Graphics2D g = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics();
    // Paints one frame with drawString replaced. The texts are recorded in call order and not
    // drawn.
    canvas.paint(new J2SEDisplayGraphics(g, (MutableImage)image)
    {
      public void drawString(String s, int x, int y, int anchor)
      {
        texts.addElement(s);
      }
    });
    return texts;
  }

  /** Waits until a frame draws the text (blinking texts are drawn every other half second). */
  static void waitText(String text) throws Exception
  {
    waitFor(() -> texts().contains(text), 2000);
  }

  /** Empties the board, then lays each tile given as layer, row, column, face. */
  static void deal(GameBoard board, int... tiles) throws Exception
  {
    // Writes straight into the board's array. Faces must be 0..15 and positions inside the grid.
    int[][][] t = (int[][][])get(board, "tiles");
    for(int[][] layer : t)
      for(int[] row : layer)
        java.util.Arrays.fill(row, -1);
    for(int i = 0; i < tiles.length; i += 4)
      t[tiles[i]][tiles[i + 1]][tiles[i + 2]] = tiles[i + 3];
  }

  /** The middle of a tile as drawn, or of the strip a tile above leaves showing. */
  static int[] at(GameBoard board, int layer, int row, int col, boolean strip) throws Exception
  {
    int w = (Integer)get(null, "TILE_WIDTH", GameBoard.class);
    int h = (Integer)get(null, "TILE_HEIGHT", GameBoard.class);
    int shift = (Integer)get(null, "SHIFT", GameBoard.class);
    int x = (Integer)get(board, "boardX") + col * w - layer * shift;
    int y = (Integer)get(board, "boardY") + row * h - layer * shift;
    // The strip point is 2 px in from the tile's bottom right corner. A tile one layer up, drawn 4
    // px up and left, ends at x + 26 and y + 36, so x + 28 and y + 38 stay uncovered.
    return strip ? new int[] {x + w - 2, y + h - 2} : new int[] {x + w / 2, y + h / 2};
  }

  /** Moves the cursor onto a tile as the direction keys do, and picks it with 5. */
  static void pick(int layer, int row, int col) throws Exception
  {
    int[] p = at(canvas.grid, layer, row, col, false);
    // move multiplies by 3, so the distance is divided by 3. Truncation leaves the cursor within 2
    // px of the middle.
    canvas.cursor.move((p[0] - canvas.cursor.getX()) / 3, (p[1] - canvas.cursor.getY()) / 3);
    press(Canvas.KEY_NUM5);
  }

  static Object get(Object o, String name) throws Exception
  {
    return get(o, name, o.getClass());
  }

  static Object get(Object o, String name, Class c) throws Exception
  {
    // Taking the class apart from the object reaches fields declared in a superclass, such as
    // Displayable's listener, and static fields with o null.
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static void set(Object o, String name, Object value) throws Exception
  {
    // Only finds fields declared in the object's own class.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(o, value);
  }
}
