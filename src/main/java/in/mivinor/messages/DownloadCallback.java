/*
 * Callback for a file download, reporting progress, the finished File, or an error.
 */
package in.mivinor.messages;

import java.io.File;

public interface DownloadCallback {

    void onDownloadComplete(File file);

    void onProgress(int progress);

    void onError();
}
