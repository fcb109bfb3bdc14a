/*
 * Runs as an AsyncTask, with all the encoding in doInBackground, which reads the fields set by the
 * seven-argument constructor, so execute() needs an instance built with that constructor.
 * decodeBase64 uses none of the fields, so the one-argument constructor is enough for it. The
 * result is saved with apply(), so it can be read under key once the task has finished.
 */
package com.draranor.westernroad.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.draranor.westernroad.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;

/*
 * Draws content as a QR code ("QR") or a CODABAR barcode ("BAR") of width x height, in the brand colour
 * on white, and keeps it in sp under key as a Base64 PNG, off the main thread.
 */
public class CodesGenerators extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private SharedPreferences sp;
    private int width, height;
    private String type, key, content;

    public CodesGenerators(Context context) {
        this.context = context;
    }

    public CodesGenerators(Context context, SharedPreferences sp, int width, int height, String type, String key, String content) {
        this.context = context;
        this.sp = sp;
        this.width = width;
        this.height = height;
        this.type = type;
        this.key = key;
        this.content = content;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Any type other than "QR", including null, gives CODABAR.
            BarcodeFormat format = "QR".equals(type) ? BarcodeFormat.QR_CODE : BarcodeFormat.CODABAR;
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, null);
            int dark = ContextCompat.getColor(context, R.color.BrandColor);
            int light = ContextCompat.getColor(context, R.color.white);
            // Pixels are stored row by row: a 200×200 matrix needs 40000 ints, and the module at
            // x=3, y=2 sits at index 2*200+3 = 403.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? dark : light;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            sp.edit().putString(key, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).apply();
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
