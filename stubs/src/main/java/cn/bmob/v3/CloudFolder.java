// Stand-in for the Bmob cloud service (cn.bmob.v3), which cannot run here: the "cloud" is one local
// folder. The system property bmob.cloud.dir names it (default: <external storage>/bmobcloud). Each
// table is a JSON array in <table>.json (Gson), uploaded files lie beside them, and a file URL is a
// file: URL into the folder. Callbacks are posted to the main thread, as the real SDK delivers them.
package cn.bmob.v3;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class CloudFolder {

    public static final String PROPERTY = "bmob.cloud.dir";

    static final Gson GSON = new Gson();

    private CloudFolder() {
    }

    public static File dir() {
        String path = System.getProperty(PROPERTY);
        File dir = path != null ? new File(path) : new File(Environment.getExternalStorageDirectory(), "bmobcloud");
        dir.mkdirs();
        return dir;
    }

    static synchronized JsonArray read(String table) throws IOException {
        File file = new File(dir(), table + ".json");
        if (!file.exists()) {
            return new JsonArray();
        }
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static synchronized void write(String table, JsonArray rows) throws IOException {
        Files.write(new File(dir(), table + ".json").toPath(), GSON.toJson(rows).getBytes(StandardCharsets.UTF_8));
    }

    /** A new stored file's URL. */
    public static String url(File file) {
        return Uri.fromFile(file).toString();
    }

    /** The folder's file that a URL names, found by the URL's last path segment. */
    public static File resolve(String url) {
        return new File(dir(), url.substring(url.lastIndexOf('/') + 1));
    }

    public static String newId(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
