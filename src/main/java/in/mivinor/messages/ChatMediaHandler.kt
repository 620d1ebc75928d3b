/*
 * Downloads chat media attachments into a Mivinor folder under the public Downloads directory and
 * uploads local files for the conversation given at construction, reporting results through
 * listener callbacks. downloadFile registers a DownloadTask in the shared downloadMap under its
 * URL and enqueues the HTTP request; when the response arrives, the body is handed to that task.
 * The task copies the body to disk on a background thread and reports progress on the main thread.
 * cancelDownload and isFileDownloading look tasks up by URL in the same map, so downloadFile must
 * have run for a URL before cancelDownload is called with it.
 */
package `in`.mivinor.messages

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.text.TextUtils
import android.webkit.MimeTypeMap
import `in`.mivinor.messages.api.ApiInterface
import `in`.mivinor.network.ApiClient
import `in`.mivinor.utils.SessionManagement
import `in`.mivinor.utils.Util
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.HashMap

class ChatMediaHandler(var conversationId: String?, var context: Context) {

    var sessionManagement : SessionManagement

    init{
        this.sessionManagement = SessionManagement(context)
    }

    companion object{
        private var TAG = ChatMediaHandler::class.java.simpleName
        private lateinit var inputStream : InputStream
        private lateinit var outputStream : OutputStream
        /**
         * Keyed by download URL. An entry is added by downloadFile and removed when progress
         * reaches 100, when the download fails or is cancelled, or when the response arrives for a
         * task that has already finished.
         */
        var downloadMap = HashMap<String, DownloadTask>()
        /**
         * Takes a single ResponseBody, publishes (bytes written, total length) pairs as progress,
         * and translates them into listener percentages, completion or error on the main thread.
         */
        class DownloadTask(private val listener: DownloadCallback, private val url : String, private val fileName : String) : AsyncTask<ResponseBody, Pair<Int, Long>, String>() {
            // The file name comes from the last segment of the download URL, so two URLs ending in
            // the same segment share one destination file.
            val destinationFile : File = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path + "/Mivinor/", fileName)
            protected override fun doInBackground(vararg body: ResponseBody?): String?{
                val responseBody = body[0]!!
                var streamOpen = false
                var partial = false
                try {
                    // Cancellation is checked before each file step and around every buffer write,
                    // so cancel(true) stops the copy within one 4096-byte chunk.
                    if(isCancelled) {Util.debugLog(TAG, "Task cancelled: " + fileName); return null}
                    // If the folder can't be created, onError is called but execution continues,
                    // and createNewFile below then throws IOException, which leads to the error
                    // path.
                    if(!destinationFile.parentFile.exists() && !destinationFile.parentFile.mkdirs()) listener.onError()
                    // File already downloaded
                    if (destinationFile.exists()) { publishProgress(Pair(1, 1L)) ; return "done" }
                    // From here until the copy completes, any exit, whether an exception or a
                    // cancelled return, leaves partial set, so the finally block deletes the
                    // incomplete file.
                    partial = true
                    destinationFile.createNewFile()
                    inputStream = responseBody.byteStream()
                    val buffer = ByteArray(4096)
                    val fileSize: Long = responseBody.contentLength()
                    var fileSizeDownloaded = 0
                    outputStream = FileOutputStream(destinationFile)
                    streamOpen = true
                    Util.debugLog(TAG, "File: $fileName FileSize: $fileSize")
                    if(isCancelled) {Util.debugLog(TAG, "Task cancelled: " + fileName); return null}
                    // read returns -1 at end of stream, which ends the loop.
                    var read: Int = inputStream.read(buffer)
                    while (read != -1) {
                        if(isCancelled) {Util.debugLog(TAG, "Task cancelled: " + fileName); return null}
                        outputStream.write(buffer, 0, read)
                        fileSizeDownloaded += read
                        // For a 10000-byte body, the reports are (4096, 10000), (8192, 10000) and
                        // (10000, 10000), giving 40, 81 and 100 percent.
                        publishProgress(Pair(fileSizeDownloaded, fileSize))
                        if(isCancelled) {Util.debugLog(TAG, "Task cancelled: " + fileName); return null}
                        read = inputStream.read(buffer)
                    }
                    inputStream.close() ; outputStream.close()
                    // Clearing both flags keeps the finished file and prevents a second close in
                    // the finally block.
                    streamOpen = false ; partial = false
                } catch (e: IOException) {
                    e.printStackTrace()
                    // Signals the error to onProgressUpdate
                    publishProgress(Pair(-1, -1L))
                } finally {
                    // The response body is closed on every exit path, including a cancelled
                    // return.
                    responseBody.close()
                    if (streamOpen) try { outputStream.close() } catch (e: IOException) { e.printStackTrace() }
                    if (partial) destinationFile.delete()
                }
                return "done"
            }

            override fun onProgressUpdate(vararg progress : Pair<Int, Long>) {
                Util.debugLog(TAG, "progress : " + progress[0].first)
                // Integer percentage: 8192 * 100 / 10000 = 81. The error pair (-1, -1) gives 100
                // here, but the first >= 0 check below keeps that case from counting as
                // completion.
                val progressPercent = ((progress[0].first * 100L / progress[0].second).toInt())
                // Reaching 100 percent, including the (1, 1) pair sent for an already existing
                // file, reports completion with the destination file and drops the map entry.
                if(progress[0].first >= 0 && progressPercent == 100){ listener.onProgress(progressPercent); listener.onDownloadComplete(destinationFile); downloadMap.remove(url)}
                else if(progress[0].second > 0){ Util.debugLog(TAG, "$progressPercent < progresss") ; listener.onProgress(progressPercent) }
                // Only the (-1, -1) pair published from the IOException handler takes this branch.
                if(progress[0].first == -1) listener.onError()
            }

            // The identity check keeps a newer task that downloadFile stored under the same URL
            // from being removed by an older task's cancellation.
            override fun onCancelled() { if (downloadMap[url] === this) downloadMap.remove(url) }
        }
    }

    fun cancelDownload(fileUrl : String){
        Util.debugLog(TAG, "Cancelling Task for URL: "+fileUrl+" "+downloadMap[fileUrl]!!.status+"FIXFIX")
        // A finished task is left alone, because cancelling it would have no effect; otherwise
        // cancel(true) interrupts the background copy.
        if(downloadMap[fileUrl]!!.status != AsyncTask.Status.FINISHED) {downloadMap[fileUrl]!!.cancel(true) }
    }
    fun uploadFile(fileUri: Uri, fileSize: Int, fileName: String,listener: UploadCallback) {
        var fileDownloadurl = ""
        val sourceFile = File(fileUri.path!!)
        var mimeType: String?
        val extension = MimeTypeMap.getFileExtensionFromUrl(sourceFile.absolutePath)
        mimeType = if (extension != null) MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) else null
        if (TextUtils.isEmpty(mimeType)) mimeType = "application/octet-stream"

        // The file is sent as the "media" form part; ProgressRequestBody receives the listener
        // along with the URI, size and MIME type.
        val file =  MultipartBody.Part.createFormData("media", fileName, ProgressRequestBody(
                context, fileUri, fileSize, mimeType, listener
        ))

        // The conversation id is sent as a form field next to the media part.
        val firestoreId = RequestBody.create(MultipartBody.FORM, conversationId)
        val bodyString = "" + file
        val serviceParams = java.util.HashMap<String, String>().apply {
            put("firestoreId", "$firestoreId")
            put("body", bodyString)
        }
        // The string forms of both request parts are passed as service parameters to makeAPICall.
        val apiCall = ApiClient.makeAPICall(context, serviceParams).create(ApiInterface::class.java).uploadFile(firestoreId,file)
        apiCall.enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.isSuccessful){
                    // The "response" field of the JSON reply is passed to the listener as the
                    // uploaded file's download URL.
                    fileDownloadurl = JSONObject(response.body()!!.string()).optString("response")
                    listener.onUploadComplete(fileDownloadurl)
                }else{
                    listener.onError()
                }
            }
            override fun onFailure(call: Call<  ResponseBody>, t: Throwable) {
                listener.onError()
            }
        })
    }

    fun downloadFile(url: String, position : Int, listener: DownloadCallback) {
        // Registering the task before the request is sent lets isFileDownloading report true and
        // cancelDownload find the task while the request is still in flight.
        downloadMap[url] = DownloadTask(listener, url, url.split("/").last())
        Util.debugLog(TAG, "URL: $url Task: ${downloadMap[url]!!.hashCode()}")
        val apiCall = ApiClient.makeAPICall(context, HashMap<String, String>()).create(ApiInterface::class.java).downloadFile(url)
        apiCall.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A failed or empty response removes the entry; otherwise the stored task runs the
                // body only if it hasn't already finished, since an AsyncTask can execute just
                // once.
                if(!response.isSuccessful || response.body() == null) { downloadMap.remove(url); listener.onError() }
                else if(downloadMap[url]!!.status != AsyncTask.Status.FINISHED) downloadMap[url]!!.execute(response.body())
                else downloadMap.remove(url)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                downloadMap.remove(url)
                listener.onError()
            }
        })
    }

    /**
     * True from downloadFile until one of the code paths removes the URL's entry.
     */
    fun isFileDownloading(fileUrl : String) : Boolean{
        Util.debugLog(TAG, "Checking Task Status for URL: "+fileUrl+"  "+ downloadMap.containsKey(fileUrl) + "FIXFIX")
        return downloadMap.containsKey(fileUrl)
    }
}
