/*
 * Robolectric tests of the photo flow: taking a photo from a rate or verify screen through a faked
 * camera result, the images screen's counts and button states, reviewing with preview and delete,
 * and uploading to a local HTTP server. Each test gets a fresh database holding one task, T1 for
 * store 0123. The helpers write small JPEGs into MainActivity._photoDirectory under names that
 * carry task, store, area and item, and the screens pick them up when they resume. Upload results
 * are awaited through their toast, because TestSupport.waitFor has to idle the main looper until
 * the asynchronous work reports back.
 */
package com.dalretor.infinity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalretor.infinity.Helpers.DBUtilities;
import com.dalretor.infinity.Images.ImagesActivity;
import com.dalretor.infinity.Images.ReviewImagesActivity;
import com.dalretor.infinity.Images.ShowImageActivity;
import com.dalretor.infinity.Inspections.CurrentValues;
import com.dalretor.infinity.Inspections.RateItemActivity;
import com.dalretor.infinity.Inspections.VerifyItemActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.WorkTasksServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos of items, the images screen, reviewing and uploading photos. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    /**
     * Gives each test its own task and upload folders for WorkTasksServer; JUnit deletes them
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the images-button test uses this screen, to capture the intent its Images button sends.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // startApp closes and deletes the previous test's database before building MainActivity,
        // so T1 below is the only task.
        main = TestSupport.startApp().get();
        // Set after start-up, because startApp resets the user name to empty.
        MainActivity._username = "jsmith";
        // addWorkTasks takes a JSON array, so the single task object is wrapped in brackets.
        DBUtilities.addWorkTasks("[" + MainActivityTest.task("T1", "0123", "12/21/2026") + "]");
    }

    /**
     * Builds the extras an item screen opens with: task T1, the store label, and the area and item
     * IDs with names looked up in the seeded tables. For example, area 3 is listed as Backline in
     * the review test.
     */
    private static Intent item(int area, int item) {
        return new Intent().putExtra("TaskID", "T1").putExtra("Store", "0123 : Main Street")
                .putExtra("AreaID", area).putExtra("AreaName", DBUtilities.getNameByID(area, "areas"))
                .putExtra("ItemID", item).putExtra("ItemName", DBUtilities.getNameByID(item, "items"));
    }

    /** Plays the camera app: writes a small JPEG where the item screen asked for the photo. */
    private static void takePhoto(ActivityController<?> screen) throws Exception {
        // The photo button must start a capture intent for a result; the shadow hands that intent
        // over in place of a camera app.
        screen.get().findViewById(R.id.btnPhoto).performClick();
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen chose this output Uri, so writing through the content resolver puts the photo
        // exactly where the screen looks for it.
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.get().getContentResolver().openOutputStream(uri)) {
            jpeg(out);
        }
        // The count checks made after takePhoto rely on this pause and resume to refresh what the
        // screen shows.
        screen.pause().resume();
    }

    private static void jpeg(OutputStream out) {
        // An 8x8 blank bitmap compressed as JPEG at quality 90 gives a small but valid image,
        // enough for counting, listing and previewing.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    private static void photosOf(int... items) throws Exception {
        for (int item : items) {
            // All photos are in area 3 and share one timestamp, so the item number alone keeps the
            // file names apart, e.g. items 21 and 22 give two files.
            try (OutputStream out = new FileOutputStream(new File(MainActivity._photoDirectory, "T1_0123_3_" + item + "_20261217_101500.jpg"))) {
                jpeg(out);
            }
        }
    }

    @Test
    public void photoTakenFromAnItemScreenIsCountedAndLetsVerificationNineBeSaved() throws Exception {
        // Item 21 of area 3 has no photo yet, so the counter starts at 0.
        ActivityController<RateItemActivity> rate = Robolectric.buildActivity(RateItemActivity.class, item(3, 21)).setup();
        assertEquals("Images to Upload : 0", ((TextView) rate.get().findViewById(R.id.tvImagesFound)).getText().toString());
        takePhoto(rate);
        assertEquals("Images to Upload : 1", ((TextView) rate.get().findViewById(R.id.tvImagesFound)).getText().toString());

        // In InspectionsTest this second choice is refused without a photo; here the comment and
        // photo are both given, so the save goes through.
        ActivityController<VerifyItemActivity> verify = Robolectric.buildActivity(VerifyItemActivity.class, item(7, 502)).setup();
        ((RadioButton) verify.get().findViewById(R.id.rbTwo)).setChecked(true);
        ((EditText) verify.get().findViewById(R.id.etComment)).setText("Cracked");
        takePhoto(verify);
        verify.get().findViewById(R.id.btnSave).performClick();
        CurrentValues values = new CurrentValues();
        // getItemValues fills the given CurrentValues with what is stored for that task, area and
        // item. The 9 checked below is the rating MainActivityTest shows as Not Verified.
        DBUtilities.getItemValues("T1", 7, 502, values);
        assertEquals(9, values.condition);
        assertEquals("Cracked", values.comment);
    }

    @Test
    public void imagesButtonsCountThePhotosAndAreOffAndRedAtZero() throws Exception {
        main.findViewById(R.id.btnImages).performClick();
        // Building ImagesActivity from the captured intent gives it exactly what MainActivity
        // passes.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ImagesActivity> images = Robolectric.buildActivity(ImagesActivity.class, intent).setup();
        Button review = images.get().findViewById(R.id.btnReviewImages);
        Button upload = images.get().findViewById(R.id.btnuploadImages);
        assertEquals("Review 0 Image(s)", review.getText().toString());
        // With zero photos, neither button may be pressed, and upload is shown in red.
        assertFalse(review.isEnabled() || upload.isEnabled());
        assertEquals(Color.RED, upload.getCurrentTextColor());

        photosOf(21, 22);
        // Photos written straight to the folder show only after the screen recounts on resume: two
        // files give Upload 2, both buttons enabled and black text.
        images.pause().resume();
        assertEquals("Upload 2 Image(s)", upload.getText().toString());
        assertTrue(review.isEnabled() && upload.isEnabled());
        assertEquals(Color.BLACK, review.getCurrentTextColor());
    }

    @Test
    public void reviewListsPhotosPreviewsOneAndDeletesOneAfterYes() throws Exception {
        photosOf(21, 22);
        // Built without an intent: the list comes only from the files in the photo folder.
        ReviewImagesActivity review = Robolectric.buildActivity(ReviewImagesActivity.class).setup().get();
        ListView list = review.findViewById(R.id.ImagesListView);
        assertEquals(2, list.getCount());
        // Row 1 holds item 22's photo, and its text names the store, task, area and item that
        // match the IDs in the file name.
        String info = ((TextView) TestSupport.row(list, 1).findViewById(R.id.tvName)).getText().toString();
        assertTrue(info, info.startsWith("Store : 0123\nTask : T1\nArea : Backline\nItem : Grill\n"));

        TestSupport.row(list, 1).findViewById(R.id.btnPreview).performClick();
        Intent preview = shadowOf(review).getNextStartedActivity();
        // The preview intent carries the photo's path, which ShowImageActivity must be able to
        // load into a drawable.
        String photoName = preview.getStringExtra("photoName");
        assertTrue(photoName.contains("T1_0123_3_22_"));
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, preview).setup().get();
        assertNotNull(((ImageView) show.findViewById(R.id.ivImage)).getDrawable());

        // Deleting row 0, item 21's photo, first shows a confirmation dialog.
        TestSupport.row(list, 0).findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the deletion and list refresh queued by the Yes click run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertEquals(1, new File(MainActivity._photoDirectory).list().length);
        // The previewed item 22 file survives, so the delete removed the row that was tapped and
        // not another.
        assertTrue(new File(photoName).exists());
    }

    @Test
    public void uploadSendsEveryPhotoToTheServerAndRemovesThem() throws Exception {
        // The server saves each posted photo here; the task folder is the temporary root.
        File uploads = folder.newFolder("uploads");
        photosOf(21, 22);
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class).setup().get();

        // A server that can't be reached takes nothing: the photos stay for the next upload.
        WorkTasksServer server = new WorkTasksServer(0, folder.getRoot(), uploads);
        MainActivity._serverUrl = "http://127.0.0.1:" + server.getPort();
        // Port 0 picked a free port; stopping at once leaves a URL where nothing listens.
        server.stop();
        upload(images);
        // A failed upload reports zero and deletes nothing.
        assertEquals("0 Image(s) uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new File(MainActivity._photoDirectory).list().length);

        // A fresh server on a new free port. It is stopped in finally, so a failing upload cannot
        // leave it listening into later tests.
        server = new WorkTasksServer(0, folder.getRoot(), uploads);
        MainActivity._serverUrl = "http://127.0.0.1:" + server.getPort();
        try {
            upload(images);
        } finally {
            server.stop();
        }
        assertEquals("2 Image(s) uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(MainActivity._photoDirectory).list().length);
        assertEquals(2, uploads.list().length);
        // The button text drops to zero right after the upload, without a resume.
        assertEquals("Upload 0 Image(s)", ((Button) images.findViewById(R.id.btnuploadImages)).getText().toString());
    }

    private static void upload(ImagesActivity images) throws Exception {
        // waitFor ends as soon as any toast exists, so without this reset the previous upload's
        // toast would end the wait at once.
        ShadowToast.reset();
        images.findViewById(R.id.btnuploadImages).performClick();
        // waitFor idles the looper up to 200 times with 25 ms sleeps, about five seconds, before
        // failing with timed out.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
    }
}
