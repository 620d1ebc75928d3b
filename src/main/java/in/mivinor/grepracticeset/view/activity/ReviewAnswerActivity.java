/*
 * Shows the review-answer screen by setting its layout on creation; it keeps no state and adds no
 * other behavior.
 */
package in.mivinor.grepracticeset.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.mivinor.R;

public class ReviewAnswerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_answer);
    }
}
