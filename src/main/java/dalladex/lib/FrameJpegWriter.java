/*
 * Turns raw NV21 or NV12 camera frames into JPEG files, either whole or cropped to a rectangle.
 * The four entry methods differ only in the crop rectangle and the text they pass to write. write
 * encodes once with YuvImage. When downscaling or inscribing, it then decodes to a Bitmap, draws
 * on it and encodes again at the same quality. A failed encode or a failed file write returns null
 * instead of a file.
 */
package dalladex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes frames as "<name>.jpg" into the SDK's external directory. Unless media inscription is
 * disabled, the frame time (in the trip's inscription time zone) and the given text are drawn at
 * the bottom left; downscaled images are half size.
 */
final class FrameJpegWriter {
    /**
     * Used for the inscription preferences, the external directory and error logging.
     */
    private final Context context;
    private final boolean downscale;
    /**
     * May be null, in which case the inscription time is shown in UTC.
     */
    private final String timeZoneId;
    /**
     * JPEG quality used both for the YuvImage encode and for any Bitmap re-encode.
     */
    private final int quality;

    FrameJpegWriter(Context context, boolean downscale, String timeZoneId, int quality) {
        this.context = context;
        this.downscale = downscale;
        this.timeZoneId = timeZoneId;
        this.quality = quality;
    }

    @Nullable
    File saveFrame(String name, byte[] frame, FrameInfo info, String watermarkText) {
        return write(name, frame, info, null, watermarkText);
    }

    @Nullable
    File createFullImage(String name, byte[] frame, FrameInfo info, String label) {
        return write(name, frame, info, null, label);
    }

    /**
     * box holds top-left X, top-left Y, bottom-right X, bottom-right Y.
     */
    @Nullable
    File createCropImage(String name, byte[] frame, FrameInfo info, int[] box) {
        return write(name, frame, info, new Rect(box[0], box[1], box[2], box[3]), "");
    }

    /**
     * region holds X, Y, width and height; the caller names the file it gets back.
     */
    File saveCroppedFrame(String name, byte[] frame, FrameInfo info, int[] region) {
        // Converts X, Y, width and height to corners: {10, 20, 100, 50} becomes Rect(10, 20, 110,
        // 70).
        return write(name, frame, info, new Rect(region[0], region[1], region[0] + region[2], region[1] + region[3]), "");
    }

    @Nullable
    private File write(String name, byte[] frame, FrameInfo info, @Nullable Rect crop, String text) {
        // colorMode 0 frames are NV21; the others carry NV12 chroma, which YuvImage needs swapped.
        byte[] nv21 = frame;
        // The swap writes into a new array, so the caller's frame is left unchanged.
        if (info.colorMode != 0) {
            nv21 = new byte[frame.length];
            YuvConverter.swapChromaBytes(frame, nv21, info.width, info.height);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Rect rect = crop != null ? crop : new Rect(0, 0, info.width, info.height);
        // YuvImage reports failure by returning false rather than throwing; the whole frame is
        // encoded unless a crop was given.
        if (!new YuvImage(nv21, ImageFormat.NV21, info.width, info.height, null).compressToJpeg(rect, quality, jpeg)) {
            return null;
        }
        byte[] out = jpeg.toByteArray();
        boolean inscribe = !PrefsStore.getBoolean(context, "disable_media_inscription");
        if (downscale || inscribe) {
            Bitmap bmp = BitmapFactory.decodeByteArray(out, 0, out.length);
            // A downscaled crop is half the cropped size. decodeByteArray gives an immutable
            // Bitmap, so the unscaled path copies it to a mutable ARGB_8888 one that a Canvas can
            // draw on.
            bmp = downscale ? Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true)
                    : bmp.copy(Bitmap.Config.ARGB_8888, true);
            if (inscribe) {
                SimpleDateFormat format = new SimpleDateFormat(PrefsStore.getMediaInscriptionDateFormat(context) + " HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone(timeZoneId != null ? timeZoneId : "UTC"));
                // Uses the frame's processing time when it is set, otherwise the current adjusted
                // time.
                long time = info.processTimestamp > 0 ? info.processTimestamp : SystemUtil.getAdjustedTime();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                // Text height scales with the image, so a 720-pixel-high bitmap gets 24-pixel
                // text. It is drawn 8 pixels in from the left, with its baseline 8 pixels above
                // the bottom.
                paint.setTextSize(bmp.getHeight() / 30f);
                // Crop images pass an empty text, which still leaves a trailing space after the
                // time.
                new Canvas(bmp).drawText(format.format(new Date(time)) + (text != null ? " " + text : ""), 8, bmp.getHeight() - 8, paint);
            }
            // The same stream is reused, so it must be emptied before the second encode or both
            // JPEGs would be concatenated.
            jpeg.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            out = jpeg.toByteArray();
        }
        File file = new File(SystemUtil.getExternalDir(context), name + ".jpg");
        // An existing file of the same name is overwritten.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(out);
        } catch (IOException e) {
            AppLogger.getInstance(context).logErrorToFile("FrameJpegWriter", "write", "Unable to save " + file + ": " + e.getMessage());
            return null;
        }
        return file;
    }
}
