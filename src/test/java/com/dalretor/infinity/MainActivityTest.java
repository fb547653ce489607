package com.dalretor.infinity;

import android.os.Environment;
import android.widget.TextView;

import com.dalretor.infinity.Helpers.DBUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startPreparesFoldersAndSeededDatabase() {
        MainActivity activity = TestSupport.startApp().get();

        assertTrue(new File(Environment.getExternalStorageDirectory(), "IGCWorkTasks/Photos").isDirectory());
        assertEquals("Not Verified", DBUtilities.getNameByID(9, "ratings"));
        assertEquals("0 of 0 completed", ((TextView) activity.findViewById(R.id.tvCompleted)).getText().toString());
    }

    @Test
    public void second() {
        MainActivity activity = TestSupport.startApp().get();
        assertEquals("Walls", DBUtilities.getNameByID(502, "items"));
    }
}
