// Stand-in for the Bmob SDK's BmobObject: a row of the table named after the class, saved into and
// deleted from the local cloud folder (see CloudFolder).
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonArray;

import java.io.IOException;

public class BmobObject {

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Here the table is always the class's simple name. The SDK also lets a table name be given
     * through the BmobObject(String) constructor or setTableName.
     */
    String getTableName() {
        return getClass().getSimpleName();
    }

    /** Adds this object as a new row with a new objectId and the current time. */
    public void save(final SaveListener<String> listener) {
        BmobException error = null;
        try {
            JsonArray rows = CloudFolder.read(getTableName());
            objectId = CloudFolder.newId(10);
            createdAt = CloudFolder.now();
            updatedAt = createdAt;
            rows.add(CloudFolder.GSON.toJsonTree(this));
            CloudFolder.write(getTableName(), rows);
        } catch (IOException e) {
            objectId = null;
            error = new BmobException(BmobException.IO_ERROR, e.toString());
        }
        final BmobException e = error;
        CloudFolder.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e == null ? objectId : null, e);
            }
        });
    }

    /** Removes the row with this objectId. */
    public void delete(final UpdateListener listener) {
        BmobException error = null;
        try {
            JsonArray rows = CloudFolder.read(getTableName());
            JsonArray kept = new JsonArray();
            for (int i = 0; i < rows.size(); i++) {
                if (!String.valueOf(objectId).equals(rows.get(i).getAsJsonObject().get("objectId").getAsString())) {
                    kept.add(rows.get(i));
                }
            }
            if (kept.size() == rows.size()) {
                error = new BmobException(BmobException.NOT_FOUND, "object not found for " + objectId);
            } else {
                CloudFolder.write(getTableName(), kept);
            }
        } catch (IOException e) {
            error = new BmobException(BmobException.IO_ERROR, e.toString());
        }
        final BmobException e = error;
        CloudFolder.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }
}
