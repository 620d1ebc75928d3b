/*
 * Shows a fixed layout under a toolbar. Its up arrow only finishes the activity, which returns to
 * whatever screen lies below.
 */
package in.mivinor.transcript.view;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.mivinor.R;

/**
 * The transcript mail service policy. Opened from the transcripts menu.
 */
public class TranscriptPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcript_policy);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_transcript_policy));
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Transcript Policy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The activity finishes instead of navigating to a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
