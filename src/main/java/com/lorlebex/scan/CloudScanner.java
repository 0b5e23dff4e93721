/*
 * Sends a list of app entries, together with host-app and device details, to a remote scan
 * service, then stores the per-app results and reports progress on the main thread. scan runs the
 * whole request on the calling thread and reports through sendMessage. sendMessage posts numbered
 * messages to a main-looper Handler, which forwards them to listener or callback. Terminal
 * messages clear callback. scan reads the host URL from the host_url preference, which
 * HealthCheckRunnable writes, and falls back to a built-in default when none is stored. Setting
 * cancelled stops the per-app loop before the next item.
 */
package com.lorlebex.scan;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cloudscan.sdk.BaseUtils;
import com.cloudscan.sdk.data.AppEntry;
import com.cloudscan.sdk.data.AppInfo;
import com.cloudscan.sdk.data.CertInfo;
import com.cloudscan.sdk.data.DeviceProperty;
import com.cloudscan.sdk.data.PrefsUtil;
import com.cloudscan.sdk.data.Region;
import com.cloudscan.sdk.db.ScanRepository;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudScanner {
    private static boolean verbose = false;
    /**
     * Per-region base URLs shared by every instance. The static block fills them, and
     * HealthCheckRunnable replaces the CHN entry when the first CHN host fails its status probe.
     */
    static final Map<Region, String> hostUrls = new HashMap();

    /**
     * Set from hostUrls in the constructor, then overwritten from the host_url preference before
     * each request in scan.
     */
    String hostUrl;
    int connectionTimeout;
    int socketTimeout;
    /**
     * The Handler is bound to the main looper, so listener and callback methods run on the UI
     * thread whichever thread calls sendMessage. Message what=0 goes to listener. Codes 1, 2, 3,
     * 4, 5 and 7 go to callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            Message message = msg;
            switch (message.what) {
                case 0:
                    int errorCode = ((Integer) message.obj).intValue();
                    // 200 is the success value that HealthCheckRunnable sends. Any other value is
                    // a toErrorCode result and goes to onProgress. Both paths clear callback, so a
                    // callback assigned before this message is handled is dropped.
                    if (errorCode == 200) {
                        if (CloudScanner.this.listener != null) {
                            CloudScanner.this.listener.onComplete();
                        }
                        CloudScanner.this.callback = null;
                        return;
                    }
                    if (CloudScanner.this.listener != null) {
                        CloudScanner.this.listener.onProgress(errorCode);
                    }
                    CloudScanner.this.callback = null;
                    return;
                case 1:
                    if (CloudScanner.this.callback != null) {
                        CloudScanner.this.callback.onStart();
                        return;
                    }
                    return;
                case 2:
                    // obj is the list that ScanRunnable posts when a scan begins. callback is
                    // kept, so later messages still reach it.
                    List list = (List) message.obj;
                    if (CloudScanner.this.callback != null) {
                        list.size();
                        CloudScanner.this.callback.onComplete();
                        return;
                    }
                    return;
                case 3:
                    // The payload is the ScanProgress built in scan's loop, with index counted
                    // from 1.
                    ScanProgress progress = (ScanProgress) message.obj;
                    if (CloudScanner.this.callback != null) {
                        CloudScanner.this.callback.onProgress(progress.index, progress.total, progress.appInfo);
                        return;
                    }
                    return;
                case 4:
                    // obj is a toErrorCode value, or 3 when the service returned no usable
                    // results. callback is then cleared, so no result follows.
                    int value = ((Integer) message.obj).intValue();
                    if (CloudScanner.this.callback != null) {
                        CloudScanner.this.callback.onError(value);
                    }
                    CloudScanner.this.callback = null;
                    return;
                case 5:
                    List list2 = (List) message.obj;
                    if (CloudScanner.this.callback != null) {
                        CloudScanner.this.callback.onResult(list2);
                    }
                    CloudScanner.this.callback = null;
                    return;
                case 7:
                    // The cancel event is delivered only if cancelled is still true when the
                    // message is handled. callback is then cleared.
                    if (CloudScanner.this.cancelled.booleanValue() && CloudScanner.this.callback != null) {
                        CloudScanner.this.callback.onCancel();
                        CloudScanner.this.callback = null;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * listener receives only the health-check outcome (what=0). All scan events go to callback.
     */
    public ScanCallback2 listener;
    public ScanCallback callback;
    Context context;
    Region region;
    /**
     * scan checks this flag before each app. When it is true, scan posts message 7 and returns
     * null, and the remaining apps are left unprocessed.
     */
    public Boolean cancelled = Boolean.valueOf(false);

    static {
        hostUrls.put(Region.INTL, "https://sla-intl.lorlebex.com/");
        hostUrls.put(Region.CHN, "https://api.luweitech.com/");
    }

    /**
     * The constructor also writes the region (1 for CHN, 0 otherwise) and both timeouts to shared
     * preferences, so they outlive this instance. If the region has no entry in hostUrls, hostUrl
     * is null and scan fails at its first check.
     */
    private CloudScanner(ScanOptions options) {
        this.context = options.context;
        this.region = options.region;
        this.hostUrl = hostUrls.get(this.region);
        this.connectionTimeout = options.connectTimeout;
        this.socketTimeout = options.socketTimeout;
        PrefsUtil.putInt(options.context, "client_region", options.region == Region.CHN ? 1 : 0);
        PrefsUtil.putInt(options.context, "client_connection_timeout", options.connectTimeout);
        PrefsUtil.putInt(options.context, "client_socket_timeout", options.socketTimeout);
    }

    /**
     * Blocks on network I/O, so it belongs on a worker thread such as ScanRunnable's. On success
     * it returns a report with packages. On failure it returns a report with errorCode after
     * posting message 4. On cancel it returns null. filterInvalid edits appList in place.
     */
    ScanReport scan(List<AppEntry> appList, boolean persist) {
        ScanReport scanReport = new ScanReport();
        new ArrayList();
        try {
            // A missing URL or region throws ScanException, and toErrorCode passes that
            // exception's own errorCode through.
            if (this.hostUrl == null || this.region == null) {
                throw new ScanException();
            }
            // Entries without a hash or package name are removed from the caller's list. If none
            // remain, ApiException is thrown and becomes error code 2.
            filterInvalid(appList);
            JSONArray jsonPackageList = new JSONArray();
            for (AppEntry entry : appList) {
                jsonPackageList.put(entry.toJson(this.context, persist));
            }
            JSONObject jsoPayload = new JSONObject();
            jsoPayload.put("sdk_version", "4.1.23.20190326");
            new StringBuilder("sdk_version: ").append(jsoPayload.getString("sdk_version"));
            jsoPayload.put("host_pkg_name", this.context.getPackageName());
            new StringBuilder("host_pkg_name: ").append(jsoPayload.getString("host_pkg_name"));
            // The certificate hash, version name and version code are each added only when their
            // lookup returned non-null. Each helper returns null on any failure.
            String hostCertSha1 = getCertSha1();
            if (hostCertSha1 != null) {
                jsoPayload.put("host_cert_sha1", hostCertSha1);
                new StringBuilder("host_cert_sha1: ").append(jsoPayload.getString("host_cert_sha1"));
            }
            // The context is the application context taken in ScanOptions, so this records that
            // class's simple name.
            jsoPayload.put("host_activity", this.context.getClass().getSimpleName());
            new StringBuilder("host_activity: ").append(jsoPayload.getString("host_activity"));
            String hostVersionName = getVersionName();
            if (hostVersionName != null) {
                jsoPayload.put("host_version_name", hostVersionName);
                new StringBuilder("host_version_name: ").append(jsoPayload.getString("host_version_name"));
            }
            Integer hostVersionCode = getVersionCode();
            if (hostVersionCode != null) {
                jsoPayload.put("host_version_code", hostVersionCode.toString());
                new StringBuilder("host_version_code: ").append(jsoPayload.getString("host_version_code"));
            }
            jsoPayload.put("packages", jsonPackageList);
            new StringBuilder("packages: ").append(jsoPayload.getString("packages"));
            jsoPayload.put("info", buildDeviceInfo());
            new StringBuilder("info: ").append(jsoPayload.getString("info"));
            CloudScanClient client = new CloudScanClient(this.context, this.connectionTimeout, this.socketTimeout);
            // The URL is re-read here and again after the info request. Without a stored host_url,
            // the default international host is used whatever the region.
            this.hostUrl = PrefsUtil.getString(this.context, "host_url", "https://sla-intl.lorlebex.com/");
            // The info call returns a version string that is spliced into the scan path as host +
            // "v" + version + "/virus/scan". For example, version "2" gives a path ending in
            // v2/virus/scan.
            String version = client.fetchSdkInfo(this.hostUrl + "sdk/info/4.1.23.20190326");
            // Adds extra_info only on the first successful collection for this install (see
            // addExtraInfo).
            addExtraInfo(jsoPayload);
            this.hostUrl = PrefsUtil.getString(this.context, "host_url", "https://sla-intl.lorlebex.com/");
            StringBuilder sb = new StringBuilder();
            sb.append(this.hostUrl);
            sb.append("v");
            sb.append(version);
            sb.append("/virus/scan");
            String payload = jsoPayload.toString();
            List<AppInfo> appInfoList = new ArrayList<>();
            // A null response leaves appInfoList empty, which the check below treats as a failure.
            String response = client.postJson(sb.toString(), payload, client.connectTimeout, client.readTimeout);
            if (response != null) {
                appInfoList = CloudScanClient.parsePackageScores(response, appList);
            }
            // Both a null response and a response with no parsed entries end here as error code 3,
            // posted as message 4.
            if (appInfoList.isEmpty()) {
                sendMessage(4, Integer.valueOf(3));
                scanReport.success = false;
                scanReport.errorCode = 3;
                return scanReport;
            }
            // With persist false, which ScanRunnable always passes, the results are saved first.
            // updateAll then runs in both cases.
            if (!persist) {
                ScanRepository.getInstance(this.context).dao.saveAll(appInfoList);
            }
            ScanRepository.getInstance(this.context).dao.updateAll(appInfoList);
            int index = 0;
            int total = appInfoList.size();
            Iterator<AppInfo> iterator = appInfoList.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    AppInfo appInfo = iterator.next();
                    // The flag is checked before each app. A cancel returns null, so ScanRunnable
                    // posts no results.
                    if (this.cancelled.booleanValue()) {
                        sendMessage(7, Integer.valueOf(0));
                        return null;
                    }
                    checkEicar(appInfo);
                    index++;
                    // index runs from 1 to total. For example, three apps give progress 1/3, 2/3
                    // and 3/3.
                    sendMessage(3, new ScanProgress(index, total, appInfo));
                } else {
                    new StringBuilder("BD AppInfo number :").append(ScanRepository.getInstance(this.context).dao.count());
                    scanReport.success = true;
                    scanReport.packages = appInfoList;
                    return scanReport;
                }
            }
        } catch (Exception excep) {
            // Any exception, including JSON and network errors, becomes one numeric code that is
            // both posted and stored in the report.
            int ecode = toErrorCode(excep);
            sendMessage(4, Integer.valueOf(ecode));
            scanReport.success = false;
            scanReport.errorCode = ecode;
            return scanReport;
        }
    }

    /**
     * Collects locale, model, OS release, security patch and Android ID, leaving out any field
     * whose source is null. A JSONException returns the fields added so far.
     */
    private JSONObject buildDeviceInfo() {
        JSONObject jsoInfo = new JSONObject();
        try {
            if (this.context != null) {
                Locale locale = this.context.getResources().getConfiguration().locale;
                if (locale != null) {
                    // The locale string is lowercased with the default locale, so en_US becomes
                    // en_us.
                    jsoInfo.put("locale", locale.toString().toLowerCase(Locale.getDefault()));
                } else {
                    jsoInfo.put("locale", Locale.US.toString().toLowerCase(Locale.getDefault()));
                }
            }
            if (Build.MODEL != null) {
                jsoInfo.put("model", Build.MODEL);
            }
            if (Build.VERSION.RELEASE != null) {
                jsoInfo.put("os", Build.VERSION.RELEASE);
            }
            // Build.VERSION.SECURITY_PATCH exists only from API 23, so SDK_INT is tested first.
            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SECURITY_PATCH != null) {
                jsoInfo.put("patch", Build.VERSION.SECURITY_PATCH);
            }
            if (DeviceInfo.getAndroidId(this.context) != null) {
                jsoInfo.put("device_id", DeviceInfo.getAndroidId(this.context));
            }
            return jsoInfo;
        } catch (JSONException e2) {
            return jsoInfo;
        }
    }

    /**
     * The catch turns any failure, including one raised by a null list during iteration, into
     * ApiException, just as an empty result does.
     */
    private static List<AppEntry> filterInvalid(List<AppEntry> list) throws ApiException {
        try {
            Iterator<AppEntry> iterator = list.iterator();
            while (iterator.hasNext()) {
                AppEntry entry = iterator.next();
                if (BaseUtils.isEmpty(entry.hash) || BaseUtils.isEmpty(entry.packageName)) {
                    iterator.remove();
                }
            }
            if (list == null || list.isEmpty()) {
                throw new ApiException();
            }
            return list;
        } catch (Exception e2) {
            throw new ApiException();
        }
    }

    /**
     * Maps an exception to the code sent to callbacks. ScanException keeps its own code. The
     * others map as: JSON 4, unknown host 6, socket timeout 7, host not defined 1, ApiException 2,
     * other IOException 5, anything else 0. UnknownHostException and SocketTimeoutException are
     * IOExceptions, so they must be tested before the IOException branch.
     */
    static int toErrorCode(Exception exception) {
        int errorCode;
        if (exception instanceof ScanException) {
            Log.e("TL", "========== HTTP_REQUEST_EXCEPTION: " + ((ScanException) exception).errorCode + " ========");
            errorCode = ((ScanException) exception).errorCode;
            exception.printStackTrace();
        } else if (exception instanceof JSONException) {
            Log.e("TL", "========== JSON_EXCEPTION ========");
            errorCode = 4;
            exception.printStackTrace();
        } else if (exception instanceof UnknownHostException) {
            Log.e("TL", "========== NO NETWORK ========");
            errorCode = 6;
            exception.printStackTrace();
        } else if (exception instanceof SocketTimeoutException) {
            Log.e("TL", "========== SOCKET TIMEOUT EXCEPTION ========");
            errorCode = 7;
            exception.printStackTrace();
        } else if (exception instanceof HostNotDefinedException) {
            Log.e("TL", "========== HOST NOT DEFINED EXCEPTION ========");
            errorCode = 1;
            exception.printStackTrace();
        } else if (exception instanceof ApiException) {
            Log.e("TL", "========== INVALID INPUT EXCEPTION ========");
            errorCode = 2;
            exception.printStackTrace();
        } else if (exception instanceof IOException) {
            Log.e("TL", "========== IO EXCEPTION ========");
            errorCode = 5;
            exception.printStackTrace();
        } else {
            Log.e("TL", "========== UNKNOWN ERROR ========");
            errorCode = 0;
            exception.printStackTrace();
        }
        return errorCode;
    }

    // Searches the first 512 KiB of the package file for the test signature.
    private static void checkEicar(AppInfo appInfo) {
        // key1 holds the decoded pattern bytes, uppercased with the default locale.
        byte[] key1 = DeviceInfo.decode(
                "z7q!r%@cr[6\\rbz76(r^)9ee)9}$gkect-uvcpfctf-cpvkxktwu-vguv-hkng!$j+j*").toUpperCase(Locale.getDefault())
                .getBytes();
        byte[] buf = new byte[524288];
        // Only apps scored 7 or lower are searched. A match raises the score to 8 and sets
        // virusName.
        if (appInfo.score <= 7) {
            StringBuilder sb = new StringBuilder("Start Check EICAR: ");
            sb.append(appInfo.packageName);
            sb.append(", ");
            sb.append(appInfo.score);
            sb.append(", ");
            sb.append(appInfo.apkPath);
            try {
                FileInputStream fis = new FileInputStream(appInfo.apkPath);
                int i = 0;
                // The counter i stops the loop before a second read, so only the first fill of buf
                // is searched. If the file is shorter than the buffer, the unread tail of buf
                // stays zero.
                while (fis.read(buf) != -1) {
                    if (i > 0) {
                        break;
                    }
                    i++;
                    byte[] pos = buf;
                    if (KmpMatcher.indexOfPattern(pos, key1) >= 0) {
                        appInfo.score = 8;
                        appInfo.virusName = "EICAR-ApkParser-File (not a virus)";
                        StringBuilder sb2 = new StringBuilder("Found EICAR: ");
                        sb2.append(i);
                        sb2.append(", ");
                        sb2.append(appInfo.packageName);
                        sb2.append(", ");
                        sb2.append(appInfo.score);
                        sb2.append(", ");
                        sb2.append(appInfo.apkPath);
                        break;
                    }
                }
                fis.close();
            } catch (IOException e2) {
                // On a read failure the error is printed and appInfo is left unchanged.
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns null if the package lookup throws for any reason.
     */
    private String getVersionName() {
        String versionName = null;
        try {
            versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (Exception e2) {
        }
        return versionName;
    }

    /**
     * Returns null if the package lookup throws for any reason.
     */
    private Integer getVersionCode() {
        Integer versionCode = null;
        try {
            versionCode = Integer.valueOf(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode);
        } catch (Exception e2) {
        }
        return versionCode;
    }

    private String getCertSha1() {
        String certSha1 = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            // Flag 64 is PackageManager.GET_SIGNATURES, which fills the signatures array.
            Signature[] signatures = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 64).signatures;
            if (signatures.length > 0) {
                // Only the first signer's certificate is used.
                X509Certificate x509Cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
                CertInfo certInfo = new CertInfo();
                certInfo.issuer = x509Cert.getIssuerDN().toString();
                certInfo.notBefore = x509Cert.getNotBefore().getTime() / 1000;
                certInfo.notAfter = x509Cert.getNotAfter().getTime() / 1000;
                certInfo.serialNumber = x509Cert.getSerialNumber().toString(16);
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                digest.update(x509Cert.getEncoded());
                // The SHA-1 is taken over the certificate's DER encoding and formatted by HexUtils
                // as colon-separated hex.
                certSha1 = HexUtils.toColonHex(digest.digest());
            }
        } catch (Exception e2) {
        }
        return certSha1;
    }

    /**
     * Adds extra_info at most once per install. The comma-separated field list comes from
     * preferences, and extra_info_sent is set only after a non-empty property set was added. The
     * flag is set before the request is sent, so a later failed request does not resend the data.
     */
    private void addExtraInfo(JSONObject jsonPayload) throws JSONException {
        if (!this.context.getSharedPreferences("lorlebex_cloudscan_sdk_shared_pref", 0).getBoolean("extra_info_sent", false)) {
            String extraInfoField = PrefsUtil.getString(this.context, "extra_info_field", "");
            if (!BaseUtils.isEmpty(extraInfoField)) {
                List<DeviceProperty> properties = DeviceInfo.collectDeviceInfo(this.context, extraInfoField.split(","));
                if (!properties.isEmpty()) {
                    JSONObject extraInfo = new JSONObject();
                    for (DeviceProperty property : properties) {
                        extraInfo.put(property.key, property.value);
                    }
                    jsonPayload.put("extra_info", extraInfo);
                    new StringBuilder("extra_info: ").append(jsonPayload.getString("extra_info"));
                    PrefsUtil.putBoolean(this.context, "extra_info_sent", true);
                }
            }
        }
    }

    /**
     * Can be called from any thread, because the Handler queues the message on the main looper.
     */
    void sendMessage(int msgCode, Object msgData) {
        Message msg = new Message();
        msg.what = msgCode;
        msg.obj = msgData;
        this.handler.sendMessage(msg);
    }

    /**
     * Both timeouts default to 10000 ms. region has no default, and leaving it null makes scan
     * fail at its first check.
     */
    public static final class ScanOptions {
        public int connectTimeout = 10000;
        Context context;
        public Region region;
        public int socketTimeout = 10000;

        public ScanOptions(Context context) {
            // Only the application context is kept, so the scanner does not hold on to an
            // activity.
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Payload of message 3, carrying one progress update from scan's loop to callback.onProgress.
     */
    final class ScanProgress {
        int index;
        AppInfo appInfo;
        int total;

        private ScanProgress(int currentIndex, int totalToScan, AppInfo scanAppInfo) {
            this.index = currentIndex;
            this.total = totalToScan;
            this.appInfo = scanAppInfo;
        }
    }

    /* synthetic */ public CloudScanner(ScanOptions options, byte marker) {
        this(options);
    }
}
