package in.mivinor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import in.mivinor.utils.Util;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the app's server (Urls.BASE_URL). Each request carries the
 * signed-in user's credentials and the entries of the given map as headers. Callbacks arrive on
 * the main thread.
 */
public class ApiClient {

    // Every client made below shares this one's connection pool and threads
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    public static Retrofit makeAPICall(Context context, Map<String, String> headerMap) {
        final String authorization = JsonParser.authorization(context);
        // The entries as they are now; later changes to the caller's map are not sent
        final Map<String, String> headers = headerMap == null ? null : new LinkedHashMap<>(headerMap);
        OkHttpClient client = BASE_CLIENT.newBuilder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    if (authorization != null) {
                        request.header("Authorization", authorization);
                    }
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            // A name that is no HTTP token, such as a form field's "gre_date[day]", is no header either
                            if (entry.getKey() == null || entry.getValue() == null || !entry.getKey().matches("[\\w!#$%&'*+.^`|~-]+")) continue;
                            try {
                                request.addHeader(entry.getKey(), entry.getValue());
                            } catch (IllegalArgumentException e) {
                                // A name or value a header cannot carry (line break, non-ASCII) is left out
                                Util.debugLog("ApiClient", e.getMessage());
                            }
                        }
                    }
                    return chain.proceed(request.build());
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(Urls.BASE_URL)
                .client(client)
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
