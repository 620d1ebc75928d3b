/*
 * Static help screen: it inflates its layout, makes the layout's toolbar the action bar with an up
 * arrow, and finishes when that arrow is tapped, which returns to the screen below it.
 */
package in.mivinor;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Steps to try when a screen fails to load. Opened from the error screen.
 */
public class TroubleShootActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trouble_shoot);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_trouble_shoot));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is set in code here, not read from a string resource.
        setTitle("Troubleshoot");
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
