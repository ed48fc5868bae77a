/*
 * Lists a local notes folder and a remote WebDAV tree and prints both into a text view. The login
 * button starts networkTask on a new thread, which creates the iMoodNotes collections, walks them
 * recursively into the cloud lists, uploads backup.db, then sends a Message whose handler prints
 * the decoded cloud lists. The floating button walks the local notes folder and prints each path
 * rewritten to its matching remote assets URL. All lists are fields that are never cleared, so
 * every walk appends to earlier results.
 */
package com.lannorix.lib.webdav;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannorix.lib.util.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    Button btn_login;
    FloatingActionButton fab;
    EditText edit_url;
    EditText edit_user;
    EditText edit_password;
    TextView tv;

    String localDir = Environment.getExternalStorageDirectory() + "/notes";
    String cloudDir = "https://dav.jianguoyun.com/dav/";
    File localDirFile = new File(localDir);
    File cloudDirFile = new File(cloudDir);
    /**
     * These lists only grow; each walk appends to them.
     */
    List<String> localFolders = new ArrayList<>();
    List<String> localFiles = new ArrayList<>();
    List<String> cloudFolders = new ArrayList<>();
    List<String> cloudFiles = new ArrayList<>();
    /**
     * Hold URL-decoded copies of cloudFolders and cloudFiles; an entry whose decoding throws is
     * missing here, so indices can drift from the encoded lists.
     */
    List<String> cloudFoldersCN = new ArrayList<>();
    List<String> cloudFilesCN = new ArrayList<>();

    /**
     * Local paths with the notes root swapped for the remote assets URL; these are what the
     * floating button prints.
     */
    List<String> localFolders2 = new ArrayList<>();
    List<String> localFiles2 = new ArrayList<>();
    List<String> cloudFoldersCN2 = new ArrayList<>();
    List<String> cloudFilesCN2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebDAV calls run on a new thread; results come back through handler.
                new Thread(networkTask).start();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap walks the folder again, so a second tap adds and prints every path a
                // second time.
                File localFile = new File(Environment.getExternalStorageDirectory() + "/notes");
                boolean result = getLocalDirectory(localFile);
                if (result) {
                    tv.append("\n\n------LOCAL-------\n\n");
                    for (int i=0;i<localFolders2.size();i++){
                        tv.append(localFolders2.get(i) + "\n");
                    }
                    tv.append("\n\n-------------\n\n");
                    for (int i=0;i<localFiles2.size();i++){
                        tv.append(localFiles2.get(i) + "\n");
                    }
                }
            }
        });
    }

    /**
     * Copies in 8192-byte chunks until read returns -1, then closes both streams; any exception
     * makes it return false.
     */
    public static boolean inputstreamtofile(InputStream ins, File file) {
        try {
            OutputStream os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            ins.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The result only records whether getMethodData threw; the copy's own boolean does not change
     * it.
     */
    public static boolean downCloudFile(WebDav webDav, String uri, File file) {
        boolean result = false;
        try {
            InputStream inputStream = webDav.getMethodData(uri);
            inputstreamtofile(inputStream, file);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Walks depth-first, recursing into each subfolder before the next sibling. listFiles gives
     * null for a non-directory or an I/O error, which returns false; the recursive calls' results
     * are ignored.
     */
    private boolean getLocalDirectory(File file) {
        File[] flist = file.listFiles();
        if (flist == null) {
            return false;
        }
        for (File f : flist) {
            if (f.isDirectory()) {
                localFolders.add(f.getAbsolutePath());
                // Plain text replacement of the root prefix, so notes/a becomes assets/a under the
                // remote base.
                localFolders2.add(f.getAbsolutePath().toString().replace(Environment.getExternalStorageDirectory() + "/notes", "https://dav.jianguoyun.com/dav/iMoodNotes/assets"));
                this.getLocalDirectory(f);
            } else {
                localFiles.add(f.getAbsolutePath());
                localFiles2.add(f.getAbsolutePath().toString().replace(Environment.getExternalStorageDirectory() + "/notes", "https://dav.jianguoyun.com/dav/iMoodNotes/assets"));
            }
        }
        return true;
    }

    /**
     * Returns false on a null or empty listing; otherwise records every entry and recurses into
     * each collection.
     */
    private boolean getCloudDirectory(WebDav webDav, String path) {
        ArrayList<String> cloudFileList = webDav.list(path, true);
        if (cloudFileList == null || cloudFileList.size() == 0) {
            return false;
        }
        // The first entry is dropped before the loop, so it is never recorded or recursed into.
        cloudFileList.remove(0);
        // Entries are host-relative paths; adding scheme and host gives absolute URLs for
        // isCollection and recursion.
        String preURL = "https://dav.jianguoyun.com";
        for (String f : cloudFileList) {
            String cloudFile = preURL + f;
            if (webDav.isCollection(cloudFile)) {
                cloudFolders.add(cloudFile);
                try {
                    // Decoding turns percent-escapes such as %20 into their characters, for
                    // display only.
                    String cloudFileCN = URLDecoder.decode(cloudFile, "utf-8");
                    cloudFoldersCN.add(cloudFileCN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.getCloudDirectory(webDav, cloudFile);
            } else {
                cloudFiles.add(cloudFile);
                try {
                    String cloudFileCN = URLDecoder.decode(cloudFile, "utf-8");
                    cloudFilesCN.add(cloudFileCN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Created during activity construction, so its messages run on the main thread, where tv may
     * be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // The value is only logged; printing uses the shared lists filled by
            // getCloudDirectory.
            String result = bundle.getString("value");
            Log.i("mylog","请求结果为-->" + result);

            for (int i = 0; i < cloudFoldersCN.size(); i++) {
                try {
                    tv.append(cloudFoldersCN.get(i) + "\n");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            tv.append("\n\n-------------\n\n");
            for (int j = 0; j < cloudFilesCN.size(); j++) {
                try {
                    tv.append(cloudFilesCN.get(j) + "\n");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // Ends in a slash so the child names below join without one.
            String preURL = "https://dav.jianguoyun.com/dav/";
            try {
                final String user = "YOUR_WEBDAV_USER";
                final String password = "YOUR_WEBDAV_PASSWORD";
                WebDav webDav = WebDavFactory.withJackRabbitWebDav(user, password);
                // Parents are created before children, since each path nests in the previous one.
                webDav.mkCol(preURL + "iMoodNotes");
                webDav.mkCol(preURL + "iMoodNotes/database");
                webDav.mkCol(preURL + "iMoodNotes/assets");
                // Fills the cloud lists before the message is sent, so handler sees them complete.
                getCloudDirectory(webDav, preURL + "iMoodNotes");
                webDav.putMethod(URLUtil.encode(preURL + "iMoodNotes/database/backup.db", "UTF-8"), Environment.getExternalStorageDirectory() + "/notes/backup.db");

            } catch (Exception e) {
            }

            // An exception above skips the remaining steps, but this message is still sent and
            // handler prints whatever the lists hold.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("value", "请求结果");
            msg.setData(bundle);
            //发送消息
            handler.sendMessage(msg);
        }
    };
}
