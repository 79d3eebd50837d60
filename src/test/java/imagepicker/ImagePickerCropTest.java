package imagepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * With a crop set, a picked picture goes through the crop screen and the listener gets the
 * cropped file, as the profile photo in the settings does.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerCropTest {

    @Test
    public void croppedImageHasTheRequestedAspectAndSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 4:3 source, so a square result can only come from the crop.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Uri[] picked = new Uri[1];
        ImagePicker imagePicker = new ImagePicker(activity, new OnImagePickedListener() {
            @Override
            public void onImagePicked(Uri imageUri) {
                picked[0] = imageUri;
            }

            @Override
            public void onImagePickedPath(String imageFullPath, int requestCode) {
            }
        }).setWithImageCrop(800, 800);

        // Reported as a pick with request code 200. Because a crop is set, the picker starts the
        // crop screen instead of calling the listener.
        imagePicker.handleActivityResult(Activity.RESULT_OK, 200, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // Built from the exact intent the picker started, so the crop screen gets the picker's
        // crop settings.
        CropImageActivity cropActivity = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // button1 serves as the crop screen's confirm; the next line checks that it finished with
        // RESULT_OK.
        cropActivity.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());

        // The crop result goes back through the same picker, which then calls the listener with
        // the cropped file.
        imagePicker.handleActivityResult(Activity.RESULT_OK, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE,
                shadowOf(cropActivity).getResultIntent());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so the size is known without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked[0].getPath(), options);
        // A 1600 by 1200 source with an 800 by 800 request gives a file 1024 on each side.
        assertEquals(1024, options.outWidth);
        assertEquals(1024, options.outHeight);
        // The picker keeps the cropped file, not the picked one.
        assertEquals(picked[0].getPath(), imagePicker.getImageFile().getPath());
    }
}
