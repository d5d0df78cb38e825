/*
 * Checks the board's rules on boards built inside the running emulator. Each test lays out chosen
 * tiles with Emulator.deal. It then calls hover or pick at the pixel where a tile is drawn, and
 * checks the cursor image, the selection, removals, the score or the end states.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameBoardTest
{
  static StackMatchCanvas canvas;

  @BeforeClass
  public static void start() throws Exception
  {
    Emulator.start();
    canvas = Emulator.canvas;
    // Waits for state 3 so the canvas, its cursor and its cursor images exist before any board
    // uses them.
    Emulator.waitState(3, 5000);
  }

  static GameBoard board(int... tiles) throws Exception
  {
    // A 7 by 6 grid of 30 by 40 tiles centred in a 240 by 320 area gives boardX = offsetX + 15 and
    // boardY = offsetY + 40. deal then replaces the shuffled tiles the constructor laid.
    GameBoard board = new GameBoard(0, canvas, canvas.offsetX, canvas.offsetY, 240, 320, 5, 30000, 0);
    Emulator.deal(board, tiles);
    return board;
  }

  static Object cursorOver(GameBoard board, int layer, int row, int col, boolean strip) throws Exception
  {
    int[] p = Emulator.at(board, layer, row, col, strip);
    board.hover(p[0], p[1]);
    return Emulator.get(canvas.cursor, "image");
  }

  static void pick(GameBoard board, int layer, int row, int col) throws Exception
  {
    int[] p = Emulator.at(board, layer, row, col, false);
    board.pick(p[0], p[1]);
  }

  @Test
  public void aTileIsFreeWithNothingOnItAndOneSideOpen() throws Exception
  {
    GameBoard board = board(0, 0, 0, 1, 0, 0, 1, 2, 0, 0, 2, 3, 0, 2, 3, 4, 1, 2, 3, 5);
    assertSame(canvas.cursorHandImage, cursorOver(board, 0, 0, 0, false));
    assertSame(canvas.cursorStopImage, cursorOver(board, 0, 0, 1, false));
    assertSame(canvas.cursorHandImage, cursorOver(board, 0, 0, 2, false));
    // The strip point is 2 pixels inside the lower right corner of the layer 0 tile. The layer 1
    // tile above it is drawn 4 pixels up and left, so the point falls outside it. find therefore
    // reaches layer 0, and that tile is covered and not free.
    assertSame(canvas.cursorStopImage, cursorOver(board, 0, 2, 3, true));
    assertSame(canvas.cursorHandImage, cursorOver(board, 1, 2, 3, false));
    assertSame(canvas.cursorArrowImage, cursorOver(board, 0, 4, 3, false));
    pick(board, 0, 0, 1);
    assertTrue(board.hintAvailable());
    assertEquals(-1, Emulator.get(board, "selectedLayer"));
  }

  @Test
  public void sameFacesZodiacsAndDeathSignsMatchButNotAcrossGroups() throws Exception
  {
    // Each row holds two free tiles, at its ends.
    GameBoard board = board(0, 0, 0, 3, 0, 0, 6, 3, 0, 1, 0, 10, 0, 1, 6, 13, 0, 2, 0, 14, 0, 2, 6, 15,
        0, 3, 0, 3, 0, 3, 6, 4, 0, 4, 0, 10, 0, 4, 6, 14, 0, 5, 0, 9, 0, 5, 6, 10);
    int[][][] tiles = (int[][][])Emulator.get(board, "tiles");
    for(int row = 0; row < 6; row++)
    {
      pick(board, 0, row, 0);
      pick(board, 0, row, 6);
      boolean removed = tiles[0][row][0] < 0 && tiles[0][row][6] < 0;
      assertEquals("row " + row, row < 3, removed);
      if(!removed)
      {
        assertEquals(6, Emulator.get(board, "selectedCol"));
        pick(board, 0, row, 6);
        assertEquals(-1, Emulator.get(board, "selectedLayer"));
      }
    }
    assertEquals(300, board.getScore());
  }

  @Test
  public void noMovesWhenNoTwoFreeTilesMatch() throws Exception
  {
    // Column 1 has neighbours on both sides, so only columns 0 and 2 are free. Their faces, 1 and
    // 2, do not match.
    GameBoard board = board(0, 0, 0, 1, 0, 0, 1, 2, 0, 0, 2, 2);
    assertTrue(board.isNoMoves());
    assertFalse(board.isCleared());
    Emulator.deal(board, 0, 0, 0, 2, 0, 0, 2, 2);
    assertFalse(board.isNoMoves());
    Emulator.deal(board);
    assertFalse(board.isNoMoves());
    assertTrue(board.isCleared());
  }
}
