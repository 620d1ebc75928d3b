/*
 * Shows a loan order's reference number and amount from the fragment arguments, alongside the
 * signed-in user's name, phone and email from the session, and offers two actions. One button
 * queues a download of a fixed PDF listing the required documents. The system DownloadManager
 * saves it into the app's external Downloads folder. The other button swaps the main navigation
 * container for a web view fragment opened at the loan applications page.
 */
package in.mivinor.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;

import in.mivinor.R;
import in.mivinor.utils.SessionManagement;

public class LoanOrderDetails extends Fragment {

    TextView email,phone,name,orderNo,loanAmount,downloadDocs,uploadDocs;
    /**
     * Filled from the arguments and left null when no arguments were set. Only order_id and
     * required_amount reach the screen; the name, phone and email values are only logged.
     */
    String order_id, required_amount, userName, userPhone, userEmail;

    public LoanOrderDetails() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_loan_order_details, container, false);

        email = view.findViewById(R.id.email);
        phone = view.findViewById(R.id.phone);
        name = view.findViewById(R.id.name);
        orderNo = view.findViewById(R.id.referenceNo);
        loanAmount = view.findViewById(R.id.loanAmount);
        downloadDocs = view.findViewById(R.id.downloadDocs);
        uploadDocs = view.findViewById(R.id.uploadDocs);

        Bundle bundle = getArguments();
        SessionManagement sessionManagement = new SessionManagement(getActivity());
        if(bundle != null) {
            order_id = bundle.getString("order_id");
            required_amount = bundle.getString("required_amount");
            userName = bundle.getString("name");
            userPhone = bundle.getString("phone");
            userEmail = bundle.getString("email");
        }

        // The contact fields come from the stored session, not from the arguments, so they show
        // the signed-in user whatever the order carried.
        email.setText(sessionManagement.getUserEmail());
        phone.setText(sessionManagement.getPhone());
        name.setText(sessionManagement.getUserName());
        // With no arguments these are null, which TextView shows as empty text.
        orderNo.setText(order_id);
        loanAmount.setText(required_amount);

        try {
            // String.valueOf turns a null argument into the text "null", so each log call gets a
            // non-null message.
            Log.v("orderdetails", String.valueOf(userName));
            Log.v("orderdetails", String.valueOf(order_id));
            Log.v("orderdetails", String.valueOf(userEmail));
            Log.v("orderdetails", String.valueOf(userPhone));
        } catch (Exception e) {
            e.printStackTrace();
        }

        downloadDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                direct.mkdirs();
                // The toast is shown before the request is built or queued, so it appears even if
                // queuing later fails.
                Toast.makeText(getActivity(), "Download Started", Toast.LENGTH_SHORT).show();
                DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse("https://static.loans.example/files/loan-assistance-documents-required.pdf"));
                request.setDescription("Loan Documents");
                request.setTitle("Loan Docs");

                // Deletes any earlier copy at the destination path before the new request is
                // queued; delete returns false when no such file exists.
                new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                        "loan-assistance-documents-required.pdf").delete();
                request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS,
                        "loan-assistance-documents-required.pdf");
                // The system notification stays visible while the download runs and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // enqueue the download
                mgr.enqueue(request);
            }
        });

        uploadDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL and title go to the constructor rather than into an arguments bundle.
                Fragment loadwebViewFragment = new LoadWebViewFragment("https://loans.example/education-loan/my-applications?utm_source=app&utm_medium=menu", "Loan Application");

                // The transaction is not added to the back stack, so popping the back stack does
                // not bring this fragment back.
                getActivity().getSupportFragmentManager().beginTransaction().
                        replace(R.id.mainNavigationFragment, loadwebViewFragment).
                        commit();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
