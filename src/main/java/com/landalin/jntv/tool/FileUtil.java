package com.landalin.jntv.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.landalin.jntv.activity.JNTVApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers: screen sizes, the object cache on disk, text, bitmaps, keyboard, JSON arrays and
 * times.
 */
public class FileUtil {

    /**
     * Layout sizes passed to getRealSize are given against a 640 px wide design.
     */
    private static final int WIDTH_STAND = 640;

    /**
     * Folder for pictures the app saves itself (ends with "/").
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/jntv/photo/";

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Scales a size from the 640 px design to this screen's width, e.g. 98 on 1080 px gives 165.
     */
    public static int getRealSize(int relativeSize, Context context) {
        return context.getResources().getDisplayMetrics().widthPixels * relativeSize / WIDTH_STAND;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A file named name in the external cache folder, or in the internal one when no external
     * storage is mounted.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Serialises data (a Serializable, such as an ArrayList of beans) to the cache file named key,
     * replacing any earlier copy. Failures are only logged.
     */
    public static void writeData2SD(Object data, String key) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(getDiskCacheDir(JNTVApplication.getAppContext(), key)));
            out.writeObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Reads back what writeData2SD stored under key; null when there is none or it can't be read.
     */
    public static Object readDataFromSD(String key) {
        File file = getDiskCacheDir(JNTVApplication.getAppContext(), key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            in = new CacheObjectInputStream(fis);
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(fis);
        }
    }

    /**
     * Reads back only the classes the cache files hold (java.lang, java.util and the app's own), so
     * a cache file that another app replaced builds no other objects.
     */
    public static class CacheObjectInputStream extends ObjectInputStream {

        public CacheObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // An array's name is "[L" + its element class; a primitive array's is one letter.
            String name = desc.getName().replaceFirst("^\\[+L?", "");
            if (name.length() > 1 && !name.startsWith("java.lang.") && !name.startsWith("java.util.")
                    && !name.startsWith("com.landalin.jntv.")) {
                throw new InvalidClassException(desc.getName(), "not a cache class");
            }
            return super.resolveClass(desc);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts from the server: null, empty or "null" show as "0".
     */
    public static String clearNull2Zero(String num) {
        if (TextUtils.isEmpty(num) || "null".equals(num)) {
            return "0";
        }
        return num;
    }

    /**
     * Keeps only the first line of text and cuts it to max characters, adding "..." when cut.
     * Text that starts with a line break gives "".
     */
    public static String findNewLine(String text, int max) {
        if (text == null) {
            return "";
        }
        String line = text.split("[\r\n]", -1)[0];
        if (line.length() > max) {
            line = line.substring(0, max) + "...";
        }
        return line;
    }

    /**
     * Breaks a grid title after its first count characters so it wraps at the same place on
     * every cell.
     */
    public static String newLineFindAudio(String name, int count) {
        if (name == null) {
            return "";
        }
        if (name.length() > count) {
            return name.substring(0, count) + "\n" + name.substring(count);
        }
        return name;
    }

    /**
     * Cuts a nickname to at most max bytes in GBK (a Chinese character counts 2), never splitting a
     * character.
     */
    public static String idgui(String name, int max) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int bytes = 0;
        try {
            for (int i = 0; i < name.length(); i++) {
                String c = name.substring(i, i + 1);
                bytes += c.getBytes("gbk").length;
                if (bytes > max) {
                    break;
                }
                sb.append(c);
            }
        } catch (UnsupportedEncodingException e) {
            return name;
        }
        return sb.toString();
    }

    public static void setTextContent(TextView view, CharSequence content) {
        view.setText(TextUtils.isEmpty(content) ? "" : content);
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobileNumber(String number) {
        return number != null && Pattern.matches("^1[3-9]\\d{9}$", number);
    }

    public static boolean isEmailAddress(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Context context, int resId) {
        return drawableToBitmap(context.getResources().getDrawable(resId));
    }

    /**
     * A blurred copy for backgrounds, at a quarter of the size.
     */
    public static Bitmap blur(Bitmap src) {
        return boxBlur(src, 4, 6);
    }

    /**
     * A stronger, cheaper blur for header backgrounds, at an eighth of the size.
     */
    public static Bitmap blur_me(Bitmap src) {
        return boxBlur(src, 8, 4);
    }

    /**
     * Scales src down by scale, then runs a box blur of the given radius along rows and columns.
     */
    private static Bitmap boxBlur(Bitmap src, int scale, int radius) {
        if (src == null) {
            return null;
        }
        int w = Math.max(1, src.getWidth() / scale);
        int h = Math.max(1, src.getHeight() / scale);
        Bitmap bmp = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pix = new int[w * h];
        bmp.getPixels(pix, 0, w, 0, 0, w, h);
        blurPass(pix, w, h, radius, true);
        blurPass(pix, w, h, radius, false);
        bmp.setPixels(pix, 0, w, 0, 0, w, h);
        return bmp;
    }

    /**
     * Replaces each pixel with the mean of the pixels within radius on its row (or column), using
     * running sums per channel.
     */
    private static void blurPass(int[] pix, int w, int h, int radius, boolean rows) {
        int lines = rows ? h : w;
        int len = rows ? w : h;
        int step = rows ? 1 : w;
        int[] out = new int[len];
        for (int l = 0; l < lines; l++) {
            int start = rows ? l * w : l;
            long a = 0, r = 0, g = 0, b = 0;
            int n = 0;
            for (int i = -radius; i < len; i++) {
                int in = i + radius;
                if (in < len) {
                    int p = pix[start + in * step];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    n++;
                }
                int outIdx = i - radius - 1;
                if (outIdx >= 0) {
                    int p = pix[start + outIdx * step];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    n--;
                }
                if (i >= 0) {
                    out[i] = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                }
            }
            for (int i = 0; i < len; i++) {
                pix[start + i * step] = out[i];
            }
        }
    }

    /**
     * The drawable resId scaled to width x height; a 0 side follows the other one's ratio.
     */
    public static Drawable matrixCompressBitmap(Context context, int resId, int width, int height) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
        if (src == null) {
            return context.getResources().getDrawable(resId);
        }
        return new BitmapDrawable(context.getResources(), matrixCompressBitmap(src, width, height));
    }

