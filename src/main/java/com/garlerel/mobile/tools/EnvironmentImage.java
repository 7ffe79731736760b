/*
 * Stores and reads the current subscriber's identity and license photos as PNG files in the image
 * directory supplied by EnvironmentShare. Each file name is the subscriber id followed by one of
 * six fixed suffixes, and four generic methods build the path as image directory, slash, name and
 * ".png". The per-document methods differ only in suffix and in whether they test, decode, resolve
 * or delete the file. A separate helper crops a bitmap to a square and masks it to a circle.
 */
package com.garlerel.mobile.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 与SD有关的图片操作类
 * 
 * 
 */
public class EnvironmentImage extends EnvironmentShare{

    /**
     * Suffixes appended to the subscriber id to form file names, e.g. id "abc" with DriverAvatar
     * gives abcdriverAvatar.png in the image directory.
     */
    private static final String Id = "id";
    private static final String DriverBarCode = "driverBarCode";
    private static final String DriverLicense = "driverLicense";
    private static final String DriverAvatar = "driverAvatar";
    private static final String DrivingLicense = "drivingLicense";
    private static final String PermitLicense = "permitLicense";


    /**
     * 根据文件名判断图片是否存在
     *
     * @param imageName 文件名字
     * @return 判断结果 true:存在文件, false:不存在文件
     */
    public static boolean imageIsExist(String imageName) {
        // Only tests that the path exists; it does not check that the file decodes as an image.
        File imageDirFile = new File(getImageDir() + "/" + imageName + ".png");
        return imageDirFile.exists();
    }


