import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of items centred in an area. Up and down move the selection, wrapping round;
 * fire hands the selection to the canvas. While enabled is false, item 0 is dimmed and skipped.
 */
public final class Menu
{

  /**
   * Only the first count entries of items are shown and selectable.
   */
  public Menu(int id, String items[], int count, Rect area, Font font)
  {
    this.id = id;
    this.items = items;
    this.count = count;
    this.area = area;
    this.font = font;
    enabled = true;
    reset();
  }

  public final void reset()
  {
    // While item 0 is disabled, the selection starts on 1.
    selection = enabled ? 0 : 1;
    // Up and down releases left over from play are dropped at the first update.
    fresh = true;
  }

  public final void update(StackMatchCanvas canvas)
  {
    // Clearing here drops up and down presses made before the menu showed.
    if(fresh)
    {
      canvas.keyReady[4] = false;
      canvas.keyReady[5] = false;
      fresh = false;
    }
    if(canvas.keyReady[4])
    {
      canvas.keyReady[4] = false;
      // Moving by count - 1 steps up one with wrap. With 9 items and item 0 disabled, up from 1
      // gives 0 and is bumped to 8.
      step(count - 1);
    }
    if(canvas.keyReady[5])
    {
      canvas.keyReady[5] = false;
      step(1);
    }
    if(canvas.keyReady[6])
    {
      canvas.keyReady[6] = false;
      canvas.handleMenuAction(id, selection);
    }
  }

  private void step(int offset)
  {
    selection = (selection + offset) % count;
    // A disabled item 0 is passed over by landing on offset: 1 going down, count - 1 going up.
    if(selection == 0 && !enabled)
      selection = offset;
  }

  public final void draw(Graphics g)
  {
    int rowHeight = font.getHeight() + 3;
    // Rows are 3 px apart. The block is rowHeight * count - 3 high, with no gap below the last
    // row, and is centred in the area.
    int y = area.y + (area.height - (rowHeight * count - 3)) / 2;
    g.setFont(font);
    for(int i = 0; i < count; i++)
    {
      int x = area.x + (area.width - font.stringWidth(items[i])) / 2;
      // A grey shadow is drawn first, then the coloured text 1 px down and right over it.
      g.setColor(64, 64, 64);
      g.drawString(items[i], x, y, Graphics.TOP | Graphics.LEFT);
      if(i == selection)
        g.setColor(255, 200, 0);
      else if(i == 0 && !enabled)
        g.setColor(110, 110, 110);
      else
        g.setColor(200, 200, 200);
      g.drawString(items[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
      y += rowHeight;
    }
  }

  public boolean enabled;
  private int id;
  private String items[];
  private int count;
  private Rect area;
  private Font font;
  private int selection;
  private boolean fresh;
}
