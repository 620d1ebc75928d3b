package in.mivinor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Spinner;

import org.apache.commons.codec.binary.Hex;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class Util {

    private static final String TAG = "Util";
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    // A file name without spaces or folders, with an image extension
    private static final Pattern IMAGE_NAME = Pattern.compile("[^\\s/]+\\.(?i)(jpg|jpeg|png|gif|bmp|webp)");

    public static void debugLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static boolean isConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /** org.json gives a JSON null as the text "null": that, null and "" become "NA". */
    public static String checkIfNullString(String value) {
        if (value == null || value.equals("null") || value.isEmpty()) {
            return "NA";
        }
        return value;
    }

    /** True for a plain image file name such as "logo.png", which the server's image folders hold. */
    public static boolean isValidImageName(String name) {
        return name != null && IMAGE_NAME.matcher(name).matches();
    }

    /** A server date ("2020-01-31T00:00:00+0000") as "31 Jan 2020"; anything else comes back as is. */
    public static String formatDate(String date) {
        return GetTime.formatTime(date);
    }

    /** A server date as "Jan 31, 2020"; a missing or unreadable date gives "-". */
    public static String MMMddDateFormat(String date) {
        if (date == null) return "-";
        try {
            return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
                    .format(new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.ENGLISH).parse(date));
        } catch (Exception e) {
            return "-";
        }
    }

    /** Limits the spinner's drop-down list to about visibleItems rows. */
    public static void setSpinnerDropdownHeight(Spinner spinner, int visibleItems) {
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                spinner.getResources().getDisplayMetrics());
        try {
            // The list is the spinner's private popup (a ListPopupWindow); no public setter exists
            for (Class<?> c = spinner.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field popupField = c.getDeclaredField("mPopup");
                    popupField.setAccessible(true);
                    Object popup = popupField.get(spinner);
                    popup.getClass().getMethod("setHeight", int.class).invoke(popup, rowHeight * visibleItems);
                    return;
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        } catch (Exception e) {
            debugLog(TAG, "Spinner height not set: " + e);
        }
    }

    public static boolean isValidEmail(String email) {
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        return FileUtils.getPath(context, uri);
    }

    /** MD5 of the value as lower-case hex. */
    public static String convertToHashValue(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return new String(Hex.encodeHex(md.digest(value.getBytes("UTF-8"))));
        } catch (Exception e) {
            debugLog(TAG, "Hash failed: " + e);
            return null;
        }
    }
}
