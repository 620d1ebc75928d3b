/*
 * Static help screen with no data of its own: it inflates its layout, makes the layout's toolbar
 * the action bar with an up arrow, and closes itself when that arrow is tapped.
 */
package in.mivinor;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Tells how the grad school finder picks its suggestions. Opened from the finder's menu.
 */
public class HowItWorksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_how_it_works));
        // The up arrow is reported as android.R.id.home, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("How it works");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this activity instead of opening a parent screen, so the user lands on
            // whatever screen lies below it on the back stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
