import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pointer the player moves over the board. Its top left corner is the point that picks; the
 * board swaps its image to show what lies under it.
 */
public final class CursorSprite
{

  public CursorSprite(StackMatchCanvas stackmatchcanvas, Image image1)
  {
    canvas = stackmatchcanvas;
    image = image1;
    x = canvas.getWidth() / 2;
    y = canvas.getHeight() / 2;
  }

  /**
   * Moves a few pixels each way per call, kept on the screen.
   */
  public final void move(int i, int j)
  {
    x = Math.max(0, Math.min(canvas.getWidth() - 1, x + i * 3));
    y = Math.max(0, Math.min(canvas.getHeight() - 1, y + j * 3));
  }

  public final int getX()
  {
    return x;
  }

  public final int getY()
  {
    return y;
  }

  public final void setImage(Image image1)
  {
    image = image1;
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
