/*
 * Keeps a high-score list, sorted from highest to lowest score, that is saved in the record store
 * "sm.hsc" and drawn centred on screen. The constructor loads the stored entries and falls back to
 * six default entries when loading fails or finds nothing, so the list is never empty after
 * construction. addScore enters a score for the name the name form currently holds and keeps the
 * list length fixed. saveScores rewrites the store from the list, and drawScores reads the same
 * list and name to highlight the current player's row.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScoreTable
{

  public HighScoreTable(PlayerNameForm nameForm, int screenWidth, int screenHeight, Font font)
  {
    this.nameForm = nameForm;
    this.font = font;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    scores = new Vector();
    // The loaded list is kept only when loading reported no errors and gave at least one entry;
    // otherwise anything partly read is thrown away in favour of the defaults.
    if(!loadScores() || getCount() <= 0) {
      scores.removeAllElements();

      // The defaults are added already in descending order, so they keep the sorted order without
      // going through insertSorted.
      scores.addElement(new ScoreEntry("Alice", 14400));
      scores.addElement(new ScoreEntry("Brian", 10800));
      scores.addElement(new ScoreEntry("Carmen", 7200));
      scores.addElement(new ScoreEntry("Diego", 3600));
      scores.addElement(new ScoreEntry("Elena", 2160));
      scores.addElement(new ScoreEntry("Felix", 432));

    }

  }

  /**
   * Reads each record as a UTF name followed by an int score and rebuilds the list through
   * insertSorted, so the stored order does not matter. Returns false if the open, enumerate, read
   * or close step fails; entries read before a failure stay in the list.
   */
  private boolean loadScores()
  {
    RecordStore recordstore = null;
    RecordEnumeration recordenumeration = null;
    boolean ok = true;
    try
    {
      // Passing true creates the store when it does not exist yet, so a first run opens an empty
      // store instead of failing.
      recordstore = RecordStore.openRecordStore("sm.hsc", true);
    }
        catch(RecordStoreException e)
    {
      System.out.println(e);
      e.printStackTrace();
      return false;
    }
    try
    {
      recordenumeration = recordstore.enumerateRecords(null, null, false);
    }
        catch(RecordStoreException e)
    {
      System.out.println(e);
      e.printStackTrace();
      ok = false;
    }
    scores.removeAllElements();
    try
    {
      while (recordenumeration.hasNextElement())
      {
        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(recordenumeration.nextRecordId())));
        try
        {
          // A record too short for its name and int raises EOFException; that entry is skipped and
          // the loop goes on to the next record.
          insertSorted(new ScoreEntry(datainputstream.readUTF(), datainputstream.readInt()));
        }
                catch(EOFException e)
        {
          System.out.println(e);
          e.printStackTrace();
          ok = false;
        }
      }
    }
        catch(RecordStoreException e)
    {
      System.out.println(e);
      e.printStackTrace();
      ok = false;
    }
        catch(IOException e)
    {
      System.out.println(e);
      e.printStackTrace();
      ok = false;
    }
    try
    {
      recordstore.closeRecordStore();
    }
        catch(RecordStoreException e)
    {
      System.out.println(e);
      e.printStackTrace();
      ok = false;
    }
    return ok;
  }

  /**
   * Replaces the store's contents: every existing record is deleted first, then one record per
   * list entry is added in list order. Errors are printed and that step is skipped, so a failed
   * delete or add can leave the store out of step with the list; only a failed open returns early.
   */
  public final void saveScores()
  {
    RecordStore recordstore = null;
    RecordEnumeration recordenumeration = null;
    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
    DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
    byte record[] = null;
    try
    {
      recordstore = RecordStore.openRecordStore("sm.hsc", true);
    }
        catch(RecordStoreException e)
    {
      System.out.println(e);
      e.printStackTrace();
      return;
    }
    try
    {
      recordenumeration = recordstore.enumerateRecords(null, null, false);
    }
        catch(RecordStoreException e)
    {
      System.out.println(e);
      e.printStackTrace();
    }
    try
    {
      while (recordenumeration.hasNextElement())
      {
        int j = recordenumeration.nextRecordId();
        try
        {
          recordstore.deleteRecord(j);
        }
                catch(RecordStoreException e)
        {
          System.out.println(e);
          e.printStackTrace();
        }
      }
    }
        catch(RecordStoreException e)
    {
      System.out.println(e);
      e.printStackTrace();
    }
    // Each record uses the same name-then-int layout that loadScores reads back.
    for(int i = 0; i < getCount(); i++)
    {
      ScoreEntry scoreentry = (ScoreEntry)scores.elementAt(i);
      try
      {
        dataoutputstream.writeUTF(scoreentry.name);
        dataoutputstream.writeInt(scoreentry.score);
        dataoutputstream.flush();
      }
            catch(IOException e)
      {
        System.out.println(e);
        e.printStackTrace();
      }
      // Each record takes the buffer as it stands and the buffer is reset before the add, so each
      // record holds one entry even when an add fails.
      record = bytearrayoutputstream.toByteArray();
      bytearrayoutputstream.reset();
      try
      {
        recordstore.addRecord(record, 0, record.length);
      }
            catch(RecordStoreException e)
      {
        System.out.println(e);
        e.printStackTrace();
      }
    }

    try
    {
      recordstore.closeRecordStore();
    }
        catch(RecordStoreException e)
    {
      System.out.println(e);
      e.printStackTrace();
    }
  }

  private int getCount()
  {
    return scores.size();
  }

  /**
   * The entry takes the form's name at call time. A player already listed, matched without regard
   * to case, moves only on a strictly higher score; a new name must strictly beat the last, lowest
   * entry.
   */
  public final void addScore(int score)
  {
    ScoreEntry scoreentry = new ScoreEntry(nameForm.getPlayerName(), score);
    int index = indexOfPlayer();
    if(index != -1)
    {
      // The old entry is removed before the new one is inserted, so the player keeps a single row,
      // the length is unchanged and the row takes the name's current spelling.
      if(scoreentry.score > ((ScoreEntry)scores.elementAt(index)).score)
      {
        scores.removeElementAt(index);
        insertSorted(scoreentry);
      }
    } else
    {
      // Relies on the list being non-empty, which the constructor ensures. Example: with 432 last,
      // a score of 500 enters and 432 is dropped, while a score of 432 does not enter.
      if(scoreentry.score > ((ScoreEntry)scores.elementAt(getCount() - 1)).score)
      {
        insertSorted(scoreentry);
        // After the insert the old lowest entry is last, so this drops it and the length stays the
        // same.
        scores.removeElementAt(getCount() - 1);
      }
    }
  }

  /**
   * Inserts before the first entry with a strictly lower score, or appends when none is lower,
   * keeping descending order. Ties go after existing equal scores: inserting 10800 into 14400,
   * 10800, 7200 places it between the 10800 and the 7200.
   */
  private void insertSorted(ScoreEntry scoreentry)
  {
    Enumeration enumeration = scores.elements();
    while(enumeration.hasMoreElements())
    {
      ScoreEntry listed = (ScoreEntry)enumeration.nextElement();
      if(listed.score < scoreentry.score)
      {
        scores.insertElementAt(scoreentry, scores.indexOf(listed));
        return;
      }
    }
    scores.addElement(scoreentry);
  }

  /**
   * Returns the first position whose name equals the form's current name ignoring case, or -1; if
   * a name appears twice, only the higher-ranked row is found.
   */
  public final int indexOfPlayer()
  {
    String name = nameForm.getPlayerName().toUpperCase();
    for(int i = 0; i < getCount(); i++)
    {
      if(name.compareTo(((ScoreEntry)scores.elementAt(i)).name.toUpperCase()) == 0)
        return i;
    }

    return -1;
  }

  /**
   * Lays out a title, a blank row and one row per entry as a single block centred vertically, with
   * 3 pixels between rows.
   */
  public final void drawScores(Graphics g)
  {
    String title = StringTable.getString(2);
    int rows = getCount() + 2;
    // Example: a font height of 12 and six entries give rows = 8 and a block height of 12*8 + 3*7
    // = 117, so on a 208-pixel screen y = (208 - 117) / 2 = 45.
    int y = (screenHeight - (font.getHeight() * rows + 3 * (rows - 1))) / 2;
    g.setFont(font);
    int titleX = (screenWidth - font.stringWidth(title)) / 2;
    // Each text is drawn twice, dark grey first and then a lighter colour one pixel right and
    // down, which gives a drop shadow.
    g.setColor(64, 64, 64);
    g.drawString(title, titleX, y, Graphics.TOP | Graphics.LEFT);
    g.setColor(0xffffff);
    g.drawString(title, titleX + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    // Moves past the title and the blank row to the first entry.
    y += font.getHeight() + font.getHeight() + 3;
    // a sample row sets the left and right edges of the score columns
    int left = (screenWidth - font.stringWidth("Sample Name   999999")) / 2;
    int right = left + font.stringWidth("Sample Name   999999");
    // Rows whose name matches this ignoring case are drawn in white; all other rows are drawn in
    // light grey.
    String currentName = nameForm.getPlayerName().toUpperCase();
    for(int i = 0; i < getCount(); i++)
    {
      ScoreEntry scoreentry = (ScoreEntry)scores.elementAt(i);
      String scoreText;
      if(currentName.compareTo(scoreentry.name.toUpperCase()) == 0)
      {
        g.setColor(64, 64, 64);
        g.drawString(scoreentry.name, left, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString(scoreentry.name, left + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        scoreText = Integer.toString(scoreentry.score);
        g.setColor(64, 64, 64);
        // Scores are right-aligned to the sample row's right edge by subtracting their own width,
        // while names start at the left edge.
        g.drawString(scoreText, right - font.stringWidth(scoreText), y, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString(scoreText, right - font.stringWidth(scoreText) + 1, y + 1, Graphics.TOP | Graphics.LEFT);
      } else
      {
        g.setColor(64, 64, 64);
        g.drawString(scoreentry.name, left, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(200, 200, 200);
        g.drawString(scoreentry.name, left + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        scoreText = Integer.toString(scoreentry.score);
        g.setColor(64, 64, 64);
        g.drawString(scoreText, right - font.stringWidth(scoreText), y, Graphics.TOP | Graphics.LEFT);
        g.setColor(200, 200, 200);
        g.drawString(scoreText, right - font.stringWidth(scoreText) + 1, y + 1, Graphics.TOP | Graphics.LEFT);
      }
      y += font.getHeight() + 3;
    }

  }

  /**
   * Entries in descending score order, shared by loading, adding, saving and drawing.
   */
  private Vector scores;
  private Font font;
  private int screenWidth;
  private int screenHeight;
  private PlayerNameForm nameForm;
}
