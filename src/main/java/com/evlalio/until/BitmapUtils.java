/*
 * Reads a photo's EXIF orientation to turn it upright and rewrite it in place, and shrinks photos
 * either asynchronously through Luban or synchronously by subsampled decoding plus a JPEG quality
 * loop. Both compression paths write U_<millis>.jpg files under Contants.getPath() and then delete
 * the source file, except when Luban hands back that same file. Rotation passes ownership of the
 * bitmap to rotateBitmapByDegree, which recycles its input whenever it returns a new bitmap.
 */
package com.evlalio.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.evlalio.callback.OnImageCompressListener;
import com.evlalio.until.log.YLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class BitmapUtils {
    /**
     *矫正照片
     */
    public static Bitmap getNormalBitmap(String path){
        //修改图片旋转角度
        int degree = getBitmapDegree(path);
        System.out.println("mFinalPath degree is "+degree);
        // degree holds the EXIF orientation constant, not an angle; 0 comes from an unreadable
        // EXIF or a tag value of 0, and then null is returned without touching the file.
        if(degree == 0){
            return null;
        }
        Bitmap bitmap = null;
        int angle=0;
        try {
            bitmap = BitmapFactory.decodeFile(path);
            // Maps orientation constants to clockwise angles: ROTATE_90 (6) gives 90, ROTATE_180
            // (3) gives 180, ROTATE_270 (8) gives -90, the same pose as 270; NORMAL and the flip
            // values leave 0.
            switch (degree){
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = -90;
                    break;
            }
        } catch (Exception e) {
            YLog.writeLog("矫正图片角度失败");
            return null;
        }
        //旋转图片 动作
        if(degree == 0) return bitmap;
        // Even at angle 0 the bitmap goes through rotation and the original file is overwritten as
        // a quality-100 JPEG; the decoded bitmap may be recycled there, so only the returned one
        // is valid.
        bitmap = rotateBitmapByDegree(bitmap,angle);
        saveBitmap2File(bitmap,path);
        return bitmap;
    }


    /**
     * 读取照片的EXIF方向值
     *
     * @param path 照片路径
     * @return EXIF方向值，读取失败时为0
     */
    public static int getBitmapDegree(String path) {
        // Returns the raw TAG_ORIENTATION value, defaulting to ORIENTATION_NORMAL (1) when the tag
        // is missing; only an IOException leaves 0. Example: a photo tagged ROTATE_90 yields 6.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            degree = orientation;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将bitmap输出成文件
     * @param bitmap
     */
    public static String  saveBitmap2File(Bitmap bitmap, String path) {
        //将bitmap输出成文件
        Bitmap.CompressFormat format  = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream  = null;
        // Overwrites the file at path; returns path only when compress reports success, null when
        // it returns false or anything throws (a null bitmap included), and the finally block
        // closes the stream in every case.
        try {
            stream = new FileOutputStream(path);
            if(bitmap.compress(format, quality, stream)) {
                return path;
            } else {
                return null;
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 旋转bitmap
     *
     * @param bitmap
     * @param degree
     * @return
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // Positive degrees turn clockwise on screen, so 90 makes a 4000x3000 bitmap 3000x4000.
        matrix.postRotate(degree);
        // 创建新的图片
        Bitmap resizedBitmap = null;
        try {
            // filter=true smooths the rotated pixels; a new bitmap of the rotated size is
            // allocated, which is where the OOM can occur.
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            YLog.writeLog("旋转出现oom异常");
        }
        // After an OOM the source comes back unrotated.
        if (resizedBitmap == null) {
            resizedBitmap = bitmap;
        }
        // The input is recycled only when a distinct bitmap came back, so callers must keep the
        // return value and drop their old reference.
        if (bitmap != resizedBitmap) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * 类似微信压缩
     * @param context
     * @param path
     */
    public static void compressPicture_Path(Context context,final String path, final OnImageCompressListener listener) {
        // launch() works asynchronously and results arrive only through the listener;
        // ignoreBy(100) leaves files of 100 KB or less uncompressed, and the filter also lets
        // empty paths and GIFs through untouched.
        Luban.with(context)
                .load(path)
                .ignoreBy(100)
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setTargetDir(Contants.getPath())
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // Ignores the incoming name and stamps the output with the current
                        // millisecond.
                        return "U_" + System.currentTimeMillis() + ".jpg";
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // listener may be null, and each callback checks it before use.
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                    @Override
                    public void onSuccess(int index,File file) {
                        if (listener != null) {
                            listener.onSuccess(file);
                        }
                        //删除原图 (a picture under 100 KB comes back uncompressed: it is the result)
                        if (file == null || !file.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
                            // Runs after the listener has already been told of success, and also
                            // when file is null.
                            deleteOldPath(path);
                        }
                    }
                    @Override
                    public void onError(int index,Throwable e) {
                        // On error the source file is kept.
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                }).launch();
    }

    /**
     * 删除原图
     * @param path
     */
    private static void deleteOldPath(String path) {
        // A missing file is skipped, and the result of delete() is ignored.
        File oldfile = new File(path);
        if (oldfile.exists()) {
            oldfile.delete();
        }
    }

    /**
     * 图片压缩成指定大小的图片
     * @param srcPath srcPath 图片的路径
     * @return  压缩后的图片路径
     */
    public static String compressPicture_Path(String srcPath) {
        // Default target box is 720 wide by 1280 high.
        return compressPicture_Path(srcPath, 720, 1280);
    }




    /**
     * 图片压缩成指定宽高且质量压缩(大小)的图片
     * @param srcPath srcPath 图片的路径
     * @param dstWidth 图片目标宽
     * @param dstHeight 图片目标高
     * @return  压缩后的图片路径，失败时为null
     */
    public static String compressPicture_Path(String srcPath, int dstWidth, int dstHeight) {
        String filePath = null;
        try {
            File fromFile = new File(srcPath);
            // Decodes a subsampled bitmap first; compressPicture_Bitmap chooses the sample size.
            Bitmap bitmap = compressPicture_Bitmap(srcPath, dstWidth, dstHeight);
            if(bitmap != null) System.out.println("compress:bitmap后:" + bitmap.getByteCount() + " bm.getWidth is " + bitmap.getWidth() + " bm.getHeight is " + bitmap.getHeight());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            String path = Contants.getPath();
            // The output goes into Contants.getPath() with a millisecond-stamped name, and any
            // file already there with that name is deleted first.
            String fileName = "U_" + System.currentTimeMillis() + ".jpg";

            File file = new File(path);
            if (!file.exists())
                file.mkdirs();

            File pic = new File(path, fileName);
            if (pic.exists()) {
                pic.delete();
            }
            FileOutputStream fos = new FileOutputStream(pic);

            // Quality runs 100, 100, 80, 60, 40, 20, 0, since options drops only after each pass.
            // The test uses whole KB, so 103,000 bytes (100 KB) stops while 150,000 bytes (146 KB)
            // goes round again. If quality 0 is still too big, -20 is passed, Bitmap.compress
            // throws and null is returned.
            int options = 100;
            while (baos.toByteArray().length / 1024 > 100) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 20;
            }
            fos.write(baos.toByteArray());
            fos.close();
            baos.close();
            // The source is deleted only after the new file has been written and closed.
            YLog.writeLog(srcPath + "---压缩成功,路径" + path + "/" + fileName);
            //删除原图
            if (fromFile.exists()) {
                fromFile.delete();
            }
            filePath = path + "/" + fileName;
        } catch (Exception e) {
            e.printStackTrace();
            YLog.i("压缩失败" + e.getMessage());
        }
        // Null on any exception, since filePath is set only as the last step of the try block.
        return filePath;
    }


    /**
     * 图片压缩成指定质量压缩的Bitmap图片
     * @param srcPath 图片的路径
     * @param dstWidth 目标宽
     * @param dstHeight 目标高
     * @return  bitmap
     */
    public static Bitmap compressPicture_Bitmap(String srcPath, int dstWidth, int dstHeight) {
        //首先进行有关参数的获取BBits
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight in options and returns null.
        options.inJustDecodeBounds = true;
        //得到图片读取后参数，Height,width,类型
        Bitmap resultBitmap = BitmapFactory.decodeFile(srcPath, options);
        //计算像素缩放比例
        options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);
        // inSampleSize must be set before the real decode; the decoder rounds values that are not
        // powers of two down.
        options.inJustDecodeBounds = false;
        //生成压缩后的Bitmap
        resultBitmap = BitmapFactory.decodeFile(srcPath, options);
        return resultBitmap;
    }

    //计算图片的压缩比率
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //取得图片真实宽高
        int originHeight = options.outHeight;
        int originWidth = options.outWidth;
        System.out.println("lhy:bitmap前:height is " + originHeight + " width is " + originWidth);
        int inSampleSize = 1;
        // Images already within both bounds keep sample size 1.
        if (originHeight > reqHeight || originWidth > reqWidth) {
            // Example: 3000x4000 into 720x1280 gives heightRatio round(3.125)=3 and widthRatio
            // round(4.17)=4, so 4 and a 750x1000 bitmap. Rounding can still leave a side above the
            // box: 1000 wide over 720 rounds to 1.
            final int heightRatio = Math.round((float) originHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) originWidth / (float) reqWidth);
            //计算宽高缩放比
            System.out.println("lhy:bitmap前:heightRatio is " + heightRatio + " widthRatio is " + widthRatio);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize;
    }



}
