package com.alsato.boost.callassistant;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.callassistant.business.CallAssistantManager;
import com.alsato.boost.callassistant.business.CallAssistantPrefs;
import com.alsato.boost.callassistant.database.CallAssistantDbHelper;
import com.alsato.boost.callassistant.model.BlockHistoryItem;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.service.CallAssistantService;
import com.alsato.boost.callassistant.ui.activity.ContactCallBlockerAlertTipsActivity;
import com.alsato.boost.prime.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * The call assistant job: an incoming call from a blacklisted number is rejected, written to the
 * block history and reported; a call from any other number is let through.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAssistantJobTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The manager keeps the first caller's databases; each test starts it on its own context.
        TestSupport.resetSingletons(CallAssistantManager.class, CallAssistantDbHelper.class);
    }

    @Test
    public void rejectsBlacklistedNumberAndRecordsIt() {
        Application app = ApplicationProvider.getApplicationContext();
        CallAssistantManager manager = CallAssistantManager.getInstance(app);
        manager.addToBlacklist(Collections.singleton(new ContactInfo("Spam", "5550100", null)));

        checkIncomingCall(app, "5550199");
        checkIncomingCall(app, "5550100");
        waitFor(() -> manager.getCallHistory().size() == 1);

        List<BlockHistoryItem> history = manager.getCallHistory();
        assertEquals("5550100", history.get(0).phoneNumber);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertNotNull(alert);
        assertEquals(ContactCallBlockerAlertTipsActivity.class.getName(), alert.getComponent().getClassName());
    }

    @Test
    public void letsContactThroughWhenBlockingNonContacts() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        OneContactProvider contacts =
                Robolectric.setupContentProvider(OneContactProvider.class, ContactsContract.AUTHORITY);
        CallAssistantPrefs.setBlockNonContactsEnabled(app, true);

        checkIncomingCall(app, "5550123");
        // The check runs on a worker thread; the contact lookup names it, and its end ends the check.
        waitFor(() -> contacts.lookupThread != null);
        contacts.lookupThread.join();

        for (BlockHistoryItem item : CallAssistantManager.getInstance(app).getCallHistory()) {
            assertNotEquals("5550123", item.phoneNumber);
        }
    }

    @Test
    public void rejectsBlacklistedContactWhenBlockingNonContacts() {
        Application app = ApplicationProvider.getApplicationContext();
        Robolectric.setupContentProvider(OneContactProvider.class, ContactsContract.AUTHORITY);
        CallAssistantPrefs.setBlockNonContactsEnabled(app, true);
        CallAssistantManager manager = CallAssistantManager.getInstance(app);
        manager.addToBlacklist(Collections.singleton(new ContactInfo("Alice", "5550123", null)));

        checkIncomingCall(app, "5550123");
        waitFor(() -> manager.getCallHistory().size() == 1);
        assertEquals("5550123", manager.getCallHistory().get(0).phoneNumber);
    }

    private static void checkIncomingCall(Application app, String number) {
        Intent intent = new Intent(app, CallAssistantService.class)
                .setAction("check_incoming_call").putExtra("number", number);
        Robolectric.buildService(CallAssistantService.class, intent).create().startCommand(0, 1);
    }

    /** A contacts provider holding Alice at 5550123: phone lookups run as SQL on a real table. */
    public static class OneContactProvider extends ContentProvider {
        private SQLiteDatabase db;
        volatile Thread lookupThread;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phone_lookup (display_name TEXT, number TEXT, photo_thumb_uri TEXT)");
            db.execSQL("INSERT INTO phone_lookup VALUES ('Alice', '5550123', NULL)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            lookupThread = Thread.currentThread();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("phone_lookup");
            builder.appendWhere("number = " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
            return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
