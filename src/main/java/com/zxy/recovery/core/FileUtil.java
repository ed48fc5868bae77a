package com.zxy.recovery.core;

import java.io.File;
import java.io.IOException;

/**
 * The name the backup tasks of this package use for {@link com.gartezo.utils.FileUtil}.
 */
public class FileUtil {

    public static void copyFile(File src, File dst) throws IOException {
        com.gartezo.utils.FileUtil.copyFile(src, dst);
    }
}
