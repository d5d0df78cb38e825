/*
 * Checks start-up and quitting on one emulated MIDlet started once for the class; the quit test
 * relies on running after the start test.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Name order runs "start..." before "then...", so the start-up sequence is observed before the
 * game is quit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartQuitTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Emulator.start();
  }

  @Test
  public void startShowsLogoPresentsThenTitleWithMenuMusic() throws Exception
  {
    long started = System.currentTimeMillis();
    Emulator.waitState(1, 1000);
    Emulator.waitState(2, 2000);
    Emulator.waitText("Presents");
    Emulator.waitState(3, 2000);
    // The logo and Presents screens together must last more than 1.5 seconds.
    assertTrue(System.currentTimeMillis() - started > 1500);
    Emulator.waitText("Press 5 to Start");
    assertEquals("inmenu.mid", Emulator.get(Emulator.canvas.music, "currentResource"));
    assertEquals(Boolean.TRUE, Emulator.get(Emulator.canvas.music, "playing"));
  }

  @Test
  public void thenQuitEndsTheLoopAndDestroysTheMidlet() throws Exception
  {
    Emulator.toMenu();
    Emulator.choose(8);
    // Quitting counts as done once the bridge no longer reports this midlet as current.
    Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet, 2000);
    assertTrue(Emulator.midlet.exitRequested);
    assertNull(Emulator.get(Emulator.canvas, "thread"));
  }
}
