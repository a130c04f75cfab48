/*
 * Installs a binary shipped in the APK assets into an app-private directory and marks it
 * executable with chmod, on ARM devices only. install picks the target file and deletes any old
 * copy, then copyAssets opens the asset and hands it to copyFile, which closes both streams before
 * running chmod.
 */
package com.evlalio.until;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Command {

    private static final String TAG = Command.class.getSimpleName();

    private static void copyFile(File dst, InputStream inputStream, String mode) throws IOException, InterruptedException {
        String abs = dst.getAbsolutePath();

        try {
            final FileOutputStream out = new FileOutputStream(dst);
            try {
                byte buf[] = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read yields no more bytes.
                while ((len = inputStream.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            // The nested finally blocks close the input even when creating the output file throws.
            inputStream.close();
        }
        // Runs only after both streams are closed, and waitFor blocks until chmod exits; mode 0755
        // gives the owner write access and everyone read and execute.
        Runtime.getRuntime().exec("chmod " + mode + " " + abs).waitFor();
    }

    public static void copyAssets(Context context, String assetFileName, File dst, String mode) throws IOException, InterruptedException {
        InputStream is = context.getAssets().open(assetFileName);
        copyFile(dst, is, mode);
    }

    public static boolean install(Context context, String TMP_DIR, String BIN_ASSET_NAME) {
        String arch = Build.CPU_ABI;
        System.out.println("Command 1");
        // An ABI such as armeabi-v7a or arm64-v8a passes, while x86 returns false at once.
        if (!arch.startsWith("arm")) {
            return false;
        }
        System.out.println("Command 2");

        String filename = BIN_ASSET_NAME;

        try {
            // getDir creates the private app_<name> directory if it is missing.
            File tmp_dir = context.getDir(TMP_DIR, Context.MODE_PRIVATE);
            System.out.println("Command tmp file=" + tmp_dir.toString());
            File tmp_bin = new File(tmp_dir, filename);
            System.out.println("Command 3");
            // An existing copy is deleted so that the fresh asset replaces it.
            if (tmp_bin.exists()) {
                Log.d(TAG, "binary has existed");
                tmp_bin.delete();
            }
            System.out.println("Command 4");

            copyAssets(context, BIN_ASSET_NAME, tmp_bin, "0755");
            System.out.println("Command 5");
        } catch (Exception e) {
            System.out.println("Command 6");
            // Any failure, including an interrupted chmod, returns false.
            Log.e(TAG, "installBinary failed: " + e.getMessage());
            return false;
        }

        return true;
    }

}
