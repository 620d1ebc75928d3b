// Stand-in for autolinklibrary's AutoLinkOnClickListener (not served by Maven Central).
package com.luseen.autolinklibrary;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
