/*
 * Inserts one scan result into the scan_result table of the VirusScanDatabase singleton and
 * returns the new row id.
 */
package com.alsato.boost.common.avengine.database;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.avengine.model.ScanResult;
import com.welvelix.common.crypto.CryptoUtils;

public final class ScanResultDao extends BaseScanDatabaseHelper
{
    public ScanResultDao(Context context)
    {
        super(context, VirusScanDatabase.getInstance(context));
    }

    public final long insertScanResult(ScanResult scanResult, String versionCode)
    {
        ContentValues values = new ContentValues();
        String md5 = CryptoUtils.md5Text(scanResult.md5);
        // The md5 value is passed through CryptoUtils.md5Text, and the raw value is stored instead
        // when that returns null or empty.
        values.put("md5", TextUtils.isEmpty(md5) ? scanResult.md5 : md5);
        values.put("scan_score", scanResult.scanScore);
        values.put("virus_name", scanResult.virusName);
        // versionCode arrives as text and is parsed here; a null or non-numeric string such as
        // "12a" throws NumberFormatException before anything is written.
        values.put("version_code", Integer.parseInt(versionCode));
        values.put("package_name", scanResult.packageName);
        // Returns the new row id, or -1 when the insert fails, for example when the same md5 is
        // already stored, since md5 is UNIQUE.
        return database.getWritableDatabase().insert("scan_result", null, values);
    }
}
