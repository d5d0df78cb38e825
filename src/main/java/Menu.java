import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of items centred in an area. Up and down move the selection, wrapping round;
 * fire hands the selection to the canvas. While enabled is false, item 0 is dimmed and skipped.
 */
public final class Menu
{

  public Menu(int i, String as[], int j, Rect rect, Font font1)
  {
    id = i;
    items = as;
    count = j;
    area = rect;
    font = font1;
    enabled = true;
    reset();
  }

  public final void reset()
  {
    selection = enabled ? 0 : 1;
    // Up and down releases left over from play are dropped at the first update.
    fresh = true;
  }

  public final void update(StackMatchCanvas stackmatchcanvas)
  {
    if(fresh)
    {
      stackmatchcanvas.keyReady[4] = false;
      stackmatchcanvas.keyReady[5] = false;
      fresh = false;
    }
    if(stackmatchcanvas.keyReady[4])
    {
      stackmatchcanvas.keyReady[4] = false;
      step(count - 1);
    }
    if(stackmatchcanvas.keyReady[5])
    {
      stackmatchcanvas.keyReady[5] = false;
      step(1);
    }
    if(stackmatchcanvas.keyReady[6])
    {
      stackmatchcanvas.keyReady[6] = false;
      stackmatchcanvas.handleMenuAction(id, selection);
    }
  }

  private void step(int i)
  {
    selection = (selection + i) % count;
    if(selection == 0 && !enabled)
      selection = i;
  }

  public final void draw(Graphics g)
  {
    int i = font.getHeight() + 3;
    int j = area.y + (area.height - (i * count - 3)) / 2;
    g.setFont(font);
    for(int k = 0; k < count; k++)
    {
      int l = area.x + (area.width - font.stringWidth(items[k])) / 2;
      g.setColor(64, 64, 64);
      g.drawString(items[k], l + 0, j + 0, 20);
      if(k == selection)
        g.setColor(255, 200, 0);
      else if(k == 0 && !enabled)
        g.setColor(110, 110, 110);
      else
        g.setColor(200, 200, 200);
      g.drawString(items[k], l + 1, j + 1, 20);
      j += i;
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
