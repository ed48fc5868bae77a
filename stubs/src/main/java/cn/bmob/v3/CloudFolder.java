// Stand-in for the Bmob cloud service (cn.bmob.v3), which cannot run here: the "cloud" is one local
// folder. The system property bmob.cloud.dir names it (default: <external storage>/bmobcloud). Each
// table is a JSON array in <table>.json (Gson), uploaded files lie beside them, and a file URL is an
// http URL on 127.0.0.1, served from the folder by a small HTTP server started with the first URL. A
// new folder starts with the font sheet's fonts: one bundled font under each name that fonts.txt lists.
// Callbacks are posted to the main thread, as the real SDK delivers them.
package cn.bmob.v3;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class CloudFolder {

    public static final String PROPERTY = "bmob.cloud.dir";

    static final Gson GSON = new Gson();

    private static HttpServer server;

    private CloudFolder() {
    }

    public static File dir() {
        String path = System.getProperty(PROPERTY);
        File dir = path != null ? new File(path) : new File(Environment.getExternalStorageDirectory(), "bmobcloud");
        if (dir.mkdirs()) {
            try {
                placeFonts(dir);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return dir;
    }

    private static void placeFonts(File dir) throws IOException {
        try (BufferedReader names = new BufferedReader(new InputStreamReader(CloudFolder.class.getResourceAsStream("fonts.txt"), StandardCharsets.UTF_8))) {
            for (String name = names.readLine(); name != null; name = names.readLine()) {
                try (InputStream font = CloudFolder.class.getResourceAsStream("DejaVuSans.ttf")) {
                    Files.copy(font, new File(dir, name).toPath());
                }
            }
        }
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

    /** A new stored file's URL: http://127.0.0.1:<port>/<file name>. */
    public static synchronized String url(File file) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    File file = resolve(exchange.getRequestURI().getPath());
                    if (file.isFile()) {
                        exchange.sendResponseHeaders(200, file.length());
                        Files.copy(file.toPath(), exchange.getResponseBody());
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                    exchange.close();
                }
            });
            // The server's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file.getName();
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
