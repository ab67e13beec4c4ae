/*
 * Stand-in for the UCS/YZX IM SDK's FileTools, which no registry serves: the SDK's folder for
 * message files, in the app's files.
 */
package com.welrato.tools;

import com.welrato.core.SdkInitializer;

import java.io.File;

public class FileTools {

    public static void createFolder() {
        File folder = new File(SdkInitializer.getContext().getFilesDir(), "yzxIM");
        folder.mkdirs();
    }
}
