/*
 * Stands in for a feature screen when the user is not logged in. It picks a placeholder layout
 * from the "fragment" argument, sets a tagline in it and wires its login button to open the login
 * activity. onCreateView chooses the layout, and onActivityCreated does the wiring, which relies
 * on rootView already being set.
 */
package in.mivinor.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.mivinor.R;
import in.mivinor.login.LoginMainActivity;

public class SignUpRedirectFragment extends Fragment {

    View rootView;
    SharedPreferences prefs;
    int type = 0;
    /**
     * Read from the arguments; when the key is absent, a default message is used instead.
     */
    String description;

    public SignUpRedirectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) rootView.findViewById(R.id.default_message)).setText(getActivity().getResources().getString(R.string.tagline));
        rootView.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login activity starts on top, and this fragment stays where it is.
                startActivity(new Intent(getActivity(), LoginMainActivity.class));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        String fragment = "";
        // Without arguments, the fragment name stays empty and the switch falls to the default
        // layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            description = bundle.getString("description", "Study abroad guide for masters." +
                    "Add your profile to get the best out of Campusly.");
            // Callers pass a feature name; for example, RoomateFinder passes "RoommateFinder",
            // which selects roommate_no_login below.
            fragment = bundle.getString("fragment", "Redirect");
            Log.v("description", description);
            Log.v("fragment", fragment);
        }
        // A String switch compares with equals, so names must match exactly, including case, and
        // any unknown name gets the generic sign-up layout.
        switch (fragment) {
            case "AdmitsRejects" :
                rootView = inflater.inflate(R.layout.admitreject_no_login, container, false);
                break;
            case "Profile" :
                rootView = inflater.inflate(R.layout.profile_no_login, container, false);
                break;
            case "Messages" :
                rootView = inflater.inflate(R.layout.conversation_no_login, container, false);
                break;
            case "Notifications" :
                rootView = inflater.inflate(R.layout.notification_no_login, container, false);
                break;
            case "SimilarProfiles" :
                rootView = inflater.inflate(R.layout.similarprofile_no_login, container, false);
                break;
            case "RoommateFinder" :
                rootView = inflater.inflate(R.layout.roommate_no_login, container, false);
                break;
            case "FindProfiles" :
                rootView = inflater.inflate(R.layout.findprofile_no_login, container, false);
                break;
            case "Transcript" :
                rootView = inflater.inflate(R.layout.transcript_no_login, container, false);
                break;
            case "GradSchoolFinder" :
                rootView = inflater.inflate(R.layout.gradfinder_no_login, container, false);
                break;
            default:
                rootView = inflater.inflate(R.layout.fragment_sign_up_redirect, container, false);
                break;
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
