package in.mivinor.view.imageview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An icon drawn as a FontAwesome glyph. The icon is given by its hex code point, for example
 * "f164".
 */
public class ImageViewFontAwesome extends AppCompatTextView {

    public ImageViewFontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf"));
    }

    /**
     * Shows the glyph with the given hex code. mode names the look the caller wants (0 active,
     * 1 inactive, 6 a menu icon); the one FontAwesome font here draws every glyph the same way,
     * and callers set the colour of each state themselves.
     */
    public void setFontImageCode(String hexCode, int mode) {
        setText(String.valueOf((char) Integer.parseInt(hexCode, 16)));
    }
}
