/*
 * Builds and shows a bottom-anchored dialog for styling editor text: font and background colour
 * swatches, line-height and letter-spacing choices, bold and reset actions, a custom-background
 * picker and a downloadable font list. showSheet inflates the layout, wires every control to one
 * OnFontColorActionSheetSelected callback and keeps views in static fields, so each call replaces
 * the references left by the previous sheet. Every control reports through the same eight-argument
 * callback, filling at most one argument and leaving the rest zero or null. Fonts are downloaded
 * once with the Bmob SDK into external storage and are reported to the caller only when the file
 * is already present.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;

import com.gartezo.font.FontAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helper built around showSheet; the private constructor stops code outside the class from
 * creating instances.
 */
public class ActionSheetFontColor {

    /**
     * Cancelling dismisses whichever dialog is stored in the static dlgfontcolor at that moment,
     * which is the sheet from the most recent showSheet call.
     */
    class OnMyCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            dlgfontcolor.dismiss();
        }
    }

    OnFontColorClickListener listener;
    /**
     * Forwards to listener, so OnFontColorClickListener(...) must be called first; otherwise
     * listener is null and this throws a NullPointerException.
     */
    public void click() {
        listener.OnClick();
    }

    /**
     * A setter despite its type-like name: it stores the callback that click invokes.
     */
    public void OnFontColorClickListener(OnFontColorClickListener listener) {
        this.listener= listener;
    }

    /**
     * Reassigned on every showSheet call, so it and the other static views always refer to the
     * last sheet built.
     */
    static MyDialogfontcolor dlgfontcolor =null;
    static RelativeLayout actionsheet_editpage_font_settings_relativelayout=null;
    static TextView dialog_actionsheet_textview6,dialog_actionsheet_textview7,dialog_actionsheet_textview8;

    /**
     * Seventeen font-colour swatch ids; entry i is paired with swatchColorIds[i], and the loop in
     * showSheet expects exactly 17 entries in both arrays.
     */
    static   int[] fontColorViewIds={R.id.dialog_actionsheet_imageview31,R.id.dialog_actionsheet_imageview32,R.id.dialog_actionsheet_imageview33,R.id.dialog_actionsheet_imageview34,
            R.id.dialog_actionsheet_imageview35,R.id.dialog_actionsheet_imageview36,R.id.dialog_actionsheet_imageview37,R.id.dialog_actionsheet_imageview38,
            R.id.dialog_actionsheet_imageview39,R.id.dialog_actionsheet_imageview310,R.id.dialog_actionsheet_imageview311,R.id.dialog_actionsheet_imageview312,
            R.id.dialog_actionsheet_imageview313,R.id.dialog_actionsheet_imageview314,R.id.dialog_actionsheet_imageview315,R.id.dialog_actionsheet_imageview316,
            R.id.dialog_actionsheet_imageview317};
    /**
     * Seventeen background-colour swatch ids, paired by index with the same swatchColorIds as the
     * font row.
     */
    static   int[] bgColorViewIds={R.id.dialog_actionsheet_imageview41,R.id.dialog_actionsheet_imageview42,R.id.dialog_actionsheet_imageview43,R.id.dialog_actionsheet_imageview44,
            R.id.dialog_actionsheet_imageview45,R.id.dialog_actionsheet_imageview46,R.id.dialog_actionsheet_imageview47,R.id.dialog_actionsheet_imageview48,
            R.id.dialog_actionsheet_imageview49,R.id.dialog_actionsheet_imageview410,R.id.dialog_actionsheet_imageview411,R.id.dialog_actionsheet_imageview412,
            R.id.dialog_actionsheet_imageview413,R.id.dialog_actionsheet_imageview414,R.id.dialog_actionsheet_imageview415,R.id.dialog_actionsheet_imageview416,
            R.id.dialog_actionsheet_imageview417};

    /**
     * Colour resource ids shared by both swatch rows; they are stored as view tags and resolved to
     * colour ints only when a swatch is clicked.
     */
    static int [] swatchColorIds=new int[]{R.color.font_bg_color_0,R.color.font_bg_color_1,R.color.font_bg_color_2,R.color.font_bg_color_3,R.color.font_bg_color_4,
            R.color.font_bg_color_5,R.color.font_bg_color_6,R.color.font_bg_color_7,R.color.font_bg_color_8,
            R.color.font_bg_color_9,R.color.font_bg_color_10,R.color.font_bg_color_11,
            R.color.font_bg_color_12,R.color.font_bg_color_13,R.color.font_bg_color_14,R.color.font_bg_color_15,
            R.color.font_bg_color_16};
    static ImageView dialog_actionsheet_imageview11,dialog_actionsheet_imageview12,dialog_actionsheet_imageview21,dialog_actionsheet_imageview22;
    static ImageView dialog_actionsheet_imageview318,dialog_actionsheet_imageview418;

    static ListView listView;
    static FontAdapter.MyClickListener mListener;

    /**
     * Font file names, aligned by index with fontsname, fontsBmobFiles and CONTENTS, so one list
     * position selects the same font in all four arrays; adding a font means extending each of
     * them in the same order.
     */
    static String[] fontFiles=new String[]{"DroidSansFallbackFull.ttf","DroidSansMono.ttf","FandolBraille-Display.ttf","FandolBraille-Regular.ttf","FandolFang-Regular.ttf",
            "FandolHei-Bold.ttf","FandolHei-Regular.ttf","FandolKai-Regular.ttf","FandolSong-Bold.ttf","FandolSong-Regular.ttf",
            "wqy-microhei.ttF","wqy-zenhei.ttf","happyfont.ttf","zkgdh.ttf"};
    static String[] fontsname=new String[]{"DroidSansFallbackFull","DroidSansMono","FandolBraille-Display","FandolBraille-Regular","FandolFang-Regular",
            "FandolHei-Bold","FandolHei-Regular","FandolKai-Regular","FandolSong-Bold","FandolSong-Regular",
            "文泉驿微米黑","文泉驿正黑","站酷快乐体","站酷高端黑"};
    /**
     * Download source for each font, one per fontFiles entry at the same index.
     */
    static String[] fontsBmobFiles=new String[]{"http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/2b29ccb44076843f8055a686e38e06a5.ttf","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/50d90dda400b427d806a4efc232142b1.ttf","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/053c70bd4077ebe180d801f3868ade2c.ttf","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/acbc90c7407d017e8049180988a6db6a.ttf","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/e919df5940b95325808b745e43cfb600.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/03bae86940cb1e0d80d179c51cd58464.ttf","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/1f9b25f040216bd580a179e0be207751.ttf","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/1c6078f34016aa178058509666009e3b.ttf","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/fae6fb19400c85b68086b5ab4fd11c8b.ttf","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/cfb24b7c40ab487d809b6578b0f2c607.ttf",
            "http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/971390a6409f71e580197ec00ec8f17a.ttF","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/8db4e89e405069b3805b650ec1f1f181.ttf","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/eb0bcfba4054c4fb80c3ef9f93baff29.ttf","http://bmob-cdn-227.b0.upaiyun.com/2017/01/21/298a24d5406f86af80b682622b71a215.ttf"};

    /**
     * Entries shown in the font list in this order; because the adapter receives them unchanged, a
     * clicked row position also indexes fontFiles and fontsBmobFiles.
     */
    static final String[] CONTENTS = {
            "DroidSansFallbackFull.ttf","DroidSansMono.ttf","FandolBraille-Display.ttf","FandolBraille-Regular.ttf","FandolFang-Regular.ttf",
            "FandolHei-Bold.ttf","FandolHei-Regular.ttf","FandolKai-Regular.ttf","FandolSong-Bold.ttf","FandolSong-Regular.ttf",
            "wqy-microhei.ttF","wqy-zenhei.ttf","happyfont.ttf","zkgdh.ttf"
    };
    /**
     * Rebuilt from CONTENTS on every showSheet call.
     */
    static    List<String> contentList ;

    static ImageView[] fontColorViews=null;
    static ImageView[] bgColorViews=null;

    private ActionSheetFontColor() {
    }

    /**
     * Creates the sheet, wires all its controls, anchors its window to the bottom of the screen,
     * shows it and returns it; the context is also used later by the listeners to resolve colours,
     * open the background picker and show toasts.
     */
    public static Dialog showSheet(final Context context, final OnFontColorActionSheetSelected actionSheetSelected) {
        // 获取布局

        dlgfontcolor = new MyDialogfontcolor(context, R.style.ActionSheetFontColorChoose);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.actionsheet_editpage_font_color, null);
        // The very large minimum width makes the layout stretch to the widest size the dialog
        // window allows.
        layout.setMinimumWidth(10000);

        actionsheet_editpage_font_settings_relativelayout=(RelativeLayout)layout.findViewById(R.id.actionsheet_editpage_font_settings_relativelayout);

        dialog_actionsheet_textview6=(TextView)layout.findViewById(R.id.dialog_actionsheet_textview6);
        // Reports isBold = 1 with every other argument zero.
        dialog_actionsheet_textview6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                actionSheetSelected.onFontColoronClick(0,0,0,0,0,1,null,0);
            }


        });

        dialog_actionsheet_textview7=(TextView)layout.findViewById(R.id.dialog_actionsheet_textview7);
        // Only reveals the settings panel; nothing is sent to the callback.
        dialog_actionsheet_textview7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                actionsheet_editpage_font_settings_relativelayout.setVisibility(View.VISIBLE);
            }

        });

        dialog_actionsheet_textview8=(TextView)layout.findViewById(R.id.dialog_actionsheet_textview8);
        // Reports reset = 1 with every other argument zero.
        dialog_actionsheet_textview8.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                actionSheetSelected.onFontColoronClick(0,0,0,0,0,0,null,1);
            }


        });

        fontColorViews=new ImageView[17];
        bgColorViews=new ImageView[17];

        int i;
        // For i = 3, the font swatch dialog_actionsheet_imageview34 and the background swatch
        // dialog_actionsheet_imageview44 both get font_bg_color_3 as their tag.
        for(i=0;i<17;i++) {
            fontColorViews[i] = (ImageView) layout.findViewById(fontColorViewIds[i]);
            fontColorViews[i].setTag(swatchColorIds[i]);
            fontColorViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tag holds a boxed resource id; the cast unboxes it and
                    // ContextCompat.getColor turns it into the colour int, which tints textview7
                    // and is sent as fontColor.
                    dialog_actionsheet_textview7.setTextColor(ContextCompat.getColor(context,(int)v.getTag()));
                    actionSheetSelected.onFontColoronClick(0, ContextCompat.getColor(context, (int) v.getTag()), 0, 0, 0, 0, null,0);
                }
            });

            bgColorViews[i] = (ImageView) layout.findViewById(bgColorViewIds[i]);
            bgColorViews[i].setTag(swatchColorIds[i]);

            bgColorViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Background swatches also tint textview7's text, then send the resolved
                    // colour as backgroundColor instead of fontColor.
                    dialog_actionsheet_textview7.setTextColor(ContextCompat.getColor(context,(int)v.getTag()));
                    actionSheetSelected.onFontColoronClick(0,0,ContextCompat.getColor(context,(int)v.getTag()),0,0,0,null,0);
                }
            });

        }

        dialog_actionsheet_imageview11=(ImageView)layout.findViewById(R.id.dialog_actionsheet_imageview11);
        dialog_actionsheet_imageview12=(ImageView)layout.findViewById(R.id.dialog_actionsheet_imageview12);
        dialog_actionsheet_imageview21=(ImageView)layout.findViewById(R.id.dialog_actionsheet_imageview21);
        dialog_actionsheet_imageview22=(ImageView)layout.findViewById(R.id.dialog_actionsheet_imageview22);
        dialog_actionsheet_imageview418=(ImageView)layout.findViewById(R.id.dialog_actionsheet_imageview418);

        // Opens a second dialog with five background images; picking one reports customBackground
        // 1 to 5 and closes only that dialog, leaving the sheet open.
        dialog_actionsheet_imageview418.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomTailDialogTheme);
                View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_custom_editpage_img_bg, null);
                builder.setView(view);
                //初始化控件
                final ImageView custom_editpage_img_bg_001=(ImageView)view.findViewById(R.id.custom_editpage_img_bg_001);
                final ImageView custom_editpage_img_bg_002=(ImageView)view.findViewById(R.id.custom_editpage_img_bg_002);
                final ImageView custom_editpage_img_bg_003=(ImageView)view.findViewById(R.id.custom_editpage_img_bg_003);
                final ImageView custom_editpage_img_bg_004=(ImageView)view.findViewById(R.id.custom_editpage_img_bg_004);
                final ImageView custom_editpage_img_bg_005=(ImageView)view.findViewById(R.id.custom_editpage_img_bg_005);
                // show() both creates and displays the dialog; the returned instance is captured
                // so each image listener below can dismiss it.
                final AlertDialog dialog = builder.show();//显示

                custom_editpage_img_bg_001.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionSheetSelected.onFontColoronClick(1, 0, 0, 0, 0, 0, null,0);
                        dialog.dismiss();
                    }
                });

                custom_editpage_img_bg_002.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionSheetSelected.onFontColoronClick(2, 0, 0, 0, 0, 0, null,0);
                        dialog.dismiss();
                    }
                });

                custom_editpage_img_bg_003.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionSheetSelected.onFontColoronClick(3, 0, 0, 0, 0, 0, null,0);
                        dialog.dismiss();
                    }
                });

                custom_editpage_img_bg_004.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionSheetSelected.onFontColoronClick(4, 0, 0, 0, 0, 0, null,0);
                        dialog.dismiss();
                    }
                });

                custom_editpage_img_bg_005.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionSheetSelected.onFontColoronClick(5, 0, 0, 0, 0, 0, null,0);
                        dialog.dismiss();
                    }
                });



            }
        });

        dialog_actionsheet_imageview318=(ImageView)layout.findViewById(R.id.dialog_actionsheet_imageview318);
        dialog_actionsheet_imageview318.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            }
        });

        // imageview11 and imageview12 send lineHeight 1 and 2; imageview21 and imageview22 below
        // send characterSpacing 1 and 2.
        dialog_actionsheet_imageview11.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                actionSheetSelected.onFontColoronClick(0,0,0,1,0,0, null,0);
            }
        });

        dialog_actionsheet_imageview12.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                actionSheetSelected.onFontColoronClick(0,0,0,2,0,0,null,0);
            }
        });

        dialog_actionsheet_imageview21.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                actionSheetSelected.onFontColoronClick(0,0,0,0,1,0, null,0);
            }
        });

        dialog_actionsheet_imageview22.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                actionSheetSelected.onFontColoronClick(0,0,0,0,2,0,null,0);
            }
        });

        listView = (ListView) layout.findViewById(R.id.fontList);
        // A fresh copy of CONTENTS is handed to the adapter, keeping row positions equal to
        // indexes in fontFiles.
        contentList = new ArrayList<String>() ;
        for (i = 0; i <CONTENTS.length ; i++) {
            contentList.add(CONTENTS[i]);
        }

        mListener = new FontAdapter.MyClickListener() {
            @Override
            public void myOnClick(int position, View v) {
                // The download target is in the same font folder with "temp" prefixed to the name,
                // e.g. position 1 downloads to notes/font/tempDroidSansMono.ttf and is renamed to
                // notes/font/DroidSansMono.ttf.
                String filenametemp = Environment.getExternalStorageDirectory() + "/notes/font/temp" + fontFiles[position];
                String filename = Environment.getExternalStorageDirectory() + "/notes/font/" + fontFiles[position];
                String fontFolder = Environment.getExternalStorageDirectory() + "/notes/font/";
                String notesFolder = Environment.getExternalStorageDirectory() + "/notes/";
                File notesFolderFile=new File(notesFolder);
                // The notes folder is created before the font folder because mkdir makes only the
                // last path segment, so the second mkdir needs its parent to exist.
                if(!notesFolderFile.exists()){
                    notesFolderFile.mkdir();
                }

                File fontFolderFile=new File(fontFolder);
                if(!fontFolderFile.exists()){
                    fontFolderFile.mkdir();
                }
                final File file = new File(filename);

                // A font counts as installed only when the final name exists; since downloads land
                // under the temp name and are renamed only on success, an interrupted download
                // never passes this check.
                if (!file.exists()) {
                    BmobFile bmobfile = new BmobFile(fontFiles[position], "", fontsBmobFiles[position]);
                    //下载文件
                    final File saveFile = new File(filenametemp);
                    bmobfile.download(saveFile, new DownloadFileListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void done(String savePath, BmobException e) {
                            // Both a download error and a failed rename produce a toast; on
                            // success nothing is sent to the callback, so the font is applied on a
                            // later tap that finds the file.
                            if (e != null || !saveFile.renameTo(file)) {
                                Toast.makeText(context, "字体下载失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onProgress(Integer value, long newworkSpeed) {
                            // Progress is only logged, under the tag "bmob".
                            Log.i("bmob", "下载进度：" + value + "," + newworkSpeed);
                        }

                    });

                } else {
                    // For an existing file only the bare file name is sent as strfontname, not the
                    // full path.
                    actionSheetSelected.onFontColoronClick(0,0,0,0,0,0,fontFiles[position],0);
                }
            }
        };

        // The adapter receives mListener, so row clicks reach myOnClick with the row position.
        listView.setAdapter(new FontAdapter(context, contentList,mListener));

        // The window attributes are changed before the content is set and the dialog shown: x 0,
        // gravity BOTTOM and the cMakeBottom y offset, applied through onWindowAttributesChanged.
        Window w = dlgfontcolor.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlgfontcolor.onWindowAttributesChanged(lp);
        // Touching outside the sheet cancels it.
        dlgfontcolor.setCanceledOnTouchOutside(true);
        dlgfontcolor.setContentView(layout);
        dlgfontcolor.show();
        return dlgfontcolor;
    }

    /**
     * Receives every selection from the sheet; each call made by this class fills at most one of
     * customBackground (1 to 5), fontColor, backgroundColor, lineHeight (1 or 2), characterSpacing
     * (1 or 2), isBold (1), strfontname or reset (1), and leaves the others zero or null.
     */
    public interface OnFontColorActionSheetSelected {
        void onFontColoronClick(int customBackground,
                                int fontColor,int backgroundColor,int lineHeight,int characterSpacing,int isBold,String strfontname,int reset);
    }

}
