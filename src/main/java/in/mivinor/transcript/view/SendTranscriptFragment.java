/*
 * Shows the transcript intro screen and, when its FAQ button is tapped, downloads a fixed FAQ PDF
 * through the system DownloadManager. The click first checks the WRITE_EXTERNAL_STORAGE
 * permission. If it is granted, the download starts at once. Otherwise the fragment asks for it,
 * and onRequestPermissionsResult starts the download only once the grant comes back.
 */
package in.mivinor.transcript.view;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import in.mivinor.R;
import in.mivinor.utils.Util;

public class SendTranscriptFragment extends Fragment {

    TextView transcriptIntroTV;
    TextView transcriptIntroParaTv;
    ProgressBar progressBar;
    TextView downloadFAQBtn;


    /**
     * Request code that ties the permission prompt started from the FAQ button to its result
     * callback; any other code reaching onRequestPermissionsResult is ignored.
     */
    static final int REQUEST_READ_EXTERNAL_STORAGE = 10;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == REQUEST_READ_EXTERNAL_STORAGE) {

            // Only one permission is requested, so index 0 holds its result; an empty array, as
            // when the prompt is cancelled, downloads nothing.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFAQ();
            }

        }
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_send_transcript, container, false);
        downloadFAQBtn = view.findViewById(R.id.downloadFAQ);
        progressBar = view.findViewById(R.id.progressBarMain);
        transcriptIntroTV = view.findViewById(R.id.transcripts_intro);
        transcriptIntroParaTv = view.findViewById(R.id.transcripts_intro_para);

        downloadFAQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions is used so that the answer is
                    // delivered to this fragment's onRequestPermissionsResult.
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    downloadFAQ();
                }

            }
        });

        return view;
    }


    void downloadFAQ() {

        // Creates the public Downloads folder if it is absent; mkdirs returns false when the
        // folder already exists, and that result is not checked.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

        DownloadManager downloadManager = (DownloadManager) getActivity().getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse("https://static.files.example/files/mail_service_orders/mail-service-faqs.pdf");
        // The notification stays visible during the download and after it completes, so the user
        // can open the finished PDF from it.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle("Transcript FAQs")
                .setMimeType("application/pdf")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        Util.debugLog("Download FAQ", String.valueOf(request));

        // enqueue hands the request to the system service and returns at once; the download then
        // runs outside this fragment.
        downloadManager.enqueue(request);


    }



}
