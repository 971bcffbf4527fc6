/*
 * Reads config files from the app's private directory into dated snapshots. loadLatestConfig
 * leaves the file in place, while loadConfig deletes it after a successful read so it is used only
 * once.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/**
 * The SDK's private directory of config files, and the snapshots read from them.
 */
class FileStorage {
    static File getDirectory(Context context) {
        return context.getDir(FileStorage.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    static File getFile(Context context, String name) {
        return new File(getDirectory(context), name);
    }

    // Reads the named file once: it is deleted after reading.
    static ConfigSnapshot loadConfig(Context context, SessionController config, String name) {
        ConfigSnapshot snapshot = loadLatestConfig(context, config, name);
        // A file that could not be read gives null and is kept.
        if (snapshot != null) {
            getFile(context, name).delete();
        }
        return snapshot;
    }

    static ConfigSnapshot loadLatestConfig(Context context, SessionController config, String name) {
        File file = getFile(context, name);
        try {
            // A missing file or a read error gives null. Otherwise the snapshot carries the file's
            // last-modified time and its content decoded as UTF-8.
            return file.isFile() ? new ConfigSnapshot(new Date(file.lastModified()), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
