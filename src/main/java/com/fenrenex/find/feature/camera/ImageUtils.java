/*
 * Saves and shrinks bitmaps, and decodes image files at a reduced size with their EXIF rotation
 * applied. The decode path first reads only the image bounds. It then takes the rotation from
 * getImageDegrees and swaps the requested box for quarter turns, so the sample size is measured
 * against the stored pixels. It decodes with that sample size and hands the result to
 * imageWithFixedRotation, which recycles the unrotated bitmap when it makes a rotated copy.
 */
package com.fenrenex.find.feature.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    /**
     * Writes the bitmap under an "account" folder on external storage, named by the current time
     * in milliseconds. The data is JPEG at quality 100 even though the name ends in ".png". A
     * failed write returns null.
     */
    public static String saveBitmap(Bitmap pBitmap){
        String path = Environment.getExternalStorageDirectory()+"/account/"+System.currentTimeMillis()+".png";
        File file = new File(Environment.getExternalStorageDirectory()+"/account/");
        if(!file.exists()){
            // mkdir makes only the final folder level; if the folder is still missing, opening the
            // stream below throws and the method returns null.
            file.mkdir();
        }
        try {
            FileOutputStream fos = new FileOutputStream(path);
            pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
        return path;
    }
    /**
     * Re-encodes as JPEG, lowering quality by 10 each pass until the encoded bytes are 300 KB or
     * less or quality 0 is reached, then decodes that data back to a Bitmap. The result is a new
     * bitmap; the input is not recycled.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division floors the KB count, so the loop stops at 308,223 bytes or fewer (300 ×
        // 1024 + 1023). It runs at most ten passes and ends at quality 0.
        while ( baos.toByteArray().length / 1024>300 && options > 0) {  //循环判断如果压缩后图片是否大于300kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);//把压缩后的数据生成图片
    }
    /**
     * Uses the smaller of the two ratios, truncated to an int, so the sample size never exceeds
     * either ratio. Both decoded sides stay at or above the requested box, before any rounding the
     * decoder applies.
     */
    public static Bitmap decodeBitmapWithOrientationMax(String path, int reqWidth, int reqHeight) {
        return decodeBitmapWithSize(path, reqWidth, reqHeight, true);
    }

    private static Bitmap decodeBitmapWithSize(String path, int reqWidth, int reqHeight, boolean isMax) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: it fills outWidth and outHeight without allocating pixels, so the
        // returned null is ignored.
        options.inJustDecodeBounds = true;
        options.inInputShareable=true;
        options.inPurgeable = true;
        BitmapFactory.decodeFile(path, options);
        int angle = getImageDegrees(path);
        // An EXIF quarter turn means the stored image is sideways relative to display, so a
        // requested 400×300 becomes 300×400 before the ratios are taken.
        if (angle == 90 || angle == 270) {
            int tmp = reqWidth;
            reqWidth = reqHeight;
            reqHeight = tmp;
        }

        if (isMax) {
            // Example: a 4000×3000 file with a 400×400 request gives min(10, 7.5) = 7.5, and the
            // cast requests a sample size of 7. A file smaller than the request truncates to 0,
            // which the decoder treats as no subsampling.
            float minScaling = Math.min((float) options.outWidth / reqWidth, (float) options.outHeight / reqHeight);
            options.inSampleSize = (int) minScaling;
        } else {
            float maxScaling = Math.max((float) options.outWidth / reqWidth, (float) options.outHeight / reqHeight);
            options.inSampleSize = (int) maxScaling;
        }

        // Reuses the same options, now holding the computed sample size, for the real pixel
        // decode.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        bitmap = imageWithFixedRotation(bitmap, angle);
        return bitmap;
    }


    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270. Mirrored or unknown orientations and any
     * read failure all give 0.
     */
    public static int getImageDegrees(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns the source itself for 0 degrees and null for a null or recycled source. Otherwise it
     * returns a rotated copy and recycles the source, so callers must not touch the source
     * afterwards.
     */
    public static Bitmap imageWithFixedRotation(Bitmap source, int degree) {
        if(source != null && !source.isRecycled()) {
            if (degree == 0) {
                return source;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // createBitmap can hand back the source instance itself, and recycling it then would
            // destroy the result.
            if(result != source) {
                source.recycle();
            }
            return result;
        }
        return null;
    }
}
