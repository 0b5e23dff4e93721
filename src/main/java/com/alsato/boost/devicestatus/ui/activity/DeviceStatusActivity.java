/*
 * Shows a device status screen. Fixed hardware facts (brand and model, OS release, CPU details,
 * storage, screen size and density, sensor support) are written once in onCreate. CPU temperature
 * and load, memory, storage usage and battery details are re-read by a timer every 2000 ms. The
 * timer thread gathers these readings and posts them through uiHandler to updateCoolerAndMemory
 * and updateBatteryInfo, which run on the main thread. Tapping a feature row opens a cooler,
 * boost, junk-clean or battery-saver screen and sends an analytics event. A native/banner
 * presenter fills a top ad card, an interstitial preloaded in onCreate may be shown on exit, and
 * onDestroy cancels the timer and destroys the presenter.
 */
package com.alsato.boost.devicestatus.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.config.BatteryHelper;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.cpucooler.business.TemperatureSensor;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.devicestatus.hardware.CpuInfo;
import com.alsato.boost.devicestatus.hardware.SensorUtils;
import com.alsato.boost.devicestatus.hardware.StorageInfo;
import com.alsato.boost.devicestatus.ui.view.ColorfulHorizontalProgressBar;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.util.FileSizeUtils;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so a single onClick, keyed on view id, serves every row registered in
 * onCreate.
 */
public class DeviceStatusActivity extends BaseActivity implements View.OnClickListener {

