/*
 * Lets the user build a picture from a frame image and photo overlays, then save the result.
 * onCreate loads a frame picked at random and scales it to the screen. The frame is shown twice,
 * in canvasImage and in bgImageView, which sit in canvasLayout. A camera shot or a gallery pick is
 * passed to CropRotateImageActivity, and the cropped file is loaded and added as a draggable
 * overlay on canvasImage. Saving snapshots canvasLayout, writes the snapshot to storage, and then
 * shows an interstitial ad. Static view fields let the static methods showvisible and
 * showInvisible switch which image layer is drawn on top.
 */
package com.talvavan.rldphoto.frames.editor.hdnew.ActivitiesWork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talvavan.rldphoto.frames.editor.hdnew.Constants.Constant;
import com.talvavan.rldphoto.frames.editor.hdnew.Constants.SaveImageToStorage;
import com.talvavan.rldphoto.frames.editor.hdnew.CropLibrary.CropRotateImageActivity;
import com.talvavan.rldphoto.frames.editor.hdnew.CropLibrary.MenuActivityHelper;
import com.talvavan.rldphoto.frames.editor.hdnew.CropLibrary.PhotoConstant;
import com.talvavan.rldphoto.frames.editor.hdnew.DraggableView.DraggableBitmap;
import com.talvavan.rldphoto.frames.editor.hdnew.DraggableView.DraggableImageView;
import com.talvavan.rldphoto.frames.editor.hdnew.R;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

@SuppressWarnings("deprecation")
@SuppressLint("ResourceType")
public class ImageSettingActivity extends Activity implements OnClickListener {
    /**
     * Set true after a frame is picked or an overlay is added. Nothing in this class resets it.
     */
    private boolean anyChange = false;
    /**
     * The three views are static so the static showvisible and showInvisible can reach them. Each
     * onCreate overwrites them with the current layout's views.
     */
    private static DraggableImageView canvasImage;
    private static ImageView bgImageView;
    /**
     * Maps each overlay's sequence key to the value that canvasImage.addOverlayBitmap returned for
     * it. removeImage replaces it with an empty map.
     */
    private HashMap<Integer, Integer> replaceMap = new HashMap<>();
    private RelativeLayout adContainer;
    private static RelativeLayout canvasLayout;
    private static int screenWidth = 0, screenHeight = 0;
    /**
     * Holds the frame chosen at random in onCreate, scaled to the screen. removeImage restores
     * this bitmap, even after a different frame was picked through the category screen.
     */
    private Bitmap frameBgBitmap;
    private ImageView cameraBtn, phonegalleryBtn, categoryBtn, saveBtn, clearBtn;
    /**
     * Set just before the camera starts and read back in onActivityResult for request 200.
     */
    private Uri mCurrentPhotoUri;
    public boolean canSave = false;
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    public Bitmap finalBitmap;
    /**
     * Next key for replaceMap. It only ever grows, even when replaceMap is cleared.
     */
    private int nextOverlayKey = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, so the title bar is dropped
        // here first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        StartAppSDK.init(ImageSettingActivity.this,getString(R.string.accountID), getString(R.string.appID));
        setContentView(R.layout.image_changingactivity);
        // Runs after setContentView because it looks up the ad views with findViewById.
        adsCollection();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen size is stored before initialValue runs, because every frame bitmap is scaled
        // to exactly these dimensions.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        canvasImage = findViewById(R.id.canvasImage);
        bgImageView = findViewById(R.id.bgImageView);
        canvasLayout = findViewById(R.id.canvasLayout);
        try {
            initialValue();
            if (frameBgBitmap != null) {
                // Stretches the frame to the full screen size without keeping its aspect ratio.
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, screenWidth,
                        screenHeight, true);
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // canvasImage starts on top, so overlays added to it are visible and can be dragged.
        canvasImage.bringToFront();

        cameraBtn = findViewById(R.id.cameraBtn);
        phonegalleryBtn = findViewById(R.id.phonegalleryBtn);
        categoryBtn = findViewById(R.id.categoryBtn);
        saveBtn = findViewById(R.id.saveBtn);
        clearBtn = findViewById(R.id.clearBtn);
        cameraBtn.setOnClickListener(this);
        phonegalleryBtn.setOnClickListener(this);
        categoryBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }

    /**
     * Decodes one of the first ten entries of Constant.imageGallery into frameBgBitmap and also
     * returns it. onCreate ignores the return value and reads the field instead.
     */
    private Bitmap initialValue() throws IOException {

        Random random = new Random();
        int min = 0;
        int max = 10;
        // nextInt(10) gives 0 to 9, so Constant.imageGallery needs at least 10 entries.
        int frameIndex = min + random.nextInt(max);
        frameBgBitmap = BitmapFactory.decodeResource(getResources(),
                Constant.imageGallery[frameIndex]);

        return frameBgBitmap;

    }

