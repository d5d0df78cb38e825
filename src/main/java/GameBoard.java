import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board a level is played on: one layout of stacked layers, dealt with shuffled pairs of
 * faces. A tile is free when no tile lies on it and its left or right side is open on its own
 * layer; two free tiles that match are removed and score. Any two zodiac faces match, and any two
 * death-sign faces match.
 */
public final class GameBoard
{

  public GameBoard(int tileSet, StackMatchCanvas canvas, int x, int y, int width, int height, int timeScale, int timeLimit, int points)
  {
    this.canvas = canvas;
    offsetX = x;
    offsetY = y;
    // The grid is centred in the given area. A 240 by 320 area gives boardX = x + (240 - 7 * 30) /
    // 2 = x + 15 and boardY = y + (320 - 6 * 40) / 2 = y + 40.
    boardX = x + (width - COLUMNS * TILE_WIDTH) / 2;
    boardY = y + (height - ROWS * TILE_HEIGHT) / 2;
    // Every layer gets a full ROWS by COLUMNS grid. Cells outside the layer's rectangle hold -1.
    tiles = new int[LAYOUT.length][ROWS][COLUMNS];
    reset(tileSet, timeScale, timeLimit, points);
  }

  /**
   * Deals a new board from a tile set (a row of faces in tartsets.png), with a time limit in ms
   * shown on a scale of 0..timeScale, starting from the given points.
   */
  public final void reset(int tileSet, int timeScale, int timeLimit, int points)
  {
    this.tileSet = tileSet;
    this.timeScale = timeScale;
    this.timeLimit = timeLimit;
    timeLeft = timeLimit;
    this.points = points;
    selectedLayer = -1;
    hintUntil = 0;
    warned = false;
    lastTick = 0;
    // The count is 7 * 6 + 5 * 4 + 3 * 2 = 68 tiles, or 34 pairs. With 16 faces, faces 0 and 1 get
    // a second pair. The count must be even, or one tile has no partner.
    int count = 0;
    for(int layer = 0; layer < LAYOUT.length; layer++)
      count += LAYOUT[layer][2] * LAYOUT[layer][3];
    // Two of each face in turn, shuffled.
    int deck[] = new int[count];
    for(int n = 0; n < count; n++)
      deck[n] = (n / 2) % FACE_COUNT;
    // This is a Fisher-Yates shuffle. It needs nextRandom(n + 1) to give an index in 0..n.
    for(int n = count - 1; n > 0; n--)
    {
      int m = canvas.nextRandom(n + 1);
      int face = deck[n];
      deck[n] = deck[m];
      deck[m] = face;
    }
    // The deck is dealt in layer, row, column order. Every tile is used only because each LAYOUT
    // rectangle lies inside the grid.
    int n = 0;
    for(int layer = 0; layer < LAYOUT.length; layer++)
      for(int row = 0; row < ROWS; row++)
        for(int col = 0; col < COLUMNS; col++)
        {
          int layout[] = LAYOUT[layer];
          if(col >= layout[0] && col < layout[0] + layout[2] && row >= layout[1] && row < layout[1] + layout[3])
            tiles[layer][row][col] = deck[n++];
          else
            tiles[layer][row][col] = -1;
        }
  }

  /**
   * The clock starts at the first frame of play, so the level banner is not counted.
   */
  public final void start()
  {
    // A lastTick of 0 means there is no previous frame, so the next draw only records the time and
    // charges nothing.
    lastTick = 0;
  }

