/*
 * A single Robolectric test that opens the app the way a launcher would, at a fixed screen size
 * given by the qualifiers, and can download a user's tasks first. It then prints the view tree and
 * renders the window to a PNG. Native graphics mode makes root.draw produce real pixels for the
 * PNG.
 */
package com.dalretor.infinity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app here, under Robolectric, its host: builds the LAUNCHER activity, prints its views
 * and saves target/launch.png. With -Duser=NAME it downloads that user's tasks from the server at
 * server_url first. Run alone: mvn -q test -Dtest=LaunchApp [-Duser=jsmith]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalretor.infinity");
        // The launcher activity is taken from the package manager rather than named, and the cast
        // below fails if it is not MainActivity.
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(activityClass, launcher).setup().get();

        String user = System.getProperty("user");
        if (user != null) {
            ((EditText) activity.findViewById(R.id.etUsername)).setText(user);
            activity.findViewById(R.id.btnDownload).performClick();
            // The download's toast is awaited so the task list is filled before the screen is
            // printed and drawn.
            TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }

        View root = activity.getWindow().getDecorView();
        // A condition that is already true makes waitFor idle the main looper once, so posted
        // layout work runs before the tree is measured and drawn.
        TestSupport.waitFor(() -> true);
        print(root, "");
        // Uses the decor view's laid-out size, which the qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launch.png");
    }

    private static void print(View view, String indent) {
        // Views without an ID have a non-positive value (View.NO_ID is -1) and no resource name,
        // so only positive IDs are looked up.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Recurses into containers, adding two spaces of indent per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
