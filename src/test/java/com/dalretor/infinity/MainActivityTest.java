/*
 * Robolectric tests of the main screen against a real local HTTP server. They cover the folders
 * and seeded database after start-up, downloading a user's tasks, a second download replacing the
 * first, stored tasks being kept when the server is down, and opening a task's areas. Each test
 * starts WorkTasksServer on a free port, points MainActivity._serverUrl at it, and stops it in
 * tearDown. serve writes the file the server answers with. download types the user name, presses
 * Download and waits for the toast that ends the attempt.
 */
package com.dalretor.infinity;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretor.infinity.Helpers.DBUtilities;
import com.dalretor.infinity.Inspections.AreasActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.WorkTasksServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the download and the task list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Its root is the task folder, where the server looks for the user's JSON file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WorkTasksServer server;
    private MainActivity activity;
    private ListView tasks;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the constructor also needs an uploads folder.
        server = new WorkTasksServer(0, folder.getRoot(), folder.newFolder("uploads"));
        activity = TestSupport.startApp().get();
        // Set after startApp, pointing the app at this test's server.
        MainActivity._serverUrl = "http://127.0.0.1:" + server.getPort();
        tasks = activity.findViewById(R.id.lvWorkTasks);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * One task's JSON object, varying only ID, store number and due date. ImagesTest and
     * InspectionsTest reuse it, wrapped in brackets, for addWorkTasks.
     */
    static String task(String taskId, String storeNumber, String dueDate) {
        return String.format("{\"TaskID\":\"%s\",\"WorkType\":\"GRMP - Rotation\",\"StoreNumber\":\"%s\",\"StoreName\":\"Main Street\","
                + "\"Address\":\"12 Main Street\",\"Phone\":\"555-0101\",\"DueDate\":\"%s\",\"Owner\":\"jsmith\",\"Description\":\"Rotation\"}",
                taskId, storeNumber, dueDate);
    }

    private void serve(String... tasks) throws Exception {
        // Writes the array the server returns for the fixed user's GET /worktasks request; with no
        // arguments it serves an empty array.
        Files.write(new File(folder.getRoot(), "jsmith.json").toPath(), ("[" + String.join(",", tasks) + "]").getBytes("UTF-8"));
    }

    private void download() throws Exception {
        // waitFor stops at any toast, so an earlier toast must be cleared first.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.etUsername)).setText("jsmith");
        activity.findViewById(R.id.btnDownload).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    private String completed() {
        return ((TextView) activity.findViewById(R.id.tvCompleted)).getText().toString();
    }

    @Test
    public void startPreparesFoldersAndSeededDatabase() {
        // Start-up creates the Photos folder under external storage and records that path. The
        // ratings table is already seeded, with 9 named Not Verified.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "IGCWorkTasks/Photos").isDirectory());
        assertEquals(MainActivity._photoDirectory, new File(Environment.getExternalStorageDirectory(), "IGCWorkTasks/Photos").getAbsolutePath());
        assertEquals("Not Verified", DBUtilities.getNameByID(9, "ratings"));
        assertEquals("0 of 0 completed", completed());
    }

    @Test
    public void downloadListsTheServersTasksAndASecondDownloadReplacesThem() throws Exception {
        serve(task("T1", "0123", "12/21/2026"), task("T2", "0456", "12/18/2026"));
        download();

        // Two tasks downloaded and none finished yet.
        assertEquals("0 of 2 completed", completed());
        assertEquals(2, tasks.getAdapter().getCount());
        TextView details = TestSupport.row(tasks, 0).findViewById(R.id.tvDetails);
        // Sorted by due date: T2 first.
        assertTrue(details.getText().toString().startsWith("Store : 0456 Main Street"));
        assertEquals("GRMP - Rotation", ((TextView) TestSupport.row(tasks, 0).findViewById(R.id.tvWorkType)).getText().toString());
        // Row 1's tick is off because nothing has been inspected.
        assertEquals(android.R.drawable.checkbox_off_background, TestSupport.tick(TestSupport.row(tasks, 1), R.id.ivComplete));

        serve(task("T3", "0123", "12/19/2026"));
        download();

        assertEquals("0 of 1 completed", completed());
        // Only T3 remains, so a download replaces the stored tasks rather than merging with them.
        assertEquals(1, tasks.getAdapter().getCount());
    }

    @Test
    public void unreachableServerKeepsTheStoredTasksAndSaysSo() throws Exception {
        serve(task("T1", "0123", "12/21/2026"));
        download();
        // A stopped server makes the next download fail.
        server.stop();

        download();

        assertEquals("Server can't be reached: stored work tasks kept", ShadowToast.getTextOfLatestToast());
        // The failed download leaves the stored task in the list.
        assertEquals(1, tasks.getAdapter().getCount());
    }

    @Test
    public void tappingATaskOpensItsAreas() throws Exception {
        serve(task("T1", "0123", "12/21/2026"));
        download();

        // Fires the list's item-click listener for row 0, as a tap would.
        tasks.performItemClick(TestSupport.row(tasks, 0), 0, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AreasActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("T1", intent.getStringExtra("TaskID"));
        // The store extra is formatted as number, then " : ", then name.
        assertEquals("0123 : Main Street", intent.getStringExtra("Store"));
    }
}
