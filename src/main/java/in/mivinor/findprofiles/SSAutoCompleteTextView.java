/*
 * AutoCompleteTextView that hides the soft keyboard when the back key is released while a view has
 * focus, then lets the key continue to its normal handling.
 */
package in.mivinor.findprofiles;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

public class SSAutoCompleteTextView extends AutoCompleteTextView {

    boolean hidden = false;
    private Context context;

    public SSAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returning false leaves the event unconsumed, so the back press still reaches the
        // dropdown or activity; getContext must be an Activity for the cast.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            View v = ((Activity)this.getContext()).getCurrentFocus();
            if (v != null && !hidden) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);}
        }
        return false;
    }

}
