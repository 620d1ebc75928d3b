package in.mivinor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import in.mivinor.R;

public class CheckNetworkConnection {

    private final Context context;

    public CheckNetworkConnection(Context context) {
        this.context = context;
    }

    /** True when a network (Wi-Fi or mobile) is connected. */
    public boolean haveNetworkConnection() {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Arguments for fragments.ErrorFragment (its keys errorAction, errorIcon, errorText). Type 1 is
     * "something went wrong"; 0 and any other type are no internet. Retry re-creates retryClass.
     */
    public Bundle showErrorFragment(int errorType, Class<?> retryClass) {
        Bundle bundle = new Bundle();
        String errorIcon, errorText;
        if (errorType == 1) {
            errorIcon = "\uf0f4";
            errorText = context.getString(R.string.something_is_wrong);
        } else {
            errorIcon = "\uf12a";
            errorText = context.getString(R.string.no_internet);
        }
        bundle.putString("errorAction", retryClass.getCanonicalName());
        bundle.putString("errorIcon", errorIcon);
        bundle.putString("errorText", errorText);
        return bundle;
    }
}
