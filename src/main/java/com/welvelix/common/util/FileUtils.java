/*
 * Static helpers for files on Android: recursive delete and size, directory creation, appending
 * strings, picking a free file name, reading free space, turning a URL into a file name, and a
 * checked copy. copyFile is the main path. It validates the source and the destination and checks
 * free space through getStorageInfo. It then copies through copyFileChannels and verifies the
 * result with compareFiles, plus either a full stream compare for small files or three 10-byte
 * samples for larger ones. If the check fails, it deletes the target. Writes are synced to the
 * file descriptor before returning.
 */
package com.welvelix.common.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.welvelix.common.ExceptionReporter;
import com.welvelix.common.ThinkLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    private static final ThinkLog logger = ThinkLog.getLogger(FileUtils.class);

    /**
     * Free-space snapshot filled by getStorageInfo; both sizes are in bytes and stay 0 when the
     * path does not exist.
     */
    public final static class StorageInfo {
        public String path;
        public long usableSpace;
        public long totalSpace;
    }

    public static String syncMode = "rws";

    private static final int reservedChars[] = new int[] { '"', '<', '>', '|',
            '\0', '\1', '\2', '\3', '\4', '\5', '\6',
            '\7', '\b', '\t', '\n', '\13', '\f', '\r',
            '\16', '\17', '\20', '\21', '\22', '\23',
            '\24', '\25', '\26', '\27', '\30', '\31',
            '\32', '\33', '\34', '\35', '\36', '\37',
            ':', '*', '?', '\\', '/' };
    static {
        Arrays.sort(reservedChars);
    }

    private static List<Object> observers = new ArrayList<Object>();

    private static Set<String> imageExtensions = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "bmp", "gif", "raw"));
    private static Set<String> videoExtensions = new HashSet<>(Arrays.asList(
            "rm", "rmvb", "wmv", "mkv", "flv", "avi", "3g2", "3gp", "3gpp",
            "asx", "m4v", "mov", "mp4", "srt", "swf", "vob", "asf", "mpg", "m3u8"));
    private static Set<String> audioExtensions = new HashSet<>(Arrays.asList(
            "ogg", "mp3", "wav", "wma", "gsm", "au", "amr"));

    private static void onDeleteStart() {
        for (Object listener : observers) {
        }
    }

    private static void onCopyStart() {
        for (Object listener : observers) {
        }
    }

    private static void onDeleteEnd() {
        for (Object listener : observers) {
        }
    }

    private static void onCopyEnd() {
        for (Object listener : observers) {
        }
    }

    /**
     * 递归删除文件或目录
     */
    public static boolean deleteRecursively(File target) {
        logger.detail("==> deleteRecursively: " + target);
        // A missing target counts as already deleted, so the call returns true.
        if (!target.exists()) {
            return true;
        }

        // Children are removed depth-first before the directory itself, because File.delete only
        // removes empty directories.
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            // listFiles gives null when the directory cannot be listed; then no children are
            // touched and the final delete of the directory decides the result.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        onDeleteStart();
                        boolean result = file.delete();
                        if (result) {
                            onDeleteEnd();
                        } else {
                            logger.debug("Fail to delete file, path: " + file.getAbsolutePath());
                            // Deletion stops at the first failure and returns false; what was
                            // removed so far stays removed and the rest stays in place.
                            return false;
                        }
                    } else {
                        boolean result = deleteRecursively(file);
                        if (!result) {
                            return false;
                        }
                    }
                }
            }
        }

        onDeleteStart();
        boolean result = target.delete();
        if (result) {
            onDeleteEnd();
        } else {
            logger.debug("Fail to delete file, path: " + target.getAbsolutePath());
        }
        return result;
    }

    public static boolean ensureDirectory(File file) {
        if (file == null) {
            return false;
        }
        // Returns false when a regular file already sits at that path, since isDirectory is false
        // and mkdirs cannot create over it.
        return file.isDirectory() || file.mkdirs(); // 如果目录不存在则自动创建
    }

    public static boolean ensureParentDirectory(File file) {
        if (file == null) {
            return false;
        }
        File parentFile = file.getParentFile();
        // A bare relative name such as new File("a.txt") has no parent, so this returns false.
        return parentFile != null && ((parentFile.exists() && parentFile.isDirectory()) || ensureDirectory(parentFile));
    }

    /**
     * Appends every byte of in to file after creating missing parent directories; in is read to
     * its end but not closed here.
     */
    private static void appendStream(InputStream in, File file) throws IOException {
        if (!ensureParentDirectory(file)) {
            throw new IOException("EnsureParentDirectoryOfFile failed, path: " + file);
        }
        FileOutputStream out = null;
        try {
            // true opens in append mode, so existing content is kept and new bytes go after it.
            out = new FileOutputStream(file, true);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            // flush alone can leave data in OS buffers; sync forces it to the device before the
            // method returns.
            out.getFD().sync();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * 将字符串写入文件
     * @param content 内容
     * @param file 目标文件
     * @return 如果成功则返回true，否则返回false
     */
    public static boolean writeStringToFile(String content, File file) throws IOException {
        // A null content leaves the file untouched and returns false; otherwise the result is true
        // unless appendStream throws.
        if (content == null) {
            return false;
        }
        // getBytes uses the platform default charset, and because appendStream appends, writing
        // "a" then "b" leaves "ab" in the file.
        InputStream in = new ByteArrayInputStream(content.getBytes());
        appendStream(in, file);
        return true;
    }

    /**
     * 删除文件，并且触发onDeleteStart()和onDeleteEnd()
     */
    public static boolean deleteFile(File file) {
        onDeleteStart();
        boolean success = file.delete();
        if (success) {
            onDeleteEnd();
        }
        return success;
    }

    // Copies src to target through file channels; an incomplete target is deleted on failure
    private static boolean copyFileChannels(File src, File target) throws IOException {
        FileInputStream fIn = null;
        FileOutputStream fOut = null;
        FileChannel fInChannel = null;
        FileChannel fOutChannel = null;
        // Set when a transfer step moves no bytes; it only drives logging and does not fail the
        // copy by itself.
        boolean hasByteCountZeroIssue = false;
        // 256 KiB buffer used only by the positional read/write path for offsets above
        // Integer.MAX_VALUE.
        ByteBuffer transBuffer = ByteBuffer.allocate(1024*256);
        try {
            fIn = new FileInputStream(src);
            fOut = new FileOutputStream(target);
            fInChannel = fIn.getChannel();
            fOutChannel = fOut.getChannel();

            long size = fInChannel.size();
            long position = 0;
            boolean isForced = false;
            // Each step moves at most 4 KiB; a 10,000-byte source is copied in steps of 4096, 4096
            // and 1808 bytes.
            long adjustedByteCount = 1024*4;
            while (position < size) {
                long count = (size - position > adjustedByteCount ? adjustedByteCount : size - position);
                try {
                    long transferred;
                    // Up to Integer.MAX_VALUE the channel-to-channel transferFrom is used; past
                    // that offset the loop reads into transBuffer and writes at the same position.
                    if (position <= Integer.MAX_VALUE) {
                        transferred = fOutChannel.transferFrom(fInChannel, position, count);
                    } else {
                        // Change operation strategy to be suitable for the situation
                        if (!isForced) {
                            // Forced once on entering this path so everything written by
                            // transferFrom reaches the disk before the positional writes start.
                            fOutChannel.force(true);
                            isForced = true;
                        }
                        fInChannel.read(transBuffer, position);
                        transBuffer.flip();
                        transferred = fOutChannel.write(transBuffer, position);
                        // Every positional write is forced, and compact keeps any bytes not yet
                        // written at the front of the buffer for the next round.
                        fOutChannel.force(true);
                        transBuffer.compact();
                    }
                    // A zero-byte step is tolerated while the source is still longer than
                    // position; if the source has shrunk to position or below, the copy aborts
                    // with an IOException.
                    if (transferred <= 0) {
                        if (!hasByteCountZeroIssue) {
                            logger.debug("hasByteCountZeroIssue");
                        }
                        hasByteCountZeroIssue = true;
                        if (fInChannel.size() <= position) {
                            throw new IOException("Source '" + src + "' shrank below " + position + " bytes during copy");
                        }
                    }
                    position += transferred;
                } catch (ClosedByInterruptException e) {
                    logger.detail("Cancel copy by interrupt");
                    if (target.exists()) {
                        deleteFile(target);
                    }
                    break;
                } catch (IllegalArgumentException e) {
                    if (target.exists()) {
                        deleteFile(target);
                    }
                    throw new IOException(e); // Narrow the exception type
                }
            }
            fOut.flush();
            // Make sure data is synchronized to the hard disk
            fOut.getFD().sync();

        } catch (Exception e) {
            // Any other failure deletes the incomplete target before rethrowing the original
            // exception.
            if (target.exists()) {
                deleteFile(target);
            }
            throw e;
        } finally {
            // Channels are closed before the streams that own them.
            IoUtils.closeQuietly(fOutChannel);
            IoUtils.closeQuietly(fOut);
            IoUtils.closeQuietly(fInChannel);
            IoUtils.closeQuietly(fIn);
        }
        if (hasByteCountZeroIssue) {
            logger.debug("hasByteCountZeroIssue");
        }
        // The result is always false; copyFile ignores it and relies on exceptions and its own
        // content check.
        return false;
    }

    /**
     * Returns file itself if no file exists there; otherwise tries name_1, name_2 and so on in the
     * same directory, keeping the extension, until a name is free.
     */
    public static File findAvailableFile(File file) {
        File availableFile = file;
        if (!availableFile.exists()) {
            return availableFile;
        }
        String fileName = file.getName();
        // Matches a base name ending in an underscore and digits, so an existing numeric suffix is
        // replaced rather than stacked.
        Pattern pattern = Pattern.compile("^(.*)_\\d+$");

        int index = 0;
        while (true) {
            ++index;

            String suffix = "";
            String baseFileName = fileName;

            int pos = fileName.lastIndexOf(".");
            // pos > 0 keeps a leading dot as part of the name: ".nomedia" becomes ".nomedia_1",
            // while "photo.jpg" becomes "photo_1.jpg".
            if (pos > 0) {
                suffix = fileName.substring(pos);
                baseFileName = fileName.substring(0, pos);
            }

            Matcher matcher = pattern.matcher(baseFileName);
            if (matcher.matches()) {
                // For "photo_3.jpg" the base becomes "photo", so the candidates start at
                // "photo_1.jpg" instead of "photo_3_1.jpg".
                baseFileName = matcher.group(1);
            }
            availableFile = new File(file.getParent(), baseFileName + "_" + String.valueOf(index) + suffix);
            if (!availableFile.exists()) {
                return availableFile;
            }
        }
    }

    @SuppressLint("NewApi")
    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        info.path = path;
        // A missing path returns the info with zero sizes instead of throwing.
        if (!new File(path).exists()) {
            return info;
        }
        File dir = new File(path);
        info.usableSpace = dir.getUsableSpace();
        info.totalSpace = dir.getTotalSpace();
        return info;
    }

    /**
     * Takes the last path segment of url as a file name, falling back to the current time in
     * milliseconds when there is no usable segment.
     */
    public static String getFileNameFromUrl(String url) {

        int pos = url.indexOf("?");
        if (pos > 0) {
            url = url.substring(0, pos);
        }

        pos = url.lastIndexOf("/");
        if (pos < 0 || pos >= url.length()-1) {
            return String.valueOf(System.currentTimeMillis());
        }
        String fileName = url.substring(pos+1);

        try {
            // Percent escapes are decoded, so "a%20b.png" becomes "a b.png"; a malformed escape
            // throws IllegalArgumentException and falls back to the timestamp.
            fileName = URLDecoder.decode(fileName, "UTF-8");
            // Only a '!' after the first dot counts: "pic.jpg!small" becomes "pic.jpg", while
            // "a!b.jpg" is kept whole.
            int pa = fileName.indexOf(".");
            int pb = fileName.indexOf("!");
            if (pa > 0 && pb > 0 && pa < pb) { // Cut off everything from the '!' after the extension
                fileName = fileName.substring(0, pb);
            }
            // Each backslash, slash, colon, star, question mark, double quote, angle bracket or
            // pipe becomes '_', so "a:b?.png" becomes "a_b_.png".
            fileName = fileName.replaceAll("[\\|/|:|*|?|\"|<|>|\\|]", "_");
        } catch (UnsupportedEncodingException e) {
            fileName = String.valueOf(System.currentTimeMillis());
        } catch (IllegalArgumentException e) {
            fileName = String.valueOf(System.currentTimeMillis());
        }
        return fileName;
    }

    /**
     * compareFiles gives the quick answers: different lengths mean false and the same canonical
     * file means true. Only when it returns -1 are both files streamed through
     * IoUtils.isContentEqual.
     */
    private static boolean isContentEqual(File file1, File file2) throws IOException {
        int result = compareFiles(file1, file2);
        if (result >= 0) {
            return (result != 0);
        }
        FileInputStream in1 = null;
        FileInputStream in2 = null;
        try {
            in1 = new FileInputStream(file1);
            in2 = new FileInputStream(file2);
            return IoUtils.isContentEqual(in1, in2);
        } finally {
            IoUtils.closeQuietly(in1);
            IoUtils.closeQuietly(in2);
        }
    }

    /**
     * Compares the 10 bytes starting at offset in both files and returns false if either file is
     * too short to hold them; the file2 case is also sent to ExceptionReporter.
     */
    private static boolean isPartialContentEqual(File file1, File file2, long offset)
            throws IOException {
        final long length = 10;
        // For a 30-byte file, offset 25 fails here because 25 + 10 = 35 exceeds 30.
        if (offset + length > file1.length()) {
            logger.debug("offset + length is large than the length of file1:" + file1.getAbsolutePath() + ", offset: " + offset +
                    ", length: " + length + ", file1 length: " + file1.length());
            return false;
        }
        if (offset + length > file2.length()) {
            String reportContent = "offset + length is large than the length of file2:" + file2.getAbsolutePath() + ", offset: " + offset +
                    ", length: " + length + ", file2 length: " + file2.length();
            logger.debug(reportContent);
            ExceptionReporter.getInstance().reportException(new IllegalArgumentException(reportContent));
            return false;
        }
        RandomAccessFile access1 = null;
        RandomAccessFile access2 = null;
        try {
            access1 = new RandomAccessFile(file1, "r");
            access2 = new RandomAccessFile(file2, "r");

            byte[] b1 = new byte[(int) length];
            byte[] b2 = new byte[(int) length];

            if (offset > 0) {
                access1.seek(offset);
                access2.seek(offset);
            }

            access1.read(b1);
            access2.read(b2);

            return isSameBytes(b1, b2);
        } finally {
            if (access1 != null) access1.close();
            if (access2 != null) access2.close();
        }
    }

    /**
     * Returns 0 when the lengths differ, 1 when both resolve to the same canonical file, and -1
     * when the contents still need comparing; null, missing or directory arguments throw instead.
     */
    private static int compareFiles(File file1, File file2) throws IOException {
        if (file1 == null) {
            throw new NullPointerException("File1 must not be null");
        }
        if (file2 == null) {
            throw new NullPointerException("File2 must not be null");
        }
        if (!file1.exists()) {
            throw new FileNotFoundException(file1 + " is not found");
        }
        if (!file2.exists()) {
            throw new FileNotFoundException(file2 + " is not found");
        }
        if (file1.isDirectory() || file2.isDirectory()) {
            throw new IOException("Can't compare directories, only files");
        }

        // Length is checked before canonical paths, so two distinct files of the same size reach
        // -1.
        if (file1.length() != file2.length()) {
            // quick length check
            logger.detail("length not equal, file1:" + file1.length() + ", file2:" + file2.length());
            return 0;
        }

        // Compare the canonical paths of the 2 files
        if (file1.getCanonicalFile().equals(file2.getCanonicalFile())) {
            return 1; // same file
        }
        return -1; // undetermined result
    }

    /**
     * Compares only indexes 0 to 9, so both arrays must hold at least 10 bytes; passing the same
     * array object returns true at once.
     */
    private static boolean isSameBytes(byte[] b1, byte[] b2) {
        if (b1 == b2) return true;
        for (int i = 0; i < 10; i++) {
            if (b1[i] != b2[i])
                return false;
        }
        return true;
    }

    /**
     * Sums file lengths through the whole tree; directories add nothing of their own, and a null
     * file or an unlistable directory counts as 0.
     */
    public static long getFileSize(File file) {
        if (file == null) {
            return 0;
        }

        long size = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return size;
            }
            for (File f : files) {
                size += f.isDirectory() ? getFileSize(f) : f.length();
            }
        } else {
            size = file.length();
        }
        return size;
    }

    /**
     * 将文件复制到目标文件。该方法使用FileChannel进行复制。
     * 如果在复制过程中抛出异常，会尽力删除已复制产生的不完整文件
     * @param src 源文件
     * @param target 目标文件
     */
    public static void copyFile(File src, File target) throws IOException {
        String copyMessage = "==> Copy : " + src.toString() + " -> " + target.toString();
        // Info-level log of the copy request
        logger.info(copyMessage);
        if (!src.exists()) {
            throw new FileNotFoundException(src.getAbsolutePath() + " doesn't exist");
        }
        if (src.isDirectory()) {
            throw new IOException("Source '" + src + "' exists but is a directory");
        }
        // Canonical paths catch aliases such as "a/../b.txt" and "b.txt" that name the same file.
        if (src.getCanonicalPath().equals(target.getCanonicalPath())) {
            throw new IOException("Source '" + src + "' and destination '" + target + "' are the same");
        }
        if (target.getParentFile() != null
                && !target.getParentFile().exists()
                && !target.getParentFile().mkdirs()) {
            throw new IOException("Destination '" + target + "' directory cannot be created");
        }
        // Free space is read after the parent directory is created, because getStorageInfo reports
        // 0 for a path that does not exist.
        StorageInfo targetStorage = getStorageInfo(target.getParent());
        // The whole source must fit: a 5 MB source with 4 MB usable fails before any byte is
        // written.
        if (targetStorage.usableSpace < src.length()) {
            throw new IOException("No enough space for " + target.getParent() + ", its available size is: " + AndroidUtils.formatFileSize(targetStorage.usableSpace));
        }
        // An existing target is refused rather than overwritten.
        if (target.exists()) {
            if (target.isDirectory()) {
                throw new IOException("Destination '" + target + "' exists and is a directory.");
            } else {
                throw new IOException("Destination '" + target + "' exists.");
            }
        }
        // Ensure the parent directory exists
        if (!ensureParentDirectory(target)) {
            throw new IOException("Failed to ensure the parent directory of the file:" + target);
        }

        onCopyStart();

        logger.detail("Copy, " + src.getAbsolutePath() + " -> " + target.getAbsolutePath());

        if (target.exists()) {
            throw new IOException("Destination '" + target + "' exists.");
        }

        // The return value is ignored; copy failures arrive as exceptions.
        copyFileChannels(src, target);

        // Double check the consistency between the source file and the target file
        logger.detail("contentEqualsRoughly, file 1: " + src + ", file2:" + target);
        boolean isContentEqual = false;

        // Canonical paths already differ here, so compareFiles yields 0 for a length mismatch or
        // -1 to go on checking.
        int result = compareFiles(src, target);
        if (result >= 0) {
            isContentEqual = (result != 0);
        } else {
            if (src.length() != target.length()) {
                logger.detail("length not equal, file1:" + src.length() + ", file2:" + target.length());
            } else {
                // Files under 50 bytes are compared byte for byte through isContentEqual.
                if (src.length() < 50) {
                    // we can safely do a full review of the file
                    isContentEqual = isContentEqual(src, target);
                } else {

                    // Larger files are sampled at three 10-byte windows: for a 1,000-byte file the
                    // offsets are 0, 990 and 495.
                    if (isPartialContentEqual(src, target, 0)
                            && isPartialContentEqual(src, target, src.length()-10)
                            && isPartialContentEqual(src, target, (src.length()/2)-5)) {
                        isContentEqual = true;
                    }
                }
            }
        }

        // A failed check deletes the target and throws, so a mismatched copy is not kept.
        if (!isContentEqual) {
            deleteFile(target);
            throw new IOException("targetFile is not content equal with srcFile");
        }

        onCopyEnd();
    }
}
