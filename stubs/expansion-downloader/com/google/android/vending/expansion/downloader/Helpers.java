// Stand-in for the Play expansion downloader's Helpers
// (com.google.android.vending.expansion.downloader): the expansion file names and paths, worked
// out as the real library does.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    /** "main.<version>.<package>.obb", or "patch." for the patch file. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The file's path in the app's OBB folder (Android/obb/<package> on shared storage when the context has none). */
    public static String generateSaveFileName(Context c, String fileName) {
        File obbDir = c.getObbDir();
        String dir = obbDir != null ? obbDir.getPath()
                : Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
        return dir + File.separator + fileName;
    }

    /** Whether the file is in the OBB folder with exactly this size; a wrong-sized one may be deleted. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}
