/*
 * Collects visa interview question-and-answer pairs one at a time, then submits the visa's summary
 * details and moves on to the next screen. onCreate reads the session's email and auth key and the
 * intent extras, builds the views and sends both buttons to one click listener. The save button
 * checks both fields and the network, records the pair in the local lists, advances the question
 * counter and posts the pair. The submit button needs at least one recorded pair, then posts the
 * stored summary and, on HTTP 200, opens AddVisaExperienceDetails2 with the visa id and document
 * lists.
 */
package in.mivinor.editprofile.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import in.mivinor.R;
import in.mivinor.editprofile.api.VisaAPI;
import in.mivinor.editprofile.model.VisaExperienceResponse;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddVisaInterviewExperience extends AppCompatActivity {

    private String email, authKey,finances,totalAttempts,interviewDuration,visaApplicationDate;
    private SessionManagement mSessionManagementObj;
    private EditText edtQuestion, edtAnswer;
    private TextView btnsave, btnSumbmit,txtQuestion;
    private AppBarLayout appBarLayout;
    ProgressDialog progressDialog;
    private CardView cardView;
    /**
     * Number shown in the "Question Number" label. It starts at 1, goes up when a pair is recorded
     * and goes back down if that pair's request fails. For example, after two recorded pairs the
     * label reads "Question Number 3".
     */
    private int qNo = 1;
    private TextInputLayout tilQuestion;
    private Boolean isFirst = true;
    /**
     * Parallel lists of recorded questions and answers. Entries are always added and removed
     * together, so both lists have the same size.
     */
    private ArrayList<String> questions = new ArrayList<>();
    private ArrayList<String> answers = new ArrayList<>();
    private int visaid;
    private String visa_day,visa_month,visa_year;
    /**
     * Stays null until the first pair is recorded, and is then set to true.
     */
    private Boolean saved;
    /**
     * Replaced by the intent extras and passed unchanged to the next screen.
     */
    ArrayList<String> docslist = new ArrayList<>();
    ArrayList<Integer> docsidlist = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visa_experience);
        mSessionManagementObj = new SessionManagement(this);
        email = mSessionManagementObj.getUserEmail();
        authKey = mSessionManagementObj.getAuthKey();
        getIntentData();
        initUI();
        btnsave.setOnClickListener(onClickListener);
        btnSumbmit.setOnClickListener(onClickListener);
    }

    /**
     * Copies the previous screen's answers out of the extras. If "visaid" is absent, Bundle.getInt
     * returns 0.
     */
    private void getIntentData(){
        Bundle bundle = getIntent().getExtras();
        finances = bundle.getString("finances");
        totalAttempts = bundle.getString("totalAttempts");
        interviewDuration = bundle.getString("interviewDuration");
        visaApplicationDate = bundle.getString("visaApplication");
        visa_day = bundle.getString("visaApplication_day");
        visa_month = bundle.getString("visaApplication_month");
        visa_year = bundle.getString("visaApplication_year");
        docslist = bundle.getStringArrayList("docslist");
        docsidlist = bundle.getIntegerArrayList("docsidlist");
        visaid = bundle.getInt("visaid");
    }
    private void initUI()
    {
        btnsave = (TextView)findViewById(R.id.btnSaveVisa);
        btnSumbmit = (TextView)findViewById(R.id.btnsubmit);
        cardView = (CardView)findViewById(R.id.card_visa_experience);
        edtQuestion = (EditText)findViewById(R.id.edtQuestion);
        edtAnswer = (EditText)findViewById(R.id.edtAnswer);
        txtQuestion = (TextView)findViewById(R.id.txtQuestion);
        tilQuestion = (TextInputLayout)findViewById(R.id.tilenterQuestion);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving");
        progressDialog.setIndeterminate(true);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddVisaInterviewExperience.super.onBackPressed();
            }
        });
        // isFirst is true for each new activity instance, so this setup runs once per creation.
        if(isFirst)
        {
            cardView.setVisibility(View.VISIBLE);
            tilQuestion.setHint("What did the VISA officer ask?");
            // Submit stays disabled until addVisaQuestionAns records the first pair.
            btnSumbmit.setEnabled(false);
            isFirst = false;
        }
    }
    private void sendFinalData()
    {
       // && short-circuits, so the network is checked only after validation passes, and nothing is
       // sent if either check fails.
       if(validateFinalData() && new CheckNetworkConnection(AddVisaInterviewExperience.this).haveNetworkConnection())
       {
           addFinalDatatoServer();
       }
    }
    private void addFinalDatatoServer()
    {
        // The dialog is dismissed in both onResponse and onFailure.
        progressDialog.show();
        HashMap<String,String> map = new HashMap<>();
        // Concatenating with "" turns a null value into the text "null".
        map.put("visaid",""+visaid);
        map.put("totalAttempts",""+totalAttempts);
        map.put("finances",""+finances);
        map.put("interviewDuration",""+interviewDuration);
        map.put("visaApplicationDate",""+visaApplicationDate);

        // The same five values also go into the map passed to makeAPICall.
        ApiClient.makeAPICall(this,map).create(VisaAPI.class).saveVisaDetails(visaid,totalAttempts,finances,interviewDuration,visaApplicationDate).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                progressDialog.dismiss();
                // A non-2xx response dismisses the dialog with no message and no navigation. A 2xx
                // code other than 200 shows the toast.
                if(response.isSuccessful())
                {
                    if(response.code() == 200)
                    {
                        Intent in = new Intent(AddVisaInterviewExperience.this,AddVisaExperienceDetails2.class);
                        // The next screen gets the id under the key "visaId".
                        in.putExtra("visaId",visaid);
                        in.putIntegerArrayListExtra("docsidlist",docsidlist);
                        in.putStringArrayListExtra("docslist",docslist);
                        startActivity(in);
                    }
                    else{
                        Toast.makeText(AddVisaInterviewExperience.this,"Something went wrong.PLease try again",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
             progressDialog.dismiss();
             Toast.makeText(AddVisaInterviewExperience.this,"Something went wrong.Please try again",Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void sendQuesAnsToServer()
    {
        if(validateQuesAns() && new CheckNetworkConnection(AddVisaInterviewExperience.this).haveNetworkConnection())
        {
            addVisaQuestionAns();
        }
    }
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this one listener, and the view id decides which action runs.
            switch (v.getId()) {
                case R.id.btnSaveVisa:
                    sendQuesAnsToServer();
                    break;

                case R.id.btnsubmit:
                    sendFinalData();
                    break;
            }
        }
    };
    /**
     * Returns false at the first empty field, with its toast. The question is checked first, so
     * when both fields are empty only "Please Enter Question" appears. TextUtils.isEmpty counts
     * whitespace as text, so "  " passes.
     */
    private Boolean validateQuesAns()
    {
        Boolean retVal = false;
        if(!TextUtils.isEmpty(edtQuestion.getText().toString()))
        {
            retVal = true;
        }
        else
        {
            Toast.makeText(AddVisaInterviewExperience.this,"Please Enter Question",Toast.LENGTH_SHORT).show();
            retVal = false;
            return retVal;
        }
        if(!TextUtils.isEmpty(edtAnswer.getText().toString()))
        {
            retVal = true;
        }
        else
        {
            Toast.makeText(AddVisaInterviewExperience.this,"Please Enter Answer",Toast.LENGTH_SHORT).show();
            retVal = false;
            return  retVal;
        }
        return retVal;
    }
    /**
     * Counts only the locally recorded pairs, not what the server confirmed. A pair whose request
     * is still pending counts.
     */
    private Boolean validateFinalData()
    {
        Boolean retVal = false;
        if(questions.size()!=0)
        {
            retVal = true;
        }
        else
        {
            Toast.makeText(AddVisaInterviewExperience.this,"Please Enter atleast one question",Toast.LENGTH_SHORT).show();
            retVal = false;
            return retVal;
        }
        if(answers.size()!=0)
        {
            retVal = true;
        }
        else
        {
            Toast.makeText(AddVisaInterviewExperience.this,"PLease Enter aleast one answer",Toast.LENGTH_SHORT).show();
            retVal = false;
            return retVal;
        }
        return retVal;
    }
    private void addVisaQuestionAns()
    {
        try{

         // initUI has already cleared isFirst, so this branch runs on each save. It enables and
         // colours the submit button and sets saved to true.
         if(!isFirst)
            {
                tilQuestion.setHint("VO:");
                btnSumbmit.setEnabled(true);
                btnSumbmit.setBackgroundColor(getResources().getColor(R.color.primary));
                saved = true;
            }
         // Because of the branch above, saved is true here, so the card slides in again each time
         // a pair is saved.
         if(saved)
         {
             Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
             cardView.startAnimation(animation);
             cardView.setVisibility(View.VISIBLE);
         }
         // The fields are read and then cleared at once so the next pair can be typed. onFailure
         // puts the text back.
         final String question = edtQuestion.getText().toString();
         final String answer = edtAnswer.getText().toString();
         edtQuestion.setText("");
         edtAnswer.setText("");
         // When reached from the save button, validateQuesAns has already required both fields, so
         // this branch is taken.
         if(!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer))
         {
          qNo++;
          // The pair is added locally before the request is sent and taken back if the request
          // fails. validateFinalData counts these lists.
          questions.add(question);
          answers.add(answer);
          btnSumbmit.setVisibility(View.VISIBLE);
          txtQuestion.setText("Question Number "+qNo);
         HashMap<String,String> map = new HashMap<>();
         map.put("question",""+question);
         map.put("answer",""+answer);
         map.put("visaid",""+visaid);
          ApiClient.makeAPICall(AddVisaInterviewExperience.this,map).create(VisaAPI.class).addVisaQuestionAnswer(question,answer,visaid).enqueue(new Callback<VisaExperienceResponse>() {
            @Override
            public void onResponse(Call<VisaExperienceResponse> call, Response<VisaExperienceResponse> response) {
                if(response.isSuccessful())
                {
                  if(response.code() == 200)
                  {
                     // The pair was already recorded before the request, so success only sets the
                     // flag.
                     saved = true;
                  }
                }
            }

            @Override
            public void onFailure(Call<VisaExperienceResponse> call, Throwable t) {
                // Undoes the optimistic step: the counter, the lists and the label go back, and
                // the text returns to the fields for another try. For example, qNo goes from 3
                // back to 2 and the label reads "Question Number 2".
                qNo--;
                questions.remove(question);
                answers.remove(answer);
                txtQuestion.setText("Question Number "+qNo);
                edtQuestion.setText(question);
                edtAnswer.setText(answer);
                Toast.makeText(AddVisaInterviewExperience.this,"Something went wrong.Please try again",Toast.LENGTH_SHORT).show();
            }
        });
         }
        }
        catch (Exception e)
        {
            // Any exception thrown in this block is printed and swallowed, with no message to the
            // user. If it happens before enqueue, no request is sent.
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
