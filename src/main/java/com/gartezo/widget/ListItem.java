package com.gartezo.widget;

/**
 * The row of the 4x2 widget: the newest note's tid, its content, update time and star state, the
 * same fields as a row of the note-list widget.
 */
public class ListItem extends com.gartezo.widgetList.bean.ListItem {
}
