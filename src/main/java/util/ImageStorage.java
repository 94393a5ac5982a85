package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStorage {

    /**
     * Decodes a JPEG photo, turns it by degrees and saves it in the app's files folder. Returns the
     * saved file's path.
     */
    public static String saveImage(Context context, byte[] jpeg, String name, int degrees) {
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap turned = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);

        File file = new File(context.getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            turned.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            debug.DebugLog.log("Error saving image " + file + ": " + e);
        }
        return file.getPath();
    }

    /**
     * A size × size picture of the mask drawable named maskName, filled with the photo at imagePath
     * wherever the mask is opaque. With no photo, the mask alone.
     */
    public static Bitmap createMaskedImage(Context context, String imagePath, String maskName, int size) {
        int maskId = context.getResources().getIdentifier(maskName, "drawable", context.getPackageName());
        Bitmap mask = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), maskId), size, size, true);
        if (imagePath == null) {
            return mask;
        }

        Bitmap photo = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath), size, size, true);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the photo only where the mask is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(photo, 0f, 0f, null);
        canvas.drawBitmap(mask, 0f, 0f, paint);
        return result;
    }
}
