// Stand-in for Zoho SalesIQ's ZohoSalesIQ (Mobilisten is not served by Maven Central): a plain
// stand-in; there is no chat service here, so nothing is shown or sent.
package com.zoho.salesiqembed;

import android.app.Application;
import android.content.Context;

public class ZohoSalesIQ {
    public static void init(Application application, String appKey, String accessKey) {
    }

    public static void showLauncher(boolean show) {
    }

    public static void clearData(Context context) {
    }

    public static class Visitor {
        public static void setName(String name) {
        }

        public static void setEmail(String email) {
        }

        public static void setContactNumber(String number) {
        }

        public static void addInfo(String key, String value) {
        }
    }
}
