/*
 * Sets an icon TextView and a message TextView together. It uses either one of two preset states,
 * whose messages come from string resources, or text the caller supplies. Every method overwrites
 * both views.
 */
package in.mivinor.model;

import android.content.Context;
import android.widget.TextView;

import in.mivinor.R;

public class HelpLayout {

    public static final String NO_INTERNET_ICON = "\uf12a";
    public static final String SOMETHING_WENT_WRONG_ICON = "\uf0f4";
    TextView iconText;
    TextView msgText;
    /**
     * Used only to read the string resources for the two preset messages.
     */
    Context context;


    public HelpLayout(Context context, TextView iconText, TextView msgText) {
        this.iconText = iconText;
        this.msgText = msgText;
        this.context = context;
    }


    public void noInternet() {
        iconText.setText(NO_INTERNET_ICON);
        msgText.setText(context.getResources().getString(R.string.no_internet));
    }

    public void somethingWentWrong() {
        iconText.setText(SOMETHING_WENT_WRONG_ICON);
        msgText.setText(context.getResources().getString(R.string.something_is_wrong));
    }

    public void setText(String iconTxt, String message) {
        iconText.setText(iconTxt);
        msgText.setText(message);
    }

}
