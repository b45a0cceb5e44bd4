/*
 * Gathers small static helpers: checks and joins over strings, time formatting and parsing with
 * one shared date pattern in the GMT+8 zone, float formatting, averaging of chart entries' y
 * values, and in-place JPEG compression of a photo. compressImage drives the private bitmap
 * helpers in order: decode at a reduced sample size, read the EXIF orientation, rotate if needed,
 * then write the result back over the source file.
 */
package iflytek.testTech.propertytool.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.github.mikephil.charting.data.Entry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 杂项工具类
 */
public class MiscUtils {
    private static final Pattern NUMBER_PATTERN =
            Pattern.compile("[-+]?\\d+(\\.\\d+)?");

    private static final Pattern INTEGER_PATTERN = Pattern.compile("[-+]?\\d+");

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss-SSS", Locale.CHINA);

    private static final DecimalFormat DECIMAL_FORMAT =
            (DecimalFormat) NumberFormat.getInstance();

    public static boolean isInteger(CharSequence str) {
        // Null or empty input is rejected before the regex; only an optional sign followed by
        // digits matches, so "+12" passes and "1.5" does not.
        return !(str == null || str.length() == 0) && INTEGER_PATTERN.matcher(str).matches();
    }

    /**
     * 字符串是否相等
     *
     * @param charSequence1 字符串
     * @param charSequence2 字符串
     */
    public static boolean isEqual(CharSequence charSequence1,
                                  CharSequence charSequence2) {
        if (charSequence1 == null && charSequence2 == null)
            return true;
        // Exactly one null gives false; otherwise the two are compared by their toString contents,
        // so a StringBuilder and a String with the same characters are equal.
        return !(charSequence1 == null || charSequence2 == null)
                && charSequence1.toString().equals(charSequence2.toString());
    }

    /**
     * 以一定分隔符将集合中的字符串元素拼接为一个字符串
     *
     * @param delimiter 分隔符
     * @param strings   字符串集合
     */
    public static String join(CharSequence delimiter, List<String> strings) {
        String result = "";
        if (strings == null || strings.size() == 0)
            return result;
        StringBuilder builder = new StringBuilder();
        // The delimiter goes after every element but the last, so ["a","b","c"] with "," gives
        // "a,b,c"; a null element is appended as the text "null".
        for (int i = 0; i < strings.size() - 1; ++i) {
            builder.append(strings.get(i)).append(delimiter);
        }
        builder.append(strings.get(strings.size() - 1));
        result = builder.toString();
        return result;
    }

    /**
     * 替换源字符串中符合内容的字符串
     *
     * @param source  源字符串
     * @param pattern 内容
     * @param dest    替换内容
     */
    public static String replaceAll(CharSequence source, CharSequence pattern,
                                     CharSequence dest) {
        if (source == null)
            return null;
        if (pattern == null)
            return source.toString();
        // The pattern is a regular expression; a null replacement inserts the literal text "null"
        // at each match.
        if (dest == null)
            return source.toString().replaceAll(pattern.toString(), "null");
        return source.toString().replaceAll(pattern.toString(), dest.toString());
    }

    //判断是否是网络地址
    public static boolean isUrl(String httpUrl) {
        String regex = "[http|https]+[://]+[0-9A-Za-z:/[-]_#[?][=][.][&]]*";
        return Pattern.compile(regex).matcher(httpUrl).matches();
    }


    /**
     * 格式化时间
     *
     * @param time 长整形时间值
     */
    public static String formatTime(long time) {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // The pattern is year, month, day, hour, minute, second and millisecond joined by hyphens,
        // the same one parseTime reads back.
        return DATE_FORMAT.format(time);
    }

    /**
     * 解析时间，失败时返回0
     *
     * @param timeStr 时间字符串
     */
    public static long parseTime(String timeStr) {
        long result = 0;
        try {
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            // Text that does not fit the pattern throws ParseException, leaving result at 0.
            result = DATE_FORMAT.parse(timeStr).getTime();
        } catch (ParseException ignored) {
        }
        return result;

    }

