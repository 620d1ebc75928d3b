/*
 * An autocomplete text field whose constructor loads the regular font asset named by
 * AppConstant.REGULAR_FONT and applies it.
 */
package in.mivinor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import in.mivinor.utils.AppConstant;

/**
 * An AutoCompleteTextView in the app's regular font.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typeface is loaded from assets again for every view built.
        setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstant.REGULAR_FONT));
    }
}
