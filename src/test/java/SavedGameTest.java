import javax.microedition.rms.RecordStore;

// A saved game made before the main menu first shows, as when the phone starts the game again.
final class SavedGameTest {

    static void saveAtLevel(int level) throws Exception {
        Phone.start();
        GameScreen2.level = (byte) level;
        GameScreen2.healthBarWidth = 52;
        new SaveStore().save();
        Phone.show(1);
    }

    static boolean saved() {
        try {
            // Opening without create throws when no store exists, so any exception means not
            // saved.
            RecordStore.openRecordStore("Neetu", false).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // The saved record: the level, then the health bar's width.
    static byte[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Neetu", false);
        // RMS record ids start at 1, so this is the first record.
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }
}
