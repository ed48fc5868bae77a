// Stand-in for the Bmob SDK's BmobFile: upload copies a local file into the local cloud folder under a
// new name and takes its http URL, which the folder's server serves; delete and download find the
// folder's file by the URL's file name (see cn.bmob.v3.CloudFolder). Callbacks run on the main thread.
package cn.bmob.v3.datatype;

import cn.bmob.v3.CloudFolder;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadBatchListener;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class BmobFile {

    private String filename;
    private String group;
    private String url;
    private transient File localFile;

    public BmobFile() {
    }

    public BmobFile(File file) {
        this.localFile = file;
        this.filename = file.getName();
    }

    public BmobFile(String fileName, String group, String url) {
        this.filename = fileName;
        this.group = group;
        this.url = url;
    }

    public String getFileUrl() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private void store() throws IOException {
        int dot = filename.lastIndexOf('.');
        File target = new File(CloudFolder.dir(), CloudFolder.newId(32) + (dot < 0 ? "" : filename.substring(dot)));
        Files.copy(localFile.toPath(), target.toPath());
        url = CloudFolder.url(target);
    }

    public void upload(final UploadFileListener listener) {
        BmobException error = null;
        try {
            // The copy is made on the calling thread before upload returns, and no progress is
            // reported; only done is posted to the main thread.
            store();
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

    public static void uploadBatch(final String[] filePaths, final UploadBatchListener listener) {
        final List<BmobFile> files = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        for (int i = 0; i < filePaths.length; i++) {
            final BmobFile file = new BmobFile(new File(filePaths[i]));
            try {
                file.store();
            } catch (final IOException e) {
                CloudFolder.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(BmobException.IO_ERROR, e.toString());
                    }
                });
                return;
            }
            files.add(file);
            urls.add(file.getUrl());
            final int index = i + 1;
            CloudFolder.post(new Runnable() {
                @Override
                public void run() {
                    // Each file counts as one finished step: curPercent is always 100 here, and
                    // totalPercent rises by whole files, so files 1 and 2 of 3 report 33 and 66.
                    listener.onProgress(index, 100, filePaths.length, index * 100 / filePaths.length);
                }
            });
        }
        CloudFolder.post(new Runnable() {
            @Override
            public void run() {
                // onSuccess runs once here with every file, while the Bmob SDK calls it after each
                // file with the lists so far, which is why callers wait for urls.size() to equal
                // filePaths.length.
                listener.onSuccess(files, urls);
            }
        });
    }

    public void delete(final UpdateListener listener) {
        final boolean deleted = CloudFolder.resolve(url).delete();
        CloudFolder.post(new Runnable() {
            @Override
            public void run() {
                listener.done(deleted ? null : new BmobException(BmobException.NOT_FOUND, "file not found: " + url));
            }
        });
    }

    public void download(final File saveFile, final DownloadFileListener listener) {
        CloudFolder.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        long start = System.currentTimeMillis();
        BmobException error = null;
        try {
            Files.copy(CloudFolder.resolve(url).toPath(), saveFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            final long speed = saveFile.length() * 1000 / Math.max(1, System.currentTimeMillis() - start);
            CloudFolder.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(100, speed);
                }
            });
        } catch (IOException e) {
            error = new BmobException(BmobException.IO_ERROR, e.toString());
        }
        final BmobException e = error;
        CloudFolder.post(new Runnable() {
            @Override
            public void run() {
                listener.done(e == null ? saveFile.getAbsolutePath() : null, e);
            }
        });
    }
}
