/*
 * Keeps app-wide session values in static fields, reloads them from stored preferences, and turns
 * bitmaps upright using their EXIF orientation. On startup, onCreate sets up the networking
 * library, keeps the application context in a static field, loads the saved values through
 * RefreshValues, and creates notification channels on API 26 and above. The static fields are
 * shared across the whole process. They only match the stored preferences as of the last
 * RefreshValues call. imageOreintationValidator reads the orientation tag from the image file and
 * hands the bitmap to rotateImage for 90, 180 or 270 degrees.
 */
package com.solvevia.cementaid;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.androidnetworking.AndroidNetworking;
import com.solvevia.cementaid.Utils.DataUtils;
import com.solvevia.cementaid.service.NotificationChannelConstants;

import java.io.IOException;

public class ApplicationSingleton extends Application {
    public static String API_URL = "https://203.0.113.10:3070/api/";
    public static String API_URL_NEW = "https://mobile.erp-service.example/api/";


    public static String userid = "";
    public static String inventoryname = "";
    public static String inventorydetailsname = "";
    public static String name = "";
    public static String contractid = "";
    public static String usertype = "";
    public static String token = "";
    public static String latitude = "";
    public static String longitude = "";
    public static String loginmenu = "";
    public static String FCMToken = "";
    public static String huddle = "";

    public static boolean isLoginOk = false;

    public static Context context;
    public static String versionName = "";

    public static String notiCount = "";

    /**
     * Copies each stored preference into its static field. userid is read from the key "id". Call
     * this again after those preferences change, or the fields keep their older values.
     */
    public static void RefreshValues(Context mCon) {
        userid = DataUtils.getPref(mCon, "id");
        inventoryname = DataUtils.getPref(mCon, "inventoryname");
        inventorydetailsname = DataUtils.getPref(mCon, "inventorydetailsname");
        name = DataUtils.getPref(mCon, "name");
        contractid = DataUtils.getPref(mCon, "contractid");
        isLoginOk = DataUtils.getBPref(mCon, "isLoginOk");
        usertype = DataUtils.getPref(mCon, "usertype");
        latitude = DataUtils.getPref(mCon, "latitude");
        longitude = DataUtils.getPref(mCon, "longitude");
        loginmenu = DataUtils.getPref(mCon, "loginmenu");
        token = DataUtils.getPref(mCon, "token");
        FCMToken = DataUtils.getPref(mCon, "FCMToken");
        notiCount = DataUtils.getPref(mCon, "notiCount");
    }
    /**
     * The input bitmap comes back unchanged when the tag is missing (it defaults to normal) or
     * holds any other value, such as a mirrored orientation. It also comes back unchanged when the
     * file can't be read, since the IOException is only printed.
     */
    public static Bitmap imageOreintationValidator(Bitmap bitmap, String path) {
        ExifInterface ei;
        try {
            ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * createBitmap with the rotation matrix builds a rotated copy, so a 400x300 source turned 90
     * degrees becomes 300x400. On OutOfMemoryError the unrotated source is returned.
     */
    private static Bitmap rotateImage(Bitmap source, float angle) {
        Bitmap bitmap = source;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }catch(OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidNetworking.initialize(getApplicationContext());
        // Held as the application context so static callers can reach it for the life of the
        // process.
        context = getApplicationContext();
        // Runs in onCreate so the static fields are filled before any other component reads them.
        RefreshValues(this);
        // Notification channels exist only from Android O (API 26), so older versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelConstants.INSTANCE.createNotificationChannels(this);
        }
    }

}
