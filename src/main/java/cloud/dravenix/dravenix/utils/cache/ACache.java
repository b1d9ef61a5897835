package cloud.dravenix.dravenix.utils.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * A string cache kept as files in one directory, each entry with an optional lifetime.
 */
public class ACache {
    private final File dir;

    public ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    private File file(String key) {
        // The file name is the key's hash code, so keys with equal hash codes map to the same
        // file.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /**
     * Keeps value under key without expiry.
     */
    public void put(String key, String value) {
        put(key, value, -1);
    }

    /**
     * Keeps value under key for saveTimeSeconds (negative: no expiry).
     */
    public void put(String key, String value, int saveTimeSeconds) {
        // Expiry is absolute wall-clock millis, and -1 means never. A 60 s lifetime stored at time
        // T keeps T + 60000.
        long expiry = saveTimeSeconds < 0 ? -1 : System.currentTimeMillis() + saveTimeSeconds * 1000L;
        try {
            FileWriter writer = new FileWriter(file(key));
            // The file holds the expiry on the first line and the value after it. The value may
            // contain newlines.
            writer.write(expiry + "\n" + value);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value under key, or null when absent or expired (an expired entry is removed).
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            // A file whose first line is not a number fails here and yields null.
            long expiry = Long.parseLong(reader.readLine());
            StringBuilder value = new StringBuilder();
            char[] buffer = new char[1024];
            int n;
            // The rest of the file is read verbatim, newlines included.
            while ((n = reader.read(buffer)) != -1) {
                value.append(buffer, 0, n);
            }
            reader.close();
            // The check uses >, so an entry is still returned at the exact millisecond of its
            // expiry.
            if (expiry >= 0 && System.currentTimeMillis() > expiry) {
                file.delete();
                return null;
            }
            return value.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
