package com.welvelix.common.ad.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.settings.AdSettings;

/**
 * A manifest ContentProvider an ad SDK needs at process start. It hands everything to the SDK's
 * provider (createContentProvider), and only when the vendor is enabled.
 */
public abstract class AdContentProviderBase extends ContentProvider {

    private static final ThinkLog logger = ThinkLog.forTag("AdContentProviderBase");

    private final String vendor;
    private ContentProvider contentProvider;

    public AdContentProviderBase(String vendor) {
        this.vendor = vendor;
    }

    public abstract ContentProvider createContentProvider();

    @Override
    public boolean onCreate() {
        if (!AdSettings.getInstance().isVendorEnabled(vendor)) {
            logger.info("Vendor " + vendor + " is disabled, don't create its content provider");
            return true;
        }
        contentProvider = createContentProvider();
        if (contentProvider != null) {
            // attachInfo sets the context and calls the provider's onCreate.
            contentProvider.attachInfo(getContext(), null);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return contentProvider == null ? null : contentProvider.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return contentProvider == null ? null : contentProvider.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return contentProvider == null ? null : contentProvider.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return contentProvider == null ? 0 : contentProvider.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return contentProvider == null ? 0 : contentProvider.update(uri, values, selection, selectionArgs);
    }
}
