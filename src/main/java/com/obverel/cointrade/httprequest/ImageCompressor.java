package com.obverel.cointrade.httprequest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.obverel.cointrade.application.AppApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Compresses a photo into a JPEG temp file. compressImage must run first because it sets
 * tempFilePath, which compressToFile writes to.
 */
public class ImageCompressor {
    private String tempFilePath;  //压缩文件的路径

    /**
     * imagePath 原始文件路径
     * quality  图片压缩大小，单位kb
     * size 图片长宽大小，单位像素
     *
     * @param imagePath
     * @param quality
     * @param size
     * @return
     */
    public String compressImage(String imagePath, int quality, int size) {
        // Returns null when the path is null, the source file does not exist, or the compressed
        // file cannot be made. Otherwise it returns the compressed file's path.
        if (imagePath == null || !new File(imagePath).exists()) {
            return null;
        }
        ensureCacheDir();
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        String filename = sdf.format(new Date());
        // A new name is built for each call. Two calls within the same second share the MMddHHmmss
        // part.
        tempFilePath = AppApplication.imageCachePath + filename + imagePath.getBytes();
        return compressToFile(imagePath, quality, size);
    }

    /**
     * Creates the cache directory only while external storage is mounted. Otherwise it does
     * nothing.
     */
    public void ensureCacheDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // sd card available
            String cachePath = AppApplication.imageCachePath;
            File tempDir = new File(cachePath);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        }
    }

    /**
     * MAX_QUALITY is a size limit in KB, and MAX_SIZE is the pixel bound for both sides. Returns
     * null if the source cannot be decoded or the file cannot be written.
     */
    public String compressToFile(String srcPath, final int MAX_QUALITY, final int MAX_SIZE) {
        int angle = readExifRotation(srcPath);
        // 1. check width
        BitmapFactory.Options op = new BitmapFactory.Options();
        // decode width, height only
        op.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in. No pixels are
        // allocated.
        BitmapFactory.decodeFile(srcPath, op);
        op.inSampleSize = calculateInSampleSize(op, MAX_SIZE, MAX_SIZE);
        op.inJustDecodeBounds = false;
        // This second decode loads the pixels, subsampled by inSampleSize.
        Bitmap newBitmap = BitmapFactory.decodeFile(srcPath, op);
        if (newBitmap == null) {
            return null;
        }
        if (angle != 0) {
            // The rotation is applied after decoding, so the saved JPEG is upright and carries no
            // orientation tag.
            newBitmap = rotateBitmap(newBitmap, angle);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        newBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division counts whole KB, so 200.9 KB passes a 200 KB limit. Quality steps 100,
        // 95, 90… until the output fits.
        while (((baos.toByteArray().length) / 1024) > MAX_QUALITY) {
            // decrease quality
            baos.reset();
            // compress to it by %5
            options -= 5;
            newBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        File tempFile = new File(tempFilePath);
        try {
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                fos.write(baos.toByteArray());
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            tempFile = null;
        }
        // The pixels are no longer needed because the JPEG bytes already sit in baos.
        newBitmap.recycle();
        return tempFile == null ? null : tempFile.getPath();
    }

    //这里一定要重点理解
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // 图片源的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        //根据采样大小计算出采样率，原图宽高压缩为此采样率，即达到采样大小
        int inSampleSize = 1;
        // Images within the bounds on both sides keep a factor of 1. reqWidth and reqHeight must
        // be positive.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight + 0.5f);
            // Math.round(x + 0.5) rounds up and adds one on exact multiples. For a picture 3000
            // wide and 4000 high with a bound of 1080: height 3.70 gives 4, width 2.78 gives 3,
            // and 4 is used. The decoder rounds the factor down to a power of two.
            final int widthRatio = Math.round((float) width / (float) reqWidth + 0.5f);
            // Choose the larger ratio as inSampleSize value
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    //这里就不解释了，获得图片被旋转的角度，手机上很多照片都是会被旋转的，所以必须获取合适的角度
    //进行旋转回来
    public int readExifRotation(String srcPath) {
        // Stays 0 for normal, flipped or missing orientation tags, and when EXIF cannot be read.
        int angle = 0;
        try {
            ExifInterface sourceExif = new ExifInterface(srcPath);

            //读取图片中相机方向信息
            int ori = sourceExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    angle = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    angle = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    angle = 270;
                    break;
                }
            }
        } catch (IOException e) {
        }
        return angle;
    }

    //旋转相应的角度
    public Bitmap rotateBitmap(Bitmap newBitmap, int rotation) {
        if (newBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // createBitmap returns a new bitmap. A null input is returned unchanged.
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(),
                    newBitmap.getHeight(), matrix, true);
        }
        return newBitmap;
    }
}
