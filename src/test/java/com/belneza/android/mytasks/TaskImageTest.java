/*
 * Exercises attaching a picture to a new task on the add-task screen. The tests open the picker,
 * grant or refuse camera and storage permissions, take a gallery pick or a camera capture, and
 * save the task. Each test builds a fresh AddTaskActivity and registers handler apps in the shadow
 * package manager so the picker's intents resolve. Results are fed back with receiveResult, and
 * the test then inspects the JPEG written under the app's external Pictures directory and the
 * image path stored with the saved row. Native graphics mode makes bitmap compression and decoding
 * produce and read real JPEG data.
 */
package com.belneza.android.mytasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.belneza.android.mytasks.data.TaskContract.TaskEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskImageTest {

    /**
     * Order matters: the permission request is compared with this array element by element, and
     * the result arrays pass the grants in the same order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AddTaskActivity mActivity;
    private ShadowPackageManager mPackageManager;

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
        // Kept so tests can add handler apps, the camera feature and the rationale flag before the
        // activity acts.
        mPackageManager = shadowOf(TestSupport.app().getPackageManager());
        // setup runs the activity through create, start and resume, so its views and menu exist.
        mActivity = Robolectric.buildActivity(AddTaskActivity.class).setup().get();
    }

    /** An app that answers the intent, as the gallery or the camera would. */
    private void installHandler(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.pictures";
        info.activityInfo.name = "org.example.pictures.Pick";
        // Without a registered ResolveInfo the intent has no handler in the shadow package
        // manager.
        mPackageManager.addResolveInfoForIntent(intent, info);
    }

    private static byte[] jpeg(int width, int height) {
        // A solid blue bitmap compressed at quality 90 gives a small JPEG whose size the test can
        // check after it has passed through the app.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private AlertDialog openPicker() {
        // Tapping the picker area either opens the choice dialog or, without permissions, requests
        // them; getLatestDialog then returns whichever dialog was shown last.
        mActivity.findViewById(R.id.image_picker_layout).performClick();
        TestSupport.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String item(AlertDialog dialog, int position) {
        // The adapter's item at that position, turned into its label so it can be compared with
        // string resources.
        return String.valueOf(((ListAdapter) dialog.getListView().getAdapter()).getItem(position));
    }

    /** Checks the file is a JPEG, shown as thumbnail, then saves the task. */
    private void assertAttachedAndSaved(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so this shows the stored file holds JPEG
        // data.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{bytes[0], bytes[1]});
        final ImageView thumbnail = mActivity.findViewById(R.id.task_image_view);
        // The thumbnail loads after the result arrives, so it is polled until a drawable is set.
        TestSupport.await("thumbnail", () -> thumbnail.getDrawable() != null);

        ((EditText) mActivity.findViewById(R.id.text_input_task_description)).setText("with picture");
        shadowOf(mActivity).clickMenuItem(R.id.action_save);
        TestSupport.idle();
        // The first row is the task just saved, the only one each of these tests inserts.
        android.database.Cursor cursor = TestSupport.app().getContentResolver().query(TaskEntry.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The stored path must be the absolute path of the file in Pictures.
        assertEquals(file.getAbsolutePath(), cursor.getString(cursor.getColumnIndex(TaskEntry.COLUMN_IMAGE_PATH)));
        cursor.close();
    }

    @Test
    public void galleryPictureIsCompressedIntoPicturesAndSavedWithTheTask() throws Exception {
        // With both permissions granted, opening the picker shows the dialog straight away instead
        // of a permission request.
        shadowOf(TestSupport.app()).grantPermissions(PERMISSIONS);
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        installHandler(pick);
        // Robolectric's MediaStore decodes any picked Uri as a 100 x 100 picture.
        Uri picked = Uri.parse("content://media/external/images/media/7");

        AlertDialog picker = openPicker();
        // No camera feature is set in this test, so the picker offers only the gallery entry.
        assertEquals(1, picker.getListView().getAdapter().getCount());
        assertEquals(mActivity.getString(R.string.choose_gallery), item(picker, 0));
        picker.getListView().performItemClick(null, 0, 0);

        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        // The result carries the picked Uri as its data, as a gallery app would return it.
        shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.idle();

        File[] files = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file results, named JPEG_...jpg, and the width of 100 shows the picture is
        // kept at the size the shadow decodes.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("JPEG_") && files[0].getName().endsWith(".jpg"));
        assertEquals(100, BitmapFactory.decodeFile(files[0].getAbsolutePath()).getWidth());
        assertAttachedAndSaved(files[0]);
    }

    @Test
    public void cameraWritesThroughTheFileProviderIntoPictures() throws Exception {
        shadowOf(TestSupport.app()).grantPermissions(PERMISSIONS);
        // With the camera feature present, the picker adds the camera entry at position 1.
        mPackageManager.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        installHandler(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        AlertDialog picker = openPicker();
        assertEquals(mActivity.getString(R.string.choose_camera), item(picker, 1));
        picker.getListView().performItemClick(null, 1, 1);

        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        // The camera is handed an EXTRA_OUTPUT Uri from the app's file provider, so it writes into
        // the app's file instead of returning data.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.belneza.android.mytasks.fileprovider", output.getAuthority());
        // The camera writes its picture through the Uri it was handed.
        try (OutputStream out = mActivity.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(32, 24));
        }
        // The camera's result carries no data; the app relies on the file behind the Uri it handed
        // out.
        shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestSupport.idle();

        File[] files = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        // The file in Pictures is the one the Uri names, and the 32 by 24 size shows the written
        // bytes were kept as they were.
        assertEquals(output.getLastPathSegment(), files[0].getName());
        Bitmap written = BitmapFactory.decodeFile(files[0].getAbsolutePath());
        assertEquals(32, written.getWidth());
        assertEquals(24, written.getHeight());

        // A second capture that is cancelled keeps the picture taken before.
        openPicker().getListView().performItemClick(null, 1, 1);
        // A cancelled result must not replace or clear the earlier picture, so files[0] still has
        // to be attached and saved.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertAttachedAndSaved(files[0]);
    }

    @Test
    public void missingPermissionsAreAskedForAndARefusalExplainsWhy() {
        // No permissions are granted here, so the tap requests both instead of opening the picker.
        openPicker();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // With the rationale flag set, a refusal shows the explanation dialog.
        mPackageManager.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        mActivity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, refused);
        TestSupport.idle();
        assertEquals(mActivity.getString(R.string.permisssions_req), message((AlertDialog) ShadowDialog.getLatestDialog()));

        // Once Android will not ask again, the prompt leads to the app's settings.
        mPackageManager.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        mActivity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, refused);
        TestSupport.idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.prompt_app_settings), message(prompt));
        // Clears any activity started so far, so the next one read is the one the settings button
        // starts.
        shadowOf(mActivity).clearNextStartedActivities();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Granting both permissions under the same request code shows the picker fragment, found
        // by its tag.
        mActivity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, granted);
        TestSupport.idle();
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("image_picker_fragment"));
    }
}
