import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pointer the player moves over the board. Its top left corner is the point that picks; the
 * board swaps its image to show what lies under it.
 */
public final class CursorSprite
{

  /**
   * Starts at the middle of the canvas, so the canvas must already know its size when the cursor
   * is built.
   */
  public CursorSprite(StackMatchCanvas canvas, Image image)
  {
    this.canvas = canvas;
    this.image = image;
    x = canvas.getWidth() / 2;
    y = canvas.getHeight() / 2;
  }

  /**
   * Moves a few pixels each way per call, kept on the screen.
   */
  public final void move(int dx, int dy)
  {
    // Each step is 3 pixels, clamped to 0..width-1. For example, x 238 on a 240 wide screen with
    // dx 1 stops at 239.
    x = Math.max(0, Math.min(canvas.getWidth() - 1, x + dx * 3));
    y = Math.max(0, Math.min(canvas.getHeight() - 1, y + dy * 3));
  }

  public final int getX()
  {
    return x;
  }

  public final int getY()
  {
    return y;
  }

  public final void setImage(Image image)
  {
    this.image = image;
  }

  public final void draw(Graphics g)
  {
    g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
  }

  private StackMatchCanvas canvas;
  private Image image;
  private int x;
  private int y;
}
