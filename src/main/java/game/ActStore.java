/*
 * Persists five int values to the RMS record store "magicActData", one 4-byte record per value.
 * save wipes the store and rewrites every element of saveValues in array order, so record ids 1 to
 * 5 match indices 0 to 4. load reads the records back by id into the same positions. Both methods
 * open and close the store within the call and log exceptions instead of throwing them.
 */
package game;

import javax.microedition.rms.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

class ActStore {
    RecordStore store;
    public int[] saveValues;

    public ActStore() {
        store = null;
        saveValues = new int[] { 0, 0, 0, 0, 0 };
    }

    /**
     * Deleting a store that does not exist throws, and that is only logged, so save can call this
     * unconditionally.
     */
    public void deleteStore() {
        try {
            RecordStore.deleteRecordStore("magicActData");
        } catch (Exception exception) {
            GameUtil.log(exception.toString());
        }
        System.gc();
    }

    public void save() {
        try {
            // Deleting first makes the recreated store number its records from 1, the ids that
            // load reads by.
            deleteStore();
            store = RecordStore.openRecordStore("magicActData", true);
            for (int i = 0; i < saveValues.length; i++) {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                dataOut.writeInt(saveValues[i]);
                byte[] bytes = byteOut.toByteArray();
                store.addRecord(bytes, 0, bytes.length);
                byteOut.close();
                dataOut.close();
            }
            store.closeRecordStore();
            store = null;
            System.gc();
        } catch (Exception exception) {
            GameUtil.log(exception.toString());
        }
    }

    public void load() {
        try {
            store = RecordStore.openRecordStore("magicActData", true);
            int count = store.getNumRecords();
            for (int i = 0; i < count; i++) {
                // Record ids start at 1, so id i + 1 fills saveValues[i].
                byte[] bytes = store.getRecord(i + 1);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
                DataInputStream dataIn = new DataInputStream(byteIn);
                saveValues[i] = dataIn.readInt();
                byteIn.close();
                dataIn.close();
            }
            store.closeRecordStore();
            store = null;
            System.gc();
        } catch (Exception exception) {
            GameUtil.log(exception.toString());
        }
    }
}
