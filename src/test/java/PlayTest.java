/*
 * Drives the game through Emulator in UI tests, one scenario per test, all sharing one canvas and
 * one emulator started once for the class. Each test first returns to the main menu through
 * menu(), so it does not depend on where the previous test left the game; newGame and continueAt
 * then take it on towards play. Board contents and timers are set directly through Emulator.deal
 * and Emulator.set, and results are checked against screen texts, the state number and fields read
 * back by name.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest
{
  /**
   * Set once in start and then used by every test and helper.
   */
  static StackMatchCanvas canvas;

  @BeforeClass
  public static void start() throws Exception
  {
    Emulator.start();
    Emulator.toMenu();
    canvas = Emulator.canvas;
  }

  /** Lets timed screens pass, then opens the main menu from play or the table. */
  static void menu() throws Exception
  {
    // Allows up to 8 seconds for timed screens to settle into the menu (4), play (7) or the table
    // (12); star leaves play and 5 leaves the table, as the lines below do.
    Emulator.waitFor(() -> Emulator.state() == 4 || Emulator.state() == 7 || Emulator.state() == 12, 8000);
    if(Emulator.state() == 7)
      Emulator.press(Canvas.KEY_STAR);
    if(Emulator.state() == 12)
      Emulator.press(Canvas.KEY_NUM5);
    Emulator.waitState(4, 1000);
  }

  /** A new game through the menu, up to its first frame of play. */
  static void newGame() throws Exception
  {
    menu();
    Emulator.choose(1);
    // With a checkpoint stored, choose(1) leads to a further choice; 8 then 5 takes the entry
    // below the first, whereas continueAt presses 8 twice to reach Continue.
    if(canvas.settings.checkpoint > 0)
      Emulator.press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
    Emulator.waitState(7, 4000);
  }

  /** Saved progress, and Continue from the options menu. */
  static void continueAt(int level, int score) throws Exception
  {
    menu();
    // These are set in memory before choosing, so the menu sees saved progress and the Continue
    // entry can be reached.
    canvas.settings.checkpoint = 1;
    canvas.settings.unlockedLevel = level;
    canvas.settings.savedScore = score;
    Emulator.choose(1);
    Emulator.waitState(5, 1000);
    Emulator.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
    Emulator.waitState(6, 1000);
  }

  static int timeLeft() throws Exception
  {
    // Read by field name through Emulator.get and cast, since the tests compare it as an int.
    return (Integer)Emulator.get(canvas.grid, "timeLeft");
  }

  @Test
  public void newGameShowsLevelOneThenPlaysWithTheGameMusic() throws Exception
  {
    menu();
    Emulator.choose(1);
    if(canvas.settings.checkpoint > 0)
      Emulator.press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
    // Taken before the level screen appears, so the check below covers the whole delay until play,
    // which must exceed 2.5 seconds.
    long shown = System.currentTimeMillis();
    Emulator.waitState(6, 1000);
    Emulator.waitText("Level 1");
    Emulator.waitState(7, 4000);
    assertTrue(System.currentTimeMillis() - shown > 2500);
    assertEquals(100000, Emulator.get(canvas.grid, "timeLimit"));
    assertEquals("ingame.mid", Emulator.get(canvas.music, "currentResource"));
  }

  @Test
  public void playRemovesAFreeMatchingPairAndRefusesATileThatIsNotFree() throws Exception
  {
    newGame();
    Emulator.deal(canvas.grid, 0, 0, 0, 3, 0, 0, 1, 4, 0, 0, 2, 5, 0, 0, 6, 3, 0, 5, 0, 8, 0, 5, 6, 8);
    // Tile 0,0,1 is not free, so it is refused with a message and the stop cursor.
    Emulator.pick(0, 0, 1);
    Emulator.waitText("That tile is not free");
    assertSame(canvas.cursorStopImage, Emulator.get(canvas.cursor, "image"));
    Emulator.pick(0, 0, 0);
    assertSame(canvas.cursorHandImage, Emulator.get(canvas.cursor, "image"));
    Emulator.pick(0, 0, 6);
    int[][][] tiles = (int[][][])Emulator.get(canvas.grid, "tiles");
    // This holds only when the two cells sum to -2, for example -1 and -1.
    assertEquals(-1, tiles[0][0][0] + tiles[0][0][6] + 1);
    assertTrue(Emulator.texts().contains("Score: 100"));
    int time = timeLeft();
    // The clock must keep running after a match, so 300 ms later less time is left.
    Thread.sleep(300);
    assertTrue(timeLeft() < time);
  }

  @Test
  public void poundPausesTheClockAndStarMenuResumesThePlay() throws Exception
  {
    newGame();
    Emulator.press(Canvas.KEY_POUND);
    assertEquals(Boolean.TRUE, Emulator.get(canvas, "paused"));
    assertEquals(Boolean.FALSE, Emulator.get(canvas.music, "playing"));
    int time = timeLeft();
    Emulator.waitText("Paused");
    // While paused, 300 ms pass with timeLeft unchanged.
    Thread.sleep(300);
    assertEquals(time, timeLeft());
    Emulator.press(Canvas.KEY_POUND);
    assertEquals(Boolean.FALSE, Emulator.get(canvas, "paused"));
    Emulator.press(Canvas.KEY_STAR);
    Emulator.waitState(4, 1000);
    time = timeLeft();
    // About 600 ms pass in the menu and on resuming, yet less than 300 ms may be lost, so the
    // clock stays stopped while the menu is shown.
    Thread.sleep(500);
    Emulator.choose(0);
    Emulator.waitState(7, 1000);
    Thread.sleep(100);
    assertTrue(time - timeLeft() < 300);
  }

  @Test
  public void aClearedBoardSavesProgressAndStartsLevelTwoWithLessTime() throws Exception
  {
    newGame();
    // Only the pair picked below is dealt, so removing it clears the board.
    Emulator.deal(canvas.grid, 0, 0, 0, 2, 0, 0, 6, 2);
    Emulator.pick(0, 0, 0);
    Emulator.pick(0, 0, 6);
    Emulator.waitState(9, 1000);
    Emulator.waitText("Level Completed");
    assertNotNull(canvas.levelClearSound);
    // A fresh SaveData must show the progress written when the board was cleared: level 2
    // unlocked, checkpoint set and a score of 100.
    SaveData saved = new SaveData();
    assertEquals(2, saved.unlockedLevel);
    assertEquals(1, saved.checkpoint);
    assertEquals(100, saved.savedScore);
    Emulator.waitState(6, 4000);
    assertEquals(2, Emulator.get(canvas, "level"));
    // Level two starts with 90000, against the 100000 of level one.
    assertEquals(90000, Emulator.get(canvas.grid, "timeLimit"));
  }

  @Test
  public void theLastLevelEndsWithTheCreditsThenTheTable() throws Exception
  {
    // Level 10 is treated as the last level here, since clearing it leads to the credits.
    continueAt(10, 9000);
    Emulator.waitState(7, 4000);
    Emulator.deal(canvas.grid, 0, 0, 0, 2, 0, 0, 6, 2);
    Emulator.pick(0, 0, 0);
    Emulator.pick(0, 0, 6);
    Emulator.waitText("The End");
    Emulator.waitState(11, 4000);
    // 5 leaves the credits for the table.
    Emulator.press(Canvas.KEY_NUM5);
    Emulator.waitState(12, 1000);
  }

  @Test
  public void timeOutEndsTheGameAndShowsTheTableWithTheScore() throws Exception
  {
    newGame();
    // A score of 7000 is high enough for a table entry, checked below, and one unit of time left
    // lets the clock run out at once.
    Emulator.set(canvas.grid, "points", 7000);
    Emulator.set(canvas.grid, "timeLeft", 1);
    Emulator.waitState(8, 1000);
    Emulator.waitText("Time is up");
    HighScoreTable table = (HighScoreTable)Emulator.get(canvas, "highScores");
    assertTrue(table.indexOfPlayer() >= 0);
    Emulator.waitState(12, 4000);
  }

  @Test
  public void noMatchesLeftEndsTheGameAndShowsTheMenuWithoutAnEntry() throws Exception
  {
    menu();
    // Sets the player name before a game that scores nothing, so no table entry is made and the
    // game ends back at the menu.
    Emulator.name("Nobody");
    newGame();
    // The two tiles differ, so no pair exists from the start.
    Emulator.deal(canvas.grid, 0, 0, 0, 1, 0, 0, 6, 2);
    Emulator.waitState(8, 1000);
    Emulator.waitText("No More Matches");
    Emulator.waitState(4, 4000);
  }

  @Test
  public void continueStartsTheSavedLevelWithTheSavedScore() throws Exception
  {
    continueAt(3, 700);
    assertEquals(3, Emulator.get(canvas, "level"));
    assertEquals(700, canvas.score);
  }
}
