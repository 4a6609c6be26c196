package com.fenrenex.health.ecg;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes one ECG recording to a text file, one raw sample per line, as ECGHistoryActivity lists
 * and ECGLancapActivity reads it back. A file that cannot be written is logged and skipped.
 */
public class ECGLog {
    private BufferedWriter writer;

    public ECGLog(String path) {
        try {
            // On failure writer stays null, and every later call does nothing.
            writer = new BufferedWriter(new FileWriter(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void ecgData(int ecg1, int ecg2, int ecg3, int ecg4) {
        if (writer == null)
            return;
        try {
            // Four samples, one per line, in argument order.
            writer.write(ecg1 + "\n" + ecg2 + "\n" + ecg3 + "\n" + ecg4 + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (writer == null)
            return;
        try {
            // Closing flushes the buffer. Lines not yet flushed are written only here.
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Later calls are ignored after stop.
        writer = null;
    }
}
