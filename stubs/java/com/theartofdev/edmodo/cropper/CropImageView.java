// Stand-in for Android-Image-Cropper's CropImageView (the library is not served); named in
// README.md.
package com.theartofdev.edmodo.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the image fitted to the view with a crop frame of a fixed aspect over it, as large as the
 * image allows. A drag moves the frame; the parts outside it are dimmed.
 */
public class CropImageView extends View {
    /**
     * Only ON here, while the library's Guidelines also has OFF and ON_TOUCH.
     */
    public enum Guidelines {ON}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Guidelines guidelines;
    /**
     * The frame in the image's own pixels.
     */
    private final Rect crop = new Rect();
    private final RectF imageOnScreen = new RectF();
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * aspectX or aspectY of 0 or less frames the whole image.
     */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY, Guidelines guidelines) {
        this.bitmap = bitmap;
        this.guidelines = guidelines;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        crop.set(left, top, left + width, top + height);
        invalidate();
    }

    /**
     * The framed part, scaled down to fit inside maxWidth x maxHeight when it is larger (a value of
     * 0 or less sets no limit).
     */
    public Bitmap getCroppedImage(int maxWidth, int maxHeight) {
        Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        float scale = 1f;
        if (maxWidth > 0) scale = Math.min(scale, (float) maxWidth / crop.width());
        if (maxHeight > 0) scale = Math.min(scale, (float) maxHeight / crop.height());
        if (scale < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(crop.width() * scale)),
                    Math.max(1, Math.round(crop.height() * scale)), true);
        }
        return cropped;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        imageOnScreen.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, imageOnScreen, paint);

        RectF frame = new RectF(left + crop.left * scale, top + crop.top * scale,
                left + crop.right * scale, top + crop.bottom * scale);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(imageOnScreen.left, imageOnScreen.top, imageOnScreen.right, frame.top, paint);
        canvas.drawRect(imageOnScreen.left, frame.bottom, imageOnScreen.right, imageOnScreen.bottom, paint);
        canvas.drawRect(imageOnScreen.left, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, imageOnScreen.right, frame.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        canvas.drawRect(frame, paint);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageOnScreen.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            // A drag only moves the frame here, whereas Android-Image-Cropper's view also resizes
            // it by its corners and edges.
            case MotionEvent.ACTION_MOVE:
                float scale = imageOnScreen.width() / bitmap.getWidth();
                int dx = Math.round((event.getX() - lastX) / scale);
                int dy = Math.round((event.getY() - lastY) / scale);
                dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
                dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
                crop.offset(dx, dy);
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }
}
