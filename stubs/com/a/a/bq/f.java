// Stand-in for the phone's MIDP runtime: RecordStore (com.a.a.bq.f), one file a store in a folder
// (system property rms.dir, by default "rms" in the working directory), so saves outlive the program.
package com.a.a.bq;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class f {
    private final File file;
    private final List<byte[]> records = new ArrayList<>();

    private f(File file) throws IOException {
        this.file = file;
        if (file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    records.add(data);
                }
            }
        }
    }

    private static File fileOf(String name) {
        return new File(System.getProperty("rms.dir", "rms"), name + ".rms");
    }

    /** openRecordStore(name, createIfNecessary) */
    public static f openRecordStore(String name, boolean create) {
        File file = fileOf(name);
        if (!file.exists() && !create) {
            throw new IllegalStateException("no record store " + name);
        }
        try {
            f store = new f(file);
            store.write();
            return store;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** deleteRecordStore */
    public static void deleteRecordStore(String name) {
        File file = fileOf(name);
        if (!file.delete()) {
            throw new IllegalStateException("no record store " + name);
        }
    }

    private void write() throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(records.size());
            for (byte[] data : records) {
                out.writeInt(data.length);
                out.write(data);
            }
        }
    }

    private void save() {
        try {
            write();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** addRecord; ids start at 1. */
    public int addRecord(byte[] data, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        records.add(copy);
        save();
        return records.size();
    }

    /** setRecord */
    public void setRecord(int id, byte[] data, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        records.set(id - 1, copy);
        save();
    }

    /** getRecord */
    public byte[] getRecord(int id) {
        return records.get(id - 1).clone();
    }

    /** getNumRecords */
    public int getNumRecords() {
        return records.size();
    }

    /** closeRecordStore */
    public void closeRecordStore() {
    }
}
