/*
 * Runs a staged scan of installed packages and reports each result through a ScanCallback.
 * scanPackages hashes each APK and matches it against the newest 2000 stored rows. As RemoteConfig
 * allows, it then sends unmatched md5 values in batches of 50 to CloudReportClient on worker
 * threads and passes what is still unmatched to LorlebexScanEngine. Engine results are reported
 * back to the client, and new results are inserted through ScanResultDao. One shared instance
 * holds the database, engine, client and a Handler for the per-stage summary toasts.
 */
package com.alsato.boost.common.avengine.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorlebex.scan.HexUtils;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.avengine.database.ScanResultCursor;
import com.alsato.boost.common.avengine.database.ScanResultDao;
import com.alsato.boost.common.avengine.model.PackageVersion;
import com.alsato.boost.common.avengine.model.AppReport;
import com.alsato.boost.common.avengine.model.ScanResult;
import com.alsato.boost.common.avengine.model.VirusScanEntry;
import com.alsato.boost.common.avengine.cloud.CloudReportClient;
import com.alsato.boost.common.avengine.engine.ScanCallback;
import com.alsato.boost.common.avengine.engine.ScanEngine;
import com.alsato.boost.common.avengine.engine.LorlebexScanEngine;
import com.welvelix.common.ApplicationHolder;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  Scans installed packages: results already stored in the local db are reused,
 *  the remaining packages are looked up on the VS server and then handed to the
 *  third-party scan engine, whose results are reported and stored.
 */
public class VirusScanner
{
    private static final ThinkLog logger = ThinkLog.getLogger(VirusScanner.class);

    /**
     * Created on the first getInstance call; every later call returns it and ignores the context
     * passed.
     */
    private static VirusScanner instance;

    private Context appContext;
    public ScanResultDao dbHelper;
    private CloudReportClient cache;
    public ScanEngine thirdPartyScanner;

