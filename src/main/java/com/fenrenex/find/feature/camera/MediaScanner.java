/*
 * Keeps at most one pending file. scanFile stores it and either scans at once or starts
 * connecting, and onMediaScannerConnected scans the stored file and clears it. A second call made
 * before the connection is ready replaces the first file. destroy disconnects.
 */
package com.fenrenex.find.feature.camera;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Adds saved pictures to the gallery through one MediaScannerConnection; a file asked for before
 * it connects is scanned once it does.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private String path;
    private String mimeType;

    public MediaScanner(Activity activity) {
        connection = new MediaScannerConnection(activity, this);
    }

    public void scanFile(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
        if (connection.isConnected()) {
            onMediaScannerConnected();
        } else {
            connection.connect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // The null check makes a connect with nothing pending do nothing; clearing path stops the
        // same file from being scanned again.
        if (path != null) {
            connection.scanFile(path, mimeType);
            path = null;
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }

    public void destroy() {
        connection.disconnect();
    }
}
