/*
 * Checks that both network paths fail the way screens expect when nothing listens at the backend
 * port: JsonParser returns null, and Retrofit calls onFailure on the main looper. A static
 * initializer reserves a free port, then releases it, and records it as a system property. The
 * Config puts the network package in this test's own sandbox, so Urls reads that property again.
 */
package in.mivinor.network;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import in.mivinor.login.interfaces.LoginApiInterface;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Screens treat a null JsonParser reply and Retrofit's onFailure as "server unreachable". */
@RunWith(RobolectricTestRunner.class)
// its own sandbox, so that Urls is read again with the port chosen below
@org.robolectric.annotation.Config(instrumentedPackages = "in.mivinor.network")
public class NetworkFailureTest {

    static {
        // Unless a port was chosen already, point Urls.BASE_URL at a port where nothing listens
        if (System.getProperty("mivinor.backend.port") == null) {
            // Port 0 asks the system for any free port; closing the socket at once leaves nothing
            // listening there, so connections are refused.
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("mivinor.backend.port", String.valueOf(socket.getLocalPort()));
            } catch (Exception e) {
                // Without a port the class cannot load, so the tests fail instead of reaching a
                // real server.
                throw new IllegalStateException(e);
            }
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void jsonParserAnswersNullWhenServerIsUnreachable() {
        // Both the GET form and the POST form with parameters must answer null.
        assertNull(new JsonParser(context).getJSONFromUrl_re(Urls.BASE_URL + "users/view/u1.json"));
        assertNull(new JsonParser(context).getJSONFromUrl(Urls.BASE_URL + "mobile-app-installs/edit.json",
                Collections.singletonList(new BasicNameValuePair("user_id", "1"))));
    }

    @Test
    public void retrofitCallReachesOnFailureOnMainThreadWhenServerIsUnreachable() throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        AtomicBoolean onMainThread = new AtomicBoolean();
        // An empty header map is passed; checkExistance serves as any request that must reach the
        // network.
        ApiClient.makeAPICall(context, new HashMap<>()).create(LoginApiInterface.class)
                .checkExistance("asha@example.com").enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        // Any response at all means a server answered, which the test rules out.
                        fail("answered " + response.code());
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // Records whether the callback ran on the main looper, as screens that
                        // touch views need.
                        onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
                        failure.set(t);
                    }
                });
        // Retrofit posts the callback to the main looper, which under Robolectric runs only when
        // idled, so the loop idles it every 20 ms for up to 10 seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (failure.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("onFailure was not called", failure.get());
        assertTrue("callback not on the main thread", onMainThread.get());
    }
}
