/*
 * Shows a top-anchored grid of eighteen weather icons and reports the tapped cell's position, 0 to
 * 17, to the listener. showSheet pairs each label with an icon in a list of maps and binds that
 * list to the grid through a SimpleAdapter. The grid's click handler sends the position and
 * dismisses the static dialog, and the window is then positioned and shown.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * iOS风格Actionsheet弹出菜单 return 选中的天气图标序号,0-17其中一个
 */
public class ActionSheetWeather {

    /**
     * The item handler reads this field at click time, so it dismisses the most recently created
     * sheet.
     */
    static MyDialogWeather dlg = null;
    
    public static interface OnWDActionSheetSelected {
        /**
         * which is the grid position, equal to the label text of the tapped cell.
         */
        void onWDClick(int which);
    }

    private ActionSheetWeather() {
    }

    /**
     * 显示iOS风格Actionsheet弹出菜单
     */
    public static Dialog showSheet(Context context,OnWDActionSheetSelected actionSheetSelected,DialogInterface.OnCancelListener cancelListener) {
        dlg = new MyDialogWeather(context,R.style.ActionSheetFromTop);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.actionsheet_weather_chooser,null);

        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);
        
        // The labels are the positions as text, so cell i shows "i". The loop below walks this
        // array, so weatherIcons needs at least as many entries; both hold 18.
        String weatherLabels[]={"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17"};
		int weatherIcons[]={
				R.drawable.notification_ic_cloudy_day,
				R.drawable.notification_ic_cloudy_night,
				R.drawable.notification_ic_fog,
				R.drawable.notification_ic_cloudy_night,
				R.drawable.notification_ic_overcast,
				R.drawable.notification_ic_rain_heavy,
				R.drawable.notification_ic_rain_light,
				R.drawable.notification_ic_rain_moderate,
				R.drawable.notification_ic_sand_dust,
				R.drawable.notification_ic_sand_storm,
				R.drawable.notification_ic_sleet,
				R.drawable.notification_ic_snow_heavy,
				R.drawable.notification_ic_snow_light,
				R.drawable.notification_ic_snow_moderate,
				R.drawable.notification_ic_sunny_day,
				R.drawable.notification_ic_sunny_night,
				R.drawable.notification_ic_thundershower,
				R.drawable.notification_ic_thundershower_hail
		};

		// Each map holds key "a" for the label and key "b" for the drawable id.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<weatherLabels.length;i++ ){
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("a", weatherLabels[i]);
			map.put("b", weatherIcons[i]);
			list.add(map);
		}
		
		// The from and to arrays pair by index: "a" fills weather_item_name and "b" fills
		// weather_item_img. SimpleAdapter treats the Integer under "b" as an image resource for
		// that view.
		SimpleAdapter adp = new SimpleAdapter(context, list, R.layout.weather_gridview_item,	new String[]{"a","b"}, new int[]{R.id.weather_item_name,R.id.weather_item_img});

		GridView gv = (GridView) layout.findViewById(R.id.weather_gv);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // position maps straight to the code, so tapping the fourth cell sends 3. The
                // listener runs before dismiss.
                actionSheetSelected.onWDClick(position);
                dlg.dismiss();
			}
		});

		// Until this call the grid has no items to show or click.
		gv.setAdapter(adp);


        // 定义ActionSheeet参数
        final int cFormAbsoluteX = 0; // 绝对位置
        final int cFormAbsoluteY = -1000; // 绝对位置

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = cFormAbsoluteX;
        lp.y = cFormAbsoluteY;
        lp.gravity = Gravity.TOP;
        dlg.onWindowAttributesChanged(lp);
        // Outside taps cancel the dialog and fire cancelListener if one was given, never
        // onWDClick.
        dlg.setCanceledOnTouchOutside(true);
		// 消失监听
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        } 

        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }

}
