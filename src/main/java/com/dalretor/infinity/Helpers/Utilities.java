package com.dalretor.infinity.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dalretor.infinity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Static helpers for the photos kept in MainActivity._photoDirectory and for the work-task server
 * at MainActivity._serverUrl. A photo's file name carries what it shows:
 * task_store_area_item_yyyyMMdd_HHmmss.jpg, e.g. T1001_0123_3_31_20261217_101500.jpg.
 */
public class Utilities {

    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Returns the owner's tasks as the JSON array DBUtilities.addWorkTasks reads; throws when the
     * server can't be reached or refuses, so the caller keeps the stored tasks.
     */
    public static String downloadWorkTasks(String owner) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(MainActivity._serverUrl + "/worktasks/" + URLEncoder.encode(owner, "UTF-8")).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(connection.getInputStream(), body);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Asks the camera app for a new photo of the item, written straight into the photo folder.
     */
    public static void takeAPicture(String taskID, String storeNumber, Integer areaID, Integer itemID, Activity activity) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File photo = new File(MainActivity._photoDirectory, String.format("%s%s.jpg", imagePrefix(taskID, storeNumber, areaID, itemID), time));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    public static int getImageCount(String taskID, String storeNumber, Integer areaID, Integer itemID) {
        String prefix = imagePrefix(taskID, storeNumber, areaID, itemID);
        int count = 0;
        for (File photo : listImages(MainActivity._photoDirectory)) {
            if (photo.getName().startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    public static int getImageCount(String directory) {
        return listImages(directory).length;
    }

    /**
     * Fills the three lists in step, one entry per photo: its path, a text naming the store,
     * task, area, item and time, and a thumbnail.
     */
    public static void getImageList(ArrayList<String> names, ArrayList<String> infos, ArrayList<Bitmap> photos) {
        for (File photo : listImages(MainActivity._photoDirectory)) {
            String parts[] = photo.getName().replace(".jpg", "").split("_");
            names.add(photo.getAbsolutePath());
            infos.add(String.format("Store : %s\nTask : %s\nArea : %s\nItem : %s\nTaken : %s %s",
                    parts[1], parts[0],
                    DBUtilities.getNameByID(Integer.parseInt(parts[2]), "areas"),
                    DBUtilities.getNameByID(Integer.parseInt(parts[3]), "items"),
                    parts[4], parts[5]));
            photos.add(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(photo.getAbsolutePath()), 96, 96));
        }
    }

    public static Bitmap getImageBitmap(String photoName) {
        return BitmapFactory.decodeFile(photoName);
    }

    public static void removeImage(String imagePath) throws IOException {
        if (!new File(imagePath).delete()) {
            throw new IOException("Could not delete " + imagePath);
        }
    }

    /**
     * Sends every photo to the server and deletes each one it took; returns how many it took. A
     * photo the server did not take stays for the next upload.
     */
    public static int uploadImages() {
        int uploaded = 0;
        for (File photo : listImages(MainActivity._photoDirectory)) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(MainActivity._serverUrl + "/images/" + URLEncoder.encode(photo.getName(), "UTF-8")).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "image/jpeg");
                OutputStream out = connection.getOutputStream();
                copy(new FileInputStream(photo), out);
                out.close();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && photo.delete()) {
                    uploaded++;
                }
            } catch (IOException e) {
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
        return uploaded;
    }

    private static String imagePrefix(String taskID, String storeNumber, Integer areaID, Integer itemID) {
        return String.format("%s_%s_%d_%d_", taskID, storeNumber, areaID, itemID);
    }

    private static File[] listImages(String directory) {
        File[] images = new File(directory).listFiles((dir, name) -> name.endsWith(".jpg"));
        if (images == null) {
            return new File[0];
        }
        Arrays.sort(images);
        return images;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
