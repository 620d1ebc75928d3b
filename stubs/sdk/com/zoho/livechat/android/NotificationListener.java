// Stand-in for Zoho SalesIQ's NotificationListener (Mobilisten is not served by Maven Central).
package com.zoho.livechat.android;

public interface NotificationListener {
    void onBadgeChange(int count);
}
