/*
 * Gson target for event responses, holding either a list under "events" or a single object under
 * "event"; a missing key leaves its field null.
 */
package in.mivinor.events.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventsBase {

    @SerializedName("events")
    @Expose
    private List<Events> events = null;

    @SerializedName("event")
    private Events event;

    public List<Events> getEvents() {
        return events;
    }

    public Events getEvent() {
        return event;
    }

}
