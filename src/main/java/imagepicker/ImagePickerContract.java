package imagepicker;

import android.content.Intent;

import java.io.File;

/**
 * Contract defining the major functions exposed by {@link ImagePicker}
 */
public interface ImagePickerContract {

    /**
     * Turns on cropping at the given aspect ratio and returns the picker for chaining.
     */
    ImagePicker setWithImageCrop(int aspectX, int aspectY);

    void choosePicture();

    void openCamera();

    File getImageFile();

    /**
     * Result code comes before request code.
     */
    void handleActivityResult(final int resultCode, final int requestCode, final Intent data);
}
