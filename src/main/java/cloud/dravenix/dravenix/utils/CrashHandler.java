package cloud.dravenix.dravenix.utils;

import android.content.Context;

import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception's stack trace to files/crash/ and remembers that file (cache
 * "crashfile") for upload, then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context;
        // Taken before this handler is installed, so it is the system's or an earlier one, never
        // this.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void init(Context context) {
        // The application context, so no activity is held for the life of the process.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(context.getFilesDir() + File.separator + "crash" + File.separator);
            dir.mkdirs();
            // The name has one-second resolution, so two crashes in the same second write the same
            // file.
            File file = new File(dir, "crash_" + getAssignTime("yyyy_MM_dd_HH_mm_ss") + ".txt");
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            ex.printStackTrace(writer);
            writer.close();
            // Cached only after the trace is written and closed.
            cacheCrashFile(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing the exception on keeps the platform's usual crash behaviour, such as ending the
        // process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * The current time in the given pattern, e.g. "yyyy_MM_dd_HH_mm".
     */
    public static String getAssignTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /**
     * Remembers the crash file to upload; "" forgets it.
     */
    public static void cacheCrashFile(String path) {
        CacheUtil.cacheStringData("crashfile", path);
    }
}
