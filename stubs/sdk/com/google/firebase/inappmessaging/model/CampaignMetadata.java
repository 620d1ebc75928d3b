// Stand-in for Firebase In-App Messaging's model.CampaignMetadata (not served by Maven Central):
// the campaign a message belongs to.
package com.google.firebase.inappmessaging.model;

public class CampaignMetadata {
    private final String campaignName;

    public CampaignMetadata(String campaignName) {
        this.campaignName = campaignName;
    }

    @Override
    public String toString() {
        return "CampaignMetadata{campaignName=" + campaignName + "}";
    }
}
