/*
 * Looks up phone numbers in the device contacts provider and turns the results into ContactInfo
 * objects. Single-number checks and per-number lookups go through the PhoneLookup filter URI with
 * the number URI-encoded, while the full listing queries every phone data row. A number with a
 * contact name gets that name and has isContact set to true; otherwise the number itself stands in
 * as the name. normalizeNumber strips dashes and spaces and is applied when numbers are stored for
 * blocking.
 */
package com.alsato.boost.callassistant.business;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alsato.boost.callassistant.model.ContactInfo;
import com.welvelix.common.ThinkLog;

import java.util.ArrayList;
import java.util.List;

public class ContactLookupHelper {

    private static final ThinkLog LOG = ThinkLog.forTag(ContactLookupHelper.class.getSimpleName());

    /**
     * 根据电话号码查询联系人是否存在。
     */
    public static boolean isContactExists(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null, null, null);
            // True when at least one contact row matches. A query error is logged and reported as
            // false, and the cursor is closed in every case.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            LOG.error(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns one entry per phone row, sorted by display name, so a contact with two numbers
     * appears twice. Rows without a number are skipped, and a null cursor gives an empty list;
     * query exceptions are not caught here.
     */
    public static List<ContactInfo> getAllPhoneContacts(Context context) {
        List<ContactInfo> contactInfoList = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();

        String[] projection = new String[] {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        Cursor phoneCursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null,
                null, "display_name ASC");

        if (phoneCursor != null) {
            if (phoneCursor.moveToFirst()) {
                do {
                    String name = phoneCursor.getString(
                            phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String photoUri = phoneCursor.getString(
                            phoneCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    String phoneNumber = phoneCursor.getString(
                            phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        ContactInfo contactInfo;
                        // A row with no name is kept, with the number used as its name and
                        // isContact left as constructed.
                        if (TextUtils.isEmpty(name)) {
                            contactInfo = new ContactInfo(phoneNumber, phoneNumber, photoUri);
                        } else {
                            contactInfo = new ContactInfo(name, phoneNumber, photoUri);
                            contactInfo.isContact = true;
                        }
                        contactInfoList.add(contactInfo);
                    }
                } while (phoneCursor.moveToNext());
            }
            phoneCursor.close();
        }
        return contactInfoList;

    }

    /**
     * 根据电话号码列表查询联系人列表，包括非本地联系人。
     */
    public static synchronized List<ContactInfo> lookupContactsByNumbers(Context context, List<String> phoneNumbers) {
        List<ContactInfo> contacts = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        for (String phoneNumber: phoneNumbers) {
            // Empty or null numbers are dropped, so the result can be shorter than the input;
            // otherwise it keeps the input order, with one entry per number.
            if (TextUtils.isEmpty(phoneNumber)) {
                continue;
            }
            Cursor phoneCursor = contentResolver.query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)), null, null,
                    null, null);

            // Only the first matching row is used when several contacts share the number.
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                String name = phoneCursor.getString(
                        phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String photoUri = phoneCursor.getString(
                        phoneCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                if (!TextUtils.isEmpty(phoneNumber)) {
                    ContactInfo contactInfo;
                    if (TextUtils.isEmpty(name)) {
                        contactInfo = new ContactInfo(phoneNumber, phoneNumber, photoUri);
                    } else {
                        contactInfo = new ContactInfo(name, phoneNumber, photoUri);
                        contactInfo.isContact = true;
                    }
                    contacts.add(contactInfo);
                }
            } else {
                // add non-contact number
                ContactInfo contactInfo = new ContactInfo(phoneNumber, phoneNumber, null);
                contacts.add(contactInfo);
            }
            // Closed whether or not a row matched, including when the cursor came back empty.
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }

        return contacts;
    }

    /**
     * Fills in the name and photo of each given contact from the phone's contacts.
     */
    public static synchronized List<ContactInfo> fillContactNames(Context context, List<ContactInfo> contactList) {
        ContentResolver contentResolver = context.getContentResolver();

        for (ContactInfo contactInfo: contactList) {
            String phoneNumber = contactInfo.phoneNumber;
            Cursor phoneCursor = contentResolver.query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)), null, null,
                    null, null);
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                // Every matching row is visited: each one overwrites photoUri, while name changes
                // only for rows with a non-empty name. Given rows A (no name, photo p1) and B
                // (name X, photo p2), order A then B yields X with p2, and order B then A yields X
                // with p1.
                do {
                    String name = phoneCursor.getString(
                            phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String photoUri = phoneCursor.getString(
                            phoneCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        if (TextUtils.isEmpty(name)) {
                            contactInfo.photoUri = photoUri;
                        } else {
                            contactInfo.photoUri = photoUri;
                            contactInfo.name = name;
                            contactInfo.isContact = true;
                        }
                    }
                } while (phoneCursor.moveToNext());
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return contactList;
    }

    /**
     * Null or empty input comes back unchanged. Only hyphens and plain spaces are removed, so "+1
     * 555-0100" becomes "+15550100", while brackets and other characters stay.
     */
    public static String normalizeNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        String replaceAll = phoneNumber.replace("-", "");
        return replaceAll.replaceAll(" ", "");
    }
}
