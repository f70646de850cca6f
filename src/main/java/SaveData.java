import javax.microedition.rms.RecordStore;

/**
 * 游戏存档
 *
 * One record in the RecordStore of the given name: [saved flag, chapter, scene, stage within the
 * chapter, unlocked CG count], one byte each. Errors are only printed; a read with no record
 * gives 0.
 */
public final class SaveData {

    private String name;

    public SaveData(String name) {
        this.name = name;
    }

    public final boolean hasRecord() {
        return read(0) != 0;
    }

    /**
     * Writes the whole record; saved is its flag, which hasRecord reads.
     */
    public final void save(boolean saved, int chapter, int scene, int stage, int cgCount) {
        byte[] data = new byte[] {(byte) (saved ? 1 : 0), (byte) chapter, (byte) scene, (byte) stage, (byte) cgCount};
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            System.out.println("save fail");
        } finally {
            close(store);
        }
    }

    public final int readChapter() {
        return read(1);
    }

    public final int readScene() {
        return read(2);
    }

    public final int readStage() {
        return read(3);
    }

    public final int readCgCount() {
        return read(4);
    }

    private int read(int index) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                return 0;
            }
            return store.getRecord(1)[index];
        } catch (Exception e) {
            System.out.println("read fail");
            return 0;
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