    /**
     * 根据文件名字获得图片
     *
     * @param imageName 图片名字
     * @return 对应名字的图片, 如果不存在, 返回null
     */
    public static Bitmap getBitmapByFileName(String imageName) {
        // A missing or unreadable file throws an IOException, caught here, so null comes back;
        // decodeStream also yields null for data it cannot decode.
        Bitmap bitmap = null;
        File imageDirFile = new File(getImageDir() + "/" + imageName + ".png");
        try {
            FileInputStream is = new FileInputStream(imageDirFile);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 根据文件名字获得图片文件的绝对路径
     *
     * @param imageName 图片名字
     * @return 对应名字的图片的绝对路径, 如果不存在, 返回构造的文件路径
     */
    public static String getFilePathByFileName(String imageName) {
        // Builds the path without touching the disk, so the result is the same whether or not the
        // file exists.
        return new File(getImageDir() + "/" + imageName + ".png").getAbsolutePath();
    }


    /**
     * 根据文件名字删除图片图片
     *
     * @param imageName 图片名字
     * @return true 删除成功, false 删除失败
     */
    public static boolean deleteFileByImageName(String imageName) {
        // Returns false both when the file is absent and when it cannot be removed.
        return new File(getImageDir() + "/" + imageName + ".png").delete();
    }


    // ---------------图片根据名字是否存在---------------------

    /**
     * id图片是否存在
     *
     * @return true 存在, false 不存在
     */
    public static boolean idImageIsExist() {
        // Each check joins the subscriber id with one suffix and passes the result to
        // imageIsExist, which adds the directory and ".png".
        return imageIsExist(getSubscriberId() + Id);
    }


    /**
     * 车牌照片是否存在
     *
     * @return true 存在, false 不存在
     */
    public static boolean driverBarCodeImageIsExist() {
        return imageIsExist(getSubscriberId() + DriverBarCode);
    }


    /**
     * 驾驶证照片是否存在
     *
     * @return true 存在, false 不存在
     */
    public static boolean driverLicenseImageIsExist() {
        return imageIsExist(getSubscriberId() + DriverLicense);
    }


    /**
     * 头像照片是否存在
     *
     * @return true 存在, false 不存在
     */
    public static boolean driverAvatarImageIsExist() {
        return imageIsExist(getSubscriberId() + DriverAvatar);
    }

    /**
     * 行驶证照片是否存在
     *
     * @return true 存在, false 不存在
     */
    public static boolean drivingLicenseImageIsExist() {
        return imageIsExist(getSubscriberId() + DrivingLicense);
    }

    /**
     * 从业资格证照片是否存在
     *
     * @return true 存在, false 不存在
     */
    public static boolean permitLicenseImageIsExist() {
        return imageIsExist(getSubscriberId() + PermitLicense);
    }

    // -----------------根据名字获取图片相关-----------------------

    /**
     * 获得身份证照片
     *
     */
    public static Bitmap getIdBitmap() {
        // Returns null when the file is missing or cannot be decoded, via getBitmapByFileName.
        return getBitmapByFileName(getSubscriberId() + Id);
    }

    /**
     * 转换成圆形头像
     *
     * @param bitmap
     * @return
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The bitmap must be non-null; width and height are later overwritten with the side of the
        // square output.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Portrait or square input keeps the top width-by-width square, e.g. 100x160 gives source
        // rect (0,0,100,100) and a 100x100 output.
        if (width <= height) {
            // Integer division happens before widening, so an odd side of 101 gives a radius of
            // 50; a radius of half the side turns the rounded rect into a circle.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // Landscape input trims equally from both sides, e.g. 160x100 gives clip 30, source
            // rect (30,0,130,100) and a 100x100 output; with 161x100 the clip truncates to 30 and
            // the 101-wide source is scaled into 100.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        // Starts from fully transparent pixels so everything outside the circle stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The circle acts as a mask; its grey never shows, because SRC_IN keeps only the bitmap's
        // pixels where the mask is opaque.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // The mode must be set after the circle is drawn; set earlier, the circle would be drawn
        // with SRC_IN over an empty canvas and leave nothing to mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Draws the source square into the destination square, scaling only when their sizes
        // differ.
        canvas.drawBitmap(bitmap, src, dst, paint);
        // A new bitmap is returned; the input bitmap is not modified.
        return output;
    }


    /**
     * 获得头像照片
     *
     * @return
     */
    public static Bitmap getDriverAvatarBitmap() {
        // Like getIdBitmap, each getter here decodes the subscriber's file for one suffix and
        // returns null when it is missing.
        return getBitmapByFileName(getSubscriberId() + DriverAvatar);
    }


    /**
     * 获得车牌照片
     *
     * @return
     */
    public static Bitmap getDriverBarCodeBitmap() {
        return getBitmapByFileName(getSubscriberId() + DriverBarCode);
    }


    /**
     * 获得驾驶证照片
     *
     * @return
     */
    public static Bitmap getDriverLicenseBitmap() {
        return getBitmapByFileName(getSubscriberId() + DriverLicense);
    }


    /**
     * 获得行驶证照片
     *
     * @return
     */
    public static Bitmap getDrivingLicenseBitmap() {
        return getBitmapByFileName(getSubscriberId() + DrivingLicense);
    }


    /**
     * 获得从业资格证照片
     *
     * @return
     */
    public static Bitmap getPermitLicenseBitmap() {
        return getBitmapByFileName(getSubscriberId() + PermitLicense);
    }


    // -----------------根据名字获取图片文件绝对路径-------------------

    /**
     * 获得身份证照片路径
     *
     * @return
     */
    public static String getIdPath() {
        // Returns an absolute path whether or not the file exists; the other path getters below
        // behave the same with their own suffixes.
        return getFilePathByFileName(getSubscriberId() + Id);
    }


    /**
     * 获得头像照片路径
     *
     * @return
     */
    public static String getDriverAvatarPath() {
        return getFilePathByFileName(getSubscriberId() + DriverAvatar);
    }

    /**
     * 获得车牌照片路径
     *
     * @return
     */
    public static String getDriverBarCodePath() {
        return getFilePathByFileName(getSubscriberId() + DriverBarCode);
    }


    /**
     * 获得驾驶证照片路径
     *
     * @return
     */
    public static String getDriverLicensePath() {
        return getFilePathByFileName(getSubscriberId() + DriverLicense);
    }


    /**
     * 获得行驶证照片路径
     *
     * @return
     */
    public static String getDrivingLicensePath() {
        return getFilePathByFileName(getSubscriberId() + DrivingLicense);
    }


    /**
     * 获得从业资格证照片路径
     *
     * @return
     */
    public static String getPermitLicensePath() {
        return getFilePathByFileName(getSubscriberId() + PermitLicense);
    }


    // -----------根据文件名字删除图片相关-----------------------

    /**
     * 删除身份证图片
     *
     * @return
     */
    public static Boolean deleteIdImage() {
        // The primitive result is autoboxed, so this Boolean is never null; false covers both a
        // missing file and a failed delete.
        return deleteFileByImageName(getSubscriberId() + Id);
    }

    /**
     * 删除头像图片
     *
     * @return
     */
    public static Boolean deleteDriverAvatarImage() {
        return deleteFileByImageName(getSubscriberId() + DriverAvatar);
    }

    /**
     * 删除车牌照片
     *
     * @return
     */
    public static Boolean deleteDriverBarCodeImage() {
        return deleteFileByImageName(getSubscriberId() + DriverBarCode);
    }


    /**
     * 删除驾驶证图片
     *
     * @return
     */
    public static Boolean deleteDriverLicenseImage() {
        return deleteFileByImageName(getSubscriberId() + DriverLicense);
    }


    /**
     * 删除行驶证图片
     *
     * @return
     */
    public static Boolean deleteDrivingLicenseImage() {
        return deleteFileByImageName(getSubscriberId() + DrivingLicense);
    }


    /**
     * 删除从业证书图片
     *
     * @return
     */
    public static Boolean deletePermitLicenseImage() {
        return deleteFileByImageName(getSubscriberId() + PermitLicense);
    }


}
