/*
 * Provides in-memory content providers for the device's call log and address book, so tests can
 * seed what the app reads. install registers a provider under the platform authority through
 * Robolectric and returns it, so rows added afterwards still show, because query reads the shared
 * row list each time it is called. query answers every row in list order, with selection and sort
 * order ignored, and projects the requested columns by name. The write operations change nothing.
 */
package com.peltatix.crm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's own data the app reads, as content providers a test registers and fills. */
public final class Providers {
    private Providers() {
    }

    /** The device's call log: number, cached name, type, date in ms; answered newest first. */
    public static class CallLogProvider extends TableProvider {
        public CallLogProvider() {
            // Column order fixes each row array's layout: the date sits at index 3, which add's
            // sort reads.
            super(CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE);
        }

        public static CallLogProvider install() {
            // Robolectric creates the provider, calls onCreate and binds it to the authority, so
            // resolver queries for call-log URIs reach this instance.
            return Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        }

        public void add(String number, String name, int type, long date) {
            // The row goes in at the front, and the stable sort then orders rows by date
            // descending, so a row whose date ties an older one stays ahead of it. For example,
            // dates 100 then 200 give the order [200, 100].
            rows.add(0, new Object[]{number, name, type, date});
            rows.sort((x, y) -> Long.compare((long) y[3], (long) x[3]));
        }
    }

    /** The device's address book: a name and a number per phone, each of its own contact, in the order added. */
    public static class ContactsProvider extends TableProvider {
        public ContactsProvider() {
            super(Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID);
        }

        public static ContactsProvider install() {
            return Robolectric.setupContentProvider(ContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
        }

        public void add(String name, String number) {
            // The contact id is the 1-based position, so the first row gets 1 and the second 2,
            // and each phone is its own contact.
            rows.add(new Object[]{name, number, rows.size() + 1});
        }
    }

    abstract static class TableProvider extends ContentProvider {
        private final List<String> columns;
        /**
         * Package-visible so the subclasses' add methods append here; this order is the order
         * query returns.
         */
        final List<Object[]> rows = new ArrayList<>();

        TableProvider(String... columns) {
            // The index of a name in this list is its index in every row array.
            this.columns = Arrays.asList(columns);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A null projection means all columns, in declared order.
            String[] names = projection == null ? columns.toArray(new String[0]) : projection;
            MatrixCursor cursor = new MatrixCursor(names);
            for (Object[] row : rows) {
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    int column = columns.indexOf(names[i]);
                    // A requested column the table lacks comes back as null. For example, the
                    // projection {NUMBER, "_id"} yields {number, null}.
                    values[i] = column < 0 ? null : row[column];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The table changes only through add: insert returns null, and delete and update
            // report 0 rows.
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
