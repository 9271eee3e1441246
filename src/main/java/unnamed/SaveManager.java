/*
 * Stores and restores the game progress held in static Game fields as a single record in the "FT"
 * record store. saveGame writes the stage, stage data, magic count, lives, item counts, weapon
 * ammo, player level and limited-mode flag with DataOutputStream, and loadGame reads them back in
 * the same order. Both return false after printing any exception, and closeAfterError closes the
 * store quietly.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveManager
{
  public static boolean saveGame()
  {
    System.out.println("<saveGame>");

    boolean  isOk = false; 
    RecordStore store = null;
    try
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);

      // This write order is the record format, and loadGame must read in the same order. Array
      // lengths are not stored, so both sides rely on the arrays keeping their current lengths.
      out.writeInt(Game.stage);

      for (int i = 0; i < Game.stageData.length; i++) {
    	  out.writeInt(Game.stageData[i]);
      }
      out.writeInt(Game.magicCount);
      out.writeInt(Game.lives);
      
      for (int i = 0; i < Game.itemCounts.length; i++) {
          out.writeInt(Game.itemCounts[i]);
      }
      
      for (int i = 0; i < Game.weaponAmmo.length; i++) {
    	  out.writeInt(Game.weaponAmmo[i]);
      }
      out.writeInt(Game.player.getLevel());
      out.writeBoolean(Game.limitedMode);
      // Serializing finishes before the store is opened, so a write error never touches the stored
      // record.
      byte[] data = buffer.toByteArray();
      buffer.close();
      out.close();

      store = RecordStore.openRecordStore("FT", true);
      // The store holds one record. The first save adds it, which in a new store gets record ID 1,
      // and later saves overwrite ID 1.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      }
      else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
      isOk = true;
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("save game err--------").append(e).toString());
      isOk = false;
      closeAfterError(store);
    }
    return isOk;
  }

  public static final boolean loadGame()
  {
    System.out.println("<readGame>");
    // The logged debugStep shows whether a failure came before the record was read (0) or while
    // parsing it (1).
    int debugStep = 0;
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore("FT", false);
      if (store == null) {
        return false;
      }
      byte[] record = store.getRecord(1);
      ByteArrayInputStream buffer = new ByteArrayInputStream(record);
      DataInputStream in = new DataInputStream(buffer);
      debugStep = 1;

      // Game fields are assigned as they are read, so a read that fails midway leaves the earlier
      // fields already updated.
      Game.stage = in.readInt();
      for (int i = 0; i < Game.stageData.length; i++) {
    	  Game.stageData[i] = in.readInt();
      }
      Game.magicCount = in.readInt();
      Game.lives = in.readInt();
      for (int i = 0; i < Game.itemCounts.length; i++) {
    	  Game.itemCounts[i] = in.readInt();
      }
      for (int i = 0; i < Game.weaponAmmo.length; i++) {
    	  Game.weaponAmmo[i] = in.readInt();
      }
      Game.player.setLevel(in.readInt());
      Game.limitedMode = in.readBoolean();
      buffer.close();
      in.close();
      store.closeRecordStore();

      return true;
    }
    catch (Exception e) {
      System.err.println(new StringBuffer().append("E: ").append(e).append(" debug=").append(debugStep).toString());
      closeAfterError(store);
    }return false;
  }

  /**
   * Closes the store after a failure and ignores a second error, so the caller still gets false.
   */
  private static void closeAfterError(RecordStore store) {
    if (store != null) {
      try {
        store.closeRecordStore();
      } catch (Exception e) {
      }
    }
  }
}
