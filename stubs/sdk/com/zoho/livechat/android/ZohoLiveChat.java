// Stand-in for Zoho SalesIQ's ZohoLiveChat (Mobilisten is not served by Maven Central): a plain
// stand-in; no chat window opens and no operator message arrives, so the badge count stays 0.
package com.zoho.livechat.android;

import com.zoho.commons.ChatComponent;

public class ZohoLiveChat {
    public static class Chat {
        public static void setVisibility(MbedableComponent component, boolean visible) {
        }

        public static void setVisibility(ChatComponent component, boolean visible) {
        }

        public static void setTitle(String title) {
        }

        public static void setFloatingChatButtonVisibility(boolean visible) {
        }

        public static void open() {
        }
    }

    public static class Conversation {
        public static void setVisibility(boolean visible) {
        }
    }

    public static class Notification {
        public static void setListener(NotificationListener listener) {
        }

        public static int getBadgeCount() {
            return 0;
        }
    }
}
