/*
 * A radio button whose constructor loads the asset font named by AppConstant.REGULAR_FONT and
 * applies it.
 */
package in.mivinor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import in.mivinor.utils.AppConstant;

/**
 * A RadioButton in the app's regular font.
 */
public class CustomRadioButton extends AppCompatRadioButton {

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance reads the font asset anew when it is built.
        setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstant.REGULAR_FONT));
    }
}
