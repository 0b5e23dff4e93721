/*
 * Downloads files over HTTP on a two-thread pool, resuming from a partial temporary file, retrying
 * failed attempts and checking an optional MD5 before reporting to one shared listener. addTask
 * records a task in pendingTasks and submits a runnable. The worker moves the task to
 * runningTasks, streams into a temporary file next to the target, renames it into place, and then
 * calls onProgress, onComplete, onCancelled or onError. Cancelling and pausing work by flag only:
 * cancelTask flips volatile flags, and the worker checks them before it starts and on every chunk
 * it reads. When the last task ends and a listener is set, the pool is shut down.
 */
package com.welvelix.common.appupdate;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.FileUtils;
import com.welvelix.common.util.HexUtils;
import com.welvelix.common.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class DownloadTaskManager {
    private static final ThinkLog LOG = ThinkLog.forTag(ThinkLog.decode("2300180A330817030A1D"));
    /**
     * Fixed pool of two threads, so at most two downloads stream at once. Further tasks wait in
     * pendingTasks until a thread frees up.
     */
    private ExecutorService executor;
    /**
     * Holds tasks that have been accepted but not yet picked up by a worker. Copy-on-write lists
     * let worker threads and callers iterate and modify them without extra locking.
     */
    private final List<DownloadTask> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Holds tasks a worker is processing. Each entry is removed in the worker's outer finally
     * block, whatever the outcome.
     */
    private final List<DownloadTask> runningTasks = new CopyOnWriteArrayList<>();

    /**
     * One listener is shared by every task, and its callbacks run on pool threads. Only
     * onCancelled and onError identify the task. Every call is null-checked, and while the
     * listener is null the pool is never shut down.
     */
    DownloadListener listener;

    public DownloadTaskManager() {
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Describes one download. taskId is the identity used for duplicate checks and cancellation,
     * and it also appears in the temporary file name.
     */
    public static final class DownloadTask {
        public long taskId;
        public String url;
        public String referer;
        public String targetPath;
        public String md5;

        /**
         * These flags are set from another thread and polled by the worker, so volatile makes a
         * change visible to the worker without locks.
         */
        volatile boolean paused;
        volatile boolean cancelled;

        public DownloadTask() {
            super();
        }

        /**
         * Leaves referer null, so no Referrer header is sent for tasks built this way.
         */
        public DownloadTask(long taskId, String url, String targetPath, String md5) {
            super();
            this.taskId = taskId;
            this.url = url;
            referer = null;
            this.targetPath = targetPath;
            this.md5 = md5;
        }
    }

    /**
     * errorCode is 1 after three failed network attempts, 2 when the temporary file cannot be
     * renamed to the target, and 3 when the MD5 check fails.
     */
    public interface DownloadListener {
        void onProgress(long total, long finished);

        void onComplete();

        void onCancelled(DownloadTask task);

        void onError(DownloadTask task, int errorCode);
    }

    /**
     * Gives empty bodies for every callback, so a subclass overrides only the ones it uses.
     */
    public static class DownloadListenerAdapter implements DownloadListener {
        @Override
        public void onProgress(long total, long finished) {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onCancelled(DownloadTask task) {

        }

        @Override
        public void onError(DownloadTask task, int errorCode) {

        }
    }

    /**
     * True while any task is queued or downloading. The worker uses it to decide whether to shut
     * the pool down.
     */
    public final boolean hasTasks() {
        return pendingTasks.size() + runningTasks.size() > 0;
    }

    /**
     * Checks for duplicates by taskId only, so two tasks with different ids and the same url are
     * both accepted.
     */
    private boolean hasTask(long taskId) {
        return findTask(pendingTasks, taskId) != null
                || findTask(runningTasks, taskId) != null;
    }

    /**
     * Iterates over copies so that cancelTask can remove entries from the live lists. Queued tasks
     * get onCancelled at once, while running ones are only flagged.
     */
    public final void cancelAll() {
        for (DownloadTask task : new ArrayList<>(pendingTasks)) {
            cancelTask(task.taskId);
        }
        for (DownloadTask task : new ArrayList<>(runningTasks)) {
            cancelTask(task.taskId);
        }
    }

    /**
     * Returns false without queuing when a task with the same taskId is pending or running.
     * Otherwise it queues the task and returns true before any network work starts.
     */
    public final boolean addTask(final DownloadTask task) {
        if (!hasTask(task.taskId)) {
            LOG.detail("Add into queue task:" + task.url);
            pendingTasks.add(task);

            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    // Once a thread takes the task, it leaves the pending list. A task cancelled
                    // or paused while it was queued ends here and never enters runningTasks.
                    pendingTasks.remove(task);

                    if (task.cancelled || task.paused) {
                        return;
                    }
                    runningTasks.add(task);

                    try {
                        LOG.detail("==> startDownload, url:" + task.url);

                        long finishedLength;
                        long contentLength;

                        File targetFile = new File(task.targetPath);

                        // An existing target counts as finished at once, with no download and no
                        // MD5 check.
                        if (targetFile.exists()) {
                            LOG.detail("Target file already exist, just complete. TargetFile:" + targetFile);
                            if (listener != null) {
                                listener.onComplete();
                            }
                        } else {
                            HttpURLConnection connection = null;
                            InputStream inputStream = null;
                            File temporaryFile;
                            OutputStream fileOutputStream = null;

                            // Counts IOExceptions. Each failure under the limit starts another
                            // pass of retryLoop, which reconnects and resumes from the temporary
                            // file's current length.
                            int retryTimes = 0;

                            retryLoop:
                            while (true) {
                                try {
                                    URL url = new URL(task.url);
                                    connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                                    // Connecting waits up to 8 s and each read up to 5 s. A
                                    // timeout surfaces as an IOException and uses up one attempt.
                                    connection.setConnectTimeout(8000);
                                    connection.setReadTimeout(5000);

                                    if (task.referer != null) {
                                        connection.setRequestProperty("Referrer", task.referer);
                                    }
                                    String userAgent = "Mozilla/5.0 (Linux; Android 4.4; Nexus 5 Build/_BuildID_) "
                                            + "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 "
                                            + "Chrome/30.0.0.0 Mobile Safari/537.36";
                                    connection.setRequestProperty("user-agent", userAgent);

                                    finishedLength = 0;
                                    // The temporary name depends only on url and taskId. A retry,
                                    // or a later task with the same pair, therefore finds the same
                                    // partial file in the target's directory.
                                    String tempFileName = sha1(task.url) + "_" + task.taskId + ".download";
                                    temporaryFile = new File(new File(task.targetPath).getParentFile(), tempFileName);
                                    if (!temporaryFile.exists()) {
                                        FileUtils.deleteFile(temporaryFile);
                                    } else {
                                        // Resume from the partially downloaded file
                                        LOG.detail("file already exist, goon download");
                                        // For example, a 1000-byte partial file sends
                                        // "bytes=1000-", asking the server only for the rest.
                                        finishedLength = temporaryFile.length();
                                        String headerName = "bytes=" + finishedLength + "-";
                                        connection.setRequestProperty("Range", headerName);
                                    }

                                    connection.connect();
                                    String mimeType = connection.getHeaderField("content-type");
                                    LOG.detail("get mime type from header:" + mimeType + ", url:" + task.url);
                                    if (mimeType != null && mimeType.equals("image")) {

                                    }

                                    // A server that ignores Range answers with a code other than
                                    // 206 and sends the whole body. The count then restarts at
                                    // zero, and the file is rewritten from the start rather than
                                    // appended to.
                                    if (finishedLength > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                                        finishedLength = 0;
                                    }
                                    // The total is what is already on disk plus what this response
                                    // sends. With 1000 bytes kept and a 206 reply of 4000 bytes,
                                    // it is 5000. An unknown length (-1) with nothing kept gives
                                    // -1, which turns off progress callbacks below.
                                    contentLength = finishedLength + connection.getContentLength();
                                    inputStream = connection.getInputStream();

                                    // Appends when resuming from a nonzero offset and truncates
                                    // otherwise.
                                    if (finishedLength <= 0) {
                                        fileOutputStream = new FileOutputStream(temporaryFile);
                                    } else {
                                        fileOutputStream = new FileOutputStream(temporaryFile, true);
                                    }

                                    byte[] buffer = new byte[8192];
                                    int readed;
                                    long lastNotifyTime = SystemClock.elapsedRealtime();

                                    while ((readed = inputStream.read(buffer)) != -1) {
                                        // The flags are checked before each chunk is written, so
                                        // only the chunk just read is lost. Cancelling deletes the
                                        // partial file. Pausing keeps it, so a later task with the
                                        // same url and taskId resumes from it.
                                        if (task.cancelled) {
                                            if (temporaryFile.exists()) {
                                                temporaryFile.delete();
                                            }
                                            inputStream.close();
                                            if (listener != null) {
                                                listener.onCancelled(task);
                                            }
                                            LOG.detail("Cancelled, url:" + task.url);
                                            // Leaving the whole retry loop skips the rename and
                                            // completion steps; the finally below still hands the
                                            // streams off for closing.
                                            break retryLoop;
                                        }
                                        if (task.paused) {
                                            inputStream.close();
                                            LOG.detail("Paused, url:" + task.url);
                                            break retryLoop;
                                        }

                                        finishedLength += readed;
                                        long currentTime = SystemClock.elapsedRealtime();

                                        // Progress is throttled to at most one call per second.
                                        // For example, chunks arriving every 400 ms report on
                                        // every third chunk, at 1200 ms.
                                        if (contentLength > 0 && listener != null
                                                && currentTime - lastNotifyTime > 1000) {
                                            listener.onProgress(contentLength, finishedLength);
                                            lastNotifyTime = currentTime;
                                        }

                                        fileOutputStream.write(buffer, 0, readed);
                                    }

                                    pendingTasks.remove(task);
                                    // Reaching this point means the stream ended. The temporary
                                    // file becomes the target only if renameTo succeeds; otherwise
                                    // error code 2 is reported and the partial file stays.
                                    if (temporaryFile.renameTo(new File(task.targetPath))) {
                                        if (listener != null) {
                                            // A final call with equal values marks 100 percent
                                            // before verification.
                                            listener.onProgress(contentLength, contentLength);
                                        }
                                        // MD5 is checked only when one was supplied, and the
                                        // comparison ignores case. A null digest from md5File
                                        // counts as a mismatch, and the renamed file stays in
                                        // place.
                                        if (!TextUtils.isEmpty(task.md5)) {
                                            long md5StartTime = SystemClock.elapsedRealtime();
                                            String md5 = md5File(new File(task.targetPath));
                                            LOG.detail("Calculate MD5 time: " + (SystemClock.elapsedRealtime() - md5StartTime));
                                            if (md5 == null || !md5.equalsIgnoreCase(task.md5)) {
                                                LOG.info("MD5 mismatch. Expected: " + task.md5 + ", real: " + md5);
                                                if (listener != null) {
                                                    listener.onError(task, 3);
                                                }
                                                break retryLoop;
                                            }
                                        }

                                        if (listener != null) {
                                            listener.onComplete();
                                        }
                                        LOG.detail("Download Finished. Downloaded: " + finishedLength + ", FileLength: " + contentLength);
                                    } else {
                                        if (listener != null) {
                                            listener.onError(task, 2);
                                        }
                                    }
                                    // Leaves the retry loop after a finished attempt, whatever its
                                    // outcome.
                                    break;
                                } catch (IOException e) {
                                    // Allows three attempts in total. The first two failures log
                                    // and loop again; the third reports error code 1.
                                    retryTimes++;
                                    //retry 3 times
                                    if (retryTimes < 3) {
                                        LOG.detail("Download error: " + e.getMessage() + ", retry: " + retryTimes);
                                    } else {
                                        LOG.error("Download failed: " + task.url, e);
                                        pendingTasks.remove(task);
                                        if (listener != null) {
                                            listener.onError(task, 1);
                                        }
                                        break;
                                    }
                                } finally {
                                    // Runs on every pass, including retries and the labelled
                                    // breaks, so each attempt's streams and connection are handed
                                    // off for closing.
                                    closeStreams(inputStream, fileOutputStream, connection);
                                }
                            }
                        }
                    } finally {
                        LOG.detail("Remove from running task:" + task.url);
                        // Runs even if an unchecked exception escapes, such as the
                        // RuntimeException that md5File throws on a read error, so a task never
                        // stays listed as running.
                        runningTasks.remove(task);
                    }

                    // Once both lists are empty and a listener is set, the pool is shut down.
                    // After that, the ExecutorService rejects any further execute call.
                    if (!hasTasks() && listener != null) {
                        executor.shutdownNow();
                        pendingTasks.clear();
                        runningTasks.clear();
                    }
                }
            });

            return true;
        } else {
            LOG.detail("Already in tasks, skip");
            return false;
        }
    }

    /**
     * Queued tasks are removed and reported at once. For a running task only the flag is set, and
     * the worker reports onCancelled when it next reads a chunk. Returns false when the id is in
     * neither list.
     */
    private boolean cancelTask(long taskId) {
        LOG.detail("Cancel " + taskId);
        DownloadTask task = findTask(pendingTasks, taskId);

        if (task != null) {
            LOG.detail("In queue, just cancel");
            task.cancelled = true;
            pendingTasks.remove(task);
            if (listener != null) {
                listener.onCancelled(task);
            }
            return true;
        }

        task = findTask(runningTasks, taskId);

        if (task != null) {
            task.cancelled = true;
            if (listener != null) {
                LOG.detail("Downloading, begin cancelling");
            }
            return true;
        }

        LOG.detail("Cannot find task:" + taskId);
        return false;
    }

    /**
     * Linear search that returns the first task with the id, or null.
     */
    private static DownloadTask findTask(List<DownloadTask> tasks, long taskId) {
        for (DownloadTask task : tasks) {
            if (task.taskId == taskId) {
                return task;
            }
        }
        return null;
    }

    private void closeStreams(final InputStream inputStream, final OutputStream outputStream, final HttpURLConnection connection) {
        // Closes on a new thread, so the calling worker does not wait for it. Output is closed
        // before input, and an IOException from either skips the remaining close but not the
        // disconnect.
        Thread t = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        });

        t.start();
    }

    /**
     * Returns the hex SHA-1 used only to build the temporary file name. It returns null if the
     * algorithm is unavailable.
     */
    private static String sha1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes(), 0, text.length());
            return HexUtils.bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            LOG.error(e);
            return null;
        }
    }

    /**
     * Calculate MD5 string by the given file.
     *
     * @param updateFile The given file to be calculated.
     * @return The hex string, or null on failure.
     */
    private static String md5File(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LOG.error("Exception while getting digest", e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            LOG.error("Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            // Reads until the stream reports end of file. A read error is rethrown as an unchecked
            // exception instead of returning null.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Printing the digest as a positive base-16 number drops leading zeros, so the result
            // is left-padded to 32 characters. For example, a digest starting with byte 0x0a
            // prints as 31 characters beginning "a", which becomes "0a...".
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }
}
