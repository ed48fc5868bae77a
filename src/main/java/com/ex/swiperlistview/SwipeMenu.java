package com.ex.swiperlistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, filled by a {@link SwipeMenuCreator}. Only a right-hand menu
 * exists; it is revealed by swiping the row to the left.
 */
public class SwipeMenu {

    /** How the menu follows the row; both the content and the menu move together. */
    public enum SwipeStrechMode {
        SWIPE_STRECH_MODE_BOTH
    }

    private final List<SwipeMenuItem> rightMenuItems = new ArrayList<SwipeMenuItem>();
    private SwipeStrechMode strechMode = SwipeStrechMode.SWIPE_STRECH_MODE_BOTH;

    public void addRightMenuItem(SwipeMenuItem item) {
        rightMenuItems.add(item);
    }

    List<SwipeMenuItem> getRightMenuItems() {
        return rightMenuItems;
    }

    public void setStrechMode(SwipeStrechMode strechMode) {
        this.strechMode = strechMode;
    }
}
