// Stand-in for the Bmob SDK's BmobUser: sign-in is not rebuilt, so the current user is the one
// local user kept in the cloud folder's _User table (made on first use).
package cn.bmob.v3;

import com.google.gson.JsonArray;

import java.io.IOException;

public class BmobUser extends BmobObject {

    private String username;

    public String getUsername() {
        return username;
    }

    @Override
    String getTableName() {
        return "_User";
    }

    public static <T> T getCurrentUser(Class<T> userClass) {
        try {
            JsonArray users = CloudFolder.read("_User");
            if (users.size() == 0) {
                BmobUser user = (BmobUser) userClass.newInstance();
                user.username = "local";
                user.setObjectId(CloudFolder.newId(10));
                users.add(CloudFolder.GSON.toJsonTree(user));
                CloudFolder.write("_User", users);
            }
            return CloudFolder.GSON.fromJson(users.get(0), userClass);
        } catch (IOException | ReflectiveOperationException e) {
            return null;
        }
    }
}
