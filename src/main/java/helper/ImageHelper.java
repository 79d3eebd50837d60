/*
 * Loads images into views with Glide and starts album, camera or video capture once the needed
 * permission is granted. Relative image names are resolved against the file server path by
 * getImageUrl, which every String-based display method goes through. displayCircle also reads a
 * stored preference to switch circular cropping and falls back to a default drawable.
 * displayWithInfo hands the loaded image to a listener as a Bitmap while still letting Glide show
 * it.
 */
package helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velvemex.hubtalk.MyApplication;
import com.gun0912.tedpermission.PermissionListener;

import data.ServerAPIConstants;

import imagepicker.ImagePicker;

import java.util.List;

import util.PermissionHelper;
import util.SharedPreferenceHelper;

public class ImageHelper {
    public interface IGetBitmapInfoListener {
        void onBitmapReceived(String url, Bitmap bitmap);
    }

    public static String getImageUrl(String imgUrl) {
        // Empty or null yields an empty string, which displayCircle treats as the cue to show its
        // default image.
        if (TextUtils.isEmpty(imgUrl)) {
            return "";
        }

        if (imgUrl.contains("file://") || imgUrl.contains("http://") || imgUrl.contains("https://")) {
            //absolute path
        } else {
            //there's no path, so use server path
            imgUrl = ServerAPIConstants.FILE_SERVER_PATH + "/" + imgUrl;
        }
        return imgUrl;
    }

    public static void display(Context context, String imgUrl, ImageView imageView) {
        imgUrl = getImageUrl(imgUrl);

        Glide.with(context).load(imgUrl).into(imageView);
    }

    public static void display(Context context, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri).into(imageView);
    }

    public static void displayCircle(Context context, String imgUrl, int defaultImage, CircleImageView imageView) {
        imgUrl = getImageUrl(imgUrl);
        // When the stored flag is false, the view is told to disable its circular transformation.
        boolean showProfileCircle = SharedPreferenceHelper.getInstance().getBooleanPreference("show_profile_circle");

        RequestOptions requestOptions = new RequestOptions();
        // The default image also shows when a remote load fails.
        requestOptions.error(defaultImage);
        imageView.setDisableCircularTransformation(showProfileCircle ? false : true);

        // With no url the resource id is loaded directly, instead of asking Glide for an empty
        // path.
        if (TextUtils.isEmpty(imgUrl)) {
            Glide.with(context).load(defaultImage).apply(requestOptions).into(imageView);
        } else {
            Glide.with(context).load(imgUrl).apply(requestOptions).into(imageView);
        }
    }

    public static void displayWithInfo(Context context, final String url, ImageView imageView, final IGetBitmapInfoListener listener) {
        Glide.with(context).load(getImageUrl(url))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // A BitmapDrawable already wraps a Bitmap; other drawables are rendered
                        // onto a new ARGB_8888 bitmap of their own size.
                        Bitmap bitmap = null;
                        if (resource instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) resource).getBitmap();
                        } else {
                            if (resource.getIntrinsicWidth() > 0 && resource.getIntrinsicHeight() > 0) {
                                bitmap = Bitmap.createBitmap(resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            } else {
                                // Drawables without an intrinsic size, such as a plain color,
                                // report zero or negative dimensions, so a 1x1 bitmap keeps
                                // createBitmap from rejecting the size.
                                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                            }

                            Canvas canvas = new Canvas(bitmap);
                            resource.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            resource.draw(canvas);
                        }

                        if (bitmap != null && listener != null) {
                            // The listener gets the url as passed in, not the resolved one.
                            listener.onBitmapReceived(url, bitmap);
                        }

                        // Returning false lets Glide still place the image into imageView.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Failures are left to Glide's normal handling, and the listener is not
                        // called.
                        return false;
                    }
                }).into(imageView);
    }

    public static void getAlbumImage(final ImagePicker picker) {
        PermissionHelper.checkReadAlbumPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                picker.choosePicture();
            }

            // A refusal is ignored and the picker is simply not opened.
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        }, MyApplication.getContext().getString(com.velvemex.hubtalk.R.string.photo_permission_denied_message));
    }

    public static void getCameraImage(final ImagePicker picker) {
        PermissionHelper.checkTakePhotoPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                picker.openCamera();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        });
    }

    /**
     * Camera and video capture both go through the take-photo permission check; only the action
     * run on grant differs.
     */
    public static void getVideoImage(final ImagePicker picker) {
        PermissionHelper.checkTakePhotoPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                picker.takeVideo();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        });
    }
}
