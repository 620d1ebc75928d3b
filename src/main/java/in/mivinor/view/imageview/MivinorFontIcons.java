package in.mivinor.view.imageview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text is icon-font glyphs (the weather and location icons of the comparer).
 */
public class MivinorFontIcons extends AppCompatTextView {

    public MivinorFontIcons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf"));
    }
}
