/*
 * Second half of a visa experience form. It lets the user pick required documents from a list
 * passed in the launching intent and answer four optional interview questions, then posts
 * everything through VisaAPI.saveVisaDocs. The document dialog writes checkedItems, selectedId and
 * documentsEntered. validateFields reads only documentsEntered, so the dialog must be confirmed
 * with at least one item ticked before saving works. Save checks for a network connection, then
 * runs validation, then calls sendFinalDataTOServer. That method shows a progress dialog and opens
 * Main2Activity when the response status is successful.
 */
package in.mivinor.editprofile.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import in.mivinor.R;
import in.mivinor.editprofile.api.VisaAPI;
import in.mivinor.editprofile.model.DocumentType;
import in.mivinor.editprofile.model.VisaQandAModel;
import in.mivinor.editprofile.model.VisaResponse;
import in.mivinor.main.Main2Activity;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddVisaExperienceDetails2 extends AppCompatActivity {
    private Button btnSave;
    int visaid;
    ArrayList<String> docsList = new ArrayList<>();
    ArrayList<Integer> docsIdList = new ArrayList<>();
    EditText edtquestion1,edtquestion2,edtquestion3,edtquestion4;
    TextView txtDocs;
    RelativeLayout rlDocs;
    /**
     * Holds one tick flag per docsList entry and is handed to the multi-choice dialog, so ticks
     * survive reopening it. It is allocated only when docsList is non-empty.
     */
    boolean[] checkedItems;
    List<String> selectedname = new ArrayList<>();
    /**
     * Ids of the ticked documents in docsList order. The list is rebuilt on every OK press and
     * sent to the server.
     */
    ArrayList<Integer> selectedId = new ArrayList<>();
    List<DocumentType> documentsList = new ArrayList<>();
    ArrayList<VisaQandAModel> description = new ArrayList<>();
    String email, authKey;
    SessionManagement mSessionManagementObj;
    /**
     * Becomes true only when OK is pressed with at least one document ticked, and drops back to
     * false when all are unticked.
     */
    Boolean documentsEntered=false;
    /**
     * Created once in onCreate, shown when saving starts and dismissed in both network callbacks.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visa_experience_details);
        findViewById(R.id.home_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddVisaExperienceDetails2.super.onBackPressed();
            }
        });
        mSessionManagementObj = new SessionManagement(this);
        email = mSessionManagementObj.getUserEmail();
        authKey = mSessionManagementObj.getAuthKey();

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Saving");
        progressDialog.setIndeterminate(true);
        Intent intent = getIntent();
        // The key here is "visaId" and defaults to 0 when absent.
        visaid=intent.getIntExtra("visaId",0);
        docsList = intent.getStringArrayListExtra("docslist");
        docsIdList = intent.getIntegerArrayListExtra("docsidlist");
        // Each document starts unticked, one flag per list entry.
        if (docsList.size() > 0) {
            checkedItems = new boolean[docsList.size()];
            for (int i = 0; i < checkedItems.length; i++) {
                checkedItems[i] = false;
            }
        }
        txtDocs = findViewById(R.id.txtDocs);
        btnSave = (Button) findViewById(R.id.btnSaveVisaDetails2);
        edtquestion1=(EditText)findViewById(R.id.edtquestion1);
        edtquestion2=findViewById(R.id.edtquestion2);
        edtquestion3=findViewById(R.id.edtquestion3);
        edtquestion4=findViewById(R.id.edtquestion4);
        rlDocs = (RelativeLayout) findViewById(R.id.rldocs);
        txtDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAllDocuments();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The connection is checked before validation, so an offline user sees the network
                // toast even with no documents chosen.
                if ((new CheckNetworkConnection(AddVisaExperienceDetails2.this)).haveNetworkConnection()) {
                    if (validateFields()) {
                        sendFinalDataTOServer();
                    }
                }
                else {
                    Toast.makeText(AddVisaExperienceDetails2.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds parallel question and answer arrays from the four fields, logs the request parameters
     * into a map for ApiClient.makeAPICall, and sends the call asynchronously.
     */
    private void sendFinalDataTOServer() {
        try{
            // Showing a dialog for an activity that is finishing can fail, so it is skipped then.
            if (!isFinishing())
                progressDialog.show();
            // Four fixed slots, one per question field. A blank answer leaves both its question
            // and answer slot null.
            String []descriptionAA=new String[4];
            String []descriptionQ=new String[4];
            String []document_comments={" "};
            if(!TextUtils.isEmpty(edtquestion1.getText().toString())) {
                descriptionQ[0]="HOW DID YOUR INTERVIEW BEGIN?";
                descriptionAA[0]=edtquestion1.getText().toString();
            }
            if(!TextUtils.isEmpty(edtquestion2.getText().toString())) {
                descriptionQ[1]="HOW PREPARED WERE YOU FOR THE INTERVIEW?";
                descriptionAA[1]=edtquestion2.getText().toString();
            }
            if(!TextUtils.isEmpty(edtquestion3.getText().toString())) {
                descriptionQ[2]="ANY PARTICULAR ASPECT YOU COULD HAVE HANDLED BETTER?";
                descriptionAA[2]=edtquestion3.getText().toString();
            }
            if(!TextUtils.isEmpty(edtquestion4.getText().toString())) {
                descriptionQ[3]="ANY INSTRUCTION WITH REGARDS TO OFFSITE FACILITATION CENTER (OFC) VISIT?";
                descriptionAA[3]=edtquestion4.getText().toString();
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("visaid", visaid + "");
            // Appending a List to "" uses its toString, so ids 4 and 7 become "[4, 7]".
            map.put("selectedId", selectedId + "");
            // Arrays.toString prints null slots as "null"; with only the first question answered
            // this gives "[HOW DID YOUR INTERVIEW BEGIN?, null, null, null]".
            map.put("descriptionQ", Arrays.toString(descriptionQ));
            map.put("descriptionAA", Arrays.toString(descriptionAA));
            map.put("document_comments", Arrays.toString(document_comments));
            Retrofit retrofit=ApiClient.makeAPICall(AddVisaExperienceDetails2.this, map);
            VisaAPI visaAPI=retrofit.create(VisaAPI.class);
            // The arrays and id list are passed to the API as they are, null slots included.
            Call<VisaResponse> call = visaAPI.saveVisaDocs(visaid,selectedId,descriptionQ,descriptionAA,document_comments);
            call.enqueue(new Callback<VisaResponse>() {
                String responseServer;
                @Override
                public void onResponse(Call<VisaResponse> call, Response<VisaResponse> response) {
                    progressDialog.dismiss();
                    // The body can be null for error statuses, so it is read only when present.
                    if (response.body() != null) {
                        responseServer= response.body().getResponse();
                    }
                    // Only a successful HTTP status navigates away; any other status just
                    // dismisses the progress dialog without a message.
                    if (response.isSuccessful()) {
                        Intent i = new Intent(AddVisaExperienceDetails2.this, Main2Activity.class);
                        // Clear-top and clear-task flags are set so Main2Activity opens without
                        // this form flow stacked above it.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Toast.makeText(AddVisaExperienceDetails2.this, "Congratulations! Visa Experience Updated", Toast.LENGTH_SHORT).show();
                        startActivity(i);
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<VisaResponse> call, Throwable t) {
                    // Reached on transport failures such as no connection or a timeout, not on
                    // error statuses.
                    progressDialog.dismiss();
                    t.printStackTrace();
                    Toast.makeText(AddVisaExperienceDetails2.this,"Something went wrong.Please try again",Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Gates saving only on document selection; the four questions are optional.
     */
    private Boolean validateFields()
    {
        if(documentsEntered)
        {
            return true;
        }
        else {
            Toast.makeText(this, "Please Select Documents", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    /**
     * Shows a multi-choice dialog over docsList and, on OK, turns checkedItems into selectedname,
     * selectedId and the txtDocs label.
     */
    private void getAllDocuments() {
        try {
            // With an empty list the tap does nothing, which also avoids using checkedItems while
            // it is unallocated.
            if(docsList.size()>0) {
                String[] listItems = docsList.toArray(new String[docsList.size()]);
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddVisaExperienceDetails2.this, R.style.MyAlertDialogStyle);
                mBuilder.setTitle("Select Documents");
                mBuilder.setMultiChoiceItems(listItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {
                        // Records each tick immediately so the state is kept even if the dialog is
                        // closed without OK.
                        checkedItems[position] = isChecked;
                    }
                });
                // A null listener is set here and the real one is attached after show, because
                // getButton returns null before the dialog is shown. Replacing the listener also
                // stops the automatic dismissal, so it is done explicitly at the end.
                mBuilder.setPositiveButton("OK", null);

                final AlertDialog alert = mBuilder.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both lists are cleared first so repeated OK presses never accumulate
                        // duplicates.
                        selectedname.clear();
                        selectedId.clear();
                        for(int i=0;i<checkedItems.length;i++)
                        {
                            Boolean checkedItem=checkedItems[i];
                            if(checkedItem)
                            {
                                // Index i is used in both lists, so docsIdList must be parallel to
                                // docsList and at least as long.
                                selectedname.add(docsList.get(i));
                                selectedId.add(docsIdList.get(i));
                                checkedItems[i]=checkedItem;
                            }
                            else {
                                checkedItems[i]=checkedItem;
                            }
                        }
                        if(selectedname.size()>0) {
                            documentsEntered=true;
                            // The label uses plural wording for two or more documents and singular
                            // wording for exactly one.
                            if (selectedname.size() > 1) {
                                txtDocs.setText(selectedname.size() + " Documents Selected");
                            }
                            if (selectedname.size() == 1) {
                                txtDocs.setText(selectedname.size() + " Document Selected");
                            }
                        }
                        else {
                            // Unticking everything resets both the flag and the label, so saving
                            // is blocked again.
                            documentsEntered=false;
                            txtDocs.setText("Select Documents Required");
                        }
                        // Needed because the overridden listener replaced the default behaviour
                        // that would have closed the dialog.
                        alert.dismiss();
                    }
                });
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
