/*
 * Keeps two flags and three counters across runs as one fixed-order record: two booleans, then
 * three ints. save writes them in that order, and the constructor reads them back in the same
 * order. Each call opens the store, creating it if it is absent, and closes it again, so nothing
 * stays open between calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The settings and progress kept across runs, in one record of the "sm.cfg" record store. A
 * missing or unreadable record leaves the defaults: music and sound on, no checkpoint, level 1,
 * score 0.
 */
public final class SaveData
{

  public SaveData()
  {
    musicOn = true;
    soundOn = true;
    checkpoint = 0;
    unlockedLevel = 1;
    savedScore = 0;
    RecordStore recordstore = null;
    try
    {
      // If a read fails part-way, the fields already read keep their stored values and the rest
      // keep their defaults. Failures are only printed.
      recordstore = RecordStore.openRecordStore("sm.cfg", true);
      if(recordstore.getNumRecords() > 0)
      {
        // Record IDs start at 1, so the record that save added the first time is read back here.
        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(1)));
        musicOn = datainputstream.readBoolean();
        soundOn = datainputstream.readBoolean();
        checkpoint = datainputstream.readInt();
        unlockedLevel = datainputstream.readInt();
        savedScore = datainputstream.readInt();
      }
    }
    catch(RecordStoreException e)
    {
      System.out.println(e);
      e.printStackTrace();
    }
    catch(IOException e)
    {
      System.out.println(e);
      e.printStackTrace();
    }
    close(recordstore);
  }

  /**
   * Writes all five values into the store's first record, adding it the first time.
   */
  public final void save()
  {
    RecordStore recordstore = null;
    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
    DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
    try
    {
      dataoutputstream.writeBoolean(musicOn);
      dataoutputstream.writeBoolean(soundOn);
      dataoutputstream.writeInt(checkpoint);
      dataoutputstream.writeInt(unlockedLevel);
      dataoutputstream.writeInt(savedScore);
      dataoutputstream.flush();
      byte record[] = bytearrayoutputstream.toByteArray();
      recordstore = RecordStore.openRecordStore("sm.cfg", true);
      // Once a record exists it is overwritten in place, so later saves keep the store at that one
      // record.
      if(recordstore.getNumRecords() > 0)
        recordstore.setRecord(1, record, 0, record.length);
      else
        recordstore.addRecord(record, 0, record.length);
    }
    catch(RecordStoreException e)
    {
      System.out.println(e);
      e.printStackTrace();
    }
    catch(IOException e)
    {
      System.out.println(e);
      e.printStackTrace();
    }
    close(recordstore);
  }

  /**
   * Both paths call this, so the store is closed even after a caught failure. A null store means
   * the open itself failed.
   */
  private static void close(RecordStore recordstore)
  {
    if(recordstore == null)
      return;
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

  /**
   * Callers read and change these fields directly; a change reaches the store only when save is
   * called.
   */
  public boolean musicOn;
  public boolean soundOn;
  public int checkpoint;
  public int unlockedLevel;
  public int savedScore;
}
