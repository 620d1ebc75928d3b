// Stand-in for autolinklibrary's AutoLinkTextView (not served by Maven Central): a TextView whose
// setAutoLinkText colours the #hashtags, web URLs and custom-regex matches of the enabled modes
// and makes them clickable; a click passes the mode and the matched text to the listener.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends TextView {
    private static final Pattern HASHTAG = Pattern.compile("#[\\p{L}0-9_]+");

    private final EnumSet<AutoLinkMode> modes = EnumSet.noneOf(AutoLinkMode.class);
    private Pattern customPattern;
    private int hashtagColor = Color.BLUE;
    private int urlColor = Color.BLUE;
    private int customColor = Color.BLUE;
    private AutoLinkOnClickListener listener;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Replaces the modes set before, so a recycled view takes only the new ones.
    public void addAutoLinkMode(AutoLinkMode... modes) {
        this.modes.clear();
        this.modes.addAll(Arrays.asList(modes));
    }

    public void setCustomRegex(String regex) {
        customPattern = Pattern.compile(regex);
    }

    public void setHashtagModeColor(int color) {
        hashtagColor = color;
    }

    public void setUrlModeColor(int color) {
        urlColor = color;
    }

    public void setCustomModeColor(int color) {
        customColor = color;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.listener = listener;
    }

    // URLs are linked first, then hashtags, then custom matches; text already linked is not
    // linked again, so a '#' or '@' inside a URL stays part of the URL.
    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        for (AutoLinkMode mode : modes) {
            Pattern pattern = patternOf(mode);
            if (pattern == null) {
                continue;
            }
            Matcher matcher = pattern.matcher(spannable);
            while (matcher.find()) {
                if (matcher.end() > matcher.start()
                        && spannable.getSpans(matcher.start(), matcher.end(), LinkSpan.class).length == 0) {
                    spannable.setSpan(new LinkSpan(mode, matcher.group(), colorOf(mode)),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(spannable);
    }

    private Pattern patternOf(AutoLinkMode mode) {
        switch (mode) {
            case MODE_HASHTAG:
                return HASHTAG;
            case MODE_URL:
                return Patterns.WEB_URL;
            default:
                return customPattern;
        }
    }

    private int colorOf(AutoLinkMode mode) {
        switch (mode) {
            case MODE_HASHTAG:
                return hashtagColor;
            case MODE_URL:
                return urlColor;
            default:
                return customColor;
        }
    }

    private class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matchedText;
        private final int color;

        LinkSpan(AutoLinkMode mode, String matchedText, int color) {
            this.mode = mode;
            this.matchedText = matchedText;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onAutoLinkTextClick(mode, matchedText);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(color);
            paint.setUnderlineText(false);
        }
    }
}
