package com.gartezo.imagetool;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Round avatar of the share preview, ringed by a line in the preview's text colour.
 */
public class AvatarSahreImageView extends CircleImageView {

    public AvatarSahreImageView(Context context) {
        super(context);
    }

    public AvatarSahreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleLineColor(int color) {
        setBorderColor(color);
    }
}
