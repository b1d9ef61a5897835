package cloud.dravenix.dravenix.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The app's files directory, ending with a separator so a file name can be appended.
     */
    public static String getInnerFileDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * The app's cache directory, without a trailing separator.
     */
    public static String getInnerCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Deletes every file under dir, sub-directories included; dir itself is kept.
     */
    public static void deleteAllFile(File dir) {
        File[] files = dir.listFiles();
        // Null when dir is not a directory or cannot be read, and then nothing happens.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Emptied first, because File.delete fails on a directory that is not empty.
                deleteAllFile(file);
            }
            file.delete();
        }
    }
}
