/*
 * Binds a list of note maps, kept by reference, to recycled list rows. getView fills each row's
 * four text fields from its map, sets the check box from "checkstate" and wires both controls to
 * the row's current position. A check box click writes the new state back into the caller's own
 * map and then tells the optional listener.
 */
package com.velvotor.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartezo.lifer.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists note maps (keys subtitle, preview, createtime, category) with a check box bound to the
 * map's "checkstate" and a remove control. Toggling the box stores the new state in the map and
 * reports it; the remove control reports the row to the delete listener.
 */
public class MyAdapter extends BaseAdapter {

    /**
     * Receives the position of the row whose remove control was tapped; the adapter itself removes
     * nothing.
     */
    public interface onItemDeleteListener {
        void onDeleteClick(int i);
    }

    public interface onItemCheckChangeListener {
        void onCheckChangeClick(int i, boolean isChecked);
    }

    private final Context context;
    private final ArrayList<HashMap<String, Object>> list;
    private onItemDeleteListener onItemDeleteListener;
    private onItemCheckChangeListener onItemCheckChangeListener;

    public MyAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener listener) {
        onItemDeleteListener = listener;
    }

    public void setOnItemCheckChangeListener(onItemCheckChangeListener listener) {
        onItemCheckChangeListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids shift when items before them are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old listeners and check state, so everything below is set again
        // on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mynote_checklist_item, parent, false);
        }
        HashMap<String, Object> map = list.get(position);
        ((TextView) convertView.findViewById(R.id.mynote_checklist_item_subtitle)).setText(text(map.get("subtitle")));
        ((TextView) convertView.findViewById(R.id.mynote_checklist_item_preview)).setText(text(map.get("preview")));
        ((TextView) convertView.findViewById(R.id.mynote_checklist_item_createtime)).setText(text(map.get("createtime")));
        ((TextView) convertView.findViewById(R.id.mynote_checklist_item_category)).setText(text(map.get("category")));
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.mynote_checklist_item_check);
        // String.valueOf lets "checkstate" hold either a Boolean or a string. A missing key gives
        // "null", which parses as unchecked.
        check.setChecked(Boolean.parseBoolean(String.valueOf(map.get("checkstate"))));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click arrives the box has already toggled, so isChecked is the
                // new state.
                boolean isChecked = check.isChecked();
                list.get(position).put("checkstate", isChecked);
                if (onItemCheckChangeListener != null) {
                    onItemCheckChangeListener.onCheckChangeClick(position, isChecked);
                }
            }
        });
        convertView.findViewById(R.id.mynote_checklist_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemDeleteListener != null) {
                    onItemDeleteListener.onDeleteClick(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Missing values show as empty text instead of "null".
     */
    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
