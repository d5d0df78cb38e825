/*
 * Drives the main menu and the screens behind it as a player would, by pressing keys and firing
 * commands. It checks the canvas state numbers, the texts a frame draws and what the record store
 * keeps. All tests share one emulator run, brought once to the main menu (state 4).
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class MenuTest
{
  static StackMatchCanvas canvas;

  @BeforeClass
  public static void start() throws Exception
  {
    Emulator.start();
    Emulator.toMenu();
    canvas = Emulator.canvas;
  }

  @Before
  public void backToMenu() throws Exception
  {
    // From any other screen, one press of 5 returns to the menu. At state 4 the same press would
    // choose the selected item instead.
    if(Emulator.state() != 4)
      Emulator.press(Canvas.KEY_NUM5);
    Emulator.waitState(4, 1000);
  }

  @Test
  public void nameFormKeepsTheNameOrGivesPlayerAndShowsTheMenu() throws Exception
  {
    PlayerNameForm form = (PlayerNameForm)Emulator.get(canvas, "nameForm");
    Emulator.name("Bob");
    assertEquals("Bob", form.getPlayerName());
    Emulator.name("");
    assertEquals("Player", form.getPlayerName());
    Emulator.waitFor(() -> Emulator.current() == canvas, 1000);
    Emulator.waitState(4, 1000);
  }

  @Test
  public void resumeIsSkippedWithNoGameAndDownFireChoosesTheItemBelow() throws Exception
  {
    Emulator.name("");
    Object menu = Emulator.get(canvas, "mainMenu");
    // With no game in progress item 0 is disabled, so the selection starts at 1.
    assertEquals(1, Emulator.get(menu, "selection"));
    // With nine items, up steps by 8. (1 + 8) % 9 = 0 is the disabled item, so step moves to its
    // offset, 8.
    Emulator.press(Canvas.KEY_NUM2);
    assertEquals(8, Emulator.get(menu, "selection"));
    // Down wraps: (8 + 1) % 9 = 0 is skipped, which lands on 1.
    Emulator.press(Canvas.KEY_NUM8);
    assertEquals(1, Emulator.get(menu, "selection"));
    // Four downs from 1 reach item 5, the high score table, which shows as state 12.
    Emulator.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
    Emulator.waitState(12, 1000);
  }

  @Test
  public void musicAndSoundTogglesChangeTheirLabelsAndAreKept() throws Exception
  {
    Emulator.choose(2);
    Emulator.waitText("Music Off");
    assertEquals(Boolean.FALSE, Emulator.get(canvas.music, "playing"));
    Emulator.choose(3);
    Emulator.waitText("Sound Off");
    // A fresh SaveData reads the store, so each toggle was saved as soon as it changed.
    assertFalse(new SaveData().musicOn);
    assertFalse(new SaveData().soundOn);
    Emulator.choose(2);
    Emulator.choose(3);
    Emulator.waitText("Sound On");
    assertTrue(Emulator.texts().contains("Music On"));
    assertEquals(Boolean.TRUE, Emulator.get(canvas.music, "playing"));
    assertTrue(new SaveData().soundOn);
    // Reloads the menu tune and starts it, so later tests find music playing as before.
    canvas.music.release();
    canvas.music.load("inmenu.mid");
    canvas.music.play(true);
    assertEquals(Boolean.TRUE, Emulator.get(canvas.music, "playing"));
  }

  @Test
  public void highScoresShowTheTableKeptInTheStore() throws Exception
  {
    Emulator.name("Zoe");
    HighScoreTable table = (HighScoreTable)Emulator.get(canvas, "highScores");
    table.addScore(20000);
    table.saveScores();
    Emulator.waitState(4, 1000);
    // Menu.draw writes each item twice, shadow then colour, so item i's label is text 2 * i of the
    // frame.
    assertEquals("High scores", Emulator.texts().elementAt(2 * 5));
    Emulator.choose(5);
    Emulator.waitState(12, 1000);
    Vector texts = Emulator.texts();
    assertEquals("Zoe", texts.elementAt(3));
    assertEquals("20000", texts.elementAt(5));
    PlayerNameForm form = (PlayerNameForm)Emulator.get(canvas, "nameForm");
    // A new table read from the store puts the current name at the top, which shows the saved
    // score was kept.
    assertEquals(0, new HighScoreTable(form, 240, 320, null).indexOfPlayer());
    Common emulator = (Common)MIDletBridge.getMicroEmulator();
    RecordStoreManager store = emulator.getRecordStoreManager();
    // From here every record store open fails. This checks that the table then finds no player
    // entry and that saving does not throw.
    emulator.setRecordStoreManager(new MemoryRecordStoreManager()
    {
      public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException
      {
        throw new RecordStoreNotFoundException(name);
      }
    });
    try
    {
      HighScoreTable unopened = new HighScoreTable(form, 240, 320, null);
      assertEquals(-1, unopened.indexOfPlayer());
      unopened.saveScores();
    }
    finally
    {
      // Restored in finally so the remaining tests use the shared memory store again.
      emulator.setRecordStoreManager(store);
    }
  }

  @Test
  public void gameControlsShowTheKeys() throws Exception
  {
    assertEquals("Game controls", Emulator.texts().elementAt(2 * 4));
    Emulator.choose(4);
    Emulator.waitState(10, 1000);
    Vector texts = Emulator.texts();
    assertTrue(texts.contains("Controls"));
    assertTrue(texts.contains("Move up"));
    assertTrue(texts.contains("Pause"));
  }

  @Test
  public void howToPlayShowsTheTextAndBackReturns() throws Exception
  {
    Emulator.choose(6);
    Emulator.waitFor(() -> Emulator.current() instanceof Form, 1000);
    Form form = (Form)Emulator.current();
    assertEquals("How to play", form.getTitle());
    assertEquals(StringTable.getString(38), ((StringItem)form.get(0)).getText());
    Emulator.command(form);
    Emulator.waitFor(() -> Emulator.current() == canvas, 1000);
  }

  @Test
  public void creditsScroll() throws Exception
  {
    Emulator.choose(7);
    Emulator.waitState(11, 1000);
    // By the time a credit line is drawn, the offset must have fallen below this starting value.
    int offset = (Integer)Emulator.get(canvas, "creditsOffset");
    Emulator.waitText("Design & Programming");
    assertTrue((Integer)Emulator.get(canvas, "creditsOffset") < offset);
  }

  @Test
  public void saveDataDefaultsOnAnEmptyStore() throws Exception
  {
    // Once the store is deleted, every field keeps its default.
    RecordStore.deleteRecordStore("sm.cfg");
    SaveData data = new SaveData();
    assertTrue(data.musicOn && data.soundOn);
    assertEquals(0, data.checkpoint);
    assertEquals(1, data.unlockedLevel);
    assertEquals(0, data.savedScore);
  }

  @Test
  public void highScoreTableReplacesOnlyWhenHigherAndDropsTheLowest() throws Exception
  {
    HighScoreTable table = (HighScoreTable)Emulator.get(canvas, "highScores");
    Vector scores = (Vector)Emulator.get(table, "scores");
    Emulator.name("Diego");
    table.addScore(1000);
    // A lower score leaves the name's existing entry at 3600; a higher one replaces it.
    assertEquals(3600, ((ScoreEntry)scores.elementAt(table.indexOfPlayer())).score);
    table.addScore(8000);
    assertEquals(8000, ((ScoreEntry)scores.elementAt(table.indexOfPlayer())).score);
    Emulator.name("Nina");
    int size = scores.size();
    ScoreEntry last = (ScoreEntry)scores.lastElement();
    // One point above the lowest score puts the new name last while the table keeps its size, so
    // the former lowest entry is dropped.
    table.addScore(last.score + 1);
    assertEquals(size, scores.size());
    assertEquals("Nina", ((ScoreEntry)scores.lastElement()).name);
  }
}
