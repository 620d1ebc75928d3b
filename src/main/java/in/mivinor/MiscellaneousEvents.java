package in.mivinor;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows one miscellaneous notification in full: its title and its message, both sent as HTML.
 * Opened from the notification list and from pushed notifications with the extras "title" and
 * "message", and from Grad School Finder with the extra "type" ("suggested") to explain its
 * suggestions.
 */
public class MiscellaneousEvents extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miscellaneous_events);

        setSupportActionBar((Toolbar) findViewById(R.id.misc_events_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Notification");

        String title = getIntent().getStringExtra("title");
        String message = getIntent().getStringExtra("message");
        // Grad School Finder's help opens this screen with type "suggested" and no texts.
        if (title == null && message == null && "suggested".equals(getIntent().getStringExtra("type"))) {
            title = getString(R.string.misc_suggested_title);
            message = getString(R.string.misc_suggested_message);
        }
        ((TextView) findViewById(R.id.misc_events_title)).setText(Html.fromHtml(title == null ? "" : title));
        ((TextView) findViewById(R.id.misc_events_message)).setText(Html.fromHtml(message == null ? "" : message));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
