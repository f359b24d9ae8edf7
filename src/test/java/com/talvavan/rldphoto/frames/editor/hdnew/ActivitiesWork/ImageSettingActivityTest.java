/*
 * Drives ImageSettingActivity end to end under Robolectric with native graphics. Each test starts
 * the activity from the app's launch intent and plays by hand the screens it starts for a result:
 * the frame grid for 4, the gallery for 201, the camera for 200 and the crop screen for 202. Their
 * results are fed back through onActivityResult. Photos are small PNGs the test writes itself, so
 * sizes and pixel colours can be checked after cropping, dragging and saving. Helpers run the main
 * looper for work that finishes after a call returns.
 */
package com.talvavan.rldphoto.frames.editor.hdnew.ActivitiesWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvavan.rldphoto.frames.editor.hdnew.Constants.Constant;
import com.talvavan.rldphoto.frames.editor.hdnew.CropLibrary.CropRotateImageActivity;
import com.talvavan.rldphoto.frames.editor.hdnew.CropLibrary.MenuActivityHelper;
import com.talvavan.rldphoto.frames.editor.hdnew.DraggableView.DraggableBitmap;
import com.talvavan.rldphoto.frames.editor.hdnew.DraggableView.DraggableImageView;
import com.talvavan.rldphoto.frames.editor.hdnew.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ImageSettingActivity activity;

    /**
     * ImageLoader is a singleton shared by every test in the JVM; destroying it lets the next
     * test's activity set it up anew.
     */
    @After
    public void stopImageLoader() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    private void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the launcher entry is the screen under test.
        assertEquals(ImageSettingActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(ImageSettingActivity.class, launch).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private Bitmap frame(int index) {
        // sameAs compares size and pixels, so this only matches a frame the activity scaled to
        // 320x470 with filtering.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(app.getResources(),
                Constant.imageGallery[index]), 320, 470, true);
    }

    private DraggableImageView canvas() {
        return activity.findViewById(R.id.canvasImage);
    }

    private void touch(int action, float x, float y) {
        ((View) canvas().getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work the button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to ten seconds and runs posted main-thread work every 20 ms, for results
        // that arrive after the call returns.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Writes a 60x40 photo, red on its left half and blue on its right. */
    private Uri write(Uri to) throws Exception {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(photo);
        // Only the left 30 columns turn red, so pixels with x below 30 are red and the rest are
        // blue.
        canvas.clipRect(0, 0, 30, 40);
        canvas.drawColor(Color.RED);
        try (OutputStream out = app.getContentResolver().openOutputStream(to)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return to;
    }

    private IntentForResult next(int requestCode) {
        // Each call takes the next started request off the queue, so calls must follow the order
        // in which the activity starts them.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Runs the crop screen started for 202 to Done; returns its result code. */
    private static int crop(IntentForResult request) {
        assertEquals(CropRotateImageActivity.class.getName(),
                request.intent.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(CropRotateImageActivity.class, request.intent)
                .setup().get();
        // Done with no drag keeps the whole photo.
        click(crop, R.id.doneBtn);
        return shadowOf(crop).getResultCode();
    }

    private Uri photo() throws Exception {
        return write(Uri.fromFile(new File(app.getCacheDir(), "photo.png")));
    }

    private int pickAndCrop() throws Exception {
        click(activity, R.id.phonegalleryBtn);
        IntentForResult pick = next(201);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Plays the gallery returning the photo; the activity then starts the crop screen.
        activity.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(photo()));
        return crop(next(202));
    }

    private DraggableBitmap addPhoto() throws Exception {
        // The crop's result code goes back as the crop screen would deliver it. No data is needed,
        // since the path is held in MenuActivityHelper.
        activity.onActivityResult(202, pickAndCrop(), null);
        waitFor(() -> !canvas().overlays.isEmpty());
        assertEquals(1, canvas().overlays.size());
        return canvas().overlays.get(0);
    }

    @Test
    public void startShowsAFrameOnBothViewsAndTheAdBoxOnlyOnline() {
        start();
        Bitmap shown = shown(R.id.canvasImage);
        assertSame(shown, shown(R.id.bgImageView));
        // The first frame is random, so it is matched against all ten.
        assertTrue(IntStream.range(0, 10).anyMatch(i -> frame(i).sameAs(shown)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ADD).getVisibility());

        // Robolectric reports a connected network by default; clearing it makes the next start
        // treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.ADD).getVisibility());
    }

    @Test
    public void pickedFrameFillsBothViewsAndBackKeepsTheFrame() {
        start();
        Bitmap first = shown(R.id.canvasImage);
        click(activity, R.id.categoryBtn);
        IntentForResult request = next(4);
        Activity frames = Robolectric.buildActivity(ImageFramesActivity.class, request.intent)
                .setup().get();
        // Back leaves RESULT_CANCELED and no data, which must keep the same frame object on
        // screen.
        frames.onBackPressed();
        activity.onActivityResult(4, shadowOf(frames).getResultCode(), null);
        assertSame(first, shown(R.id.canvasImage));

        frames = Robolectric.buildActivity(ImageFramesActivity.class, request.intent).setup().get();
        GridView grid = frames.findViewById(R.id.framesGrid);
        assertEquals(10, grid.getCount());
        // Picks a frame other than the one shown, so the change is visible.
        int pick = first.sameAs(frame(3)) ? 4 : 3;
        // Fires the grid's listener for that position, which returns its index as the extra
        // "result".
        grid.performItemClick(null, pick, pick);
        activity.onActivityResult(4, shadowOf(frames).getResultCode(),
                shadowOf(frames).getResultIntent());
        assertTrue(frame(pick).sameAs(shown(R.id.canvasImage)));
        assertTrue(frame(pick).sameAs(shown(R.id.bgImageView)));
    }

    @Test
    public void galleryPhotoIsCroppedOntoTheCanvas() throws Exception {
        start();
        // The photo is 60 wide: the whole photo came through, since the crop screen pressed Done
        // without a drag.
        assertEquals(60, addPhoto().bitmap.getWidth());
        assertTrue(activity.canSave);
        // A fresh activity repeats the round while MenuActivityHelper's static path still holds
        // the earlier crop.
        start();
        addPhoto();
    }

    @Test
    public void cameraPhotoIsCroppedOntoTheCanvas() throws Exception {
        // The package manager resolves no camera by default; this entry answers
        // ACTION_IMAGE_CAPTURE.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        start();
        click(activity, R.id.cameraBtn);
        Uri output = next(200).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.talvavan.rldphoto.frames.editor.hdnew.provider", output.getAuthority());
        // Writes the photo where the camera would, at the FileProvider URI the activity passed as
        // EXTRA_OUTPUT.
        write(output);
        // Null data: the activity must find the photo by the URI it chose.
        activity.onActivityResult(200, Activity.RESULT_OK, null);
        IntentForResult cropRequest = next(202);
        assertEquals(output, cropRequest.intent.getData());
        activity.onActivityResult(202, crop(cropRequest), null);
        waitFor(() -> !canvas().overlays.isEmpty());
        assertEquals(40, canvas().overlays.get(0).bitmap.getHeight());
    }

    @Test
    public void cropTurnsClockwiseAndKeepsTheDraggedPart() throws Exception {
        Activity crop = Robolectric.buildActivity(CropRotateImageActivity.class,
                new Intent().setData(photo())).setup().get();
        // Turned clockwise, the 60x40 photo is 40x60, with red in rows 0 to 29 and blue below.
        click(crop, R.id.rotateBtn);
        ImageView image = crop.findViewById(R.id.cropImage);
        float[] part = {5, 10, 25, 40};
        // Maps photo points (5,10) and (25,40) to where they appear in the view, so the drag marks
        // that photo area.
        image.getImageMatrix().mapPoints(part);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, part[0], part[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, part[2], part[3], 0));
        click(crop, R.id.doneBtn);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap kept = BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath());
        // The kept part is columns 5 to 25 and rows 10 to 40, so 20 by 30, with its top row red
        // (row 10) and its bottom row blue (row 39).
        assertEquals(20, kept.getWidth());
        assertEquals(30, kept.getHeight());
        assertEquals(Color.RED, kept.getPixel(0, 0));
        assertEquals(Color.BLUE, kept.getPixel(0, 29));
    }

    @Test
    public void photoThatWontLoadShowsTheErrorAlertAndAddsNothing() throws Exception {
        start();
        int result = pickAndCrop();
        File junk = new File(MenuActivityHelper.getCropImgPath());
        // Overwrites the crop before the activity reads it, so decoding fails.
        Files.write(junk.toPath(), "junk".getBytes());
        activity.onActivityResult(202, result, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(canvas().overlays.isEmpty());
        assertFalse(activity.canSave);

        ShadowAlertDialog.reset();
        // The crop screen, given the same unreadable file, must show its own alert at once.
        Robolectric.buildActivity(CropRotateImageActivity.class,
                new Intent().setData(Uri.fromFile(junk))).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void dragMovesThePhotoInFrontOfTheFrameUntilReleased() throws Exception {
        start();
        DraggableBitmap photo = addPhoto();
        float left = photo.left, top = photo.top;
        ViewGroup layout = (ViewGroup) canvas().getParent();
        View frame = activity.findViewById(R.id.bgImageView);
        // Ten pixels inside the centred photo, so the touch selects it.
        touch(MotionEvent.ACTION_DOWN, left + 10, top + 10);
        touch(MotionEvent.ACTION_MOVE, left + 40, top + 30);
        // During the drag the canvas sits above the frame view; after UP it goes back below.
        assertTrue(layout.indexOfChild(canvas()) > layout.indexOfChild(frame));
        touch(MotionEvent.ACTION_UP, left + 40, top + 30);
        // Moved by the finger's 30 across and 20 down.
        assertEquals(left + 30, photo.left, 0);
        assertEquals(top + 20, photo.top, 0);
        assertTrue(layout.indexOfChild(canvas()) < layout.indexOfChild(frame));
    }

    @Test
    public void clearAsksForASelectionThenRemovesOnlyOnOk() throws Exception {
        start();
        Bitmap first = shown(R.id.canvasImage);
        DraggableBitmap photo = addPhoto();
        // A corner tap misses the centred photo, so nothing is selected.
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        touch(MotionEvent.ACTION_UP, 2, 2);
        click(activity, R.id.clearBtn);
        assertEquals("First Select Image", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The frame is in front now: the tap must still reach the canvas.
        touch(MotionEvent.ACTION_DOWN, photo.left + 1, photo.top + 1);
        touch(MotionEvent.ACTION_UP, photo.left + 1, photo.top + 1);
        click(activity, R.id.clearBtn);
        // Cancel must keep the photo.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, canvas().overlays.size());

        click(activity, R.id.clearBtn);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(canvas().overlays.isEmpty());
        // Clearing the photos leaves the same frame object on both views.
        assertSame(first, shown(R.id.canvasImage));
        assertSame(first, shown(R.id.bgImageView));
        click(activity, R.id.saveBtn);
        assertEquals("First Set Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheFramedPhotoOnlyWithAPhotoAndAWritableFolder() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        start();
        click(activity, R.id.saveBtn);
        assertEquals("First Set Image", ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());

        addPhoto();
        // A plain file where the folder belongs makes the save fail.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        click(activity, R.id.saveBtn);
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());

        folder.delete();
        click(activity, R.id.saveBtn);
        assertEquals("Image Saved Successfully..!", ShadowToast.getTextOfLatestToast());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        View canvasLayout = activity.findViewById(R.id.canvasLayout);
        // The saved image is a render of canvasLayout at its size.
        assertEquals(canvasLayout.getWidth(), image.getWidth());
        assertEquals(canvasLayout.getHeight(), image.getHeight());
        // The frame shows at the image's corner.
        assertEquals(shown(R.id.bgImageView).getPixel(0, 0), image.getPixel(1, 1));
        // Just left of centre lies the centred photo's red left half.
        assertEquals(Color.RED, image.getPixel(image.getWidth() / 2 - 5, image.getHeight() / 2));
    }
}
