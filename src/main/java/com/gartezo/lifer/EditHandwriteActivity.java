package com.gartezo.lifer;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Handwriting: the doodle screen with ActionSheetHandwrite as its brush sheet. Saving returns the
 * image in the "paintPath" extra, as EditTuyaActivity does.
 */
public class EditHandwriteActivity extends EditTuyaActivity implements ActionSheetHandwrite.OnActionSheetSelected {

    private PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("手写");
        paintView = (PaintView) findViewById(R.id.paint_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_tuya_leixing) {
            ActionSheetHandwrite.showSheet(this, this, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 1 eraser, 2-6 and 67 sizes, 8 brush, 9-24 colours 1-16. */
    @Override
    public void onClick(int whichButton) {
        if (whichButton == 1) {
            paintView.selectPaintStyle(1);
        } else if (whichButton >= 2 && whichButton <= 6) {
            paintView.selectPaintSize(whichButton - 2);
        } else if (whichButton == 67) {
            paintView.selectPaintSize(5);
        } else if (whichButton == 8) {
            paintView.selectPaintStyle(0);
        } else if (whichButton >= 9 && whichButton <= 24) {
            paintView.selectPaintColor(whichButton - 8);
        }
    }
}