    static final ThinkLog logger = ThinkLog.getLogger(DeviceStatusActivity.class);
    /**
     * Created with the no-argument constructor inside onCreate, so it posts to the main thread's
     * looper; the timer task uses it for every view update.
     */
    Handler uiHandler;
    /**
     * Checked for null inside the ad listener before showing, and nulled in onDestroy, so an ad
     * that loads after destruction is not displayed.
     */
    AdPresenter2 topAdPresenter;
    private TextView deviceModelText;
    private TextView osVersionText;
    private TextView temperatureText;
    private TextView memoryUsageText;
    private TextView ramUsageText;
    private ColorfulHorizontalProgressBar cpuTempBar;
    private ColorfulHorizontalProgressBar memoryBar;
    private ColorfulHorizontalProgressBar storageBar;
    private TextView cpuModelText;
    private TextView cpuFrequencyText;
    private TextView batteryLevelText;
    private TextView batteryInfoText;
    private TextView memoryInfoText;
    private TextView storageTotalText;
    private TextView sdcardText;
    private TextView batteryCapacityText;
    private TextView batteryChargeMahText;
    private TextView batteryDesignMahText;
    private TextView batteryVoltageText;
    private TextView batteryTemperatureText;
    private TextView batteryTechnologyText;
    private TextView batteryHealthText;
    private TextView batteryStatusText;
    private TextView screenResolutionText;
    private TextView screenDensityText;
    private TextView touchScreenSupportText;
    private TextView accelerometerSupportText;
    private TextView magneticSupportText;
    private TextView orientationSupportText;
    private TextView gyroscopeSupportText;
    private TextView lightSensorSupportText;
    private TextView stepCounterSupportText;
    private TextView temperatureSensorSupportText;
    /**
     * Created and scheduled in onCreate, then cancelled and nulled in onDestroy; its background
     * thread takes the periodic readings.
     */
    private Timer refreshTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd);

        // Must exist before the timer is scheduled, because the first run starts with zero delay
        // and posts straight away.
        uiHandler = new Handler();
        // Preloads the exit interstitial under the same key that showExitAdOrFinish checks, which
        // gives it time to load while the page is open.
        AdManager.getInstance().loadInterstitialAd(this, "I_DeviceStatusMain");

        TitleBar titleBar = findViewById(R.id.w7);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        titleBar.getConfigure().setTitle(titleMode, R.string.a3p).setOnBackClickListener(this::onBackClicked).apply();

        deviceModelText = findViewById(R.id.yy);
        osVersionText = findViewById(R.id.a0h);

        RelativeLayout cpuCoolerLayout = findViewById(R.id.qw);
        RelativeLayout boostLayout = findViewById(R.id.rd);
        RelativeLayout cleanLayout = findViewById(R.id.rh);
        cpuCoolerLayout.setOnClickListener(this);
        boostLayout.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);

        temperatureText = findViewById(R.id.yl);
        memoryUsageText = findViewById(R.id.a0z);
        ramUsageText = findViewById(R.id.a1m);
        cpuTempBar = findViewById(R.id.q7);
        // These boundaries are compared with Celsius values, because updateCoolerAndMemory
        // converts Fahrenheit readings back to Celsius before calling setProgress.
        cpuTempBar.setSecondaryBoundary(40);
        cpuTempBar.setThirdBoundary(45);
        memoryBar = findViewById(R.id.q8);
        storageBar = findViewById(R.id.q9);

        // These ids also appear as cases in onClick, which routes them to the cooler, boost or
        // clean screens.
        findViewById(R.id.ye).setOnClickListener(this);
        findViewById(R.id.xw).setOnClickListener(this);
        findViewById(R.id.y6).setOnClickListener(this);
        cpuModelText = findViewById(R.id.yk);
        cpuFrequencyText = findViewById(R.id.ym);
        batteryLevelText = findViewById(R.id.yi);
        batteryInfoText = findViewById(R.id.yj);
        findViewById(R.id.yf).setOnClickListener(this);
        memoryInfoText = findViewById(R.id.a11);
        storageTotalText = findViewById(R.id.a17);
        sdcardText = findViewById(R.id.a1d);
        findViewById(R.id.y8).setOnClickListener(this);
        batteryCapacityText = findViewById(R.id.zj);
        batteryChargeMahText = findViewById(R.id.yn);
        batteryDesignMahText = findViewById(R.id.a23);
        batteryVoltageText = findViewById(R.id.a2i);
        batteryTemperatureText = findViewById(R.id.a1u);
        batteryTechnologyText = findViewById(R.id.xu);
        batteryHealthText = findViewById(R.id.xz);
        batteryStatusText = findViewById(R.id.xv);
        findViewById(R.id.y4).setOnClickListener(this);
        screenResolutionText = findViewById(R.id.a1c);
        screenDensityText = findViewById(R.id.a1b);
        touchScreenSupportText = findViewById(R.id.a07);
        accelerometerSupportText = findViewById(R.id.x_);
        magneticSupportText = findViewById(R.id.zz);
        orientationSupportText = findViewById(R.id.a0f);
        gyroscopeSupportText = findViewById(R.id.zh);
        lightSensorSupportText = findViewById(R.id.zv);
        stepCounterSupportText = findViewById(R.id.z1);
        temperatureSensorSupportText = findViewById(R.id.a1v);
        // Values set from here to the sensor checks are written once and are not touched by the
        // timer.
        deviceModelText.setText(Build.BRAND + " " + Build.MODEL);
        osVersionText.setText(getString(R.string.a1n, "Android " + android.os.Build.VERSION.RELEASE));
        cpuModelText.setText(CpuInfo.getHardware(this));
        cpuFrequencyText.setText(CpuInfo.getCpuModel(this));
        // Shows the CPU core count as a decimal string, followed by the maximum-frequency text
        // from CpuInfo.
        batteryLevelText.setText(String.valueOf(CpuInfo.getCpuCount()));
        batteryInfoText.setText(CpuInfo.getMaxCpuFreq(this));
        // The a26 string takes two arguments, used then total, and is reused for every used/total
        // pair on this screen.
        storageTotalText.setText(getString(R.string.a26, FileSizeUtils.formatSize(StorageInfo.getExternalUsedBytes()), FileSizeUtils.formatSize(StorageInfo.getExternalTotalBytes())));

        // Without secondary storage the row shows the fixed l3 string instead of sizes.
        if (StorageInfo.hasSecondaryStorage(this)) {

            sdcardText.setText(getString(R.string.a26,
                    FileSizeUtils.formatSize(StorageInfo.getSecondaryUsedBytes(this)),
                    FileSizeUtils.formatSize(StorageInfo.getSecondaryTotalBytes(this))));
        } else {
            sdcardText.setText(R.string.l3);
        }

        DisplayMetrics resolutionMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService("window")).getDefaultDisplay().getMetrics(resolutionMetrics);
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        Point realSize = new Point();
        // getRealSize reports the full panel, including system bar areas that getMetrics leaves
        // out, so a 1080 by 2340 panel prints "1080 x 2340".
        defaultDisplay.getRealSize(realSize);
        screenResolutionText.setText(realSize.x + " x " + realSize.y);

        DisplayMetrics densityMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService("window")).getDefaultDisplay().getMetrics(densityMetrics);
        // densityDpi is an integer bucket value, so a density of 420 prints as "420DPI".
        screenDensityText.setText(densityMetrics.densityDpi + "DPI");
        // Touch support is always reported with the same string used for sensors that are present.
        touchScreenSupportText.setText(R.string.ye);
        // The sensor list is fetched once and reused for all seven checks: each row gets ye when
        // the type is found and tf otherwise.
        List<Sensor> sensors = SensorUtils.getSensorList2(this);
        accelerometerSupportText.setText(SensorUtils.hasSensorType(sensors, Sensor.TYPE_ACCELEROMETER) ? R.string.ye : R.string.tf);
        magneticSupportText.setText(SensorUtils.hasSensorType(sensors, Sensor.TYPE_MAGNETIC_FIELD) ? R.string.ye : R.string.tf);
        orientationSupportText.setText(SensorUtils.hasSensorType(sensors, Sensor.TYPE_ORIENTATION) ? R.string.ye : R.string.tf);
        gyroscopeSupportText.setText(SensorUtils.hasSensorType(sensors, Sensor.TYPE_GYROSCOPE) ? R.string.ye : R.string.tf);
        lightSensorSupportText.setText(SensorUtils.hasSensorType(sensors, Sensor.TYPE_LIGHT) ? R.string.ye : R.string.tf);
        // The step row is decided by whether a TYPE_STEP_DETECTOR sensor is present.
        stepCounterSupportText.setText(SensorUtils.hasSensorType(sensors, Sensor.TYPE_STEP_DETECTOR) ? R.string.ye : R.string.tf);
        temperatureSensorSupportText.setText(SensorUtils.hasSensorType(sensors, Sensor.TYPE_AMBIENT_TEMPERATURE) ? R.string.ye : R.string.tf);
        // Refresh the live readings every 2 seconds
        refreshTimer = new Timer();
        // With a delay of 0 the first run happens immediately, and later runs follow on the
        // Timer's own thread. Readings are therefore taken off the main thread, and views change
        // only through uiHandler.post.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The readings are stored in final locals so that each posted lambda keeps the
                // snapshot from this tick.
                final int cpuLoad = CpuInfo.getCpuLoadPercent();
                final MemoryInfo memoryInfo = AppSettings.getInstance(DeviceStatusActivity.this).getMemoryInfo();
                uiHandler.post(() -> updateCoolerAndMemory(cpuLoad, memoryInfo));

                final BatteryHelper.BatteryDetails batteryDetails = BatteryHelper.getBatteryDetails(DeviceStatusActivity.this);
                // When no battery details are available, the battery views keep their previous
                // text, while the cooler and memory update is still posted.
                if (batteryDetails != null) {
                    uiHandler.post(() -> updateBatteryInfo(batteryDetails));
                }
            }
        }, 0, 2000);

        if (topAdPresenter != null) {
            topAdPresenter.destroy(this);
        }

        final CardView adCardView = findViewById(R.id.ew);
        final LinearLayout adContainer = findViewById(R.id.mi);
        adContainer.setBackgroundColor(Color.WHITE);
        topAdPresenter = AdManager.getInstance().createNativeAndBannerPresenter(this, "NB_DeviceStatusTop");
        AdPresenter adPresenter = topAdPresenter;
        // Without a presenter onCreate returns here, so no listener is attached and nothing is
        // loaded into the top card.
        if (adPresenter == null) {
            logger.debug("Create AdPresenter from AD_PRESENTER_DEVICE_STATUS_TOP_CARD is null");
            return;
        }
        // The listener is attached before load() is called, so that no load callback can arrive
        // unhandled.
        adPresenter.nativeListener = new NativeListenerAdapter() {
            @Override
            public void onAdLoaded(String adPresenterKey) {
                // Skips showing an ad into an activity that is already closing, for example after
                // the user has backed out while the ad was loading.
                if (isFinishing()) {
                    return;
                }
                if (topAdPresenter != null) {
                    adCardView.setVisibility(View.VISIBLE);
                    if ("Native".equals(adPresenterKey)) {
                        adContainer.setBackgroundColor(Color.WHITE);
                    }
                    topAdPresenter.showAd(DeviceStatusActivity.this, adContainer);
                    return;
                }
                logger.detail("mAdPresenter is null");
            }

            @Override
            public void onAdError() {
                logger.debug("onAdError");
            }
        };
        topAdPresenter.load(this);

    }

    @Override
    public void onBackPressed() {
        // exitPage may show the interstitial and then finishes; the default back handling runs
        // afterwards.
        exitPage();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops any further timer runs. Nulling the presenter afterwards makes the
        // listener's null check skip any late ad.
        refreshTimer.cancel();
        refreshTimer = null;
        if (topAdPresenter != null) {
            topAdPresenter.destroy(this);
            topAdPresenter = null;
        }
        super.onDestroy();
    }

    /**
     * finish() is called after the ad attempt in every case, whether or not an interstitial was
     * shown.
     */
    private void exitPage() {
        showExitAdOrFinish();
        finish();
    }

    private void onBackClicked(View view) {
        exitPage();
    }

    /**
     * Runs on the main thread via uiHandler. A preference value of 1 means Celsius; any other
     * value means Fahrenheit, and the temperature is read in the chosen unit. Example: with
     * Fahrenheit selected and a reading of 104.0, the text is "104℉" and the bar is set from about
     * 40 Celsius.
     */
    private void updateCoolerAndMemory(int cpuLoad, MemoryInfo memoryInfo) {
        int tempUnitInt = AppPrefs.getTemperatureUnit(this);
        boolean isCelsius = tempUnitInt == 1;
        String unit = isCelsius ? "\u2103" : "\u2109";
        float temp = TemperatureSensor.getInstance(this).getTemperature(tempUnitInt);
        // The cast truncates rather than rounds, so 41.9 is shown as 41.
        String tempText = ((int) temp) + unit;

        // The progress bar boundaries are in Celsius
        float tempProgress = isCelsius ? temp : TemperatureSensor.fahrenheitToCelsius(temp);
        // Load is shown only when it is strictly between 0 and 100. A load of 35 appears as "35%"
        // next to the temperature; a load of 0 or 100 shows the temperature alone.
        boolean shouldDisplayLoad = cpuLoad != 0 && cpuLoad < 100;
        temperatureText.setText(shouldDisplayLoad ?
                getString(R.string.zl, getString(R.string.a26, cpuLoad + "%", tempText))
                : getString(R.string.zl, tempText));
        cpuTempBar.setProgress((int) tempProgress);

        // memoryInfoText later receives the same used/total pair without this outer label.
        memoryUsageText.setText(getString(R.string.a1_,
                getString(R.string.a26,
                        FileSizeUtils.formatSize(memoryInfo.getUsedMemory()),
                        FileSizeUtils.formatSize(memoryInfo.totalMemory))));
        memoryBar.setProgress(memoryInfo.getUsedPercent());

        // This row and storageBar are filled from external storage figures, which are re-read on
        // every tick.
        ramUsageText.setText(getString(R.string.a1m,
                getString(R.string.a26,
                        FileSizeUtils.formatSize(StorageInfo.getExternalUsedBytes()),
                        FileSizeUtils.formatSize(StorageInfo.getExternalTotalBytes()))));
        storageBar.setProgress(StorageInfo.getExternalUsagePercent());
        memoryInfoText.setText(getString(R.string.a26,
                FileSizeUtils.formatSize(memoryInfo.getUsedMemory()),
                FileSizeUtils.formatSize(memoryInfo.totalMemory)));
    }

    private void updateBatteryInfo(final BatteryHelper.BatteryDetails details) {
        batteryCapacityText.setText(details.healthText);
        batteryChargeMahText.setText(details.remainingCapacity + "mAh");
        batteryDesignMahText.setText(details.designCapacity + "mAh");

        // The voltage is divided by 1000 and printed with one decimal place, so 4200 becomes
        // "4.2V"; Locale.US keeps the decimal separator a dot.
        batteryVoltageText.setText(String.format(Locale.US, "%.1f", details.voltage / 1000.0) + "V");
        boolean shouldDisplayTemperatureInCelsius = AppPrefs.getTemperatureUnit(this) == 1;
        String unit = shouldDisplayTemperatureInCelsius ? "\u2103" : "\u2109";

        // Computed on every call but shown only when the unit is not Celsius. Being a float, it
        // always prints with a fraction, while the Celsius branch prints details.temperature as it
        // is.
        float displayTemperature = TemperatureSensor.celsiusToFahrenheit((float) details.temperature);

        batteryTemperatureText.setText(shouldDisplayTemperatureInCelsius ?
                details.temperature + unit :
                displayTemperature + unit);

        // The status, charging and technology texts go into the views named technology, health and
        // status, in that order.
        batteryTechnologyText.setText(details.statusText);
        batteryHealthText.setText(details.chargingText);
        batteryStatusText.setText(details.technology);
    }

    @Override
    public void onClick(View view) {
        // Several ids share each destination; ids that are not listed fall through with no action.
        switch (view.getId()) {
            case R.id.ye:
            case R.id.qw:
            case R.id.yf:
                startActivity(new Intent(this, CpuCoolerActivity.class));
                // The analytics event is sent with no parameters, after the target screen has been
                // started.
                AnalyticsManager.getInstance().sendEvent("click_cool_in_device_status", null);
                break;
            case R.id.xw:
            case R.id.rd:
                startActivity(new Intent(this, ScanMemoryActivity.class));
                AnalyticsManager.getInstance().sendEvent("click_boost_in_device_status", null);
                break;
            case R.id.y6:
            case R.id.rh:
            case R.id.y8:
                startActivity(new Intent(this, ScanJunkActivity.class));
                AnalyticsManager.getInstance().sendEvent("click_clean_in_device_status", null);
                break;
            case R.id.y4:
                startActivity(new Intent(this, BatterySaverLandingActivity.class));
                AnalyticsManager.getInstance().sendEvent("click_check_in_device_status", null);
                break;
        }
    }

    /**
     * Finishes the activity when the interstitial is not loaded or when showInterstitialAd returns
     * false. When the ad is shown, exitPage still calls finish afterwards.
     */
    private void showExitAdOrFinish() {
        if (AdManager.getInstance().isInterstitialAdLoaded(this, "I_DeviceStatusMain")) {
            logger.detail("Show device status page exit interstitial ads");

            if (!AdManager.getInstance().showInterstitialAd(this, "I_DeviceStatusMain")) {
                finish();
            }
        } else {
            logger.debug("Ad not loaded, just finish");
            finish();
        }

    }
}
