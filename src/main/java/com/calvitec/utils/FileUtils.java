/*
 * Copies a bundled asset into the app's cache directory under the same name and builds absolute
 * paths into that directory. getCachedFile returns the path that copyAsset writes to, so a caller
 * copies first and then uses that path.
 */
package com.calvitec.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils extends ContextWrapper
{
    public FileUtils(Context base)
    {
        super(base);
    }

    public boolean copyAsset(String fileName)
    {
        AssetManager am = getAssets();
        File outFile = new File(getCacheDir(), fileName);
        // Both streams are closed when the copy ends or fails.
        try (InputStream is = am.open(fileName); FileOutputStream fos = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[1024];
            // Reads in 1024-byte chunks until read returns -1. Only len bytes of each chunk are
            // written, since the last read may fill the buffer only partly.
            int len = is.read(buffer);
            while (len != -1) {
                fos.write(buffer, 0, len);
                len = is.read(buffer);
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception gives false. A missing asset fails before the output file is opened, but a
        // copy that fails midway may leave a partial file in the cache.
        return false;
    }

    public String getCachePath()
    {
        return this.getCacheDir().getAbsolutePath();
    }

    public String getCachedFile(String fileName)
    {
        return new File(getCacheDir(), fileName).getAbsolutePath();
    }


}
