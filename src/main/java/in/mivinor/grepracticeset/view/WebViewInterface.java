/*
 * Exposes three methods marked @JavascriptInterface for page scripts in a WebView to call:
 * saveScores, showToast and exitWebView. The scores page reports its counts through saveScores,
 * which stores them in public fields for the host code to read. It also closes the hosting
 * activity in review mode, or once a completed test reports again. reviewmodeInt is static, so its
 * value is shared by every instance and survives between them. Each closing path casts the context
 * to Activity, so callers must build this object with an Activity.
 */
package in.mivinor.grepracticeset.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import in.mivinor.grepracticeset.db.AppDatabase;
import in.mivinor.grepracticeset.db.entities.GreCorrectAns;
import in.mivinor.grepracticeset.db.entities.GreSetTimeElapsed;
import in.mivinor.grepracticeset.db.entities.GreUserAnswers;

import java.util.ArrayList;

public class WebViewInterface {

    private Context mContext;
    private GreUserAnswers greUserAnswers;
    private ArrayList<GreCorrectAns> correctAnsValue;
    private String topicId;
    private String setId;
    private ArrayList<GreSetTimeElapsed> timeElapsed;
    private AppDatabase mAppDatabase;
    private float average_time;
    private boolean isTestAttempted;
    public boolean isTestCompleted;
    /**
     * Static, so the most recent constructor or saveScores call sets it for all instances;
     * getistestcompleted returns it.
     */
    public static int reviewmodeInt;
    public boolean isReview;
    public int mRightans;
    public int mTotalQues;
    public int mUnanswered;
    public int mAnswered;

    /**
     * Instantiate the interface and set the context
     */
    public WebViewInterface(Context c) {
        mContext = c;
        correctAnsValue = new ArrayList<>();
        timeElapsed = new ArrayList<>();
        isTestAttempted = false;
        // The flag starts true so the first saveScores call records the counts rather than closing
        // the page.
        isTestCompleted = true;
    }

    public WebViewInterface(Context c, String topicId, String setId, int isCompletedInt, boolean isReview) {
        mContext = c;
        correctAnsValue = new ArrayList<>();
        timeElapsed = new ArrayList<>();
        isTestAttempted = false;
        isTestCompleted = true;
        this.topicId = topicId;
        this.setId = setId;
        reviewmodeInt = isCompletedInt;
        this.isReview = isReview;
    }

    @JavascriptInterface
    public void saveScores(int rightanswer, int totalQuestions, int unanswered, int[] userAttempts, boolean[] taggedAnswers, boolean isTestCompleted) {
        try {
            if (this.isTestCompleted == true) {
                isTestAttempted = true;
                mRightans = rightanswer;
                mTotalQues = totalQuestions;
                mUnanswered = unanswered;
                mAnswered = totalQuestions - unanswered;
                this.isTestCompleted = isTestCompleted;
                reviewmodeInt = 1;
            } else if (this.isTestCompleted == false) {
                ((Activity) mContext).finish();
            }
            // In review mode the activity is always finished after this call, whichever branch
            // ran.
            if (isReview) ((Activity) mContext).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, "" + toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void exitWebView() {
        ((Activity) mContext).finish();
    }

    public class insertData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The insert runs in doInBackground, so the database write happens off the main
            // thread.
            mAppDatabase.greUserAnswers().insert(greUserAnswers);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            int rightAns = mRightans;
            int total = mTotalQues;
        }
    }

    public GreUserAnswers getScores() {
        if (greUserAnswers != null)
            return greUserAnswers;
        else return null;
    }

    /**
     * Averages the recorded times; for entries of 4 and 6 the sum is 10 and the result is 5.0.
     * With no entries it returns 1 rather than 0.
     */
    public float getTimeElapsed() {
        float elapsedTime = 0f;
        if (timeElapsed.size() > 0) {
            int time = 0;
            for (GreSetTimeElapsed baseEntity : timeElapsed) {
                time += baseEntity.getTime_elapsed();
            }
            elapsedTime = time / timeElapsed.size();
        } else {
            elapsedTime = 1;
        }
        return elapsedTime;
    }

    /**
     * Returns null instead of an empty list when nothing was recorded, so callers must null-check.
     */
    public ArrayList<GreCorrectAns> getCorrectAnsValue() {
        if (correctAnsValue.size() > 0)
            return correctAnsValue;
        else return null;
    }

    /**
     * Reports the shared static flag, which saveScores sets to 1 after recording scores.
     */
    public int getistestcompleted() {
        return reviewmodeInt;
    }
}
