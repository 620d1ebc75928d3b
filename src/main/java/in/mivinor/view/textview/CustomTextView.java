/*
 * A text view whose constructor loads the asset font named by AppConstant.REGULAR_FONT and applies
 * it.
 */
package in.mivinor.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import in.mivinor.utils.AppConstant;

/**
 * A TextView in the app's regular font.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance reads the font asset anew when it is built.
        setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstant.REGULAR_FONT));
    }
}
