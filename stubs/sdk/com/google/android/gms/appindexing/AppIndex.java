// Stand-in for Google Play services App Indexing's AppIndex (play-services-appindexing is not
// served by Maven Central): API is added to a GoogleApiClient; its client needs no Play services
// and connects at once.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings,
                                               Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks,
                                               GoogleApiClient.OnConnectionFailedListener listener) {
                    // The failure listener and client settings are dropped, as this client's
                    // connect always reports success.
                    return new LocalClient(looper, callbacks);
                }
            }, new Api.ClientKey<LocalClient>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    private static final class LocalClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private volatile boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        // Binding and connection are reported on the GoogleApiClient's own looper.
        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // isConnected() turns true at once, before the posted callbacks run, whereas a Play
            // services client reports connecting until its service is bound.
            connected = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    connectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
