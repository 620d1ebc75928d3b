/*
 * Shows a university application screen whose buttons depend on login state. It also stores an
 * "isUnivApplication" flag in the "mivinor" preferences. Logged-in users get a button that opens
 * the service web page in a browser. Other users get a sign-up button that starts
 * LoginMainActivity.
 */
package in.mivinor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.mivinor.R;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.utils.SessionManagement;

public class UniversityApplicationFragment extends Fragment {
    TextView redirectButton, signUpButton;
    SessionManagement sessionManagement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_university_application, container, false);
        getActivity().setTitle("University Application");
        redirectButton = view.findViewById(R.id.unv_application_redirect);
        signUpButton = view.findViewById(R.id.signUpButton);
        sessionManagement = new SessionManagement(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("mivinor", Context.MODE_PRIVATE);
        // The flag is written as true every time the view is created. apply saves it in the
        // background.
        prefs.edit().putBoolean("isUnivApplication", true).apply();

        // Exactly one of the two buttons is visible. Both click listeners are still attached below
        // regardless of which one is shown.
        if(sessionManagement.isLoggedIn()) {
            signUpButton.setVisibility(View.GONE);
            redirectButton.setVisibility(View.VISIBLE);
        } else {
            signUpButton.setVisibility(View.VISIBLE);
            redirectButton.setVisibility(View.GONE);
        }

        redirectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with a web URI hands the page to whatever app on the device handles
                // browsing.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://studyabroad.example/services/university-applications?utm_source=app&utm_medium=android-app"));
                startActivity(i);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login screen is launched as a new activity, and this fragment stays in place
                // behind it.
                Intent intent = new Intent(getActivity(), LoginMainActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }
}
