/*
 * Launches the camera, an image chooser or a video chooser with startActivityForResult. It then
 * turns the result the host forwards to handleActivityResult into an OnImagePickedListener
 * callback. Picked images can first go through the cropper, whose result comes back through the
 * same handleActivityResult call. Capture output goes to a file under filesDir/images named in a
 * static field. With needPath the listener gets a filesystem path, taken from the MediaStore DATA
 * column or from a copy in the download directory; otherwise it gets the Uri.
 */
package imagepicker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;
import com.google.android.gms.common.util.IOUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import helper.DownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.DebugLogger;

public class ImagePicker implements ImagePickerContract {

    private static final String TAG = "ImagePicker";

    /**
     * Request codes for video capture and video picking; the camera and the image chooser both use
     * the literal 200, so handleActivityResult treats those two alike.
     */
    public static final int TAKE_VIDEO_CHOOSER_REQUEST_CODE = 15358;
    public static final int PICK_VIDEO_CHOOSER_REQUEST_CODE = 15357;

    /**
     * Static, so it is shared by every instance; openCamera and takeVideo set it and
     * getCameraFileUri reads it back, meaning a capture result always resolves to the most
     * recently started capture.
     */
    private static String currentCameraFileName = "";

    private Activity activity;
    private OnImagePickedListener listener;
    /**
     * Set together with the aspect ratio by setWithImageCrop; it only affects results handled in
     * handlePickedImageResult.
     */
    private boolean withCrop;
    private int aspectRatioX;
    private int aspectRatioY;
    private File imageFile;
    /**
     * When true the listener receives onImagePickedPath with a filesystem path instead of
     * onImagePicked with a Uri; it also forces ACTION_PICK intents in both choosers.
     */
    private boolean needPath;

