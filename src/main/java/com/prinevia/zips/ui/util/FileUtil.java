package com.prinevia.zips.ui.util;

import android.content.Context;

import com.prinevia.zips.app.AppContext;
import com.prinevia.zlog.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's private files folder.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * Reads a stream to its end as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Writes text to a file of the private files folder, which openFileInput reads back.
     */
    public static void writeFile(String name, String text) throws IOException {
        OutputStream out = AppContext.getContext().openFileOutput(name, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * @return the file's text, trimmed, or "" when it is missing or unreadable
     */
    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            return readStream(new FileInputStream(file)).trim();
        } catch (IOException e) {
            ZLog.w("FileUtil", "readText", file, e.toString());
            return "";
        }
    }

    /**
     * @return the file of that name in the private files folder
     */
    public static File getFile(String name) {
        return new File(AppContext.getContext().getFilesDir(), name);
    }
}
