/*
 * Shows one event fetched by id and lets a logged-in user pick a venue, register for it and share
 * it. onCreate takes the id from the launching intent, or through onNewIntent from the last path
 * segment of a view link. It then starts a loading animation and calls getEventById, which fills
 * the event fields and builds the venue list adapter. Choosing a venue copies its details into
 * shared fields, and setData turns those fields into visible text and decides which of the
 * sign-up, register and link buttons appear. Registering goes through a venue dialog and the
 * register call, then an optional calendar insert and external redirect, then a refetch.
 */
package in.mivinor.events.view;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zoho.livechat.android.MbedableComponent;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.salesiqembed.ZohoSalesIQ;

import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.events.adapter.EventInfoAdapter;
import in.mivinor.events.adapter.VenueAdapter;
import in.mivinor.events.api.EventsAPI;
import in.mivinor.events.model.Events;
import in.mivinor.events.model.EventsBase;
import in.mivinor.events.model.RegistrationResponse;
import in.mivinor.events.model.UpcomingEvent;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.Urls;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself to each VenueAdapter it builds as the VenueItemClickListener, so a venue choice
 * comes back through onVenueListItemSelect.
 */
public class EventsActivity extends AppCompatActivity implements VenueAdapter.VenueItemClickListener {

    private static final String TAG = EventsActivity.class.getSimpleName();
    /**
     * These start as empty strings, so the TextUtils checks in setData see no value rather than
     * null before a venue is chosen.
     */
    String event_id = "", user_id = "", google_place_id = "", coordinates = "";
    /**
     * On-screen text is built from these: mydate and event_time are derived in setData, and the
     * rest are copied from the event response or the chosen venue.
     */
    String event_date_string = "", eventEndTime = "", mydate = "", event_name = "",
            event_duration = "", event_desc = "", event_venue = "",
            event_url = "", event_time = "";
    /**
     * Id of the chosen venue. It is 0 until the event response or a venue choice sets it, and it
     * is sent with the registration request.
     */
    int event_venue_id = 0;
    TextView nameTv, venueTv, dateTv, timeTv, helpText, btnRegister, btnRegister_link, signUpButton, venueIcon;
    /**
     * Icon text read from the layout in onCreate, so setData can restore it when a non-virtual
     * venue follows a virtual one.
     */
    CharSequence venueIconText;
    SimpleDateFormat myDateFormat, serverDateFormat;
    /**
     * setData and registerForEvent read these flags to pick which buttons and help text appear.
     * userRegistered comes from the event response; isVirtual and isExternalLink come from the
     * chosen venue.
     */
    boolean fromNotification, userRegistered, isLinkPresent, isExternalLink, isVirtual;
    RelativeLayout mainLayout;
    ProgressBar progressBar;
    ImageView mivinorAnimation;
    AnimationDrawable frameAnimation;
    CoordinatorLayout coordinatorLayout;
    CheckNetworkConnection checkNetworkConnection;
    SessionManagement sessionManagement;
    WebView webView;
    LinearLayout eventsPageMapButton;
    AlertDialog.Builder redirectDialogBuilder;
    AlertDialog redirectDialog;
    View venue_layout;
    /**
     * Request code sent with the calendar permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_CODE = 102;
    boolean isTimeLeftToLive;

    ListView lvAvailableVenues;
    RecyclerView rvVenue;
    VenueAdapter mAdapter;
    /**
     * Venues of this event. Each event response replaces the whole list, and callRegistration and
     * setSelectedEventValue read it by index.
     */
    List<UpcomingEvent> venueList = new ArrayList<>();
    boolean registrationClosed;
    boolean isLive;

    FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_page);

        eventsPageMapButton = (LinearLayout) findViewById(R.id.events_page_map_button);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_eventspage);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setSupportActionBar(toolbar);
        checkNetworkConnection = new CheckNetworkConnection(this);
        // Display pattern: day number, full month name and year, in the device locale.
        myDateFormat = new SimpleDateFormat("d MMMM y");
        // Parses server timestamps that end in an RFC 822 zone offset after the seconds.
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManagement = new SessionManagement(this);
        user_id = sessionManagement.getUserId();
        // onNewIntent below may overwrite this when the activity is opened by a view link.
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        event_id = getIntent().getStringExtra("id");

        // Get layout items
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.clayout_eventsPage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_eventspage);
        mivinorAnimation = (ImageView) findViewById(R.id.mivinorAnimation_eventpage);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        eventsPageMapButton = (LinearLayout) findViewById(R.id.events_page_map_button);
        venue_layout = findViewById(R.id.venue_layout);

        nameTv = (TextView) findViewById(R.id.event_name);
        webView = (WebView) findViewById(R.id.event_desc);
        venueTv = (TextView) findViewById(R.id.event_venue);
        dateTv = (TextView) findViewById(R.id.event_date);
        timeTv = (TextView) findViewById(R.id.event_time);
        helpText = (TextView) findViewById(R.id.registeredText);
        venueIcon = (TextView) findViewById(R.id.event_venue_icon);
        venueIconText = venueIcon.getText();
        signUpButton = (TextView) findViewById(R.id.signUpButton);

        btnRegister = (TextView) findViewById(R.id.register_event);
        btnRegister_link = (TextView) findViewById(R.id.btnRegister_link);

        rvVenue = findViewById(R.id.rvVenue);
        // Flexbox lets the venue items wrap onto further rows, packed from the start edge.
        FlexboxLayoutManager layoutManagerFlexbox = new FlexboxLayoutManager(this);
        layoutManagerFlexbox.setJustifyContent(JustifyContent.FLEX_START);
        rvVenue.setLayoutManager(layoutManagerFlexbox);

        setTitle("Event");

        // Called by hand so that a view link which launched the activity sets event_id and
        // fromNotification before the branch below reads them. The system calls onNewIntent only
        // for later intents delivered to an existing instance.
        onNewIntent(getIntent());

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EventsActivity.this, LoginMainActivity.class));
            }
        });

        // Launches from a notification or link check the network first. Without a connection the
        // page stays hidden behind an indefinite snackbar and no fetch is made.
        if (fromNotification) {
            if (checkNetworkConnection.haveNetworkConnection()) {
                DatabaseHandler db = new DatabaseHandler(this);
                // Clears the stored unread notification for this event id before loading.
                db.clearUnreadNotificationByTimestamp(null, event_id, null);
                mainLayout.setVisibility(View.INVISIBLE);
                mivinorAnimation.setVisibility(View.VISIBLE);
                mivinorAnimation.setBackgroundResource(R.drawable.anim);
                // Posting defers the start until the view is attached, because a frame animation
                // started directly in onCreate may not run.
                mivinorAnimation.post(new Runnable() {
                    public void run() {
                        frameAnimation = (AnimationDrawable) mivinorAnimation.getBackground();
                        frameAnimation.start();
                    }
                });
                getEventById();
            } else {
                Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_INDEFINITE).show();
                mainLayout.setVisibility(View.GONE);
            }
        } else {
            // Reached only when onNewIntent found no view link, so the id still comes from the
            // intent extra.
            event_id = getIntent().getStringExtra("id");
            mainLayout.setVisibility(View.INVISIBLE);
            mivinorAnimation.setVisibility(View.VISIBLE);
            mivinorAnimation.setBackgroundResource(R.drawable.anim);
            mivinorAnimation.post(new Runnable() {
                public void run() {
                    frameAnimation = (AnimationDrawable) mivinorAnimation.getBackground();
                    frameAnimation.start();
                }
            });

            getEventById();
        }

        // On click event for "Register" button
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without calendar permission the request goes out first and registration
                // continues from onRequestPermissionsResult. With the permission, the venue dialog
                // opens at once.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(EventsActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR}, PERMISSION_CODE);
                } else {
                    callRegistration();
                }
            }
        });

        btnRegister_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkNetworkConnection.haveNetworkConnection()) {
                    // Whitespace inside the stored URL is removed before parsing, and the stripped
                    // value is kept in event_url for later clicks and the redirect.
                    event_url = event_url.replaceAll("\\s", "");
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event_url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        Snackbar.make(coordinatorLayout, "Something went wrong!!", Snackbar.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                } else {
                    Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
                }
            }
        });


        // Intent to open google maps app
        venue_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Map search built from the chosen venue's coordinates and place id. setData
                // disables this layout when either value is missing or the venue is virtual.
                Uri gmmIntentUri = Uri.parse("http://www.google.com/maps/search/?api=1&query=" + coordinates + "&query_place_id=" + google_place_id);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            }
        });

        webView.setBackgroundColor(000000);

        // Hides the live-chat component and its launcher on this screen. Any exception is only
        // logged, so the screen still opens.
        try {
            ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false);
            ZohoSalesIQ.showLauncher(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a dialog listing the venues with the current one preselected, and starts
     * registerForEvent from the dialog's button. When offline, only a snackbar appears.
     */
    private void callRegistration() {
        if (checkNetworkConnection.haveNetworkConnection()) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_event_info_dialog);
            lvAvailableVenues = dialog.findViewById(R.id.lvAvailableVenues);
            final TextView btnRegister = dialog.findViewById(R.id.btnRegister);
            int position = 0;
            // Finds the index of the chosen venue. With duplicate ids the last match wins; with no
            // match, row 0 is preselected.
            for (int i = 0; i < venueList.size(); i++) {
                if (venueList.get(i).getId() == event_venue_id) {
                    position = i;
                }
            }
            EventInfoAdapter adapter = new EventInfoAdapter(this, (ArrayList<UpcomingEvent>) venueList, position);
            lvAvailableVenues.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // registerForEvent sends whatever venue id the fields hold at this moment,
                    // then the dialog closes without waiting for the result.
                    registerForEvent();
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            Snackbar.make(coordinatorLayout, "No internet connection", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVenueListItemSelect(UpcomingEvent selectedEvent) {
        google_place_id = selectedEvent.getGooglePlaceId();
        coordinates = selectedEvent.getCoordinates();
        event_duration = selectedEvent.getDuration();
        event_date_string = selectedEvent.getStartsAt();
        eventEndTime = selectedEvent.getEndsAt();
        event_venue_id = selectedEvent.getId();
        event_venue = selectedEvent.getLocation();
        event_url = selectedEvent.getRegistrationUrl();
        isVirtual = selectedEvent.isVirtual();
        isExternalLink = selectedEvent.isExternalLink();
        setData();
    }

    /**
     * This is to set data to all items on UI
     */
    private void setData() {
        try {
            // An empty value and the literal text "null" both count as no link. isLinkPresent is
            // only ever set to true here and is never cleared in this class.
            if (!TextUtils.isEmpty(event_url) && !event_url.equals("null") && !event_url.isEmpty()) {
                isLinkPresent = true;
            }

            // Formatting event's date
            mydate = myDateFormat.format(serverDateFormat.parse(event_date_string));

            // Formatting event's time
            SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a");
            // A start string that doesn't parse jumps to the catch, leaving every view unchanged.
            Date date = serverDateFormat.parse(event_date_string);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The end time is the start plus event_duration whole hours: a 10:00 AM start with
            // duration "2" gives "10:00 AM - 12:00 PM". A non-numeric duration throws
            // NumberFormatException, which the ParseException catch below does not cover.
            cal.add(Calendar.HOUR, Integer.parseInt(event_duration));
            event_time = timeFormatter.format(serverDateFormat.parse(event_date_string));
            event_time = event_time + " - " + timeFormatter.format(cal.getTime());

            // The map entry is hidden when the place id or coordinates are empty or "null".
            // Virtual venues are hidden too. Otherwise they are shown again.
            if (TextUtils.isEmpty(google_place_id) || TextUtils.isEmpty(coordinates) || google_place_id.equals("null") || coordinates.equals("null")) {
                venue_layout.setEnabled(false);
                eventsPageMapButton.setVisibility(View.GONE);
            } else {
                venue_layout.setEnabled(true);
                eventsPageMapButton.setVisibility(View.VISIBLE);
            }

            // Venue address
            if (isVirtual) {
                // Virtual venues swap in a different icon glyph and also turn off the map entry,
                // overriding the place check above.
                venueIcon.setText("\uf109");
                venue_layout.setEnabled(false);
                eventsPageMapButton.setVisibility(View.GONE);
            } else {
                venueIcon.setText(venueIconText);
            }

            nameTv.setText(event_name);
            dateTv.setText(mydate);
            venueTv.setText(event_venue);
            timeTv.setText(event_time);
            // The description is rendered inside the styled HTML page built by setArticleWebView.
            setArticleWebView(event_desc);

            // Button state in order of precedence: signed-out users see only the sign-up button.
            // Registered users of a non-past event see a link or confirmation, and the venue list
            // and register button are hidden. Otherwise a closed event shows the closed notice,
            // and in every other case the register button shows.
            if (!sessionManagement.isLoggedIn()) {
                signUpButton.setVisibility(View.VISIBLE);
                btnRegister_link.setVisibility(View.GONE);
                helpText.setVisibility(View.GONE);
            } else if (!sessionManagement.isPastEvent() && userRegistered) {
                // The official-page link is offered only for in-person venues; a virtual venue
                // falls through to the webinar cases.
                if (isLinkPresent && isExternalLink && !isVirtual) {
                    btnRegister_link.setVisibility(View.VISIBLE);
                    helpText.setVisibility(View.VISIBLE);
                    helpText.setText("We have received your registration on Mivinor for " + mydate +
                            " from " + event_time + " at " +
                            event_venue + ". In order to complete your registration, click on " +
                            "the registration link button to proceed to the OFFICIAL PAGE and " +
                            "register there.");
                    helpText.setVisibility(View.VISIBLE);

                } else if (isVirtual && isLive) {
                    btnRegister_link.setVisibility(View.VISIBLE);
                    helpText.setVisibility(View.GONE);
                    btnRegister_link.setText("Join Webinar");
                } else {
                    btnRegister_link.setVisibility(View.GONE);
                    helpText.setVisibility(View.VISIBLE);
                    helpText.setText("We have received your registration on Mivinor  at " + event_venue + " for " + mydate);
                    // For virtual venues this replaces the venue-based message set just above.
                    if (isVirtual) {
                        helpText.setText("We have received your registration on Mivinor  for " + mydate + " from " + event_time + ". Link for webinar will be available here 15 mins prior to the event.");
                    }
                    helpText.setVisibility(View.VISIBLE);
                }
                rvVenue.setVisibility(View.GONE);
                btnRegister.setVisibility(View.GONE);
            } else if (registrationClosed) {
                btnRegister_link.setVisibility(View.GONE);
                helpText.setVisibility(View.VISIBLE);
                helpText.setText(getString(R.string.event_registration_closed));
            } else {
                btnRegister_link.setVisibility(View.GONE);
                helpText.setVisibility(View.GONE);
                btnRegister.setVisibility(View.VISIBLE);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Use this method to modify WebView.
     *
     * @param text : Pass Content
     */
    private void setArticleWebView(String text) {

        // Lets the page be scaled out to fit the view width when it first loads.
        webView.getSettings().setLoadWithOverviewMode(true);

        int color = ContextCompat.getColor(this, R.color.grey_700);
        // For an opaque colour, Integer.toHexString gives eight digits, and dropping the first two
        // removes the alpha byte for CSS. For example, 0xFF112233 gives "ff112233", then "112233".
        String hexColor = Integer.toHexString(color);
        hexColor = hexColor.substring(2);

        String mimeType = "text/html";
        String encoding = "UTF-8";
        // The font is loaded from the fonts folder of the app assets, resolved against the asset
        // base URL given to loadDataWithBaseURL.
        String fontName = "muli_regular.ttf";
        String webViewText =
                "<html><head>" +
                        "<style type=\"text/css\">\n" +
                        "@font-face {\n" +
                        "    font-family: MyFont;\n" +
                        "    src: url( fonts/" + fontName + ")\n" +
                        "}\n" +
                        "body {\n" +
                        "    font-family: MyFont;\n" +
                        "    font-size: medium;\n" +
                        "}\n" +
                        "</style>" +
                        "</head>" +
                        "<body>" +

                        "<font color=\"#" + hexColor + "\">" +
                        text +
                        "</font>" +

                        "</body></html>";
        // The asset base URL lets the relative fonts/ path in the @font-face rule resolve. The
        // last argument is the history URL.
        webView.loadDataWithBaseURL("file:///android_asset/", webViewText, mimeType, encoding, "");
    }

    /**
     * Get single event by Id
     */
    private void getEventById() {
        // Fetches the event with an empty query map. Retrofit delivers the callback on the main
        // thread, so it updates views directly.
        Call<EventsBase> call = ApiClient.makeAPICall(this, new HashMap<>()).create(EventsAPI.class).getEventById(event_id);
        call.enqueue(new Callback<EventsBase>() {
            @Override
            public void onResponse(Call<EventsBase> call, Response<EventsBase> response) {
                if (response.isSuccessful()) {
                    mainLayout.setVisibility(View.VISIBLE);
                    // Only event-level fields are replaced here; time, place and link fields are
                    // left for the venue choice to fill.
                    Events events = response.body().getEvent();
                    event_name = events.getName();
                    event_id = String.valueOf(events.getId());
                    event_desc = events.getDescription();
                    registrationClosed = events.isRegistrationClosed();
                    userRegistered = events.isUserRegistered();
                    isLive = events.isLive();
                    venueList = events.getUpcomingEvents();
                    event_venue_id = events.getEventVenueId();
                    String data = events.getData();
                    try {
                        // Null data is parsed as an empty object, so getString throws
                        // JSONException for the missing key and the register button keeps its
                        // layout text.
                        JSONObject obj = new JSONObject(data != null ? data : "{}");
                        btnRegister.setText("" + obj.getString("register_button_text"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Util.debugLog(TAG, "size: " + venueList.size() + " string:" + venueList.toString());
                    // A registered user's own venue is preselected by index. If none matches,
                    // mAdapter keeps its previous value (null on first load), hence the null check
                    // below.
                    if (userRegistered) {
                        for (int i = 0; i < venueList.size(); i++) {
                            if (venueList.get(i).getId() == event_venue_id) {
                                mAdapter = new VenueAdapter(EventsActivity.this, venueList, EventsActivity.this, i);
                            }
                        }
                    } else {
                        // Unregistered users start with the first venue preselected.
                        mAdapter = new VenueAdapter(EventsActivity.this, venueList, EventsActivity.this, 0);
                    }

                    rvVenue.setAdapter(mAdapter);

                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
                // Loading visuals are cleared whether or not the response succeeded; only success
                // makes the main layout visible.
                if (frameAnimation != null)
                    frameAnimation.stop();
                mivinorAnimation.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<EventsBase> call, Throwable t) {
                // On a network failure the main layout stays hidden and only a toast appears.
                if (frameAnimation != null)
                    frameAnimation.stop();
                mivinorAnimation.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getBaseContext(), "Failed to load Event", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Register for event
     */
    private void registerForEvent() {
        // Sending user ID, event ID and venue ID for registration
        progressBar.setVisibility(View.VISIBLE);
        // The register button is hidden while the call runs. Both failure paths show it again.
        btnRegister.setVisibility(View.GONE);
        // The same four values go into the query map handed to ApiClient.makeAPICall and are also
        // passed as arguments to registerForEvent.
        HashMap<String, String> query = new HashMap<>();
        query.put("user_id", "" + user_id);
        query.put("event_id", "" + event_id);
        query.put("registration_source", "a");
        query.put("event_venue_id", String.valueOf(event_venue_id));

        Call<RegistrationResponse> call = ApiClient.makeAPICall(this, query).create(EventsAPI.class).registerForEvent(user_id, event_id, "a", String.valueOf(event_venue_id));
        call.enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                if (response.isSuccessful()) {
                    // Logs a registration analytics event, using "No name" when the event name is
                    // null or empty.
                    Bundle firebaseAnalyticsBundle = new Bundle();
                    if (event_name != null && !event_name.equals("")) {
                        firebaseAnalyticsBundle.putString("event_name", event_name);
                    } else {
                        firebaseAnalyticsBundle.putString("event_name", "No name");
                    }
                    firebaseAnalytics.logEvent("event_registered_android", firebaseAnalyticsBundle);

                    try {
                        progressBar.setVisibility(View.GONE);
                        // The confirmation follows the venue type: virtual venues promise a
                        // webinar link, external-link venues point to the official page, and any
                        // other venue gets a plain success message.
                        if (isVirtual) {
                            helpText.setVisibility(View.VISIBLE);
                            btnRegister_link.setVisibility(View.GONE);
                            helpText.setText("We have received your registration on Mivinor for " + mydate + " from " + event_time + ". Link for webinar will be available here 15 mins prior to the event.");
                        } else if (isLinkPresent && isExternalLink) {
                            btnRegister_link.setVisibility(View.VISIBLE);
                            btnRegister.setVisibility(View.GONE);
                            signUpButton.setVisibility(View.GONE);
                            if (event_name != null && event_venue != null) {
                                helpText.setVisibility(View.VISIBLE);
                                helpText.setText("We have received your registration on Mivinor for " + mydate + " from " + event_time + " at " + event_venue + ". In order to complete your registration, click on the registration link button to proceed to the OFFICIAL PAGE and register there.");
                            }
                        } else {
                            btnRegister_link.setVisibility(View.GONE);
                            helpText.setVisibility(View.VISIBLE);
                            helpText.setText("Successfully registered");
                        }

                        // The calendar insert happens only when the permission is held; without
                        // it, this step is skipped and the rest still runs.
                        if (ContextCompat.checkSelfPermission(EventsActivity.this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                            // Any exception thrown while adding to the calendar, such as a start
                            // time that does not parse, is caught here so the redirect dialog,
                            // the refetch and setData still run.
                            try {
                                AddToCalendar();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // For external-link venues the browser opens event_url after 2000 ms, and
                        // the runnable then dismisses the dialog. The Handler is created on the
                        // main thread, so the runnable runs there too.
                        if (isLinkPresent && isExternalLink) {
                            event_url = event_url.replaceAll("\\s", "");
                            redirectDialogBuilder = new AlertDialog.Builder(EventsActivity.this);
                            redirectDialogBuilder.setCancelable(true);
                            redirectDialogBuilder.setMessage("You would be shortly re-directed to official university page in 5 seconds. Kindly complete registration");
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event_url));
                                            startActivity(browserIntent);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    redirectDialog.dismiss();
                                                }
                                            });
                                        }
                                    },
                                    2000);

                            // redirectDialog must be assigned here, before the delayed runnable fires
                            // after 2000 ms, because that runnable dismisses it after opening the
                            // browser.
                            redirectDialog = redirectDialogBuilder.create();
                            redirectDialog.show();
                            redirectDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                            redirectDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                        }

                        // Fetch latest event details
                        getEventById();
                        // setData runs at once on the current fields, before the refetch started
                        // above returns.
                        setData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // For an unsuccessful HTTP response the register button comes back so the user
                    // can retry.
                    Toast.makeText(getBaseContext(), "Oops! Registration Failed", Toast.LENGTH_SHORT).show();
                    btnRegister.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                // A transport failure restores the register button the same way as a rejected
                // response.
                Snackbar.make(coordinatorLayout, "Something went wrong", Snackbar.LENGTH_LONG).show();
                btnRegister.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Add registered event to calendar automatically.
     */
    private void AddToCalendar() {

        // Event start and end times
        Date dateStart = null;
        // If the start time fails to parse, dateStart stays null and setTime below throws.
        try {
            dateStart = serverDateFormat.parse(this.event_date_string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar ci = Calendar.getInstance();
        ci.setTime(dateStart);
        long startTime = ci.getTimeInMillis();
        // Duration is whole hours converted to milliseconds: duration "2" adds 2 * 60 * 60 * 1000
        // = 7,200,000 ms.
        long endTime = startTime + (Integer.parseInt(this.event_duration) * 60 * 60 * 1000);

        // Events are inserted into the calendar whose row id is 1.
        int calID = 1;

        ContentResolver cr = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.TITLE, event_name + "\n -By Mivinor");
        values.put(CalendarContract.Events.DESCRIPTION, this.event_desc);
        values.put(CalendarContract.Events.EVENT_LOCATION, this.event_venue);
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        // The time zone value is the id of the device's TimeZone.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
        // The insert needs WRITE_CALENDAR. Without it nothing is written and no toast appears.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

            // get the event ID that is the last element in the Uri
            long eventID = Long.parseLong(uri.getLastPathSegment());
            // Inserting reminders
            ContentValues reminderValues = new ContentValues();
            // The reminder fires 600 minutes, that is 10 hours, before the start.
            reminderValues.put(CalendarContract.Reminders.MINUTES, 600);
            // The reminder row is tied to the new event through the id taken from the insert URI.
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_DEFAULT);
            cr.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);

            Toast.makeText(getApplicationContext(), "Event added to your calendar!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Check if the user is logged in or not.
     * If the user is not logged in, redirect to Login screen
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // For a view link, the event id is whatever follows the last slash: a data string ending
        // in /42 gives "42". Signed-out users are sent to login and this activity finishes.
        super.onNewIntent(intent);
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            event_id = data.substring(data.lastIndexOf("/") + 1);
            fromNotification = true;
            SessionManagement sessionManagement = new SessionManagement(this);
            if (!sessionManagement.isLoggedIn()) {
                finish();
                Intent loginIntent = new Intent(getApplicationContext(),
                        LoginMainActivity.class);
                startActivity(loginIntent);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.country_menu, menu);
        // Returning true shows the inflated menu, which holds the share item handled below.
        return true;
    }

    /**
     * Handles the back arrow and sharing the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // depending on which of the menu items has been selected
        int id = item.getItemId();

        // The up arrow just finishes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.menu_item_share) {
            String formatted_date;
            try {
                // Share text shows the weekday name, day, month name and time. Parsing uses the
                // SERVER_DATE_FORMAT string resource, and on failure the raw server string is used
                // instead.
                formatted_date = new SimpleDateFormat("cccc d MMMM 'at' h:mm a")
                        .format(new SimpleDateFormat(getResources().getString(R.string.SERVER_DATE_FORMAT))
                                .parse(this.event_date_string));
            } catch (ParseException e) {
                e.printStackTrace();
                formatted_date = event_date_string;
            }
            // The register link points to the event's web page under the base URL.
            String url = Urls.BASE_URL + "events/view/" + event_id;
            String message;
            // Virtual venues are shared as Online instead of their location text.
            if (isVirtual) {
                message = "I'm attending \"<b>" + this.event_name + "\"</b> on " + formatted_date +
                        ". Join me!<br><br><br>Register here: " + url + "<br><br>" + "Venue: Online";
            } else {
                message = "I'm attending \"<b>" + this.event_name + "\"</b> on " + formatted_date +
                        ". Join me!<br><br><br>Register here: " + url + "<br><br>" + "Venue: " + this.event_venue;
            }

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, this.event_name + " on " + formatted_date);
            // EXTRA_TEXT carries the message with HTML tags stripped; EXTRA_HTML_TEXT carries it
            // with markup for apps that read it.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message).toString());
            sharingIntent.putExtra(Intent.EXTRA_HTML_TEXT, message);

            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Share this event via"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Paired with activityResumed in onResume, these calls report this screen's pause and
        // resume to GoogleAnalyticsApp.
        GoogleAnalyticsApp.activityPaused();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsApp.activityResumed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Registration continues whether or not the permission was granted; the calendar
            // insert later checks the grant itself.
            case PERMISSION_CODE:
                callRegistration();
                break;
        }
    }

    /**
     * Copies the venue at pos into the shared fields without redrawing. A null or empty
     * registration URL keeps the previous event_url, and a null entry changes nothing.
     */
    public void setSelectedEventValue(int pos) {
        if (venueList.get(pos) != null) {
            if (venueList.get(pos).getRegistrationUrl() != null && !venueList.get(pos).getRegistrationUrl().equals("")) {
                event_url = venueList.get(pos).getRegistrationUrl();
            }
            event_venue_id = venueList.get(pos).getId();
            google_place_id = venueList.get(pos).getGooglePlaceId();
            coordinates = venueList.get(pos).getCoordinates();
            event_duration = venueList.get(pos).getDuration();
            event_date_string = venueList.get(pos).getStartsAt();
            eventEndTime = venueList.get(pos).getEndsAt();
            event_venue = venueList.get(pos).getLocation();
            isVirtual = venueList.get(pos).isVirtual();
            isExternalLink = venueList.get(pos).isExternalLink();
        }
    }

}
