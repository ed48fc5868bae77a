package com.gartezo.utils;

 public final class BuildConfig {

    public static final String WECHAT_ID = "YOUR_WECHAT_APP_ID";

    /**
     * EverNote的访问令牌
     */
    public static final String EVER_NOTE_KEY = "null";
    public static final String EVER_NOTE_SECRET = "null";
    /**
     * 项目介绍地址
     */
    public static final String  PROJECT_URL = "http://www.wandoujia.com/apps/com.gartezo.lifer";
    /**
     * 关于页面地址
     */
    public static final String  ABOUT_APP_URL = "http://www.wandoujia.com/apps/com.gartezo.lifer";
    /**
     * 开发者 blog
     */
    public static final String BLOG_URL = "http://www.wandoujia.com/apps/com.gartezo.lifer";
    /**
    * 应用下载地址
    */
    public static final String APP_DOWNLOAD_URL  = "http://www.wandoujia.com/apps/com.gartezo.lifer";
}
