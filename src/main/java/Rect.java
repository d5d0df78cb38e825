/**
 * The screen area a menu lays its items out in.
 */
public final class Rect
{

  /**
   * A plain holder; Menu reads the public fields directly.
   */
  public Rect(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public int x;
  public int y;
  public int width;
  public int height;
}
