// Stand-in for Zoho SalesIQ's MbedableComponent (Mobilisten is not served by Maven Central).
package com.zoho.livechat.android;

public enum MbedableComponent {
    CHAT
}
