/*
 * Hosts a PaintView drawing surface under a toolbar whose menu clears, undoes, redoes, opens a
 * brush sheet or saves. Saving, from the menu or the Back key, asks PaintView for a bitmap file
 * and announces it to the media scanner both by broadcast and through MediaScannerConnection. The
 * path then goes back as the "paintPath" extra with RESULT_OK before the activity finishes with a
 * slide animation. Choices made in ActionSheetTuyaPaint come back as numbers to onClick, which
 * turns them into style, size or color indices on PaintView.
 */
package com.gartezo.lifer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.gartezo.utils.utils.ThemeUtils;

import java.io.File;

import org.talbero.colorful.ColorfulActivity;

public class EditTuyaActivity extends ColorfulActivity implements ActionSheetTuyaPaint.OnActionSheetSelected,DialogInterface.OnCancelListener {

    private PaintView paintView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        ThemeUtils.getCurrentTheme(this);
        setContentView(R.layout.activity_tuya);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);//导航栏，以及动作栏
        toolbar.setTitle("涂鸦");//设置初始化标题
        toolbar.setTitleTextColor(Color.parseColor("#ffffffff"));

        setSupportActionBar(toolbar);//设置actionBar在toolbar上

        // Every key, menu and sheet handler below uses paintView, so it has to be bound here.
        paintView= (PaintView) findViewById(R.id.paint_view);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the drawing automatically; when saveBitmap returns null the activity finishes
        // without calling setResult, so the caller sees the default cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {/*按返回键*/
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            String path =paintView.saveBitmap();
            if(path!=null) {
                File paintFile = new File(path);
                Intent scannerIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(paintFile);
                scannerIntent.setData(uri);
                sendBroadcast(scannerIntent);
                MediaScannerConnection.scanFile(EditTuyaActivity.this, new String[]{paintFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
                // The result reuses the launch intent, so the caller gets its original extras back
                // together with paintPath.
                bundle.putString("paintPath", path);
                Log.e("paintPathTuty",path);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }else{
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tuya, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_tuya_delete) {
            paintView.removeAllPaint();
        } else if (item.getItemId() == R.id.item_tuya_houtui) {
            paintView.undo();
        } else if (item.getItemId() == R.id.item_tuya_qianjin) {
            paintView.redo();
        } else if (item.getItemId() == R.id.item_tuya_leixing) {
             // This activity is passed as context, selection listener and cancel listener, so
             // picks arrive in onClick and dismissal in onCancel.
             ActionSheetTuyaPaint.showSheet(this, this, this);
        } else if (item.getItemId() == R.id.item_tuya_baocun) {
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            String path =paintView.saveBitmap();
            if(path!=null) {
                File paintFile = new File(path);
                Intent scannerIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(paintFile);
                scannerIntent.setData(uri);
                sendBroadcast(scannerIntent);
                MediaScannerConnection.scanFile(EditTuyaActivity.this, new String[]{paintFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
                bundle.putString("paintPath", path);
                Log.e("paintPathTuty",path);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }else{
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {
            case 1:
                paintView.selectPaintStyle(1);
                break;
            case 2:
                paintView.selectPaintSize(0);
                break;
            case 3:
                paintView.selectPaintSize(1);
                break;
            case 4:
                paintView.selectPaintSize(2);
                break;
            case 5:
                paintView.selectPaintSize(3);
                break;
            case 6:
                paintView.selectPaintSize(4);
                break;
            case 7:
                paintView.selectPaintColor(1);
                break;
            case 8:
                paintView.selectPaintColor(2);
                break;
            case 9:
                paintView.selectPaintColor(3);
                break;
            case 10:
                paintView.selectPaintColor(4);
                break;
            case 11:
                paintView.selectPaintColor(5);
                break;
            case 12:
                paintView.selectPaintColor(6);
                break;
            case 13:
                paintView.selectPaintColor(7);
                break;
            case 14:
                paintView.selectPaintColor(8);
                break;
            case 15:
                paintView.selectPaintColor(9);
                break;
            case 16:
                paintView.selectPaintColor(10);
                break;
            case 17:
                paintView.selectPaintColor(11);
                break;
            case 18:
                paintView.selectPaintColor(12);
                break;
            case 19:
                paintView.selectPaintStyle(0);
                break;
            case 20:
                paintView.selectPaintColor(13);
                break;
            case 21:
                paintView.selectPaintColor(14);
                break;
            case 22:
                paintView.selectPaintColor(15);
                break;
            case 23:
                paintView.selectPaintColor(16);
                break;
            case 67:
                paintView.selectPaintSize(5);
                break;
            default:
                break;
        }
    }

}
