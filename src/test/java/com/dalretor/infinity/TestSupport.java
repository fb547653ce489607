package com.dalretor.infinity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its user does, on a fresh database, and waits for the work its screens post
 * back from worker threads.
 */
public class TestSupport {

    public static ActivityController<MainActivity> startApp() {
        // The database's path is fixed when its class loads, so an earlier test's file is removed.
        if (MainActivity.dbHelper != null) {
            MainActivity.dbHelper.close();
            SQLiteDatabase.deleteDatabase(new File(MainActivity.dbHelper.getDatabaseName()));
        }
        MainActivity._username = "";
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    /** The row at position, scrolled into view and laid out in its list as the user sees it. */
    public static View row(ListView listView, int position) {
        listView.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    /** The drawable a row's tick shows. */
    public static int tick(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
