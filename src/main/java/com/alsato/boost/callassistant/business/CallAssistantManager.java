/*
 * Central access point for the call-blocking feature: a process-wide singleton that owns the block
 * history, blacklist and whitelist stores, decides whether the feature is available, and checks
 * the phone and contacts permissions it needs. Blacklist and whitelist entries are written with
 * both the raw and a normalized number plus the insert time, and they are read back newest first.
 * Block history is read either as a count since the user last viewed it or as a full list. Values
 * such as the last view time come from CallAssistantPrefs.
 */
package com.alsato.boost.callassistant.business;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.alsato.boost.callassistant.database.BlacklistDao;
import com.alsato.boost.callassistant.database.BlockHistoryCursor;
import com.alsato.boost.callassistant.database.BlockHistoryDao;
import com.alsato.boost.callassistant.database.PhoneNumberCursor;
import com.alsato.boost.callassistant.database.WhitelistDao;
import com.alsato.boost.callassistant.model.BlockHistoryItem;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.common.RemoteConfig;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.RemoteConfigManager;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CallAssistantManager {
    public static final ThinkLog LOG =
            ThinkLog.forTag(CallAssistantManager.class.getSimpleName());

    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS
    };

    @SuppressLint("StaticFieldLeak")
    private static CallAssistantManager instance;

    /**
     * The first call creates the instance from the application context, and later calls return it
     * and ignore their context argument. The inner null check stops two threads that both passed
     * the outer check from each creating an instance.
     */
    public static CallAssistantManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CallAssistantManager.class) {
                if (instance == null) {
                    instance = new CallAssistantManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private Context appContext;

    public BlockHistoryDao historyDb;
    public BlacklistDao blacklistDb;
    public WhitelistDao whitelistDb;

    private CallAssistantManager(Context context) {
        this.appContext = context.getApplicationContext();
        historyDb = new BlockHistoryDao(appContext);
        blacklistDb = new BlacklistDao(appContext);
        whitelistDb = new WhitelistDao(appContext);
    }

    public boolean isCallAssistantFeatureOn() {
        // On Android 9 (API 28) and newer the feature is always reported off, without consulting
        // remote config.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        }

        RemoteConfigManager remoteConfig = RemoteConfigManager.getInstance();
        // Below that version the remote flag decides, and an absent value counts as enabled.
        return remoteConfig.getBoolean(
                RemoteConfig.buildConfigParam(appContext, "CallAssistantEnabled"),
                true);
    }

    public static String[] getRequiredPermissions() {
        return requiredPermissions;
    }

    public boolean hasRequiredPermissions() {
        return EasyPermissions.hasPermissions(appContext, requiredPermissions);
    }

    /**
     * True when the user has never entered the feature or when any of the three permissions is
     * missing.
     */
    public boolean needsPermissionRequest() {
        return !CallAssistantPrefs.hasEnteredCallAssistant(appContext) || !hasRequiredPermissions();
    }

    public int getBlockCountFromLastView() {
        int count = 0;
        PhoneNumberCursor cursor = null;
        try {
            // Counts rows whose block_time lies from the last view time to now, both ends
            // included. With the default last view time of 0, every row up to now is counted. Any
            // failure is logged and the count stays 0.
            long currentTime = System.currentTimeMillis();
            long lastViewTime = CallAssistantPrefs.getLastViewCallHistoryTime(appContext);
            BlockHistoryDao.log.detail("currentTime: " + currentTime + " lastViewTime: " + lastViewTime);
            Cursor dbCursor = historyDb.dbHelper.getReadableDatabase()
                    .query("call_block_hisotry", null, "block_time>=? AND block_time<=?",
                            new String[]{String.valueOf(lastViewTime), String.valueOf(currentTime)},
                            null, null, "block_time DESC");
            cursor = new PhoneNumberCursor(dbCursor);
            count = cursor.getCount();
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LOG.detail("getBlockCountFromLastView: " + count);
        return count;
    }

    public void addToBlacklist(Set<ContactInfo> contacts) {
        // Each contact becomes one row holding the raw number, the number with dashes and spaces
        // removed, and the current time in milliseconds.
        for (ContactInfo contactInfo : contacts) {
            String number = contactInfo.phoneNumber;
            ContentValues values = new ContentValues();
            values.put("phone_number", number);
            values.put("normalized_number", ContactLookupHelper.normalizeNumber(number));
            values.put("block_time", System.currentTimeMillis());
            blacklistDb.dbHelper.getWritableDatabase().insert("call_block_blacklist", null, values);
        }
    }

    public List<ContactInfo> getBlacklist() {
        List<ContactInfo> blacklist = new ArrayList<>();
        PhoneNumberCursor cursor = null;
        try {
            cursor = new PhoneNumberCursor(blacklistDb.dbHelper.getReadableDatabase()
                    .query("call_block_blacklist", null, null, null, null, null, "block_time DESC"));
            if (cursor.moveToFirst()) {
                do {
                    // Rows arrive newest first by block_time, and the stored number fills both of
                    // the first two ContactInfo arguments. On an error, the entries read so far
                    // are still returned.
                    blacklist.add(new ContactInfo(cursor.getId(), cursor.getPhoneNumber(), cursor.getPhoneNumber()));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return blacklist;
    }

    public boolean isNumberBlacklisted(String number) {
        return blacklistDb.containsNumber(number);
    }

    public void addToWhitelist(Set<ContactInfo> contacts) {
        // Uses the same row layout as the blacklist, in the whitelist table, where block_time is
        // simply the time the number was added.
        for (ContactInfo contactInfo : contacts) {
            String number = contactInfo.phoneNumber;
            ContentValues values = new ContentValues();
            values.put("phone_number", number);
            values.put("normalized_number", ContactLookupHelper.normalizeNumber(number));
            values.put("block_time", System.currentTimeMillis());
            whitelistDb.dbHelper.getWritableDatabase().insert("call_block_whitelist", null, values);
        }
    }

    public List<ContactInfo> getWhitelist() {
        List<ContactInfo> whitelist = new ArrayList<>();
        PhoneNumberCursor cursor = null;
        try {
            cursor = new PhoneNumberCursor(whitelistDb.dbHelper.getReadableDatabase()
                    .query("call_block_whitelist", null, null, null, null, null, "block_time DESC"));
            if (cursor.moveToFirst()) {
                do {
                    // Built the same way as the blacklist, newest addition first, so an error
                    // leaves whatever was read before it.
                    whitelist.add(new ContactInfo(cursor.getId(), cursor.getPhoneNumber(), cursor.getPhoneNumber()));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return whitelist;
    }

    /**
     * Stores the block count the next blocked call's alert is decided by.
     */
    public void saveBlockCountFromLasView(Integer count) {
        // The Integer is unboxed to int here, so passing null throws a NullPointerException.
        CallAssistantPrefs.setBlockCountFromLastView(appContext, count);
    }

    /**
     * Returns the block history, newest first, or null if it could not be read.
     */
    public List<BlockHistoryItem> getCallHistory() {
        BlockHistoryCursor cursor = null;
        try {
            cursor = new BlockHistoryCursor(historyDb.dbHelper.getReadableDatabase()
                    .query("call_block_hisotry", null, null, null, null, null, "block_time DESC"));
            // A readable table with no rows gives an empty list, while an error gives null, so
            // callers can tell the two cases apart.
            List<BlockHistoryItem> recordItems = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    String number = cursor.getPhoneNumber();
                    long blockTime = cursor.getBlockTime();
                    recordItems.add(new BlockHistoryItem(number, blockTime));
                } while (cursor.moveToNext());
            }
            // Returning from inside try still runs finally, so the cursor is closed on this path
            // too.
            return recordItems;
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
