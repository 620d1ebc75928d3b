// Stand-in for Google Play services App Indexing's AppIndexApi (play-services-appindexing is not
// served by Maven Central): no action is recorded anywhere, so start and end succeed at once.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class AppIndexApi {
    AppIndexApi() {
    }

    public PendingResult<Status> start(GoogleApiClient apiClient, Action action) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> end(GoogleApiClient apiClient, Action action) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
