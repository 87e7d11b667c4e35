/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served by
 * any registry here). Written from the app's calls: setImageUriAsync, getImageUri,
 * setShowCropOverlay/isShowCropOverlay, saveCroppedImageAsync(outputUri) and the
 * OnCropImageCompleteListener with its CropResult. The image is decoded off the main thread
 * (turned upright by its EXIF orientation) and shown fitted; a rectangular crop window, 10% in
 * from each edge at first, is moved by dragging inside it and resized by dragging a corner;
 * saving writes that part of the image as a JPEG to the output Uri off the main thread and hands
 * the result to the listener on the main thread.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends FrameLayout {

    /**
     * Only the rectangle shape exists in this stub; the library's enum also has OVAL.
     */
    public enum CropShape {
        RECTANGLE
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Here the result carries only the output Uri and marks a failure only by a null Uri; the
     * library's result also carries the original Uri, the cropped bitmap, the crop rectangle and
     * the error, and has isSuccessful.
     */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The Uri the cropped image was written to, or null when saving failed. */
        public Uri getUri() {
            return uri;
        }
    }

    /** Largest side, in pixels, of the decoded image. */
    private static final int MAX_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImageView imageView;
    private final CropOverlay overlay;
    private Uri imageUri;
    private Bitmap bitmap;
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new CropOverlay(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setShowCropOverlay(boolean show) {
        overlay.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isShowCropOverlay() {
        return overlay.getVisibility() == VISIBLE;
    }

    /** Loads the image off the main thread and shows it with a fresh crop window. */
    public void setImageUriAsync(final Uri uri) {
        // A failed load only leaves the view blank and reports nothing; the library tells callers
        // about loads through an OnSetImageUriCompleteListener, which this stub does not have.
        imageUri = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri != imageUri) return; // a newer image was asked for meanwhile
                        bitmap = decoded;
                        imageView.setImageBitmap(decoded);
                        if (decoded != null) {
                            float dx = decoded.getWidth() * 0.1f, dy = decoded.getHeight() * 0.1f;
                            cropRect.set(dx, dy, decoded.getWidth() - dx, decoded.getHeight() - dy);
                        }
                        overlay.invalidate();
                    }
                });
            }
        }).start();
    }

    /** Writes the part of the image inside the crop window to outputUri as a JPEG. */
    public void saveCroppedImageAsync(final Uri outputUri) {
        // Crops the bitmap that decode sampled down to roughly 2048 pixels on its longest side, so
        // a large photo comes out smaller than its source; the library crops from the full-size
        // source image instead.
        final Bitmap source = bitmap;
        final RectF rect = new RectF(cropRect);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CropResult result;
                try {
                    if (source == null) throw new IOException("No image loaded: " + imageUri);
                    int left = Math.max(0, Math.round(rect.left));
                    int top = Math.max(0, Math.round(rect.top));
                    int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(rect.width())));
                    int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(rect.height())));
                    Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);
                    OutputStream out = "file".equals(outputUri.getScheme())
                            ? new FileOutputStream(outputUri.getPath())
                            : getContext().getContentResolver().openOutputStream(outputUri);
                    if (out == null) throw new IOException("Cannot write " + outputUri);
                    try {
                        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    result = new CropResult(outputUri);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = new CropResult(null);
                }
                final CropResult done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onCropImageComplete(CropImageView.this, done);
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap decoded;
            try {
                decoded = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (decoded == null) return null;
            int degrees = rotation(uri);
            if (degrees == 0) return decoded;
            Matrix m = new Matrix();
            m.postRotate(degrees);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), m, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private int rotation(Uri uri) {
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            try {
                switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                    default: return 0;
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Draws the crop window over the image and moves or resizes it by touch. */
    private class CropOverlay extends View {
        private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shade = new Paint();
        private final float touchRadius;
        private final float minSide;
        private final RectF shown = new RectF();
        private final Matrix toBitmap = new Matrix();
        /** -1 none, 0 move, 1..4 corner (left-top, right-top, right-bottom, left-bottom). */
        private int dragging = -1;
        private float lastX, lastY;

        CropOverlay(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            touchRadius = 24 * density;
            minSide = 32 * density;
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2 * density);
            border.setColor(Color.WHITE);
            shade.setColor(0x99000000);
        }

        private boolean mapShown() {
            if (bitmap == null) return false;
            shown.set(cropRect);
            imageView.getImageMatrix().mapRect(shown);
            shown.offset(imageView.getLeft() + imageView.getPaddingLeft(), imageView.getTop() + imageView.getPaddingTop());
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!mapShown()) return;
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(shown, Path.Direction.CW);
            canvas.drawPath(outside, shade);
            canvas.drawRect(shown, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!mapShown()) return false;
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = hit(x, y);
                    lastX = x;
                    lastY = y;
                    return dragging >= 0;
                case MotionEvent.ACTION_MOVE:
                    if (dragging < 0) return false;
                    drag(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = -1;
                    return true;
            }
            return false;
        }

        /**
         * Only the whole window and its four corners can be grabbed here; the library also lets
         * the user drag the edges and offers fixed aspect ratios, zoom and guidelines.
         */
        private int hit(float x, float y) {
            float[][] corners = {{shown.left, shown.top}, {shown.right, shown.top},
                    {shown.right, shown.bottom}, {shown.left, shown.bottom}};
            for (int i = 0; i < corners.length; i++) {
                if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) return i + 1;
            }
            return shown.contains(x, y) ? 0 : -1;
        }

        /** Applies a finger move (view pixels) to the crop window, kept inside the image. */
        private void drag(float dx, float dy) {
            RectF r = new RectF(shown);
            switch (dragging) {
                case 0: r.offset(dx, dy); break;
                case 1: r.left += dx; r.top += dy; break;
                case 2: r.right += dx; r.top += dy; break;
                case 3: r.right += dx; r.bottom += dy; break;
                case 4: r.left += dx; r.bottom += dy; break;
            }
            if (r.width() < minSide || r.height() < minSide) return;
            imageView.getImageMatrix().invert(toBitmap);
            r.offset(-(imageView.getLeft() + imageView.getPaddingLeft()), -(imageView.getTop() + imageView.getPaddingTop()));
            toBitmap.mapRect(r);
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            if (dragging == 0) {
                r.offset(Math.max(0, -r.left) - Math.max(0, r.right - w), Math.max(0, -r.top) - Math.max(0, r.bottom - h));
            } else {
                r.intersect(0, 0, w, h);
            }
            cropRect.set(r);
        }
    }
}