    public ImagePicker(Activity activity, OnImagePickedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public ImagePicker(Activity activity, boolean needPath, OnImagePickedListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.needPath = needPath;
    }

    /**
     * To get cropped picture from image picker.
     *
     * @param aspectX width ratio
     * @param aspectY height  ratio
     */
    @Override
    public ImagePicker setWithImageCrop(int aspectX, int aspectY) {
        // Returns this so the call can be chained before choosePicture or openCamera.
        this.withCrop = true;
        this.aspectRatioX = aspectX;
        this.aspectRatioY = aspectY;
        return this;
    }

    /**
     * To start image picker chooser
     */
    @Override
    public void choosePicture() {
        startImagePickerActivity();
    }

    public void chooseMedia() {
        startMediaPickerActivity();
    }

    /**
     * To open camera for capturing image
     */
    @Override
    public void openCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app handles image capture.
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {

            // A timestamped name per capture keeps earlier outputs from being overwritten, and the
            // name is kept because the result Intent of a capture with EXTRA_OUTPUT need not carry
            // a Uri.
            currentCameraFileName = "outputImage_" + System.currentTimeMillis() + ".jpg";
            File filesDir = new File(activity.getFilesDir(), "images");
            if (!filesDir.exists())
                filesDir.mkdirs();
            File file = new File(filesDir, currentCameraFileName);
            try {
                // An empty file is created first; if that fails, the camera is not launched.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // getUriForFile maps the private file to a content Uri through the FileProvider
            // registered under this authority so the camera app can write to it; it throws
            // IllegalArgumentException if that provider does not cover the images directory.
            String authority = activity.getPackageName() + ".CustomFileProvider";
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity.getApplicationContext(), authority, file));

            // Shares request code 200 with the image chooser; handlePickedImageResult tells the
            // two apart by the returned Intent.
            activity.startActivityForResult(cameraIntent, 200);
        }
    }

    /**
     * Video counterpart of openCamera: same images directory and provider authority, an .mp4 name,
     * and the video capture request code.
     */
    public void takeVideo() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            currentCameraFileName = "outputVideo_" + System.currentTimeMillis() + ".mp4";
            File filesDir = new File(activity.getFilesDir(), "images");
            if (!filesDir.exists())
                filesDir.mkdirs();
            File file = new File(filesDir, currentCameraFileName);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            String authority = activity.getPackageName() + ".CustomFileProvider";
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity.getApplicationContext(), authority, file));
            activity.startActivityForResult(cameraIntent, TAKE_VIDEO_CHOOSER_REQUEST_CODE);
        }
    }

    @Override
    public File getImageFile() {
        return imageFile;
    }

    @Override
    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        // The outer switch is on the result code; the parameter order resultCode, requestCode,
        // data differs from onActivityResult's requestCode, resultCode, data.
        switch (resultCode) {

            case Activity.RESULT_OK:

                switch (requestCode) {
                    case 200: // camera capture or image chooser
                    case TAKE_VIDEO_CHOOSER_REQUEST_CODE:
                    case PICK_VIDEO_CHOOSER_REQUEST_CODE:

                        handlePickedImageResult(data, requestCode); // 사진 선택 후 crop or 선택된 이미지 바로 사용

                        break;
                    case com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: // crop 작업 후 이미지 사용

                        handleCroppedImageResult(data, requestCode);
                        break;
                }
                break;

            // The cropper reports failure through its own result code rather than RESULT_OK, so it
            // is handled at the outer level.
            case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE: // picker error
                DebugLogger.e("onActivityResult: Image picker Error");
                break;

            case Activity.RESULT_CANCELED:
            default:
                break;
        }
    }

    private void handleCroppedImageResult(Intent data, int requestCode) {
        // Reads the cropper's output Uri; imageFile is replaced only when that Uri has a path.
        Uri resultUri = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data).getUri();

        if (resultUri.getPath() != null) {
            imageFile = new File(resultUri.getPath());
        }

        if (needPath) {
            listener.onImagePickedPath(getPathFromUri(resultUri), requestCode);
        } else {
            listener.onImagePicked(resultUri);
        }
    }

    private void handlePickedImageResult(Intent data, int requestCode) {

        // isCamera starts true and becomes false only when the result Intent carries a data Uri
        // and an action other than image or video capture; a null Intent, or one without data,
        // counts as a capture result.
        boolean isCamera = true;
        DebugLogger.e("imagePicker handlePickedImageResult");

        if (data != null && data.getData() != null) {

            String action = data.getAction();
            isCamera = action != null &&
                    (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals(MediaStore.ACTION_VIDEO_CAPTURE));

        }

        Uri imageUri;
        // data.getData() is only evaluated when isCamera is false, and isCamera is false only for
        // a non-null data Intent.
        if (!isCamera && data.getData() != null) { //사진첩에서 불러와서 선택할 경우
            imageUri = data.getData();
        } else {
            // Capture results are rebuilt from the file named in the static field, not from the
            // returned Intent.
            imageUri = getCameraFileUri(activity, requestCode);
        }

        DebugLogger.e("imagePicker handlePickedImageResult imageUri : " + imageUri);

        if (withCrop) {

            // The cropper's result returns to handleActivityResult with
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE; its output size is capped at 1024 by 1024.
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(aspectRatioX, aspectRatioY)
                    .setRequestedSize(1024, 1024)
                    .start(activity);
        } else {
            DebugLogger.i(TAG, "handlePickedImageResult isCamera : " + isCamera + ", selectedFilePath : " + imageUri.getPath());

            String selectedFilePath = imageUri.getPath();
            if (selectedFilePath != null)
                imageFile = new File(selectedFilePath);

            if (needPath) {

                // Capture Uris are file Uris whose path already points at the file on disk; picked
                // Uris go through getPathFromUri.
                if (isCamera) {
                    listener.onImagePickedPath(imageUri.getPath(), requestCode);
                } else {
                    listener.onImagePickedPath(getPathFromUri(imageUri), requestCode);
                }
            } else {
                listener.onImagePicked(imageUri);
            }
        }
    }

    /**
     * Get the Uri of the file the camera wrote to.
     *
     * @param context
     * @param requestCode
     * @return
     */
    private Uri getCameraFileUri(Activity context, int requestCode) {
        // requestCode does not affect the name; photo and video results both resolve to whatever
        // currentCameraFileName was set to last.
        File file = new File(context.getFilesDir(), "images/" + currentCameraFileName); // 이미지 폴더 경로

        return Uri.fromFile(file);
    }

    /**
     * Start pick image activity with chooser.
     */
    private void startImagePickerActivity() {

        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();

        // GET_CONTENT gallery intents are preferred; ACTION_PICK is used instead when none resolve
        // or when a path is needed.
        List<Intent> intents = CropImage.getGalleryIntents(packageManager, Intent.ACTION_GET_CONTENT, false);
        allIntents.addAll(intents.size() == 0 || needPath ? CropImage.getGalleryIntents(packageManager, Intent.ACTION_PICK, false) : intents);

        Intent target;
        if (allIntents.isEmpty()) {
            target = new Intent();
        } else {
            // The last intent becomes the chooser's main target and is removed from the list so it
            // is not offered twice through EXTRA_INITIAL_INTENTS; with no handlers, an empty
            // Intent is the target.
            target = allIntents.get(allIntents.size() - 1);
            allIntents.remove(allIntents.size() - 1);
        }

        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(target, activity.getString(R.string.select));

        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        activity.startActivityForResult(chooserIntent, 200);
    }

    private List<Intent> getMediaIntents(PackageManager packageManager, String action, boolean includeDocuments) {
        List<Intent> intents = new ArrayList<>();

        Intent galleryIntent = action.equals(Intent.ACTION_GET_CONTENT) ?
                new Intent(action) :
                new Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        galleryIntent.setType("video/*");

        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intents.add(intent);
        }

        // remove documents intent
        if (!includeDocuments) {
            // Only the first DocumentsActivity entry is removed, and the loop breaks right after
            // removal so the for-each iterator never advances over the modified list.
            for (Intent intent : intents) {
                if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    intents.remove(intent);
                    break;
                }
            }
        }

        return intents;
    }

    /**
     * Start pick video activity with chooser.
     */
    private void startMediaPickerActivity() {
        // Same chooser construction as startImagePickerActivity, using the video intents and the
        // video pick request code.
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();

        List<Intent> intents = getMediaIntents(packageManager, Intent.ACTION_GET_CONTENT, false);
        allIntents.addAll(intents.size() == 0 || needPath ? getMediaIntents(packageManager, Intent.ACTION_PICK, false) : intents);

        Intent target;
        if (allIntents.isEmpty()) {
            target = new Intent();
        } else {
            target = allIntents.get(allIntents.size() - 1);
            allIntents.remove(allIntents.size() - 1);
        }

        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(target, activity.getString(R.string.select));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        activity.startActivityForResult(chooserIntent, PICK_VIDEO_CHOOSER_REQUEST_CODE);
    }

    private String getPathFromUri(Uri uri) {
        DebugLogger.i(TAG, "getPathFromUri : " + uri.toString());

        String path;

        try {
            ContentResolver resolver = activity.getContentResolver();
            // Any failure here, such as a null cursor, an empty result or a missing DATA column,
            // falls through to the copy fallback; path can still be null if the column itself
            // holds null.
            Cursor c = resolver.query(uri, null, null, null, null);
            // Positions the cursor on its first row; only that row is read.
            c.moveToNext();

            path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));

            c.close();

            DebugLogger.i(TAG, "getPathFromUri path1 : " + path);

        } catch (Exception e) {
            DebugLogger.i(TAG, "getPathFromUri exception : " + e.getMessage());
            // The fallback uses the application context rather than the activity.
            path = getFilePathFromURI(MyApplication.getContext(), uri);
            DebugLogger.i(TAG, "getPathFromUri path2 : " + path);
        }

        return path;
    }

    /**
     * Copies the content behind contentUri into DownloadHelper.DOWNLOAD_PATH under the Uri's last
     * path segment and returns the copy's absolute path. An existing file of that name is
     * overwritten. Returns an empty string when the name is empty, the stream cannot be opened, or
     * the copy fails.
     */
    private String getFilePathFromURI(Context context, Uri contentUri) {

        String fileName = getFileName(contentUri);

        // if the file name is not empty, we get the input stream of the selected file using the Content Provider.
        if (!TextUtils.isEmpty(fileName)) {

            try {

                InputStream inputStream = context.getContentResolver().openInputStream(contentUri);

                if (inputStream != null) {

                    File dir = new File(DownloadHelper.DOWNLOAD_PATH);
                    if (!dir.exists())
                        dir.mkdirs();

                    File file = new File(dir, fileName);
                    // Rejects names whose canonical file would not sit directly inside the
                    // download directory, for example a last segment of "..", before anything is
                    // written.
                    if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                        inputStream.close();
                        return "";
                    }
                    file.createNewFile();

                    // then we create a output stream to write the byte array into a file.

                    OutputStream outputStream = new FileOutputStream(file);

                    // copy the inputStream data into outputStream
                    IOUtils.copyStream(inputStream, outputStream);

                    // close the streams

                    inputStream.close();
                    outputStream.close();

                    // get the path of the copied file.
                    return file.getAbsolutePath();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Returns the text after the last '/' of the Uri path, so "/external/video/media/42" gives
     * "42"; null for a null Uri, a path without '/', or a null path, the last through the caught
     * exception.
     */
    private String getFileName(Uri uri) {
        if (uri == null)
            return null;

        String path = uri.getPath();
        String filename = null;

        try {
            int filenameFront = path.lastIndexOf('/');
            if (filenameFront != -1) {
                filename = path.substring(filenameFront + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filename;
    }

}
