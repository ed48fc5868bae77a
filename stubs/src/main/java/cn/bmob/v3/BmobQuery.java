// Stand-in for the Bmob SDK's BmobQuery: equality filters (a BmobObject value matches a pointer by
// objectId), one sort key ("-key" for descending), skip and limit, run over a table of the local
// cloud folder (see CloudFolder).
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {

    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private String order;
    private int skip;
    private int limit = Integer.MAX_VALUE;

    public void addWhereEqualTo(String key, Object value) {
        equalTo.put(key, value);
    }

    public void order(String order) {
        this.order = order;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** The table is the simple name of the listener's type argument, as new FindListener<X>() {...} names it. */
    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        final List<T> found = new ArrayList<>();
        BmobException error = null;
        try {
            // The table is read and filtered on the calling thread before findObjects returns, and
            // only the callback is posted to the main thread, whereas the Bmob SDK queries its
            // server in the background.
            JsonArray rows = CloudFolder.read(type.getSimpleName());
            List<JsonObject> matched = new ArrayList<>();
            for (JsonElement row : rows) {
                if (matches(row.getAsJsonObject())) {
                    matched.add(row.getAsJsonObject());
                }
            }
            if (order != null) {
                final boolean descending = order.startsWith("-");
                // Only one sort key is taken here, so a comma-separated list of keys, which the
                // Bmob SDK accepts, would be read as a single key name.
                final String key = descending ? order.substring(1) : order;
                if (descending) {
                    // Rows saved in the same second keep "last saved first".
                    Collections.reverse(matched);
                }
                Collections.sort(matched, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        // Values are compared as strings, so numbers sort by their text ("10"
                        // before "9"), not by numeric value as the Bmob server sorts them.
                        String x = a.has(key) ? a.get(key).getAsString() : "";
                        String y = b.has(key) ? b.get(key).getAsString() : "";
                        return descending ? y.compareTo(x) : x.compareTo(y);
                    }
                });
            }
            for (int i = skip; i < matched.size() && i - skip < limit; i++) {
                found.add(CloudFolder.GSON.fromJson(matched.get(i), type));
            }
        } catch (IOException e) {
            error = new BmobException(BmobException.IO_ERROR, e.toString());
        }
        final BmobException e = error;
        CloudFolder.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e == null ? found : null, e);
            }
        });
    }

    private boolean matches(JsonObject row) {
        for (Map.Entry<String, Object> where : equalTo.entrySet()) {
            JsonElement have = row.get(where.getKey());
            Object value = where.getValue();
            if (value == null) {
                if (have != null && !have.isJsonNull()) {
                    return false;
                }
            } else if (value instanceof BmobObject) {
                if (have == null || !have.isJsonObject() || !have.getAsJsonObject().has("objectId")
                        || !have.getAsJsonObject().get("objectId").getAsString().equals(((BmobObject) value).getObjectId())) {
                    return false;
                }
            } else if (!CloudFolder.GSON.toJsonTree(value).equals(have)) {
                return false;
            }
        }
        return true;
    }
}
