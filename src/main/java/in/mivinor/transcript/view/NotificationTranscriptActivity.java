/*
 * Shows a transcript notification message in a custom font, with a button that opens Main2Activity
 * on its transcripts section.
 */
package in.mivinor.transcript.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.mivinor.R;
import in.mivinor.main.Main2Activity;

public class NotificationTranscriptActivity extends AppCompatActivity {
    TextView textView;
    Button startedBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcript_notification);

        textView= findViewById(R.id.notification_content);
        // Loads the body font directly from the app's assets folder by path.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/muli_regular.ttf");
        textView.setTypeface(typeface);

        startedBtn= findViewById(R.id.get_started);

        Toolbar toolbar = findViewById(R.id.dropdown_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Transcript Notification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        startedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationTranscriptActivity.this, Main2Activity.class);
                // "transciptshome" is the same value DisplayOrderConfirmationActivity sends from
                // its Continue button, so both open the same section. Unlike that screen, this one
                // does not call finish and stays on the back stack.
                intent.putExtra("fromtranscript", "transciptshome");
                startActivity(intent);
            }
        });
    }



}
