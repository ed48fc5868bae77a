/*
 * Lets subclasses run code behind run-time permissions. checkPermission calls superPermission at
 * once when every permission is held. Otherwise it requests the full list and keeps the listener
 * until onRequestPermissionsResult reports back. Only one pending listener is kept, so a second
 * request before the answer replaces the first.
 */
package hei.permission;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity that runs an action once the given run-time permissions are held, asking the user
 * for them first when they are not.
 */
public class PermissionActivity extends AppCompatActivity {

    public interface CheckPermListener {
        void superPermission();

        void denyPermission();
    }

    private static final int REQUEST_PERMISSIONS = 0x2b;

    private CheckPermListener mListener;

    public void checkPermission(CheckPermListener listener, int rationaleRes, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mListener = listener;
                // The whole list is requested, even if only one permission is missing.
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
        listener.superPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || mListener == null) {
            return;
        }
        CheckPermListener listener = mListener;
        // Cleared before calling out, so a listener that starts a new check can store its own.
        mListener = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.denyPermission();
                return;
            }
        }
        // An empty result, as when the request is cancelled, counts as denied.
        if (grantResults.length > 0) {
            listener.superPermission();
        } else {
            listener.denyPermission();
        }
    }
}
