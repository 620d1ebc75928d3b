// Stand-in for Google Analytics' HitBuilders (play-services-analytics-impl is not served by Maven
// Central): each builder makes the parameter map of one hit type.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    private static Map<String, String> hit(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("&t", type);
        return params;
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            return hit("screenview");
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return hit("screenview");
        }
    }
}
