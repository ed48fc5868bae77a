package com.gartezo.imagetool;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileOutputStream;

/**
 * Writes a bitmap as a PNG file to the given path in the background and reports success to the
 * registered listener on the UI thread.
 */
public class AsyncSaveBitmap extends AsyncTask<Bitmap, Void, Boolean> {

    private String path;
    private IListener<Boolean> listener;

    public AsyncSaveBitmap(String path) {
        this.path = path;
    }

    public AsyncSaveBitmap registerListener(IListener<Boolean> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected Boolean doInBackground(Bitmap... params) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            boolean saved = params[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return saved;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onCall(result);
        }
    }
}
