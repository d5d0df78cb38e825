/**
 * The screen area a menu lays its items out in.
 */
public final class Rect
{

  public Rect(int i, int j, int k, int l)
  {
    x = i;
    y = j;
    width = k;
    height = l;
  }

  public int x;
  public int y;
  public int width;
  public int height;
}
