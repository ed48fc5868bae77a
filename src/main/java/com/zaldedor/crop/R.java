package com.zaldedor.crop;

public final class R {
    public static final class attr {
        public static final int mHorizontalPadding = 2130772256;
    }
    public static final class id {
        public static final int borderView = 2131624892;
        public static final int iv_crop = 2131624891;
    }
    public static final class layout {
        public static final int rl_crop_layot = 2130903264;
    }
    public static final class string {
        public static final int app_name = 2131165252;
    }
    public static final class styleable {
        public static final int[] CropImageLayout = {2130772256};
        public static final int CropImageLayout_mHorizontalPadding = 0;
    }
}
