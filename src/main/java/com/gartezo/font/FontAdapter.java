/*
 * Lists fonts that can be fetched or applied, one row per entry in the supplied name list, with a
 * button whose label depends on whether that font's file already exists under notes/font on
 * external storage. getView binds each row through a cached ViewHolder, creates the notes and font
 * folders if they are missing, and picks the label from the file check. Every row button shares
 * one MyClickListener, and the row position travels in the button's tag so the listener can turn a
 * click back into myOnClick(position, view). The three string arrays line up by index with each
 * other and with the row positions.
 */
package com.gartezo.font;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gartezo.lifer.R;

import java.io.File;
import java.util.List;

/**
 * Rows are keyed purely by position, so row i reads fontFiles[i] for its file check and
 * mContentList.get(i) for its visible text.
 */
public class FontAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> mContentList;
    private static final String TAG = "FontAdapter";
    /**
     * One instance is shared by every row button and is never replaced after construction.
     */
    MyClickListener mListener;
    /**
     * File names checked on disk, 14 entries; index i must describe the same font as row i and as
     * index i of the two arrays below.
     */
    String[] fontFiles = new String[]{
            "DroidSansFallbackFull.ttf",
            "DroidSansMono.ttf",
            "FandolBraille-Display.ttf",
            "FandolBraille-Regular.ttf",
            "FandolFang-Regular.ttf",
            "FandolHei-Bold.ttf",
            "FandolHei-Regular.ttf",
            "FandolKai-Regular.ttf",
            "FandolSong-Bold.ttf",
            "FandolSong-Regular.ttf",
            "wqy-microhei.ttF",
            "wqy-zenhei.ttf",
            "happyfont.ttf",
            "zkgdh.ttf"};
    /**
     * Display names in the same 14-slot order as fontFiles, kept separate from the list that
     * getView actually shows.
     */
    String[] fontsname = new String[]{
            "DroidSansFallbackFull",
            "DroidSansMono",
            "FandolBraille-Display",
            "FandolBraille-Regular",
            "FandolFang-Regular",
            "FandolHei-Bold",
            "FandolHei-Regular",
            "FandolKai-Regular",
            "FandolSong-Bold",
            "FandolSong-Regular",
            "文泉驿微米黑",
            "文泉驿正黑",
            "站酷快乐体",
            "站酷高端黑"};
    /**
     * Remote download locations, one per font, in the same index order as fontFiles.
     */
    String[] fontsBmobFiles = new String[]{
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/2b29ccb44076843f8055a686e38e06a5.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/50d90dda400b427d806a4efc232142b1.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/053c70bd4077ebe180d801f3868ade2c.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/acbc90c7407d017e8049180988a6db6a.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/e919df5940b95325808b745e43cfb600.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/03bae86940cb1e0d80d179c51cd58464.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/1f9b25f040216bd580a179e0be207751.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/1c6078f34016aa178058509666009e3b.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/fae6fb19400c85b68086b5ab4fd11c8b.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/cfb24b7c40ab487d809b6578b0f2c607.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/971390a6409f71e580197ec00ec8f17a.ttF",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/8db4e89e405069b3805b650ec1f1f181.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/eb0bcfba4054c4fb80c3ef9f93baff29.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/298a24d5406f86af80b682622b71a215.ttf"};


    /**
     * The list reference is kept as given, so later changes to that list show up on the next
     * getCount or getView.
     */
    public FontAdapter(final Context context, List<String> list, MyClickListener cl) {
        mContentList = list;
        mInflater = LayoutInflater.from(context);
        mListener = cl;
    }

    @Override
    public int getCount() {
        Log.i(TAG, "getCount");
        // Row count comes from the list, not the arrays; a list longer than the arrays makes
        // getView index past the end of fontFiles.
        return mContentList.size();
    }

    @Override
    public Object getItem(int position) {
        Log.i(TAG, "getItem");
        // Returns the boxed position itself rather than the list element, so callers asking for an
        // item get back the same int they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        Log.i(TAG, "getItemId");
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView");
        final ViewHolder holder;
        // A recycled row already carries its holder as its tag; only fresh inflations pay for the
        // findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.font_list_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.fontList_item_font_name);
            holder.button = (Button) convertView.findViewById(R.id.fontList_item_font_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For position 0 this builds the external storage root followed by
        // /notes/font/DroidSansFallbackFull.ttf.
        String filename = Environment.getExternalStorageDirectory()
                + "/notes/" + "font/"
                + fontFiles[position];
        String fontFolder = Environment.getExternalStorageDirectory()
                + "/notes/" + "font/";
        String notesFolder = Environment.getExternalStorageDirectory()
                + "/notes/";

        // mkdir creates a single level, so notes must exist before font can be created; reversing
        // these two blocks makes the font mkdir fail on a first run.
        File notesFolderFile = new File(
                notesFolder);
        if (!notesFolderFile.exists()) {
            notesFolderFile.mkdir();
        }

        File fontFolderFile = new File(
                fontFolder);
        if (!fontFolderFile.exists()) {
            fontFolderFile.mkdir();
        }

        File file = new File(filename);
        // The label is recomputed on every bind, so a file that appears after a download changes
        // the button text the next time the row is drawn.
        if (file.exists()) {
            holder.button.setText("应用");
        } else {
            holder.button.setText("下载");
        }
        holder.textView.setText(mContentList.get(position));
        // The tag has to be reset on every bind because a recycled row still holds the previous
        // position; MyClickListener casts it to Integer, so any other tag type throws.
        holder.button.setTag(position);
        holder.button.setOnClickListener(mListener);
        return convertView;
    }


    public class ViewHolder {
        public TextView textView;
        public Button button;
    }


    /**
     * Unpacks the Integer position stored on the clicked view and forwards it with the view, so
     * subclasses never touch tags themselves.
     */
    public static abstract class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }
}
