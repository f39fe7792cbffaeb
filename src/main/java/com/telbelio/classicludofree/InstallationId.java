/*
 * Gives each installation a stable id. On first use it writes a random UUID to an INSTALLATION
 * file in the app's private files directory if the file is absent, then reads it back. The value
 * is cached in a static field. The method is synchronized so concurrent first calls cannot both
 * create the file.
 */
package com.telbelio.classicludofree;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Generates unique application/installation Id
 */

public class InstallationId {
    /**
     * Stays null until a read succeeds, so a failed attempt is retried on the next call.
     */
    private static String installationId = null;

    public synchronized static String getInstallationId(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists())
                    writeInstallationId(installation);
                installationId = readInstallationFile(installation);
            } catch (Exception e) {
                // I/O errors surface unchecked, and callers get no fallback id.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read; a UUID string is 36 bytes, e.g. 8-4-4-4-12 hex digits with
        // dashes.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Writing and reading both use the platform default charset; UUID text is ASCII, so the
        // round trip is exact.
        return new String(bytes);
    }

    private static void writeInstallationId(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
