/*
 * Shows the fixed layout activity_visa_experience_view and adds no behavior of its own.
 */
package in.mivinor.editprofile.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.mivinor.R;

public class VisaExperienceView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_experience_view);
    }
}