    /**
     * bitmap scaled to width x height with a Matrix; a 0 side follows the other one's ratio.
     */
    public static Bitmap matrixCompressBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || (width <= 0 && height <= 0)) {
            return bitmap;
        }
        float sx = (float) width / bitmap.getWidth();
        float sy = (float) height / bitmap.getHeight();
        if (width <= 0) {
            sx = sy;
        } else if (height <= 0) {
            sy = sx;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The largest power of two that keeps the decoded picture at least the screen's size.
     */
    public static int calculateInSampleSize(Context context, BitmapFactory.Options options) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int reqWidth = dm.widthPixels;
        int reqHeight = dm.heightPixels;
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Saves bitmap as a PNG at path.
     */
    public static void saveFile(Bitmap bitmap, String path) {
        saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Saves bitmap as a JPEG of the given quality at path.
     */
    public static void saveBitmapFile(Bitmap bitmap, String path, int quality) {
        saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
    }

    private static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Keeps the icon of the thing being shared as "share_icon.png" in the disk cache.
     */
    public static void saveIcon2Cache4Share(Context context, Bitmap bitmap) {
        saveFile(bitmap, getDiskCacheDir(context, "share_icon.png").getPath());
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void keyboardShow(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether some activity can handle intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * A new array holding the items of every array in order; null arrays are skipped.
     */
    public static JSONArray jsonArrayJoin(List<JSONArray> arrays) {
        JSONArray all = new JSONArray();
        for (JSONArray array : arrays) {
            for (int i = 0; array != null && i < array.length(); i++) {
                all.put(array.opt(i));
            }
        }
        return all;
    }

    /**
     * A new array of the objects whose key equals value.
     */
    public static JSONArray jsonArrayFilterAny(JSONArray array, String key, String value) {
        JSONArray kept = new JSONArray();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && value.equals(o.optString(key))) {
                kept.put(o);
            }
        }
        return kept;
    }

    /**
     * Removes the item at index from array itself; an index out of range does nothing.
     */
    public static void jsonRemove(int index, JSONArray array) {
        if (array != null && index >= 0 && index < array.length()) {
            array.remove(index);
        }
    }

    /**
     * A new array of array's objects sorted by the string value of key (see JsonComparator).
     */
    public static JSONArray jsonArraySort(JSONArray array, String key, boolean asc) {
        List<JSONObject> list = toList(array);
        Collections.sort(list, new JsonComparator(key, asc));
        return new JSONArray(list);
    }

    /**
     * Sets key to value on every object of array, which is returned.
     */
    public static JSONArray jsonArraySetSomeField(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                try {
                    o.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Channels in their display order: ascending integer "OrderNum". When an item has no integer
     * OrderNum, the server order is kept.
     */
    public static JSONArray order2PropreOrder(JSONArray array) {
        List<JSONObject> list = toList(array);
        try {
            Collections.sort(list, new JsonNumComparator("OrderNum"));
        } catch (NumberFormatException e) {
            return array;
        }
        return new JSONArray(list);
    }

    private static List<JSONObject> toList(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * Seconds from start to end, both "HH:mm:ss"; an end before the start is taken as the next day.
     * Unreadable times give 0.
     */
    public static int totalSeconds(String start, String end) {
        int s = secondsOfDay(start);
        int e = secondsOfDay(end);
        if (s < 0 || e < 0) {
            return 0;
        }
        return e >= s ? e - s : e - s + 24 * 3600;
    }

    private static int secondsOfDay(String time) {
        try {
            String[] parts = time.trim().split(":");
            int seconds = 0;
            for (int i = 0; i < 3; i++) {
                seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
            }
            return seconds;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The clock time ("HH:mm") at ratio (0 to 1) of the way from start to end, both "HH:mm".
     */
    public static String getCheckTimeByProgress(double ratio, String start, String end) {
        int s = secondsOfDay(start);
        if (s < 0) {
            return "";
        }
        int t = (s + (int) (ratio * totalSeconds(start, end))) % (24 * 3600);
        return String.format(Locale.CHINA, "%02d:%02d", t / 3600, t % 3600 / 60);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss", the format the server's dates use.
     */
    public static String getStandTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * The weekday of a "yyyy-MM-dd" date counted the local way, Monday "1" to Sunday "7" (the
     * schedule's WeekDay values). An unreadable date gives "".
     */
    public static String convert2WeekInLocal(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
            int day = c.get(Calendar.DAY_OF_WEEK) - 1;
            return String.valueOf(day == 0 ? 7 : day);
        } catch (ParseException e) {
            return "";
        }
    }
}