    /**
     * 格式化浮点数，四舍五入保留两位小数
     *
     * @param number 浮点数
     */
    public static String formatFloat(float number) {
        // BigDecimal takes the exact binary value of the float, then HALF_UP rounds it to two
        // places: 0.125f, held exactly, gives "0.13", and 2.5f gives "2.50".
        return String.valueOf(new BigDecimal(number).setScale(2,
                BigDecimal.ROUND_HALF_UP));
    }

    /**
     * 格式化浮点数
     *
     * @param number  浮点数
     * @param pattern 模式
     */
    public static String formatFloat(float number, String pattern) {
        // The shared DecimalFormat keeps the last pattern applied, so each call sets its own
        // before formatting.
        DECIMAL_FORMAT.applyPattern(pattern);
        return DECIMAL_FORMAT.format(number);
    }

    /**
     * 求取平均值
     *
     * @param list 值集合
     */
    public static float average(List<Entry> list) {
        if (list == null || list.size() == 0) {
            return 0.0f;
        }
        float sum = 0.0f;
        for (Entry entry : list) {
            sum += entry.getY();
        }
        // Null or empty lists return 0 before any division; otherwise this is the float sum of
        // getY divided by the entry count.
        return sum / list.size();
    }

    /**
     * 图片压缩
     *
     * @param filePath 原始文件路径
     */
    public static String compressImage(String filePath) {
        // The output path is the input path, so the compressed JPEG replaces the original file.
        String outFilePath = new File(filePath).getPath();
        Bitmap bmp = decodeSampledBitmap(filePath);
        // A file that does not decode as an image is left as it is.
        if (bmp == null) {
            return outFilePath;
        }
        int degree = readExifRotation(filePath);
        if (degree != 0) {
            bmp = rotateBitmap(degree, bmp);
        }

        FileOutputStream fos = null;
        try {
            File file = new File(outFilePath);
            // An existing file is deleted first and a missing one gets its parent directories
            // created, before the stream writes JPEG at quality 50.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bmp != null) {
                // The bitmap is recycled after writing whether or not the write failed, so it must
                // not be used past this method.
                bmp.recycle();
            }
        }
        return outFilePath;
    }

    /**
     * 获取Bitmap
     */
    private static Bitmap decodeSampledBitmap(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the image's width and height, which the sample size is
        // computed from; the second decodes the pixels at that size.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        opts.inSampleSize = calculateInSampleSize(opts, 480, 800);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, opts);
    }

    /**
     * 计算采样大小
     */
    private static int calculateInSampleSize(BitmapFactory.Options opts, int dstWidth, int dstHeight) {
        final int height = opts.outHeight;
        final int width = opts.outWidth;
        int inSampleSize = 1;
        if (height > dstHeight || width > dstWidth) {
            // Example: a photo 3000 wide by 4000 high gives heightRatio round(4000/800)=5 and
            // widthRatio round(3000/480)=6, so the smaller, 5, is used; images within 480x800 keep
            // 1.
            final int heightRatio = Math.round((float) height / (float) dstHeight);
            final int widthRatio = Math.round((float) width / (float) dstWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 读取照片旋转角度
     */
    private static int readExifRotation(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // 读取图片中相机方向信息
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation tags map to degrees; mirrored or unknown orientations, or a
            // read failure, give 0, which skips rotation.
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 旋转Bitmap
     */
    private static Bitmap rotateBitmap(int rotateDegree, Bitmap bmp) {
        if (bmp != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateDegree);
            // createBitmap applies the rotation matrix over the whole bitmap with filtering; a 90
            // or 270 degree turn swaps width and height.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
        }
        return bmp;
    }

    /**
     * 将字符串列表中的字符串逐行拼接在一起，字符串末尾添加\r\n换行符
     *
     * @param strings 待拼接的字符串列表
     */
    public static String joinLines(List<String> strings) {
        String ret = "";
        if (strings != null && strings.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (String str : strings) {
                // Every string, including the last, is followed by \r\n, so "a" and "b" give
                // "a\r\nb\r\n".
                builder.append(str).append("\r\n");
            }
            ret = builder.toString();
        }
        return ret;
    }
}
