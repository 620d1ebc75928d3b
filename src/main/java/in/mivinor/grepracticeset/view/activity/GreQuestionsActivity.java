/*
 * Shows the questions of one practice set as swipeable pages with previous, next, review and
 * finish controls. onCreate reads the set id and title, builds the pager over two empty lists, and
 * runs SetGreQuestion, whose main-thread step calls getQuestions while either list is empty.
 * getQuestions downloads the set, converts each server option and question into the Room entity
 * types, and hands off to GetGreQuestions. That task copies them into the lists the adapter reads,
 * refreshes the pager and reruns the emptiness check. The navigation buttons swap Next for a
 * finish button on the last page.
 */
package in.mivinor.grepracticeset.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import in.mivinor.R;
import in.mivinor.grepracticeset.adapter.QuestionsAdapter;
import in.mivinor.grepracticeset.api.GreAPI;
import in.mivinor.grepracticeset.db.entities.GreOptions;
import in.mivinor.grepracticeset.db.entities.GreQuestion;
import in.mivinor.grepracticeset.model.GreOption;
import in.mivinor.grepracticeset.model.GrePracticeSetBase;
import in.mivinor.grepracticeset.model.GrePracticeSetQuestions;
import in.mivinor.network.ApiClient;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GreQuestionsActivity extends AppCompatActivity {

    private int mID;
    private ImageView mBtnNext, mBtnPrev, mBtnCheck;
    private TextView mBtnReview, mTxtTitle;
    private ViewPager mViewPager;
    /**
     * Server model list; the fully qualified name separates it from the Room entity GreQuestion
     * imported above.
     */
    private List<in.mivinor.grepracticeset.model.GreQuestion> mGreQuestionList;
    /**
     * Lists read by the pager adapter; they are filled only by copying from the staging lists in
     * GetGreQuestions.
     */
    private List<GreQuestion> mSetQuestionList;
    /**
     * Staging lists filled by getQuestions and copied into the shown lists once the whole response
     * has been converted.
     */
    private List<GreQuestion> mGetQuestionList;
    private List<GreOptions> mGetOptionList;
    private List<GreOptions> mSetOptionList;
    private SessionManagement mSessionManagementObj;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        // getData must run first, because initUI sets the action bar title from mTitle and
        // getQuestions sends mID.
        getData();
        initUI();
        // The background step is empty, so this only schedules the emptiness check in
        // onPostExecute on the main thread.
        new SetGreQuestion().execute();

    }

    /**
     * Builds a dialog from the dialog_questions layout with no title or buttons added here;
     * inflating with a null parent means the root's layout params are ignored.
     */
    public void showDialog() {

        //************************** inflate the dialog_questions view ********************************
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout_review = inflater.inflate(R.layout.dialog_questions, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(GreQuestionsActivity.this);
        builder.setView(dialog_layout_review);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();

    }

    //---------------------- Set ViewPager and OnClickListeners and initialize few other variables here ----------------------------------
    private void initUI() {
        try {

            mViewPager = (ViewPager) findViewById(R.id.vpQuestions);
            mBtnNext = (ImageView) findViewById(R.id.imgNext);
            mBtnPrev = (ImageView) findViewById(R.id.imgPrev);
            mBtnCheck = (ImageView) findViewById(R.id.imgCheck);
            mBtnReview = (TextView) findViewById(R.id.btnCheck);
            mTxtTitle = (TextView) findViewById(R.id.tvTitle);
            // Needs the theme to supply an action bar. If getSupportActionBar returns null, the
            // exception is caught below and the listeners and adapter after this point are not
            // set.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mTitle);
            mBtnPrev.setOnClickListener(onClickListener);
            mBtnNext.setOnClickListener(onClickListener);
            mBtnCheck.setOnClickListener(onClickListener);
            mBtnReview.setOnClickListener(onClickListener);
            // The lists are created before the adapter so that it holds these exact instances;
            // later code must add to them, not replace them, for the pager to see the data.
            mGreQuestionList = new ArrayList<>();
            mGetQuestionList = new ArrayList<>();
            mSetQuestionList = new ArrayList<>();
            mGetOptionList = new ArrayList<>();
            mSetOptionList = new ArrayList<>();
            // One page per question. The pages follow mSetQuestionList, which fills once the
            // questions arrive.
            mViewPager.setAdapter(new QuestionsAdapter(getSupportFragmentManager(), GreQuestionsActivity.this, mSetQuestionList, mSetOptionList));

            //======================================== Check ViewPager Position =============================================
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Runs on every drag, settle and idle change. getItem(1) is the page after the
                    // current one, so equality with the count means the last page: with 5 pages,
                    // current page 4 gives 5 and shows the finish button.
                    if (mViewPager.getAdapter().getCount() == getItem(1)) {
                        mBtnNext.setVisibility(View.GONE);
                        mBtnCheck.setVisibility(View.VISIBLE);
                    } else {
                        mBtnNext.setVisibility(View.VISIBLE);
                        mBtnCheck.setVisibility(View.GONE);

                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Main-thread gate that requests questions whenever the shown question or option list is still
     * empty. It runs at start and again after each copy in GetGreQuestions, so the cycle ends once
     * both lists are filled. If questions arrive without any options, the option list stays empty
     * and another request is made.
     */
    private class SetGreQuestion extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mSetQuestionList.size() <= 0 || mSetOptionList.size()<=0) {
                getQuestions();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }

    /**
     * Publishes the staged entities on the main thread, where the adapter's lists can be changed
     * and the adapter notified.
     */
    private class GetGreQuestions extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Appends rather than replaces, which keeps the list instances the adapter holds.
            mSetQuestionList.addAll(mGetQuestionList);
            mSetOptionList.addAll(mGetOptionList);
            mViewPager.getAdapter().notifyDataSetChanged();
            // Checks the lists again; when both are non-empty, no further request is made.
            new SetGreQuestion().execute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }
    }

    /**
     * Routes the four controls. R.id.btnCheck is the review text that opens the dialog, while
     * R.id.imgCheck is the finish image.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgPrev:
                    prevClicked();
                    break;
                case R.id.imgNext:
                    nextClicked();
                    break;
                case R.id.btnCheck:
                    showDialog();
                    break;
                case R.id.imgCheck:
                    lastClicked();
            }
        }
    };

    //---------------------- Things to do when Last question is clicked ----------------------------------
    private void lastClicked() {
        // Opens the review screen with no extras and without finishing this activity, so back
        // returns to the questions.
        startActivity(new Intent(GreQuestionsActivity.this, GreTestReviewActivity.class));
    }

    //---------------------- Things to do when next is clicked ----------------------------------
    private void nextClicked() {
        // ViewPager updates its current item at once, so getItem(0) below already reads the new
        // page. Example: with 5 pages on page 3, this moves to 4, and 5 - 1 == 4 swaps Next for
        // the finish button.
        mViewPager.setCurrentItem(getItem(+1), true);
        if (mViewPager.getAdapter().getCount() - 1 == getItem(0)) {
            mBtnNext.setVisibility(View.GONE);
            mBtnCheck.setVisibility(View.VISIBLE);
        }
    }

    //---------------------- Things to do when prev is clicked  ----------------------------------
    private void prevClicked() {

        // Stepping back always leaves the last page, so Next returns. On page 0 the target is -1,
        // which ViewPager clamps to the first page.
        mBtnNext.setVisibility(View.VISIBLE);
        mBtnCheck.setVisibility(View.GONE);
        mViewPager.setCurrentItem(getItem(-1), true);
    }

    /**
     * Offset from the current page with no bounds check; ViewPager clamps out-of-range targets.
     */
    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //------------------------- method to get questions from server. --------------------------------
    private void getQuestions() {
        try {

            mSessionManagementObj = new SessionManagement(GreQuestionsActivity.this);
            mSessionManagementObj.getUserEmail();
            mSessionManagementObj.getAuthKey();

            // Fetches practice set mID. Retrofit runs the callback on the main thread, and only
            // the enqueue is inside the try, so exceptions thrown in the callback are not caught
            // here.
            ApiClient.makeAPICall(GreQuestionsActivity.this, new HashMap<>()).create(GreAPI.class).getQuestions(mID).enqueue(new Callback<GrePracticeSetBase>() {
                @Override
                public void onResponse(Call<GrePracticeSetBase> call, Response<GrePracticeSetBase> response) {
                    if (response.isSuccessful()) {
                        GrePracticeSetBase mGrePracticeSetBase = response.body();
                        GrePracticeSetQuestions mGrePracticeSetQuestions = mGrePracticeSetBase.getGrePracticeSet();
                        mGreQuestionList = mGrePracticeSetQuestions.getGreQuestions();
                        // Options from all questions go into one flat list, and each keeps the
                        // question id parsed from the server.
                        for (in.mivinor.grepracticeset.model.GreQuestion greQuestion : mGreQuestionList) {
                            for (int i = 0; i < greQuestion.getGreOptions().size(); i++) {
                                GreOption mGreOption = greQuestion.getGreOptions().get(i);
                                // Ids arrive as strings; Integer.parseInt throws
                                // NumberFormatException on a non-numeric or null id, which ends
                                // the callback before anything is published.
                                GreOptions mGreOptions = new GreOptions(Integer.parseInt(mGreOption.getId()), Integer.parseInt(mGreOption.getGreQuestionId()), mGreOption.getAnswerPart(), mGreOption.getLabel(), mGreOption.getIsAnswer(), mGreOption.getText());
                                mGetOptionList.add(mGreOptions);
                            }
                        }
                        for (in.mivinor.grepracticeset.model.GreQuestion greQuestion : mGreQuestionList) {
                            // Questions with a passage use the constructor that also takes the
                            // passage id; the rest leave it out.
                            if (greQuestion.getGrePassage() != null) {
                                GreQuestion question = new GreQuestion(Integer.parseInt(greQuestion.getId()),
                                        Integer.parseInt(greQuestion.getGrePracticeSetId()),
                                        greQuestion.getGrePassageId(),
                                        greQuestion.getAnswerExplanation(),
                                        greQuestion.getAnswerType(),
                                        greQuestion.getAnswerParts(),
                                        greQuestion.getText());
                                mGetQuestionList.add(question);
                            } else {
                                GreQuestion question = new GreQuestion(Integer.parseInt(greQuestion.getId()),
                                        Integer.parseInt(greQuestion.getGrePracticeSetId()),
                                        greQuestion.getAnswerExplanation(),
                                        greQuestion.getAnswerType(),
                                        greQuestion.getAnswerParts(),
                                        greQuestion.getText());
                                mGetQuestionList.add(question);
                            }
                        }
                        // An empty set publishes nothing, so the pager stays blank and no message
                        // is shown.
                        if (mGetQuestionList.size() > 0) {
                            new GetGreQuestions().execute();

                        }
                    }
                }

                @Override
                public void onFailure(Call<GrePracticeSetBase> call, Throwable t) {
                    // Failures only print and show a toast; the lists stay empty and no retry is
                    // scheduled.
                    t.printStackTrace();
                    Toast.makeText(GreQuestionsActivity.this, "Unable to load questions", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getData() {
        Intent intent = getIntent();
        // Defaults to -1 when no id is passed, and that value is then sent to the server
        // unchanged.
        mID = intent.getIntExtra("id", -1);
        mTitle = intent.getStringExtra("title");
    }
}
