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

/**
 * Keeps the table sorted by score, highest first, and stores it in the "sm.hsc" record store with
 * one record per entry.
 */
public final class HighScoreTable
{

  public HighScoreTable(PlayerNameForm p, int i, int j, Font font1)
  {
    nameForm = p;
    font = font1;
    screenWidth = i;
    screenHeight = j;
    scores = new Vector();
    boolean loadResult = loadScores();
    // A failed or empty load is replaced by six default entries, so the table is never empty and
    // addScore can read its last entry.
    if(!loadResult || getCount() <= 0) {
      scores.removeAllElements();

      scores.addElement(new ScoreEntry("Alice", 14400));
      scores.addElement(new ScoreEntry("Brian", 10800));
      scores.addElement(new ScoreEntry("Carmen", 7200));
      scores.addElement(new ScoreEntry("Diego", 3600));
      scores.addElement(new ScoreEntry("Elena", 2160));
      scores.addElement(new ScoreEntry("Felix", 432));

    }

  }

  /**
   * Returns false on any store or read error; entries read before the error stay in the table.
   */
  private boolean loadScores()
  {
    RecordStore recordstore = null;
    RecordEnumeration recordenumeration = null;
    boolean flag = true;
    try
    {
      recordstore = RecordStore.openRecordStore("sm.hsc", true);
    }
        catch(RecordStoreException recordstoreexception)
    {
      System.out.println(recordstoreexception);
      recordstoreexception.printStackTrace();
      flag = false;
      return flag;
    }
    try
    {
      recordenumeration = recordstore.enumerateRecords(null, null, false);
    }
        catch(RecordStoreException recordstoreexception1)
    {
      System.out.println(recordstoreexception1);
      recordstoreexception1.printStackTrace();
      flag = false;
    }
    // Entries are inserted in score order because record enumeration order is not defined.
    scores.removeAllElements();
    try
    {
      while (recordenumeration.hasNextElement())
      {
        int i = recordenumeration.nextRecordId();
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordstore.getRecord(i));
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        try
        {
          // Each record holds a UTF name followed by an int score, the layout saveScores writes.
          insertSorted(new ScoreEntry(datainputstream.readUTF(), datainputstream.readInt()));
        }
                catch(EOFException eofexception)
        {
          System.out.println(eofexception);
          eofexception.printStackTrace();
          flag = false;
        }
      }
    }
        catch(RecordStoreException recordstoreexception2)
    {
      System.out.println(recordstoreexception2);
      recordstoreexception2.printStackTrace();
      flag = false;
    }
        catch(IOException ioexception)
    {
      System.out.println(ioexception);
      ioexception.printStackTrace();
      flag = false;
    }
    try
    {
      recordstore.closeRecordStore();
    }
        catch(RecordStoreException recordstoreexception3)
    {
      System.out.println(recordstoreexception3);
      recordstoreexception3.printStackTrace();
      flag = false;
    }
    return flag;
  }

  /**
   * Deletes every existing record and then writes one record per entry, so the store mirrors the
   * table.
   */
  public final void saveScores()
  {
    RecordStore recordstore = null;
    RecordEnumeration recordenumeration = null;
    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
    DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
    byte abyte0[] = null;
    int i = 0;
    try
    {
      recordstore = RecordStore.openRecordStore("sm.hsc", true);
    }
        catch(RecordStoreException recordstoreexception)
    {
      System.out.println(recordstoreexception);
      recordstoreexception.printStackTrace();
      return;
    }
    try
    {
      recordenumeration = recordstore.enumerateRecords(null, null, false);
    }
        catch(RecordStoreException recordstoreexception1)
    {
      System.out.println(recordstoreexception1);
      recordstoreexception1.printStackTrace();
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
                catch(RecordStoreException recordstoreexception2)
        {
          System.out.println(recordstoreexception2);
          recordstoreexception2.printStackTrace();
        }
      }
    }
        catch(RecordStoreException recordstoreexception3)
    {
      System.out.println(recordstoreexception3);
      recordstoreexception3.printStackTrace();
    }
    for(int k = 0; k < getCount(); k++)
    {
      ScoreEntry scoreentry = (ScoreEntry)scores.elementAt(k);
      try
      {
        dataoutputstream.writeUTF(scoreentry.name);
        dataoutputstream.writeInt(scoreentry.score);
        dataoutputstream.flush();
      }
            catch(IOException ioexception)
      {
        System.out.println(ioexception);
        ioexception.printStackTrace();
      }
      // Each record takes the buffer as it stands and the buffer is reset before the add, so each
      // record holds one entry even when an add fails.
      abyte0 = bytearrayoutputstream.toByteArray();
      bytearrayoutputstream.reset();
      try
      {
        recordstore.addRecord(abyte0, 0, abyte0.length);
      }
            catch(RecordStoreException recordstoreexception4)
      {
        System.out.println(recordstoreexception4);
        recordstoreexception4.printStackTrace();
      }
    }

    try
    {
      recordstore.closeRecordStore();
    }
        catch(RecordStoreException recordstoreexception5)
    {
      System.out.println(recordstoreexception5);
      recordstoreexception5.printStackTrace();
    }
    return;
  }

  private int getCount()
  {
    return scores.size();
  }

  /**
   * A player already listed is replaced only when the new score is higher, so each name appears
   * once. Otherwise the new score must beat the last entry; it is inserted and the lowest entry
   * dropped, so the count stays the same.
   */
  public final void addScore(int i)
  {
    ScoreEntry scoreentry = new ScoreEntry(nameForm.getPlayerName(), i);
    int j;
    if((j = indexOfPlayer()) != -1)
    {
      ScoreEntry scoreentry1;
      if(scoreentry.score > (scoreentry1 = (ScoreEntry)scores.elementAt(j)).score)
      {
        scores.removeElementAt(j);
        insertSorted(scoreentry);
      }
    } else
    {
      ScoreEntry scoreentry2;
      if(scoreentry.score > (scoreentry2 = (ScoreEntry)scores.elementAt(getCount() - 1)).score)
      {
        insertSorted(scoreentry);
        scores.removeElementAt(getCount() - 1);
      }
    }
  }

  /**
   * Inserts before the first entry with a strictly lower score, so among equal scores the new one
   * goes last. For scores 300, 200, 200 a new 200 goes at index 3.
   */
  private void insertSorted(ScoreEntry scoreentry)
  {
    Enumeration enumeration = scores.elements();
    do
    {
      if(!enumeration.hasMoreElements())
        break;
      ScoreEntry scoreentry1;
      if((scoreentry1 = (ScoreEntry)enumeration.nextElement()).score < scoreentry.score)
      {
        scores.insertElementAt(scoreentry, scores.indexOf(scoreentry1));
        return;
      }
    } while(true);
    scores.addElement(scoreentry);
  }

  /**
   * Names are compared without regard to case, so "bob" and "Bob" count as the same player.
   */
  public final int indexOfPlayer()
  {
    String s = nameForm.getPlayerName().toUpperCase();
    for(int i = 0; i < getCount(); i++)
    {
      ScoreEntry scoreentry;
      if(s.compareTo((scoreentry = (ScoreEntry)scores.elementAt(i)).name.toUpperCase()) == 0)
        return i;
    }

    return -1;
  }

  public final void drawScores(Graphics g)
  {
    String s = StringTable.getString(2);
    int i = getCount() + 2;
    // Title plus entries are centred vertically with 3 pixels between rows. With six entries and a
    // 12-pixel font, 8 rows take 8*12+7*3 = 117 pixels.
    int j = (screenHeight - (font.getHeight() * i + 3 * (i - 1))) / 2;
    g.setFont(font);
    int k = (screenWidth - font.stringWidth(s)) / 2;
    g.setColor(64, 64, 64);
    // Each text is drawn in dark grey, then again 1 pixel right and down in a lighter colour,
    // giving a drop shadow.
    g.drawString(s, k + 0, j + 0, 20);
    g.setColor(0xffffff);
    g.drawString(s, k + 1, j + 1, 20);
    // Leaves an empty row below the title.
    j += font.getHeight() + font.getHeight() + 3;
    // a sample row sets the left and right edges of the score columns
    int l = (screenWidth - font.stringWidth("Sample Name   999999")) / 2;
    int i1 = l + font.stringWidth("Sample Name   999999");
    String currentName = nameForm.getPlayerName().toUpperCase();
    for(int j1 = 0; j1 < getCount(); j1++)
    {
      ScoreEntry scoreentry;
      String scoreText;
      // The current player's row is drawn in white; the others are drawn in light grey.
      if(currentName.compareTo((scoreentry = (ScoreEntry)scores.elementAt(j1)).name.toUpperCase()) == 0)
      {
        g.setColor(64, 64, 64);
        g.drawString(scoreentry.name, l + 0, j + 0, 20);
        g.setColor(0xffffff);
        g.drawString(scoreentry.name, l + 1, j + 1, 20);
        scoreText = Integer.toString(scoreentry.score);
        g.setColor(64, 64, 64);
        // Scores are right aligned to the sample row's right edge.
        g.drawString(scoreText, (i1 - font.stringWidth(scoreText)) + 0, j + 0, 20);
        g.setColor(0xffffff);
        g.drawString(scoreText, (i1 - font.stringWidth(scoreText)) + 1, j + 1, 20);
      } else
      {
        g.setColor(64, 64, 64);
        g.drawString(scoreentry.name, l + 0, j + 0, 20);
        g.setColor(200, 200, 200);
        g.drawString(scoreentry.name, l + 1, j + 1, 20);
        scoreText = Integer.toString(scoreentry.score);
        g.setColor(64, 64, 64);
        g.drawString(scoreText, (i1 - font.stringWidth(scoreText)) + 0, j + 0, 20);
        g.setColor(200, 200, 200);
        g.drawString(scoreText, (i1 - font.stringWidth(scoreText)) + 1, j + 1, 20);
      }
      j += font.getHeight() + 3;
    }

  }

  private Vector scores;
  private Font font;
  private int screenWidth;
  private int screenHeight;
  private PlayerNameForm nameForm;
}
