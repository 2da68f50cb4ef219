/*
 * Stores each record as its own file named by a zero-padded sequence number, so sorting the
 * directory listing gives insertion order. poll() reads and deletes the lowest name, and offer()
 * writes the next number. After a restart, the counter resumes from the highest name found. size()
 * and the capacity check list the directory on every call.
 */
package com.pridalio.android.push.analytics.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * A first-in, first-out queue of records, one file each in a directory, so that they outlive the
 * process. File names are sequence numbers.
 */
public class FileBackedQueue {
    @NonNull
    private final File dir;
    private final int capacity;
    private long next;

    /**
     * @param createDir whether to create the directory when it is missing
     * @throws IOException when the directory is missing and not created
     */
    public FileBackedQueue(@NonNull File dir, int capacity, boolean createDir) throws IOException {
        this.dir = dir;
        this.capacity = capacity;
        if (createDir) {
            dir.mkdirs();
        }
        if (!dir.isDirectory()) {
            throw new IOException("Queue directory is missing: " + dir);
        }
        String[] names = names();
        // Resumes numbering after the newest file: a last name of 0000000000000000041 gives next =
        // 42, and an empty directory starts at 0.
        next = names.length == 0 ? 0 : Long.parseLong(names[names.length - 1]) + 1;
    }

    @NonNull
    private String[] names() {
        String[] names = dir.list();
        names = names != null ? names : new String[0];
        Arrays.sort(names);
        return names;
    }

    public synchronized int size() {
        return names().length;
    }

    /**
     * Adds a record at the tail; false when the queue is full.
     */
    public synchronized boolean offer(@NonNull byte[] record) throws IOException {
        if (size() >= capacity) {
            return false;
        }
        // %019d pads to 19 digits, the width of Long.MAX_VALUE, so string order equals numeric
        // order. The counter advances even if the write below fails.
        File file = new File(dir, String.format(Locale.US, "%019d", next++));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(record);
        }
        return true;
    }

    /**
     * Removes and returns the record at the head; null when the queue is empty.
     */
    @Nullable
    public synchronized byte[] poll() throws IOException {
        String[] names = names();
        if (names.length == 0) {
            return null;
        }
        File file = new File(dir, names[0]);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] record = new byte[(int) file.length()];
            in.readFully(record);
            return record;
        } finally {
            // The file is deleted whether or not the read succeeded, so a record that cannot be
            // read is dropped instead of blocking the head.
            file.delete();
        }
    }
}
