/*
 * Saves GameScreen2.level and GameScreen2.healthBarWidth as two bytes in record 1 of the record
 * store named Neetu, and load reads them back into the same fields. Every error is caught, so a
 * missing store leaves the fields unchanged.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

    RecordStore store = null;

    public final void save() {
        try {
            store = RecordStore.openRecordStore("Neetu", true);
        } catch (Exception ex) {
            System.out.println("openRecord" + ex);
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeByte(GameScreen2.level);
            dos.writeByte(GameScreen2.healthBarWidth);
            byte[] b = baos.toByteArray();

            // Record IDs start at 1, so the first save adds record 1 and later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(b, 0, b.length);
            } else {
                store.setRecord(1, b, 0, b.length);
            }
        } catch (Exception ex) {
            System.out.println("writeRecord" + ex);
        } finally {
            try {
                baos.close();
                dos.close();
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    public final void load() {
        // The stream wraps this buffer before getRecord fills it; ByteArrayInputStream reads the
        // array itself, so readByte sees the copied bytes. Values pass as signed bytes, so only
        // -128 to 127 round-trip.
        byte b[] = new byte[30];
        try {
            store = RecordStore.openRecordStore("Neetu", false);
            store.closeRecordStore();
        } catch (Exception ex) {
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        DataInputStream dis = new DataInputStream(bais);

        try {
            store = RecordStore.openRecordStore("Neetu", false);
            SpaceMenuScreen.savedRecordCount = store.getNumRecords();
            store.getRecord(1, b, 0);
            GameScreen2.level = dis.readByte();
            GameScreen2.healthBarWidth = dis.readByte();
        } catch (Exception ex) {
        } finally {
            try {
                bais.close();
                dis.close();
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }
}