    /**
     * Built in the constructor with new Handler(), which binds to the constructing thread's Looper
     * and throws if that thread has none; the summary toasts are posted through it.
     */
    private Handler handler;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing first callers from each building one.
     */
    public static VirusScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (VirusScanner.class) {
                if (instance == null) {
                    instance = new VirusScanner(context);
                }
            }
        }
        return instance;
    }

    private VirusScanner(Context context) {
        appContext = context.getApplicationContext();
        dbHelper = new ScanResultDao(context);
        thirdPartyScanner = new LorlebexScanEngine(context);
        cache = CloudReportClient.getInstance(context);

        handler = new Handler();
    }

    /**
     * Returns results in the order they were settled: database hits first, then server hits, then
     * engine results. Progress stays below 80 while hashing and starts at 80 in the server stage.
     * The scan ends with onProgress(null, 100) when nothing is left to look up or the server
     * settled everything; otherwise it ends with onError carrying the engine result count, which
     * is 0 when the engine stage is off or found nothing. This method itself polls cancellation
     * only in its first loop, where it returns the partial list.
     */
    public final List<ScanResult> scanPackages(ScanCallback callback, List<PackageInfo> pkgInfos)
    {
        List<ScanResult> result = new ArrayList<>();

        // load up to 2000 recent records from the db, keyed by md5
        String limit = "2000";
        // The limit is passed as text because SQLiteDatabase.query takes it as a String; with _id
        // DESC only the newest 2000 rows are read, so packages whose rows are older go back
        // through the lookup stages.
        SQLiteDatabase db = dbHelper.database.getReadableDatabase();
        Cursor c = db.query("scan_result",
                null, null, null, null,
                null, "_id DESC", limit);
        ScanResultCursor cs = new ScanResultCursor(c);
        Map<String, ScanResult> dbItems = new HashMap<>();
        // If two loaded rows share an md5, the later put wins; since rows arrive newest first, the
        // older row's result is the one kept.
        if (cs.moveToFirst())
        {
            do {
                dbItems.put(cs.getMd5(), new ScanResult(cs.getPackageName(), cs.getMd5(), cs.getScanScore(), cs.getVirusName()));
            } while (cs.moveToNext());
        }
        cs.close();

        Map<String, VirusScanEntry> needScan = new HashMap<>();
        List<VirusScanEntry> needQuerySSList = new ArrayList<>();
        int fromDbCount = 0;

        int total = pkgInfos.size();
        for (int i = 0; i < total; i++)
        {
            if (callback.isCancelled()) {
                return result;
            }

            PackageInfo pi = pkgInfos.get(i);
            // Null entries, such as a failed getPackageInfo lookup, are skipped without a progress
            // call.
            if (pi == null) {
                continue;
            }

            String pkg = pi.packageName;
            String path = pi.applicationInfo.publicSourceDir;
            // Hashes the APK at publicSourceDir; an unreadable file gives an empty md5 rather than
            // an exception.
            String md5 = computeMd5(new File(path));
            String versionCode = String.valueOf(pi.versionCode);
            // Null when the PackageInfo carries no signatures, which is the case unless it was
            // fetched with GET_SIGNATURES as getPackageInfo does.
            String signature = computeCertificateSha1(pi);

            VirusScanEntry app = new VirusScanEntry(pkg, md5, path, versionCode, signature);
            // Rows are matched on CryptoUtils.md5Text of the file md5, not on the md5 itself, so a
            // row hits only if its md5 column holds that derived value.
            ScanResult scanResult = dbItems.get(CryptoUtils.md5Text(md5));
            if (scanResult == null) {
                needQuerySSList.add(app);
                // needScan is keyed by md5, so two packages with the same md5 keep only the later
                // entry there while both stay in needQuerySSList.
                needScan.put(md5, app);
                scanResult = new ScanResult(pkg, md5);
                logger.detail("====> new record, need scan: " + pkg);
                // Hashing-stage progress is i * 80 / total in integer math, so it stays below 80;
                // with 10 packages the last one reports 9 * 80 / 10 = 72.
                callback.onProgress(scanResult, i * 80 / total);
            } else {
                logger.detail("====> no need scan: " + pkg + " " + md5);
                // When the stored virus name maps to a localized threat name, that text is written
                // into the returned result's filePath.
                String threatName = ThreatNameMapper.getThreatName(ApplicationHolder.application, scanResult.virusName);
                if (!TextUtils.isEmpty(threatName)) {
                    scanResult.filePath = threatName;
                }
                fromDbCount += 1;
                result.add(scanResult);
            }

            callback.onProgress(scanResult, i * 80 / total);
        }

        logger.detail("====> find from db " + fromDbCount + " apps");
        // Each summary toast is posted only while the ProcedureToastPrefs flag is true.
        if (ProcedureToastPrefs.isProcedureToastShown(appContext)) {
            final int tf = total;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, "Find " + result.size() + "/" + tf + " apps from db", Toast.LENGTH_LONG).show();
                }
            });
        }

        logger.detail("====> need to scan " + needQuerySSList.size() + " apps");
        // The lookup stages run only if something is unmatched and at least one source is enabled
        // in RemoteConfig; otherwise the scan ends at 100 with database hits alone.
        if (!needQuerySSList.isEmpty() && (RemoteConfig.shouldScanFromVsServer(appContext) || RemoteConfig.shouldScanFromThirdParty(appContext)))
        {
            if (RemoteConfig.shouldScanFromVsServer(appContext)) {
                logger.detail("============ VSServer Start =============");
                // The server answer is matched through each entry's md5, the same value
                // queryVirusServer sends.
                Map<String, PackageVersion> appMap = queryVirusServer(needQuerySSList, callback);
                // ss is the number of server hits; it is non-zero whenever pv != null below, so
                // the progress formula never divides by zero.
                int ss = appMap.size();
                int i = 1;
                Iterator<VirusScanEntry> qIter = needQuerySSList.iterator();
                while (qIter.hasNext()) {
                    VirusScanEntry scanned = qIter.next();
                    String md5 = scanned.md5;
                    String pkg = scanned.packageName;
                    PackageVersion pv = appMap.get(md5);
                    if (pv != null) {
                        ScanResult scanResult = new ScanResult(pkg, md5, pv.versionCode, pv.packageName);
                        String threatName = ThreatNameMapper.getThreatName(ApplicationHolder.application, scanResult.virusName);
                        if (!TextUtils.isEmpty(threatName)) {
                            scanResult.filePath = threatName;
                        }
                        dbHelper.insertScanResult(scanResult, scanned.versionCode);
                        result.add(scanResult);
                        try {
                            callback.onProgress(scanResult, 80 + i * 10 / ss);
                            // Pauses 50 ms per hit; any exception from the progress callback or
                            // the sleep, an interrupt included, is swallowed and the entry is
                            // still removed.
                            Thread.sleep(50);
                        } catch (Exception e) {

                        }
                        // Removing settled entries from both needQuerySSList and needScan leaves
                        // only unmatched apps for the engine stage and keeps needScan's keys in
                        // step with that list.
                        qIter.remove();
                        needScan.remove(scanned.md5);
                    }
                    i += 1;
                }
                logger.detail("===== VSServer found " + ss + " app results");
                if (ProcedureToastPrefs.isProcedureToastShown(appContext)) {
                    final int tf = total;
                    final int vs = ss;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, "Find " + vs + "/" + tf + " apps from VSServer", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                logger.detail("============ VSServer End =============");
                // If the server settled every app, the engine stage is skipped and the method
                // finishes at 100 without calling onError.
                if (needQuerySSList.isEmpty()) {
                    callback.onProgress(null, 100);
                    return result;
                }
            }

            int foundFromThirdParty = 0;
            if (RemoteConfig.shouldScanFromThirdParty(appContext)) {
                logger.detail("============ Third Party Start =============");
                logger.detail("===== Third party needs to scan " + needQuerySSList.size() + " apps");
                // The engine receives only the entries the server did not settle, or every
                // unmatched entry if the server stage is off.
                List<ScanResult> cloudResultList = thirdPartyScanner.scan(needQuerySSList, callback);
                logger.detail("============ Third Party End =============");
                if (!cloudResultList.isEmpty()) {
                    // Reporting happens before storing; each stored row takes the versionCode of
                    // the matching needScan entry, or "0" when the engine returned an md5 that
                    // needScan lacks.
                    reportThirdPartyResults(needScan, cloudResultList, callback);
                    for (ScanResult sr : cloudResultList) {
                        VirusScanEntry sda = needScan.get(sr.md5);
                        String signature = sda == null ? "0" : sda.versionCode;
                        dbHelper.insertScanResult(sr, signature);
                    }
                    foundFromThirdParty = cloudResultList.size();
                    result.addAll(cloudResultList);
                }
                if (ProcedureToastPrefs.isProcedureToastShown(appContext)) {
                    final int tf = total;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, "Find " + cloudResultList.size() + "/" + tf + " apps from 3rd party", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Reached whenever the lookup branch did not return early, even with the engine stage
            // disabled, in which case the count passed is 0.
            callback.onError(foundFromThirdParty);
        } else {
            callback.onProgress(null, 100);
        }
        return result;
    }

    /**
     * Sends the entries' md5 values to the client in batches of 50 and merges every batch's answer
     * into one map keyed by md5. Batches that come back null add nothing, and the task queue
     * checks cancellation through the callback.
     */
    private Map<String, PackageVersion> queryVirusServer(List<VirusScanEntry> appDetails, ScanCallback callback)
    {
        List<String> pks = new ArrayList<>();
        for (VirusScanEntry ad: appDetails) {
            pks.add(ad.md5);
        }

        int BATCH_SIZE = 50;
        // Makes size / 50 + 1 batches: 120 md5 values give [0,50), [50,100) and [100,120), while
        // an exact multiple such as 100 gives a trailing empty batch [100,100).
        int batchNum = pks.size()/BATCH_SIZE + 1;
        List<List<String>> batches = new ArrayList<>(batchNum);
        for (int i = 0; i < batchNum; i++) {
            if (i != batchNum - 1) {
                batches.add(pks.subList(i*BATCH_SIZE, i*BATCH_SIZE + BATCH_SIZE));
            } else {
                batches.add(pks.subList(i*BATCH_SIZE, pks.size()));
            }
        }

        // A ConcurrentHashMap, because taskDone can merge answers coming from several worker
        // threads.
        final Map<String, PackageVersion> results = new ConcurrentHashMap<>();
        final int threadCount = Runtime.getRuntime().availableProcessors();
        // Worker count is the smaller of the batch count and 2 * cores + 1; for example, 3 batches
        // on 8 cores use 3 workers.
        TaskExecutor taskExecutor = new TaskExecutor(Math.min(batches.size(), threadCount*2+1), new TaskExecutor.TaskQueue() {

            private AtomicInteger nextIndex = new AtomicInteger(0);

            private AtomicInteger doneNum = new AtomicInteger(0);

            @Override
            public TaskExecutor.Task nextTask() {
                // getAndIncrement hands each batch index to exactly one caller; past the last
                // index nextTask returns null.
                int i = nextIndex.getAndIncrement();
                if (i < batches.size()) {
                    return new QueryTask(batches.get(i));
                }
                return null;
            }

            @Override
            public void taskDone(TaskExecutor.Task task) {
                int a = doneNum.incrementAndGet();
                QueryTask qt = (QueryTask) task;
                if (qt.results != null) {
                    results.putAll(qt.results);
                }
                logger.detail("Scan " + (qt.results != null) + " from " + "Thread " + a);
            }

            @Override
            public boolean isAllDone() {
                return doneNum.get() >= batches.size();
            }

            @Override
            public boolean isCancelled() {
                return callback.isCancelled();
            }
        });
        taskExecutor.awaitAll();
        return results;
    }

    /**
     * Pairs each engine result with its needScan entry by md5 to add versionCode and certSha1, and
     * drops results that have no entry. The pairs are reported in batches of 50 with the same
     * batching and worker count as queryVirusServer. Only a per-batch success flag is logged;
     * nothing is returned to scanPackages.
     */
    private void reportThirdPartyResults(Map<String, VirusScanEntry> localResults, List<ScanResult> cloudResults, ScanCallback callback)
    {
        List<AppReport> completeCloud = new ArrayList<>(cloudResults.size());
        for (ScanResult sr: cloudResults) {
            VirusScanEntry sda = localResults.get(sr.md5);
            if (sda != null) {
                completeCloud.add(new AppReport(sr.packageName, sr.md5, sr.scanScore,
                        sda.versionCode, sda.certSha1, sr.virusName));
            }
        }

        int BATCH_SIZE = 50;
        int batchNum = completeCloud.size()/BATCH_SIZE + 1;
        final List<List<AppReport>> batches = new ArrayList<>(batchNum);
        for (int i = 0; i < batchNum; i++) {
            if (i != batchNum - 1) {
                batches.add(completeCloud.subList(i*BATCH_SIZE, i*BATCH_SIZE + BATCH_SIZE));
            } else {
                batches.add(completeCloud.subList(i*BATCH_SIZE, completeCloud.size()));
            }
        }

        final int threadCount = Runtime.getRuntime().availableProcessors();
        TaskExecutor taskExecutor = new TaskExecutor(Math.min(batches.size(), threadCount*2+1), new TaskExecutor.TaskQueue() {

            private AtomicInteger nextIndex = new AtomicInteger(0);

            private AtomicInteger doneNum = new AtomicInteger(0);

            @Override
            public TaskExecutor.Task nextTask() {
                int i = nextIndex.getAndIncrement();
                if (i < batches.size()) {
                    return new ReportTask(batches.get(i));
                }
                return null;
            }

            @Override
            public void taskDone(TaskExecutor.Task task) {
                int a = doneNum.incrementAndGet();
                ReportTask rt = (ReportTask) task;
                logger.detail("Report " + rt.reported + " from " + "Thread " + a);
            }

            @Override
            public boolean isAllDone() {
                return doneNum.get() >= batches.size();
            }

            @Override
            public boolean isCancelled() {
                return callback.isCancelled();
            }
        });
        taskExecutor.dispatchTasks();
    }

    /**
     * One server lookup per batch: packageNames holds the md5 strings from queryVirusServer, and
     * results stays null until run assigns the client's answer.
     */
    final class QueryTask extends TaskExecutor.Task {

        private List<String> packageNames;

        Map<String, PackageVersion> results;

        QueryTask(List<String> packageNames) {
            this.packageNames = packageNames;
        }

        @Override
        public void run() {
            results = cache.queryScanResults(packageNames);
        }
    }

    /**
     * One report call per batch; reported stays false unless run completes with a true return.
     */
    final class ReportTask extends TaskExecutor.Task {

        private List<AppReport> apps;

        boolean reported = false;

        ReportTask(List<AppReport> apps) {
            this.apps = apps;
        }

        @Override
        public void run() {
            reported = CloudReportClient.reportScanResults(apps);
        }
    }

    /**
     * Wraps computeDigest so that every failure, including the RuntimeException it throws on a
     * read error, is logged and turned into an empty string.
     */
    private static String computeMd5(File file)
    {
        String md5 = "";
        try {
            md5 = computeDigest(file, "MD5");
        } catch (Exception e) {
            logger.debug("Failed to calculate md5 for " + file.getAbsolutePath());
        }
        return md5;
    }

    /**
     * Streams the file through the digest in 8192-byte chunks and returns uppercase hex. A missing
     * algorithm or a file that cannot be opened returns an empty string, while a read error is
     * rethrown as RuntimeException after the stream is closed.
     */
    private static String computeDigest(File file, String algorithm)
    {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            logger.error("Exception while getting Digest", e);
            return "";
        }

        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            logger.error("Exception while getting FileInputStream", e);
            return "";
        }

        byte[] buffer = new byte[8192];
        int numRead;

        try {
            // FileInputStream.read returns at least one byte or -1 for a non-empty buffer, so the
            // loop ends only at end of file.
            while ((numRead = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }

            byte[] md5Bytes = digest.digest();

            BigInteger bigInt = new BigInteger(1, md5Bytes);
            String md5Str = bigInt.toString(16);
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0F prints 31
            // hex digits instead of 32; %32s pads it back with spaces that are then turned into
            // zeros.
            md5Str = String.format("%32s", md5Str).replace(' ', '0');
            return md5Str.toUpperCase(Locale.US);
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                logger.debug("Exception on closing MD5 input stream " + e);
            }
        }
    }

    /**
     * Returns the SHA-1 of the first signing certificate's DER encoding, formatted by HexUtils.toColonHex. The
     * PackageInfo must carry signatures; a null or empty array, or any other failure, yields null.
     */
    private static String computeCertificateSha1(PackageInfo pi)
    {
        Signature[] signatureArray = pi.signatures;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate x509Certificate = (X509Certificate) cf
                    .generateCertificate(new ByteArrayInputStream(signatureArray[0].toByteArray()));

            com.cloudscan.sdk.data.CertInfo certInfo = new com.cloudscan.sdk.data.CertInfo();
            certInfo.issuer = x509Certificate.getIssuerDN().toString();
            certInfo.notBefore = x509Certificate.getNotBefore()
                    .getTime() / 1000;
            certInfo.notAfter = x509Certificate.getNotAfter().getTime() / 1000;
            certInfo.serialNumber = x509Certificate.getSerialNumber().toString(16);

            // cal thumbprint
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(x509Certificate.getEncoded());
            byte[] thumbPrint = md.digest();

            return HexUtils.toColonHex(thumbPrint);

        } catch (CertificateException e) {
            logger.error(e);
        } catch (NoSuchAlgorithmException e)  {
            logger.error(e);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Looks up one installed package with GET_SIGNATURES so its signatures array is filled for
     * computeCertificateSha1; any failure, an unknown name included, is logged and returns null,
     * which scanPackages skips.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public final PackageInfo getPackageInfo(String packageName)
    {
        PackageManager packageManager = appContext.getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
            return null;
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }

}
