package com.peltatix.crm.utils;

import android.content.Context;

import java.io.File;

/**
 * Files in the app's cache: the voice clips downloaded for playing.
 */
public class FileUtil {

    /**
     * The last part of a path or URL, e.g. "a.wav" for "http://host/crm2/voice/a.wav".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The folder sub inside the app's cache folder, ending in "/".
     */
    public static String getAppCache(Context context, String sub) {
        return new File(context.getCacheDir(), sub).getAbsolutePath() + "/";
    }

    public static boolean checkFilePathExists(String dir) {
        return new File(dir).isDirectory();
    }

    public static boolean createPath(String dir) {
        return new File(dir).mkdirs();
    }

    public static boolean checkFileExists(String dir, String name) {
        return new File(dir, name).isFile();
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void clearFileWithPath(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearFileWithPath(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
