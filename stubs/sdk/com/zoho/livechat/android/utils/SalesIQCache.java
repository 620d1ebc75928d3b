// Stand-in for Zoho SalesIQ's utils.SalesIQCache (Mobilisten is not served by Maven Central).
package com.zoho.livechat.android.utils;

public class SalesIQCache {
    public static void setFloatingChatButtonVisibility(boolean visible) {
    }
}
