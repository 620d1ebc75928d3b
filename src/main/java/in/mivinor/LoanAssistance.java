/*
 * Activity shell for the loan flow: it sets the toolbar and title, and puts GetLoanDetails into
 * fragContainer on a fresh start. The up arrow closes the activity.
 */
package in.mivinor;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.mivinor.fragments.GetLoanDetails;

/**
 * Hosts the education loan steps: the request form in fragContainer, which then shows the order
 * details there.
 */
public class LoanAssistance extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_assistance);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_loan_assistance));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Education Loan");

        // Only on a fresh start, because after a re-creation the fragment manager restores
        // whatever fragment the container held. A second replace would swap that for a new, empty
        // GetLoanDetails and lose what the user had entered.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragContainer, new GetLoanDetails())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the whole activity, whichever fragment is showing, instead of stepping
            // back one fragment.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
