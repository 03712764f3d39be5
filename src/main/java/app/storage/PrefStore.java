/*
 * Keeps string key/value preferences in memory and persists them as one record in the "Prefs"
 * record store. It also offers helpers that read and write raw byte or short records in other
 * stores. The constructor, reached through the getInstance singleton, loads record 1 into a
 * Hashtable. Getters parse the stored strings and fall back to defaults, while putters store
 * strings and mark the table dirty. save serializes the whole table back into record 1 when it is
 * dirty or when the call forces it. The record holds a count followed by UTF key and value pairs.
 */
package app.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PrefStore {
    public RecordStore store = null;
    /**
     * Set by putString and cleared by load; save skips writing while it is false unless forced.
     */
    private boolean dirty;
    private MIDlet midlet;
    private static PrefStore instance;
    private Hashtable values = new Hashtable();
    /**
     * Filled by writeRecord as decimal text after a successful add or set.
     */
    public String sizeAvailable = "";
    public String size = "";

    private PrefStore(MIDlet midlet) throws IOException,
 RecordStoreException {
        this.midlet = midlet;
        load();
    }

    /**
     * Treats both signed bytes as unsigned halves. For example, high 0x01 and low -1 (0xFF) give
     * 1*256+255 = 511, and the cast keeps the low 16 bits.
     */
    private short toShort(byte high, byte low) {
        int high_i = (int) high;
        int low_i = (int) low;
        int result = 0;
        if (high < 0)
            high_i += 256;
        if (low < 0)
            low_i += 256;
        result = high_i * 256 + low_i;
        return (short) result;
    }

    private boolean hasKey(String key) {
        return getRaw(key) != null;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String data = getRaw(key);
        if (data != null) {
            // Only "true" or "1" read as true; any other stored text, "TRUE" included, reads as
            // false.
            return data.equals("true") || data.equals("1");
        } else {
            return defaultValue;
        }
    }

    /**
     * Lazily creates the one shared instance; later calls return it and ignore their midlet
     * argument.
     */
    public static synchronized PrefStore getInstance(MIDlet midlet)
            throws IOException, RecordStoreException {
        if (instance == null)
            instance = new PrefStore(midlet);
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        String data = getRaw(key);
        if (data != null) {
            try {
                // Text that is not an int, such as "abc", returns the default instead of throwing.
                return Integer.parseInt(data);

            } catch (NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    private synchronized String getRaw(String key) {
        return (String) values.get(key);
    }

    public String getString(String key, String defaultValue) {
        String data = getRaw(key);
        return data != null ? data.toString() : defaultValue;
    }

    private synchronized void load() throws IOException, RecordStoreException {
        RecordStore store = null;
        DataInputStream din = null;
        // Reset before reading, so a freshly loaded table counts as already saved.
        dirty = false;

        values.clear();
        try {
            byte[] raw;
            int i;

            store = RecordStore.openRecordStore("Prefs", true);
            // A new store gets an empty first record, so record id 1 exists for save's setRecord,
            // which opens the store without creating it.
            if (store.getNumRecords() == 0) {
                store.addRecord(null, 0, 0);
            } else {
                raw = store.getRecord(1);

                // The empty placeholder record comes back as null, and then the table stays empty.
                if (raw != null) {
                    din = new DataInputStream(new ByteArrayInputStream(raw));
                    // The leading int gives the pair count; a count of zero or less loads nothing.
                    for (i = din.readInt(); i > 0; i--) {
                        String key = din.readUTF();
                        String value = din.readUTF();

                        values.put(key, value);
                    }
                }
            }
        } finally {
            if (din != null) {
                try {
                    din.close();
                } catch (Exception err) {
                }
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception err) {
                }
            }
            din = null;
            store = null;
        }
    }

    /**
     * Opens the named store, creating it if needed, and returns record 1. It returns null when the
     * store has no records or any error occurs.
     */
    public static byte[] readRecord(String recordStore) {
        RecordStore store = null;
        byte[] rec = null;
        try {
            store = RecordStore.openRecordStore(recordStore, true);
            rec = store.getRecord(1);
        } catch (Exception ex) {
        } finally {
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return rec;
    }

    public short[] readShorts(String recordStore) {
        short[] shorts = null;
        byte[] bytes = null;
        try {
            bytes = readRecord(recordStore);
        } catch (Exception e) {
        }
        if (bytes == null) {
        } else {
            // Each byte pair becomes one short, with the second byte as the high half: bytes
            // {0xFF, 0x01} give 511.
            shorts = new short[bytes.length / 2];
            int h = -1;
            for (int i = 0; i < bytes.length; i += 2) {
                h++;
                shorts[h] = toShort(bytes[i + 1], bytes[i]);
            }
        }
        return shorts;
    }

    public synchronized void save(boolean force) throws IOException,
 RecordStoreException {
        // Returns at once when nothing has changed since load, unless force is set.
        if (!dirty && !force)
            return;

        RecordStore store = null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            // Mirrors load's format: first the count, then each key and value as UTF; Hashtable
            // enumeration order is arbitrary, so the pairs are written in no fixed order.
            dout.writeInt(values.size());
            Enumeration keys = values.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = values.get(key).toString();

                dout.writeUTF(key);
                dout.writeUTF(value);
            }

            byte[] byteArray = bout.toByteArray();
            // Opens without creating, so load must already have made the store and record 1; any
            // RMS exception reaches the caller.
            store = RecordStore.openRecordStore("Prefs", false);
            store.setRecord(1, byteArray, 0, byteArray.length);
        } finally {
            try {
                dout.close();
            } catch (Exception err) {
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception err) {
                }
            }
            bout = null;
            dout = null;
            store = null;
        }
    }

    public void putBoolean(String key, boolean value) {
        putString(key, value ? "true" : "false");
    }

    public void putInt(String key, int value) {
        putString(key, Integer.toString(value));
    }

    public synchronized boolean putString(String key, String value) {

        // A null key or value is refused with false and leaves both the table and the dirty flag
        // unchanged.
        if (key == null || value == null)
            return false;

        values.put(key, value);
        dirty = true;

        return true;
    }

    public boolean writeRecord(String recordStore, byte[] rec) {

        boolean res = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStore, true);

            // Adds record 1 on the first write to a store and overwrites it afterwards.
            if (store.getNumRecords() == 0) {
                store.addRecord(rec, 0, rec.length);
            } else {
                store.setRecord(1, rec, 0, rec.length);
            }
            sizeAvailable = "" + store.getSizeAvailable();
            size = "" + store.getSize();
        } catch (Exception ex) {
            // Any failure, a null rec included, is reported as false.
            res = false;
        } finally {
            try {
                if (store != null)
                    store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return res;

    }

    public boolean writeShorts(String recordStore, short[] shorts) {
        // true here means the write failed, the reverse of writeRecord's result.
        boolean err = false;

        // low byte first; values that fit in one byte are padded with a zero
        byte[] bytes = new byte[shorts.length * 2];
        int i = -1;
        int s = 0;
        int s2 = -1;
        short k = 0;
        for (int h = 0; h < shorts.length; h++) {
            k = shorts[h];
            s = 1;
            // Emits the low byte, then the high byte while one remains. For example, 300 writes 44
            // and then 1, and -1 writes 0xFF twice. The loop runs at most twice, because s is at
            // most 255 after the first pass.
            while (s > 0) {
                s = (k & 0xFFFF) / 256;
                k = (byte) (k % 256);
                s2++;
                i++;
                bytes[i] = (byte) k;
                k = (short) s;
            }
            // s2 counts bytes written minus one, so only a one-byte value gets padding; for
            // example, 5 becomes 5, 0, which readShorts turns back into 5.
            for (int s1 = s2; s1 < 1; s1++) {
                i++;
                bytes[i] = (byte) 0;
            }
            s2 = -1;
            s = 1;
        }
        try {
            err = !writeRecord(recordStore, bytes);
        } catch (Exception ex) {
            err = true;
        }
        return err;
    }
}
