// Stand-in for autolinklibrary's AutoLinkMode (not served by Maven Central): the kinds of text
// AutoLinkTextView makes clickable, in the order they are linked.
package com.luseen.autolinklibrary;

public enum AutoLinkMode {
    MODE_URL, MODE_HASHTAG, MODE_CUSTOM
}
