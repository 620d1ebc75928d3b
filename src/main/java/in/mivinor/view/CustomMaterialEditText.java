package in.mivinor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import in.mivinor.utils.AppConstant;

/**
 * A Material text field (for a TextInputLayout) in the app's regular font.
 */
public class CustomMaterialEditText extends TextInputEditText {

    public CustomMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), AppConstant.REGULAR_FONT));
    }
}
