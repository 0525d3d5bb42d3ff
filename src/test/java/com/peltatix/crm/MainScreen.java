package com.peltatix.crm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the main screen's tests share: waiting for the app's threads, rows of its lists, the phone's providers. */
final class MainScreen {

    private MainScreen() {
    }

    /** Runs the main looper until the condition holds (the app answers on OkHttp and Rx threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until no HTTP call of the app is running and their answers have been handled. */
    static void settle() {
        okhttp3.Dispatcher dispatcher = OkHttpUtils.getOkHttpClient().dispatcher();
        waitFor("the app's HTTP calls", () -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A RecyclerView row as its adapter builds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A ListView row as its adapter builds it. */
    static View item(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the service MainActivity started, as the system would. */
    static <T extends Service> ServiceController<T> startedService(Class<T> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** The device's call log: number, cached name, type, date in ms; answered newest first. */
    public static class CallLogProvider extends TableProvider {
        public CallLogProvider() {
            super(CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE);
        }

        static CallLogProvider install() {
            return Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        }

        void add(String number, String name, int type, long date) {
            rows.add(0, new Object[]{number, name, type, date});
            rows.sort((x, y) -> Long.compare((long) y[3], (long) x[3]));
        }
    }

    /** The device's address book: a name and a number per phone. */
    public static class ContactsProvider extends TableProvider {
        public ContactsProvider() {
            super(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);
        }

        static ContactsProvider install() {
            return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        }

        void add(String name, String number) {
            rows.add(new Object[]{name, number});
        }
    }

    abstract static class TableProvider extends ContentProvider {
        private final List<String> columns;
        final List<Object[]> rows = new ArrayList<>();

        TableProvider(String... columns) {
            this.columns = Arrays.asList(columns);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] names = projection == null ? columns.toArray(new String[0]) : projection;
            MatrixCursor cursor = new MatrixCursor(names);
            for (Object[] row : rows) {
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    int column = columns.indexOf(names[i]);
                    values[i] = column < 0 ? null : row[column];
                }
                cursor.addRow(values);
            }
            return cursor;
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
