/*
 * Callback for an upload, reporting progress percentage, an error, or the final link string.
 */
package in.mivinor.messages;

public interface UploadCallback {
    void onProgress(int progress);

    void onError();

    void onUploadComplete(String finalLink);
}
