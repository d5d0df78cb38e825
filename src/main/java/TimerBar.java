import javax.microedition.lcdui.Graphics;

/**
 * Bar showing the time left: an outline in the first colour, filled in the second for value/max
 * of its width.
 */
public final class TimerBar
{

  public TimerBar(int x, int y, int width, int height, int r, int g, int b, int r2, int g2, int b2, int max)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    // Packed as 0xRRGGBB; each component must be 0..255.
    outlineColor = (r << 16) | (g << 8) | b;
    fillColor = (r2 << 16) | (g2 << 8) | b2;
    maxValue = max;
    value = max;
  }

  public final void setValue(int value)
  {
    this.value = value;
  }

  public final void draw(Graphics g)
  {
    g.setColor(fillColor);
    // Width 100 at value 2 of max 5 fills 40 px. maxValue must not be 0.
    g.fillRect(x, y, (width * value) / maxValue, height);
    g.setColor(outlineColor);
    // drawRect covers width + 1 by height + 1 pixels, so the outline frames the fill.
    g.drawRect(x, y, width, height);
  }

  private int x;
  private int y;
  private int width;
  private int height;
  private int outlineColor;
  private int fillColor;
  private int maxValue;
  private int value;
}
