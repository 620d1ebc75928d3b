/*
 * Shows an error icon, a message and optional retry and troubleshoot buttons, all set from the
 * fragment's arguments. onCreateView only looks up the views, and onViewCreated reads the Bundle,
 * so arguments must be set, carrying ERROR_ACTION, before the fragment is shown.
 */
package in.mivinor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.mivinor.R;
import in.mivinor.TroubleShootActivity;

public class ErrorFragment extends Fragment {
    /**
     * Argument key whose value is either no_action or the fully qualified name of a Fragment class
     * to open on retry.
     */
    public static final String ERROR_ACTION = "errorAction";
    public static final String ERROR_TEXT = "errorText";
    /**
     * Icon text used when the arguments give no ERROR_ICON_FIELD value.
     */
    public static final String NO_INTERNET_ICON = "\uf12a";
    public static final String SOMETHING_WENT_WRONG_ICON = "\uf0f4";
    public static final String ERROR_ICON_FIELD = "errorIcon";

    TextView errorIcon, errorText, errorAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.error_layout, container, false);

        errorIcon = (TextView) rootView.findViewById(R.id.errorIcon);
        errorText = (TextView) rootView.findViewById(R.id.errorText);
        errorAction = (TextView) rootView.findViewById(R.id.btnTryAgain);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // getString with no default gives null for a missing key, and the equals check below needs
        // a value, so callers must supply ERROR_ACTION.
        final String action = args.getString(ERROR_ACTION);
        errorIcon.setText(args.getString(ERROR_ICON_FIELD, NO_INTERNET_ICON));
        // With no ERROR_TEXT the no_internet string is shown, which also keeps the troubleshoot
        // button hidden.
        String text = args.getString(ERROR_TEXT, getActivity().getString(R.string.no_internet));
        errorText.setText(text);

        TextView tsButton = (TextView) view.findViewById(R.id.troubleshoot);
        // Any message other than the no_internet text, such as a custom server error, shows the
        // troubleshoot button.
        if (!text.equals(getString(R.string.no_internet))) {
            tsButton.setVisibility(View.VISIBLE);
            tsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), TroubleShootActivity.class));
                }
            });
        } else tsButton.setVisibility(View.GONE);

        // If there is no action specified, hide the button
        if (!action.equals("no_action")) {
            errorAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = null;
                    // The action names the fragment class to retry with
                    try {
                        // The class is created through its public no-argument constructor; passing
                        // in.mivinor.fragments.BuyForexFragment, for example, opens that screen
                        // again in the main container.
                        fragment = (Fragment)Class.forName(action).newInstance();
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.mainNavigationFragment, fragment)
                                .commit();
                    } catch (ClassNotFoundException e) {
                        // Lookup or creation failures are only printed, so the error screen stays
                        // in place.
                        e.printStackTrace();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else errorAction.setVisibility(View.GONE);

        // Asks the runtime for a garbage collection; the VM may ignore the request.
        System.gc();
    }
}
