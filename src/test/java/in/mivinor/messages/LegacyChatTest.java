/*
 * Opens InstantMessaging as a chat notification would, using sender_id and sender_name extras. It
 * sends once with nothing typed and once with text, then checks the list on screen and the
 * backend's legacy_messages records. It then reads the conversations.json listing through
 * JsonParser, the request path the screens themselves use.
 */
package in.mivinor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.BackendRule;
import in.mivinor.R;
import in.mivinor.messages.view.activity.InstantMessaging;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.start.StartTest;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legacy one-to-one chat, opened as a chat notification opens it. */
@RunWith(RobolectricTestRunner.class)
public class LegacyChatTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    @Test
    public void aSentMessageIsStoredAndListedWithTheConversation() throws Exception {
        StartTest.signedIn();
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), InstantMessaging.class)
                .putExtra("sender_id", 3).putExtra("sender_name", "Priya Nair");
        InstantMessaging chat = Robolectric.buildActivity(InstantMessaging.class, fromNotification).setup().get();
        // An empty send must store nothing; the null record for an empty message below confirms
        // it.
        chat.findViewById(R.id.im_send_button).performClick(); // nothing typed: nothing sent
        ((EditText) chat.findViewById(R.id.im_message_text)).setText("Thanks Priya");
        chat.findViewById(R.id.im_send_button).performClick();
        StartTest.settle();

        RecyclerView list = chat.findViewById(R.id.im_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Exactly one row is shown: the message just sent.
        assertEquals(1, list.getChildCount());
        assertEquals("Thanks Priya", ((TextView) list.getChildAt(0).findViewById(R.id.custom_message)).getText().toString());
        assertNotNull(Backend.record("legacy_messages", "message", "Thanks Priya"));
        assertNull(Backend.record("legacy_messages", "message", ""));

        // The conversations listing is requested for user_id 1.
        JSONArray conversations = new JsonParser(chat).getJSONFromUrl_re(Urls.BASE_URL + "conversations.json?user_id=1").getJSONArray("conversations");
        assertEquals(1, conversations.length());
        // The one listed conversation names the other person under user2 and holds three messages.
        assertEquals("Priya Nair", conversations.getJSONObject(0).getJSONObject("user2").getString("name"));
        assertEquals(3, conversations.getJSONObject(0).getJSONArray("messages").length());
    }
}