  /**
   * Paints the background and the tiles, lowest layer first, into the canvas's buffer and shows
   * it. While running and in play, the clock runs down by the real time since the last frame; a
   * gap longer than MAX_FRAME means the board was off the screen and is not counted.
   */
  public final void draw(Graphics g, boolean running)
  {
    Graphics graphics = canvas.bufferGraphics;
    graphics.drawImage(canvas.background, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
    for(int layer = 0; layer < tiles.length; layer++)
      for(int row = 0; row < ROWS; row++)
        for(int col = 0; col < COLUMNS; col++)
        {
          if(tiles[layer][row][col] < 0)
            continue;
          int x = boardX + col * TILE_WIDTH - layer * SHIFT;
          int y = boardY + row * TILE_HEIGHT - layer * SHIFT;
          canvas.drawClippedImage(graphics, x, y, TILE_WIDTH, TILE_HEIGHT, canvas.tileSetsImage, tiles[layer][row][col] * TILE_WIDTH, tileSet * TILE_HEIGHT);
          if(layer == selectedLayer && row == selectedRow && col == selectedCol)
            graphics.drawImage(canvas.frameImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    g.drawImage(canvas.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

    long now = System.currentTimeMillis();
    // The clock stops while not running, out of time, cleared or stuck. Clearing lastTick keeps
    // the stopped stretch from being charged later.
    if(!running || timeLeft == 0 || isCleared() || isNoMoves())
    {
      lastTick = 0;
      return;
    }
    // Frames 40 ms apart take 40 ms off. A gap of 250 ms or more takes nothing.
    if(lastTick != 0 && now - lastTick < MAX_FRAME)
      timeLeft = (int)Math.max(0, timeLeft - (now - lastTick));
    lastTick = now;
    // The warning plays once, when a fifth of the time is left.
    if(!warned && timeLeft < timeLimit / 5)
    {
      warned = true;
      canvas.playSound(canvas.warningSound);
    }
  }

  /**
   * Shows the hand over a free tile, the stop sign over one that is not free, else the arrow.
   */
  public final void hover(int x, int y)
  {
    Image image = canvas.cursorArrowImage;
    // find fills foundLayer, foundRow and foundCol, which isFree reads.
    if(find(x, y))
      image = isFree(foundLayer, foundRow, foundCol) ? canvas.cursorHandImage : canvas.cursorStopImage;
    canvas.cursor.setImage(image);
  }

  public final void pick(int x, int y)
  {
    if(!find(x, y))
      return;
    if(!isFree(foundLayer, foundRow, foundCol))
    {
      // A blocked tile starts the hint window and keeps the current selection.
      hintUntil = System.currentTimeMillis() + HINT_TIME;
      canvas.playSound(canvas.missSound);
      return;
    }
    if(selectedLayer < 0)
    {
      select();
      canvas.playSound(canvas.selectSound);
    }
    else if(foundLayer == selectedLayer && foundRow == selectedRow && foundCol == selectedCol)
    {
      selectedLayer = -1;
    }
    else if(group(tiles[foundLayer][foundRow][foundCol]) == group(tiles[selectedLayer][selectedRow][selectedCol]))
    {
      tiles[foundLayer][foundRow][foundCol] = -1;
      tiles[selectedLayer][selectedRow][selectedCol] = -1;
      selectedLayer = -1;
      points += PAIR_POINTS;
      canvas.playSound(canvas.matchSound);
    }
    else
    {
      // A free tile that does not match becomes the new selection.
      select();
      canvas.playSound(canvas.missSound);
    }
  }

  /**
   * Copies the result of find, so it is only valid right after find returned true.
   */
  private void select()
  {
    selectedLayer = foundLayer;
    selectedRow = foundRow;
    selectedCol = foundCol;
  }

  /**
   * Finds the topmost tile under the point; false when there is none.
   */
  private boolean find(int x, int y)
  {
    // The top layer is searched first, so a covering tile wins. Adding layer * SHIFT undoes the
    // up-left offset upper layers are drawn with.
    for(int layer = tiles.length - 1; layer >= 0; layer--)
    {
      int fromLeft = x - boardX + layer * SHIFT;
      int fromTop = y - boardY + layer * SHIFT;
      // A point outside the grid, as shifted for this layer, cannot hit a tile on it.
      if(fromLeft < 0 || fromTop < 0 || fromLeft >= COLUMNS * TILE_WIDTH || fromTop >= ROWS * TILE_HEIGHT)
        continue;
      if(tiles[layer][fromTop / TILE_HEIGHT][fromLeft / TILE_WIDTH] >= 0)
      {
        foundLayer = layer;
        foundRow = fromTop / TILE_HEIGHT;
        foundCol = fromLeft / TILE_WIDTH;
        return true;
      }
    }
    return false;
  }

  private boolean isFree(int layer, int row, int col)
  {
    // Only the same cell on the next layer up counts as covering.
    if(layer + 1 < tiles.length && tiles[layer + 1][row][col] >= 0)
      return false;
    // Grid edges count as open sides. Testing col == 0 and col == COLUMNS - 1 first keeps col - 1
    // and col + 1 in range.
    return col == 0 || tiles[layer][row][col - 1] < 0 || col == COLUMNS - 1 || tiles[layer][row][col + 1] < 0;
  }

  /**
   * Faces of one group match each other: each ordinary face is a group of its own.
   */
  private static int group(int face)
  {
    // Death faces are checked first because they are also at or above ZODIAC_FIRST.
    if(face >= DEATH_FIRST)
      return DEATH_FIRST;
    if(face >= ZODIAC_FIRST)
      return ZODIAC_FIRST;
    return face;
  }

  public final boolean isCleared()
  {
    for(int layer = 0; layer < tiles.length; layer++)
      for(int row = 0; row < ROWS; row++)
        for(int col = 0; col < COLUMNS; col++)
          if(tiles[layer][row][col] >= 0)
            return false;
    return true;
  }

  public final boolean isTimeOut()
  {
    return timeLeft == 0;
  }

  /**
   * True while tiles are left but no two free tiles match.
   */
  public final boolean isNoMoves()
  {
    // Indexed by group. Groups never exceed DEATH_FIRST, which is below FACE_COUNT.
    boolean seen[] = new boolean[FACE_COUNT];
    for(int layer = 0; layer < tiles.length; layer++)
      for(int row = 0; row < ROWS; row++)
        for(int col = 0; col < COLUMNS; col++)
        {
          if(tiles[layer][row][col] < 0 || !isFree(layer, row, col))
            continue;
          int matchGroup = group(tiles[layer][row][col]);
          // A second free tile in an already seen group means a pair can be taken.
          if(seen[matchGroup])
            return false;
          seen[matchGroup] = true;
        }
    // An empty board has no pairs either, but reports false so that cleared is not taken as stuck.
    return !isCleared();
  }

  public final int getScore()
  {
    return points;
  }

  /**
   * The time left on the scale of 0..timeScale.
   */
  public final int getTimeLeft()
  {
    // The long keeps timeLeft * timeScale from overflowing. For example, 15000 ms left of 30000 on
    // a scale of 5 gives 2. timeLimit must not be 0.
    return (int)((long)timeLeft * timeScale / timeLimit);
  }

  public final boolean hintAvailable()
  {
    return System.currentTimeMillis() < hintUntil;
  }

  private StackMatchCanvas canvas;
  private int offsetX;
  private int offsetY;
  private int boardX;
  private int boardY;
  /**
   * The face at [layer][row][col], or -1 where there is no tile.
   */
  private int tiles[][][];
  private int tileSet;
  private int timeScale;
  private int timeLimit;
  private int timeLeft;
  private long lastTick;
  private boolean warned;
  private int points;
  private long hintUntil;
  private int selectedLayer;
  private int selectedRow;
  private int selectedCol;
  private int foundLayer;
  private int foundRow;
  private int foundCol;

  /**
   * Each layer's first column, first row, columns and rows, from the lowest layer up.
   */
  private static final int LAYOUT[][] = { {0, 0, 7, 6}, {1, 1, 5, 4}, {2, 2, 3, 2} };
  /**
   * The grid must hold the lowest layer of LAYOUT.
   */
  private static final int COLUMNS = 7;
  private static final int ROWS = 6;
  private static final int TILE_WIDTH = 30;
  private static final int TILE_HEIGHT = 40;
  /**
   * Each layer is drawn this many pixels up and left of the one below, so stacks show.
   */
  private static final int SHIFT = 4;
  /**
   * Faces 0..9 are ordinary, 10..13 zodiac and 14..15 death signs.
   */
  private static final int FACE_COUNT = 16;
  private static final int ZODIAC_FIRST = 10;
  private static final int DEATH_FIRST = 14;
  private static final int PAIR_POINTS = 100;
  /**
   * For this many ms after a blocked pick, hintAvailable is true.
   */
  private static final int HINT_TIME = 1500;
  /**
   * Frame gaps of this many ms or more are not charged to the clock.
   */
  private static final long MAX_FRAME = 250;
}