    @SuppressWarnings("static-access")
    public static void showvisible(Context ctx) {
        bgImageView.bringToFront();
        canvasLayout.invalidate();
    }

    @SuppressWarnings("static-access")
    public static void showInvisible(Context ctx) {
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraBtn:
                // Both photo sources first call MenuActivityHelper.deleteFolder, before a new
                // capture or pick begins.
                MenuActivityHelper.deleteFolder(ImageSettingActivity.this);
                dispatchTakePictureIntent();
                break;
            case R.id.phonegalleryBtn:
                MenuActivityHelper.deleteFolder(ImageSettingActivity.this);
                MenuActivityHelper.callGalleryApp(ImageSettingActivity.this);
                break;
            case R.id.categoryBtn:
                // Request code 4 is handled in onActivityResult, which reads the chosen frame
                // index from the result.
                startActivityForResult(
                        new Intent(ImageSettingActivity.this, ImageFramesActivity.class),
                        4);

                break;
            case R.id.saveBtn:
                // canSave turns true only after an overlay is added and false again in
                // removeImage.
                if (canSave) {
                    // bgImageView is raised before the snapshot, so the saved image is drawn with
                    // that layer on top. It stays on top after saving.
                    bgImageView.bringToFront();
                    canvasLayout.invalidate();
                    saveImage();
                    showInterstitial();
                } else {
                    Toasty.error(this,"First Set Image",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clearBtn:

                // The confirmation dialog opens only when canvasImage.ActiveBitmap() returns 0.
                // Any other value shows an error toast.
                if (canvasImage.ActiveBitmap() == 0) {
                    removeImage();
                } else {
                    Toasty.error(this,"First Select Image", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any code other than RESULT_OK are ignored, including a cancelled camera,
        // gallery, crop or frame pick.
        if (resultCode == RESULT_OK) {


            switch (requestCode) {
                case 4:
                    if (data != null) {
                        // The "result" extra must be a numeric string indexing
                        // Constant.imageGallery. For example, "3" selects imageGallery[3]. A
                        // missing or non-numeric value throws NumberFormatException.
                        int frameIndex = Integer.valueOf(data.getStringExtra("result"));

                        // code here for set background and foreground
                        canvasImage.setImageBitmap(null);
                        canvasImage.destroyDrawingCache();
                        // Both views are cleared before the new frame is decoded and scaled to the
                        // screen. The same bitmap is then set into both.
                        bgImageView.setImageBitmap(null);
                        bgImageView.destroyDrawingCache();
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                Constant.imageGallery[frameIndex]);
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth,
                                screenHeight, true);
                        canvasImage.setImageBitmap(bitmap);
                        bgImageView.setImageBitmap(bitmap);

                        // Puts the overlay layer back on top, in case an earlier save left
                        // bgImageView in front.
                        canvasImage.bringToFront();
                        anyChange = true;
                    }
                    break;
                case 200:
                    try {
                        // mCurrentPhotoUri is set in dispatchTakePictureIntent before the camera
                        // starts. The photo is read from that URI, not from the result intent,
                        // which can be null. A null URI is only logged.
                        if (mCurrentPhotoUri != null) {
                            Intent cropIntent = new Intent(ImageSettingActivity.this,
                                    CropRotateImageActivity.class);
                            cropIntent.setData(mCurrentPhotoUri);
                            startActivityForResult(cropIntent, 202);
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        Log.v("", e.toString());
                    }
                    break;
                case 201:
                    // A gallery result carrying a URI is reused as the crop intent. Redirecting it
                    // with setClass keeps its data URI, and the crop result comes back as request
                    // 202.
                    if (data != null) {
                        if (data.getData() != null) {
                            data.setClass(ImageSettingActivity.this, CropRotateImageActivity.class);
                            startActivityForResult(data, 202);
                        }
                    }
                    break;
                case 202:
                    // The cropped file's path comes from MenuActivityHelper rather than from the
                    // result intent, so a null path means no overlay is added.
                    String cropImagePath = MenuActivityHelper.getCropImgPath();
                    String newPath = null;
                    if (cropImagePath != null) {
                        newPath = Uri.parse("file:///" + cropImagePath).toString();
                    }
                    if (newPath != null) {
                        // Loading runs through Universal Image Loader, which was set up in
                        // onCreate. Its callbacks add the overlay or show an error alert.
                        ImageLoader.getInstance().loadImage(newPath, new ImageLoadingListener() {

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {}

                            @Override
                            public void onLoadingComplete(final String imageUri, View view,
                                                          Bitmap loadedImage) {
                                final DraggableBitmap bitmap = new DraggableBitmap(loadedImage);
                                // An overlay is added only when nextOverlayKey is absent. It rises
                                // after every add and is never reset here, so each image gets a new
                                // key while replaceMap and nextOverlayKey stay in step.
                                if (!replaceMap.containsKey(nextOverlayKey)) {
                                    // Example: on the first crop, key 0 is absent, so the overlay
                                    // is stored under 0 and nextOverlayKey becomes 1. After a
                                    // clear, the map is empty but the next key goes on from
                                    // wherever it stopped.
                                    replaceMap.put(nextOverlayKey,
                                            canvasImage.addOverlayBitmap(bitmap));
                                    nextOverlayKey++;
                                    anyChange = true;
                                    // Enables the save button's branch in onClick.
                                    canSave = true;
                                }

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                PhotoConstant.errorAlert(ImageSettingActivity.this);
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void removeImage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Image!");
        builder.setMessage("Are you sure to want to remove selected image?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only once an initial frame was decoded. It removes every overlay and shows
                // frameBgBitmap again in both views.
                if (frameBgBitmap != null) {
                    canvasImage.removeAll();
                    bgImageView.setImageBitmap(null);
                    bgImageView.destroyDrawingCache();
                    canvasImage.setImageBitmap(frameBgBitmap);
                    bgImageView.setImageBitmap(frameBgBitmap);
                    // Clearing the map does not reset nextOverlayKey, so later overlays keep
                    // getting fresh keys.
                    replaceMap = new HashMap<>();
                    // Saving is refused again until a new overlay is added.
                    canSave = false;
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveImage() {
        try {

            // The drawing cache is switched on only long enough to copy it. createBitmap makes a
            // separate bitmap that stays valid after the cache is switched off.
            canvasLayout.setDrawingCacheEnabled(true);
            finalBitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
            canvasLayout.setDrawingCacheEnabled(false);

            SaveImageToStorage.saveReal(finalBitmap, ImageSettingActivity.this);
            Toasty.success(this, "Image Saved Successfully..!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // Any failure while capturing or writing ends with a generic error toast, and nothing
            // is rethrown.
            Toasty.error(this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the camera with an output file, so the photo is written to that file and not returned
     * in the intent. If no camera app resolves or the file can't be created, nothing happens.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String authorities = "com.talvavan.rldphoto.frames.editor.hdnew.provider";
                        // On API 23 and higher, the camera gets a FileProvider content URI for the
                        // file under this authority.
                        mCurrentPhotoUri = FileProvider.getUriForFile(this, authorities, photoFile);

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    } else {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String authorities = "com.talvavan.rldphoto.frames.editor.hdnew.provider";
                        mCurrentPhotoUri = FileProvider.getUriForFile(this, authorities, photoFile);
                        // Below API 23, a plain file URI replaces the provider URI that was just
                        // built, and that file URI is what the camera receives.
                        mCurrentPhotoUri = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                        startActivityForResult(takePictureIntent, 200);
                    }

                } catch (Exception e) {
                    // Any failure while building the URI or starting the camera is dropped here,
                    // so the click has no visible effect.
                    e.toString();
                }
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory. Its prefix is the current
     * time as yyyyMMdd_HHmmss, followed by random digits from createTempFile. If
     * getExternalFilesDir returns null, createTempFile falls back to the default temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                timeStamp,      /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onDestroy() {
        if (adView != null){ adView.destroy();}
        super.onDestroy();
        // Only after a save has been done, all overlays are removed, the saved bitmap is put into
        // both static views, and a garbage collection is requested.
        if (finalBitmap != null) {
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            bgImageView.destroyDrawingCache();
            canvasImage.setImageBitmap(finalBitmap);
            bgImageView.setImageBitmap(finalBitmap);
            replaceMap = new HashMap<>();
            System.gc();
        }
    }

    /**
     * Sets up the interstitial and banner ads. Closing an interstitial starts loading the next
     * one, so it is ready for the next save.
     */
    private void adsCollection() {
        MobileAds.initialize(this, getString(R.string.appIDbanner));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.adMobInter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adContainer = findViewById(R.id.ADD);
        // Network state is checked once, here. It shows or hides the banner container, while the
        // banner request above is made either way.
        if (isOnline()) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void requestNewInterstitial() {
        // Skips the request while an ad is still loading or ready, so repeated saves don't start
        // loads that overlap.
        if (mInterstitialAd.isLoading() || mInterstitialAd.isLoaded()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // When no ad is ready, the save finishes without an ad and a load is started for next
            // time.
            requestNewInterstitial();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts a network that is connecting as online, not only one that is fully connected.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adView != null){
            adView.resume();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity.
        if (adView != null){ adView.resume();}
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null){ adView.pause();}
    }
}
