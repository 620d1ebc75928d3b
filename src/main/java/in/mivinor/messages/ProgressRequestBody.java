/*
 * Streams a content Uri as an OkHttp request body and reports upload percentage to an
 * UploadCallback. The stream is copied in 4096-byte chunks, and each chunk's percentage is
 * measured against a caller-supplied size. Each writeTo call opens its own stream through the
 * ContentResolver.
 */
package in.mivinor.messages;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 4096;

    Context context;
    String TAG = getClass().getSimpleName();
    String contentType;
    Uri file;
    /**
     * Total bytes expected, given by the caller and used only as the percentage denominator.
     */
    int fileSize;
    UploadCallback listener;

    String filePath;

    public ProgressRequestBody(Context context, Uri file, int fileSize, String contentType, UploadCallback listener) {

        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
        this.fileSize = fileSize;
        this.context = context;
    }

    @Override
    @Nullable
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        long fileLength = fileSize;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

        InputStream in = context.getContentResolver().openInputStream(file);
        try {

            long uploaded = 0;

            int read;
            while ((read = in.read(buffer)) != -1) {
                // The percentage counts bytes written before this chunk. With fileSize 10000 and
                // full chunks, the third pass reports 100*8192/10000 = 81.
                float percentage = (float) (100 * uploaded) / fileLength;
                listener.onProgress((int) percentage);

                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            // The stream is closed even when a read or a write throws.
            in.close();
        }
    }

    @Override
    public long contentLength() throws IOException {
        // A value of -1 tells OkHttp that the body length is unknown.
        return -1;
    }


}
