/*
 * Stores page favicons as PNG files named by a hash of the page URL, with each byte XORed through
 * XorOutputStream and read back through XorInputStream. saveFavIcon writes into the temp favicon
 * directory. promoteTempFavIcon later moves that file into the main favicon directory if no main
 * copy exists yet. openFavIconStream and deleteFavIcon work on the main copy, and the two clear
 * methods wipe whole directories.
 */
package com.alsato.boost.securebrowser.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.FileUtils;
import com.welvelix.common.util.StringUtils;
import com.welvelix.common.util.IoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FavIconCache
{
    public static final ThinkLog logger = ThinkLog.forTag("FavIconController");
    private static FavIconCache instance;

    public static FavIconCache getInstance()
    {
        if (instance == null)
        {
            synchronized (FavIconCache.class)
            {
                if (instance == null)
                {
                    instance = new FavIconCache();
                }
            }
        }

        return instance;
    }

    private FavIconCache()
    {
    }

    public static boolean saveFavIcon(String pageUrl, Bitmap favIconImage)
    {
        if (pageUrl == null || favIconImage == null)
        {
            return false;
        }

        try
        {
            // The target is the temp-directory file; the bitmap is first written to a sibling
            // ending in _temp and then renamed, so the target appears only once the PNG is
            // complete.
            File finalFavIconFile = getTempFavIconFile(pageUrl);
            if (finalFavIconFile == null)
            {
                return false;
            }

            File tempFile = new File(finalFavIconFile.getAbsolutePath() + "_temp");
            // A leftover _temp file is removed first; if that fails, the save is abandoned.
            if (tempFile.exists())
            {
                if (!tempFile.delete())
                {
                    logger.d("Fail to delete file, path: " + tempFile.getAbsolutePath());
                    return false;
                }
            }

            File tempDir = tempFile.getParentFile();
            if (!tempDir.exists() && !tempDir.mkdirs())
            {
                logger.d("Fail to create dir, path: " + tempDir.getAbsolutePath());
                return false;
            }

            XorOutputStream fos = null;
            try
            {
                fos = new XorOutputStream(new FileOutputStream(tempFile));
                favIconImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            finally
            {
                // The stream is closed before renameTo so all bytes reach the temp file.
                IoUtils.closeQuietly(fos);
            }

            if (!tempFile.renameTo(finalFavIconFile))
            {
                logger.d("Fail to rename file, " + tempFile.getAbsolutePath()
                        + " -> " + finalFavIconFile.getAbsolutePath());
                return false;
            }
        }
        catch (FileNotFoundException e)
        {
            logger.e(e);
        }

        return true;
    }

    public static void clearFavIcons()
    {
        File favIconDir = new File(ShortcutHelper.getFaviconsDir());
        FileUtils.deleteRecursively(favIconDir);
    }

    public static void clearTempFavIcons()
    {
        File tempFavIconDir = new File(ShortcutHelper.getFaviconsTempDir());
        FileUtils.deleteRecursively(tempFavIconDir);
    }

    /**
     * Returns null for an empty URL, or when hashing gives null or throws; the same URL maps to
     * the same name in the main and temp directories.
     */
    public static File getFavIconFile(String pageUrl)
    {
        if (TextUtils.isEmpty(pageUrl))
        {
            return null;
        }

        File favIconDir = new File(ShortcutHelper.getFaviconsDir());
        try
        {
            String md5 = StringUtils.hash(pageUrl);
            if (md5 == null)
            {
                return null;
            }

            return new File(favIconDir, md5);
        }
        catch (RuntimeException e)
        {
            logger.e(e);
            return null;
        }
    }

    public static File getTempFavIconFile(String pageUrl)
    {
        if (TextUtils.isEmpty(pageUrl))
        {
            return null;
        }

        File tempFavIconDir = new File(ShortcutHelper.getFaviconsTempDir());
        try
        {
            String md5 = StringUtils.hash(pageUrl);
            if (md5 == null)
            {
                return null;
            }

            return new File(tempFavIconDir, md5);
        }
        catch (RuntimeException e)
        {
            logger.e(e);
            return null;
        }
    }

    public static void promoteTempFavIcon(String pageUrl)
    {
        if (pageUrl == null)
        {
            return;
        }

        File favIconFile = getFavIconFile(pageUrl);
        if (favIconFile == null)
        {
            return;
        }

        // An existing main copy is kept; the temp file is moved only when there is none.
        if (!favIconFile.exists())
        {
            File favIconDir = favIconFile.getParentFile();
            if (!favIconDir.exists() && !favIconDir.mkdirs())
            {
                logger.d("Fail to create dir, path: " + favIconDir.getAbsolutePath());
                return;
            }

            File tempFavIconFile = getTempFavIconFile(pageUrl);
            if (tempFavIconFile == null)
            {
                return;
            }

            // Without a temp file there is nothing to promote, and the method returns quietly.
            if (tempFavIconFile.exists())
            {
                if (!tempFavIconFile.renameTo(favIconFile))
                {
                    logger.d("Fail to rename file, " + tempFavIconFile.getAbsolutePath()
                            + " -> " + favIconFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Returns null for an empty URL and throws FileNotFoundException when no icon is stored. The
     * returned stream undoes the XOR, so callers read plain PNG bytes.
     */
    public static InputStream openFavIconStream(String pageUrl) throws FileNotFoundException {
        File favIconFile = getFavIconFile(pageUrl);
        if (favIconFile == null) {
            return null;
        }
        InputStream is = new XorInputStream(favIconFile.getAbsolutePath());
        return is;
    }

    /**
     * A missing file is ignored; a failed delete is only logged.
     */
    public static void deleteFavIcon(String pageUrl)
    {
        File favIconFile = getFavIconFile(pageUrl);
        if (favIconFile != null && favIconFile.exists())
        {
            if (!favIconFile.delete())
            {
                logger.d("Fail to delete fav icon file, path: " + favIconFile.getAbsolutePath());
            }
        }
    }
}
