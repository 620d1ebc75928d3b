/*
 * Turns a picked Uri into a readable file path by trying three sources in order. A file Uri gives
 * its own path. Otherwise the media store's DATA column is used when that file can be read.
 * Failing both, the content stream is copied into the app's cache folder. A failed query is only
 * logged and falls through to the copy; only a failed copy, or a null stream, gives null.
 */
package in.mivinor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * A file path for a picked Uri: the path of a file Uri, the media store's path of a content Uri,
     * or else a copy of the content in the cache folder. Null when the content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The column can be absent, null, or point at a file this app cannot open, so the
                // path is returned only when it is readable.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayName >= 0) name = cursor.getString(displayName);
            }
        } catch (Exception e) {
            Util.debugLog(TAG, "Query failed: " + e);
        }
        // A missing display name, or one containing a slash (which would place the copy outside
        // the cache folder), is replaced by picked_ plus the current milliseconds.
        if (name == null || name.contains("/")) {
            name = "picked_" + System.currentTimeMillis();
        }
        // FileOutputStream truncates an existing file, so a second pick with the same name
        // overwrites the earlier copy.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            Util.debugLog(TAG, "Copy failed: " + e);
            return null;
        }
    }
}
