/*
 * Static helpers shared by the screens. The Map readers turn a reply field into display text and
 * never return null: GetMapValue gives "" for a missing map or key, and the numeric variants build
 * on it with 0 as the fallback. The JSON helpers forward to one shared DBUtil instance. The
 * remaining methods handle sizes, toasts, bitmaps, temporary files, permissions and text
 * formatting.
 */
package com.example.administrator.tsposapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * Static helpers used by every screen: reading reply maps, JSON, sizes, toasts, pictures.
 */
public class PublicFunction {

    /**
     * One instance, created when the class loads and used only by the JSON helpers below.
     */
    private static DBUtil dbUtil = new DBUtil();

    //取值，没有时返回""
    public static String GetMapValue(Map<String, ?> map, String key) {
        if (map == null || map.get(key) == null)
            return "";
        // String.valueOf lets the map hold any value type, such as numbers from a parsed reply.
        return String.valueOf(map.get(key));
    }

    //整数，没有时返回"0"
    public static String GetMapValue0(Map<String, ?> map, String key) {
        String value = GetMapValue(map, key);
        // Only an absent or empty value becomes "0"; non-numeric text that is present comes back
        // unchanged.
        return value.isEmpty() ? "0" : value;
    }

    //金额，两位小数
    public static String GetMapValue000(Map<String, ?> map, String key) {
        // A missing or unparsable value goes through GetDouble as 0, so it is formatted as zero
        // rather than failing.
        return Global.gformat.format(GetDouble(GetMapValue(map, key)));
    }

    //费率，三位小数
    public static String GetMapValue0000(Map<String, ?> map, String key) {
        // For example "0.6" becomes "0.600", and a missing key gives "0.000".
        return new DecimalFormat("0.000").format(GetDouble(GetMapValue(map, key)));
    }

    public static Map<String, String> JsonToMap(String jsonStr) {
        return dbUtil.JsonToMap(jsonStr);
    }

    public static List<Map<String, String>> JsonDataToListMap(String jsonStr) {
        return dbUtil.JsonDataToListMap(jsonStr);
    }

    public static List<String> JsonDataToList(String jsonStr) {
        return dbUtil.JsonDataToList(jsonStr);
    }

    public static String ObjectMapToJson(Map<String, Object> map) {
        return dbUtil.ObjectMapToJson(map);
    }

    //状态栏高度
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 0 when the platform has no such dimension resource.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void showToast(Context context, String text, boolean bShort) {
        Toast.makeText(context, text, bShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 7dp gives 10.5 +
        // 0.5 = 11px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void StartActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    //读取网络图片，失败返回null
    public static Bitmap GetUrlBitmap(String url) {
        Bitmap bitmap = null;
        try {
            // Opens a network stream on the calling thread, which Android refuses on the main
            // thread; that error is caught like any other and yields null, as does data
            // BitmapFactory cannot decode.
            InputStream is = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //圆形图片
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Crops the centred square first: a 200x100 bitmap gives size 100, starting at x 50, y 0.
        Bitmap squared = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The shader paints the square's pixels only inside a circle of radius size/2, so the
        // corners stay transparent.
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    //保留前nFront位和后nBack位，中间打*
    public static String GetStarString(String str, int nFront, int nBack) {
        // Null, and strings too short to hide anything, come back unchanged.
        if (str == null || str.length() <= nFront + nBack)
            return str;
        StringBuilder sb = new StringBuilder(str.substring(0, nFront));
        for (int i = nFront; i < str.length() - nBack; i++)
            sb.append('*');
        // For example "abcdefghij" with 2 and 3 gives "ab", five stars, then "hij".
        return sb.append(str.substring(str.length() - nBack)).toString();
    }

    //半角转全角，使TextView换行整齐
    public static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // A space becomes the ideographic space; other printable ASCII (33 to 126) moves by
            // 65248 into the full-width range, so 'A' (65) becomes 65313.
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    //裁剪图片保存位置
    public static Uri GetImageCropUri() {
        // The millisecond timestamp gives each call its own file in a temp folder on external
        // storage, which is created when missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

    public static double GetDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            // Null, empty or malformed input reads as 0, so callers cannot tell it from a real
            // zero.
            return 0;
        }
    }

    //小于返回负数，相等(误差内)返回0，大于返回正数
    public static int CompareDouble(double a, double b, double dDelta) {
        // With dDelta 0.001, 1.0004 and 1.0 compare as equal.
        if (Math.abs(a - b) < dDelta)
            return 0;
        return a < b ? -1 : 1;
    }

    //状态栏透明，dark为深色字体
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        // The light status bar flag needs API M or later; on older versions a dark request takes
        // the else branch, which sets no dark-icon flag.
        if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    //隐藏软键盘
    public static void hideIM(Context context, View edt) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so edt must be attached to a window.
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    //保存图片用于上传，失败返回null
    public static File SaveBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The "up" prefix and the timestamp keep upload files apart from crop files in the same
        // folder.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/up" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // JPEG at quality 80; any write error returns null, so callers treat it like a missing
            // bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public static Bitmap GetDiskBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    //申请存储权限
    public static void WriteStoragePermissions(Activity activity) {
        // Asks only when the permission is not yet granted and does not wait; the answer goes to
        // the activity's permission callback with request code 1.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    //卡号每四位加空格
    public static String ChangeBankNum(String sBankNum) {
        // Existing spaces are removed first, so reformatting an already spaced number gives the
        // same result.
        StringBuilder sb = new StringBuilder(sBankNum.replaceAll(" ", ""));
        // The first space goes after the largest multiple of four below the length, then every
        // four to the left, so groups start from the front: "1234567890" gets spaces at 8, then 4,
        // and becomes "1234 5678 90".
        for (int i = sb.length() - (sb.length() - 1) % 4 - 1; i > 0; i -= 4)
            sb.insert(i, " ");
        return sb.toString();
    }
}
