package imagepicker;

import android.net.Uri;

/**
 * To handle the image returned from image picker
 */
public interface OnImagePickedListener {
    /**
     * Called with a content or file Uri when no path was requested.
     */
    void onImagePicked(Uri imageUri);

    /**
     * Receives a file path, which may be empty when it cannot be resolved.
     */
    void onImagePickedPath(String imageFullPath, int requestCode);
}
