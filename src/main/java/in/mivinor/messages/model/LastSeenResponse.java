/*
 * Gson model of a presence lookup: the mobileAppInstall object holds the last-visit time as an
 * unparsed string and an online flag.
 */
package in.mivinor.messages.model;

import com.google.gson.annotations.SerializedName;

public class LastSeenResponse {

    @SerializedName("mobileAppInstall")
    private MobileAppInstall mobileAppInstall;

    public MobileAppInstall getMobileAppInstall() {
        return mobileAppInstall;
    }

    public class MobileAppInstall {

        @SerializedName("last_visit_at")
        private String lastVisitAt;
        /**
         * Left false when is_online is absent, which reads the same as offline.
         */
        @SerializedName("is_online")
        private boolean isOnline;

        public String getLastVisitAt() {
            return lastVisitAt;
        }

        public boolean isIsOnline() {
            return isOnline;
        }
    }
}
