/*
 * Sets up static state that other code reads: the asset manager, the database helper, the photo
 * folder, the server URL and the current user. It then lists the stored work tasks with their
 * ticks and a completed count for that user. A download runs on a background thread: it fetches
 * the JSON, removes the owner's stored tasks, inserts the new ones, and then shows a toast and
 * refreshes on the UI thread. Tapping a row opens AreasActivity with the task ID and the store
 * text.
 */
package com.dalretor.infinity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.infinity.Helpers.DBUtilities;
import com.dalretor.infinity.Helpers.Utilities;
import com.dalretor.infinity.Helpers.WorkTasksDBHelper;
import com.dalretor.infinity.Images.ImagesActivity;
import com.dalretor.infinity.Inspections.AreasActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The start: prepares the storage folders and the database, downloads a user's work tasks from the
 * server and lists them; tapping a task opens its areas.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These static fields are only set in onCreate, so any reader that runs earlier sees null;
     * Utilities builds its photo paths and server URLs from _photoDirectory and _serverUrl.
     */
    public static AssetManager am;
    public static WorkTasksDBHelper dbHelper;
    /**
     * Being static, the user name outlives a recreated activity and is put back into the edit box
     * in onCreate.
     */
    public static String _username = "";
    public static String _photoDirectory;
    public static String _serverUrl;

    private EditText etUsername;
    private TextView tvCompleted;
    ListView listView;
    /**
     * The adapter is not given this list; it runs in step with the adapter's lists, so a tapped
     * row's position maps to its task ID.
     */
    ArrayList<String> taskIdArray = new ArrayList<>();
    ArrayList<String> workTypeArray = new ArrayList<>();
    ArrayList<String> detailsArray = new ArrayList<>();
    ArrayList<Integer> completedArray = new ArrayList<>();
    WorkTaskListAdapter workTaskListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The database's folder must exist before WorkTasksDBHelper opens its file there.
        File applicationDirectory = new File(Environment.getExternalStorageDirectory(), "IGCWorkTasks");
        new File(applicationDirectory, "SQLite").mkdirs();
        File photoDirectory = new File(applicationDirectory, "Photos");
        photoDirectory.mkdirs();
        _photoDirectory = photoDirectory.getAbsolutePath();
        // Read from resources on every onCreate, before any download can be started.
        _serverUrl = getString(R.string.server_url);

        // The helper's onCreate runs the seed scripts through am.
        am = getAssets();
        dbHelper = new WorkTasksDBHelper(this);

        etUsername = findViewById(R.id.etUsername);
        etUsername.setText(_username);
        tvCompleted = findViewById(R.id.tvCompleted);

        workTaskListAdapter = new WorkTaskListAdapter(this, workTypeArray, detailsArray, completedArray);
        listView = findViewById(R.id.lvWorkTasks);
        listView.setAdapter(workTaskListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is valid for taskIdArray only because getWorkTaskList fills it in
                // step with the lists the adapter shows.
                String taskID = taskIdArray.get(position);
                Intent intent = new Intent(MainActivity.this, AreasActivity.class);
                intent.putExtra("TaskID", taskID);
                intent.putExtra("Store", DBUtilities.getStoreNameAndNumber(taskID));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the ticks follow the inspections done meanwhile.
        showWorkTasks();
    }

    private void showWorkTasks() {
        // "0" asks for every store's tasks, while the counts below are for _username alone, e.g.
        // "1 of 3 completed".
        DBUtilities.getWorkTaskList(taskIdArray, workTypeArray, detailsArray, completedArray, "0");
        workTaskListAdapter.notifyDataSetChanged();
        tvCompleted.setText(String.format("%d of %d completed", DBUtilities.getCompletedWorkTaskCount(_username), DBUtilities.getWorkTaskCount(_username)));
    }

    /**
     * Replaces the user's stored tasks with the server's list; when the server can't be reached
     * the stored tasks stay.
     */
    public void downloadTasks(View view) {
        // Stored as _username and added as a user before the thread starts, so the refresh after
        // the download counts this owner's tasks.
        final String owner = etUsername.getText().toString().trim();
        _username = owner;
        DBUtilities.addUser(owner);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                String message;
                try {
                    // The download comes first inside the try, so when it throws, the cleanup and
                    // insert are skipped and the stored tasks stay.
                    String json = Utilities.downloadWorkTasks(owner);
                    DBUtilities.cleanUpWorkTasks(owner);
                    DBUtilities.addWorkTasks(json);
                    message = "Work tasks downloaded";
                } catch (IOException e) {
                    message = "Server can't be reached: stored work tasks kept";
                }
                // A final copy is needed because the inner Runnable may only capture effectively
                // final locals.
                final String text = message;
                // The toast and the adapter refresh have to run on the main thread, not on this
                // background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                        showWorkTasks();
                    }
                });
            }
        });
        thread.start();
    }

    public void showImages(View view) {
        startActivity(new Intent(this, ImagesActivity.class));
    }
}
