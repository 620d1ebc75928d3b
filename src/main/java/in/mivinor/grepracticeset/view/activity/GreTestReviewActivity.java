/*
 * Turns stored answer entities into the network answer model and posts them to the server in one
 * Retrofit call. onCreate creates both lists first, then starts GetData. Its background step does
 * nothing, so all of the work runs in onPostExecute on the main thread. There each entity is
 * copied into the request list, and getCorrectResponse then sends that list. The outcome is shown
 * only as a toast. initData must run before the task starts, because onPostExecute reads both
 * lists.
 */
package in.mivinor.grepracticeset.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.mivinor.R;
import in.mivinor.grepracticeset.api.GreAPI;
import in.mivinor.grepracticeset.db.entities.GreUserResponse;
import in.mivinor.grepracticeset.model.GreAnswerResponse;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GreTestReviewActivity extends AppCompatActivity {

    private List<GreUserResponse> greUserResponseList;
    private List<in.mivinor.grepracticeset.model.GreUserResponse> mSetUserResponseList;
    private SessionManagement mSessionManagementObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gre_test_review2);

        // The lists must exist before GetData reads them in onPostExecute.
        initData();

        GetData getData = new GetData();
        getData.execute();
    }

    private void getCorrectResponse(){

        mSessionManagementObj = new SessionManagement(this);
        String email = mSessionManagementObj.getUserEmail();
        String authToken = mSessionManagementObj.getAuthKey();

        GreAnswerResponse mGreAnswerResponse = new GreAnswerResponse();
        mGreAnswerResponse.setResponses(mSetUserResponseList);

        // An empty map is passed to ApiClient.makeAPICall, so nothing is added to what that client
        // builds by default.
        HashMap<String, String> hashMap;
        hashMap = new HashMap<>();

        GreAPI mGreAPI = ApiClient.
                makeAPICall(this, hashMap)
                .create(GreAPI.class);

        // enqueue sends the request off the main thread, and Retrofit delivers onResponse or
        // onFailure back on the main thread, so the toasts can be shown directly.
        Call<GreAnswerResponse> mCall = mGreAPI.getUserResponse(mGreAnswerResponse);
        mCall.enqueue(new Callback<GreAnswerResponse>() {
            @Override
            public void onResponse(Call<GreAnswerResponse> call, Response<GreAnswerResponse> response) {
                // This runs for every HTTP reply, including error codes such as 404, so the toast
                // shows the status code before the success check.
                Toast.makeText(GreTestReviewActivity.this, "" +response.code(), Toast.LENGTH_SHORT).show();
                if(response.isSuccessful()){
                    GreAnswerResponse greAnswerResponse = response.body();
                    List<in.mivinor.grepracticeset.model.GreUserResponse> greResponseList = greAnswerResponse.getResponses();

                }
            }

            @Override
            public void onFailure(Call<GreAnswerResponse> call, Throwable t) {
                Toast.makeText(GreTestReviewActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void initData() {

        greUserResponseList = new ArrayList<>();
        mSetUserResponseList = new ArrayList<>();
    }

    private class GetData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);



            for(GreUserResponse greResponse : greUserResponseList){
                in.mivinor.grepracticeset.model.GreUserResponse greUserResponse = new in.mivinor.grepracticeset.model.GreUserResponse();
                // The entity's numeric ids become strings for the request model, so option id 7 is
                // sent as "7".
                greUserResponse.setGreOptionId(Integer.toString(greResponse.getOptionID()));
                greUserResponse.setGreQuestionId(Integer.toString(greResponse.getQuestionID()));
                greUserResponse.setText(greResponse.getOptionText());
                greUserResponse.setUserId(greResponse.getUserID());
                mSetUserResponseList.add(greUserResponse);
            }

            getCorrectResponse();
        }
    }
}
