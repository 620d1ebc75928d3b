/*
 * Shows the signed-in user's stored notifications in a list backed by DatabaseHandler. The user
 * can search them, swipe one away, bulk-delete them by type and mark all of them read. Signed-out
 * users are sent to a sign-up screen instead, and none of the list setup runs. The notifications
 * list and the static SEARCH_QUERY are the shared state. Each action rebuilds or refills the list
 * from the database, prepends a built-in reminder message when session flags allow, then binds or
 * refreshes the adapter. init must run in onCreateView before onViewCreated uses the views.
 */
package in.mivinor.notifications.view;

import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import in.mivinor.R;
import in.mivinor.db.DatabaseHandler;
import in.mivinor.fragments.SignUpRedirectFragment;
import in.mivinor.model.db_models.Messages;
import in.mivinor.notifications.adapter.NotificationAdapter;
import in.mivinor.utils.GoogleAnalyticsApp;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment {

    SessionManagement sessionManagement;
    /**
     * Shared by every instance and readable from other classes. It holds the last trimmed query of
     * two or more characters. It is reset to empty on first display, when a search ends and after
     * a bulk delete, which makes searchNotifications reload the whole list.
     */
    public static String SEARCH_QUERY = "";
    RecyclerView recyclerView;
    /**
     * Set in onViewCreated only when the first load is non-empty, or after a bulk delete; the
     * swipe handler reuses it when rebinding.
     */
    RecyclerView.LayoutManager layoutManager;
    View emptyLayout;
    NotificationAdapter notificationAdapter;
    DatabaseHandler db;
    ProgressBar pBarSearch;
    TextView noResultsText;
    CoordinatorLayout coordinatorLayout;

    /**
     * The rows on screen, in adapter order; the swipe handler looks up the swiped row here by
     * adapter position, so it has to match the adapter's rows. Some paths replace it with a new
     * list from the database, while searchNotifications clears and refills it in place.
     */
    List<Messages> notifications = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Binds the list, empty, progress and no-results views before onViewCreated runs, which
        // uses them straight away.
        init(view);


        // Kept for the swipe tip Snackbar shown in onViewCreated, which runs after this method
        // returns.
        coordinatorLayout = view.findViewById(R.id.coordinatorlayout);

        getActivity().setTitle("Notifications");

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        sessionManagement = new SessionManagement(getContext());

        // Check user sign-in status
        if (!sessionManagement.isLoggedIn()) {

            // Signed-out users get the sign-up screen in the fragment container, with a
            // description and this screen's name as arguments. db is never set on this path, which
            // is why onDestroyView checks it for null, and no options menu is enabled.
            Fragment fragment = new SignUpRedirectFragment();
            Bundle bundle = new Bundle();
            String description = "Get Real-Time Notifications of admits and rejects of other applicants.";
            bundle.putString("description", description);
            bundle.putString("fragment", "Notifications");
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragContainer, fragment)
                    .commit();
        }
        else {

            // Shown on every signed-in view creation, even when the list turns out to be empty.
            Snackbar.make(coordinatorLayout, "Tip: Swipe right to remove notification", Snackbar.LENGTH_SHORT).show();

            // Dismiss the status bar notification with id 8
            NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(8);

            // Enable option menu
            setHasOptionsMenu(true);

            // No drag directions and only right swipes, so rows cannot be reordered and a right
            // swipe is the only removal gesture.
            ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    Log.d("Pos in onMOve", viewHolder.getAdapterPosition() + "");
                    // Returning false rejects every move; with no drag flags set this is only
                    // logged.
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                    // The adapter position indexes straight into notifications, so the list must
                    // match the adapter's rows. The row is deleted from the database by its
                    // sent-at value, which is passed as the key.
                    Messages messages = notifications.get(viewHolder.getAdapterPosition());
                    String id = messages.get_sent_at();
                    Log.d("Notifctn Time", id + "");
                    db.deleteNotification(id);

                    // A sender id of 10 sets the same session flags that the other methods check
                    // before prepending the built-in reminder, so after it is swiped away it is
                    // not added back.
                    if (messages.get_sender_id() == 10) {
                        sessionManagement.setIsNotificationDeleted(true);
                        sessionManagement.setIsNotificationRead(true);
                    }

                    // Re-runs the current view against the database. With SEARCH_QUERY "" this
                    // reloads every notification. With an active query such as "admit" it repeats
                    // that search, so the filtered view survives the deletion.
                    searchNotifications(SEARCH_QUERY);

                    if (notifications.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else {

                        // A new adapter is bound to the list as it stands after the refresh.
                        recyclerView.setLayoutManager(layoutManager);
                        notificationAdapter = new NotificationAdapter(getActivity(), notifications, "");
                        recyclerView.setAdapter(notificationAdapter);
                    }
                }
            };

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);

            // Swipes only start from user input, by which time the db field below is set.
            itemTouchHelper.attachToRecyclerView(recyclerView);

            // Initialize DB Handler
            db = new DatabaseHandler(getActivity());
            // Display all notifications
            notifications = db.getAllNotifications();

            // Starts outside search mode, so later refreshes reload everything until a query of
            // two or more characters is typed.
            SEARCH_QUERY = "";

            // Any exception while binding is printed and the screen stays as inflated.
            try {
                // The empty layout replaces the list when the database holds no notifications; the
                // built-in reminder is not added on this first load.
                if (notifications.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                }
                else {

                    layoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(layoutManager);
                    notificationAdapter = new NotificationAdapter(getActivity(), notifications, "");
                    recyclerView.setAdapter(notificationAdapter);

                    // Display LinearLayout
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // db is null when the user was signed out, since it is only created on the signed-in path.
        if (db != null) db.close();
    }

    /**
     * Only called for signed-in users, because setHasOptionsMenu(true) is reached only on that
     * path.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.notification_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search notifications");
        // Integer.MAX_VALUE lifts the width cap so the expanded search field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Links the field to the searchable configuration of the hosting activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // Both callbacks go to searchNotifications, so the list filters on every keystroke as well
        // as on submit; returning true marks each event handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                searchNotifications(s);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {


                // Query the db here
                searchNotifications(s);

                return true;
            }
        });

    }

    /**
     * Refills notifications in place for a query, then refreshes the adapter. After trimming, two
     * or more characters search the database, and an empty query reloads everything. Exactly one
     * character, as in "a ", changes nothing but the progress bar. In both active cases the
     * built-in reminder goes first unless the session records it as deleted.
     */
    private void searchNotifications(String query) {

        pBarSearch.setVisibility(View.VISIBLE);
        query = query.trim();
        if (query.length() >= 2) {


            SEARCH_QUERY = query;

            // The results are copied into the existing list rather than assigned, so the field
            // keeps the same list object.
            notifications.clear();
            List<Messages> results = db.searchNotifications(query);
            int resultsCount = results.size();
            for (int i = 0; i < resultsCount; i++) {

                notifications.add(results.get(i));
            }

            // Added after the search results, at index 0, so it tops every result set while the
            // session says it has not been deleted.
            if (!sessionManagement.isNotificationDeleted()) {

                Messages messages = new Messages(1, 10, "na", 
                        "Some devices block notifications for apps by default. Make sure you don't miss out on messages and new Admits.",
                        sessionManagement.getNotificationTimestamp(), 1, 1, "Never miss out on Important notifications for you!");

                notifications.add(0, messages);
            }

            // resultsCount is taken before the reminder is added. A search with no database
            // matches, such as "xyz" returning zero rows, still shows the no-results text and
            // hides the list.
            if (resultsCount == 0) {

                // htmlEncode escapes the query before it is wrapped in bold, so a query like <i>
                // is shown as typed rather than read as markup.
                noResultsText.setText(Html.fromHtml("No results found for \"<b>" + TextUtils.htmlEncode(query) + "</b>\""));
                noResultsText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else {
                noResultsText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            pBarSearch.setVisibility(View.GONE);
        }
        else if (query.length() == 0) {

            // Marks end of Search navigation
            SEARCH_QUERY = "";

            recyclerView.setVisibility(View.VISIBLE);
            noResultsText.setVisibility(View.GONE);
            pBarSearch.setVisibility(View.GONE);

            notifications.clear();
            // A fresh handler local to this branch, separate from the db field, reads all stored
            // notifications.
            DatabaseHandler db = new DatabaseHandler(getContext());
            notifications.addAll(db.getAllNotifications());

            if (!sessionManagement.isNotificationDeleted()) {

                String timestamp = sessionManagement.getNotificationTimestamp();
                Messages messages = new Messages(1, 10, "na", 
                        "Some devices block notifications for apps by default. Make sure you don't miss out on messages and new Admits.",
                        sessionManagement.getNotificationTimestamp(), 1, 1, "Never miss out on Important notifications for you!");

                notifications.add(0, messages);
            }
        }

        // Hides the bar on every path, including the one-character case that neither branch
        // handles.
        pBarSearch.setVisibility(View.GONE);

        // Null when the first load was empty and no adapter has been bound since, in which case
        // nothing is refreshed here.
        if (notificationAdapter != null)
            notificationAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Every item, known or not, ends with true, marking the selection as handled by this
        // fragment.
        switch (item.getItemId()) {

            case R.id.search:

                // The SearchView set up in onCreateOptionsMenu handles searching itself, so
                // nothing is done here.
                break;

            case R.id.settings:

                // Go to Notifications Settings Page
                Intent intent = new Intent(getActivity(), NotificationSettings.class);
                startActivity(intent);
                break;

            case R.id.delete:

                if (getActivity() != null) {

                    // Holds the indexes of the ticked entries in notificationTypes, in the order they were
                    // ticked.
                    final List<Integer> selectedItems = new ArrayList();
                    // The order of these labels matters: index plus one is passed as the sender id
                    // to delete, so Application statuses maps to 1 and Others to 4.
                    final String[] notificationTypes = {"Application statuses", "Events", "Discussions", "Others"};

                    // All four boxes start unticked, matching an empty selectedItems.
                    final boolean[] checkedItems = {false, false, false, false};

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    // Not cancelable, so the dialog closes only through Cancel or the positive
                    // handler's dismiss().
                    builder.setCancelable(false)
                            .setTitle("Delete notifications")
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Delete Selected", null)
                            .setMultiChoiceItems(notificationTypes, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                    // which is the label index. Unticking removes by value through
                                    // Integer.valueOf, since remove(int) would remove by list
                                    // position instead.
                                    if (isChecked) {


                                        selectedItems.add(which);

                                    }
                                    else if (selectedItems.contains(which)) {

                                        // Else, if the item is already in the array, remove it
                                        selectedItems.remove(Integer.valueOf(which));
                                    }
                                }
                            });

                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // getButton returns the button only after show(). Replacing its listener stops
                    // the dialog from closing on its own, so the click handler closes it with
                    // dismiss().
                    Button buttonpositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    buttonpositive.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // A separate handler does the deletion and reload, instead of the db
                            // field.
                            DatabaseHandler handler = new DatabaseHandler(getActivity());

                            Log.d("Done button", "..clicked...");

                            int selectedCount = selectedItems.size();
                            for (int i = 0; i < selectedCount; i++) {

                                Log.d("Position " + i, " - " + selectedItems.get(i));

                                // Delete all notifications of the selected type
                                int sender_id = selectedItems.get(i) + 1;
                                // For example, ticking Events and then Others gives selectedItems
                                // [1, 3], which deletes sender ids 2 and then 4.
                                handler.deleteNotificationByType(sender_id);
                            }

                            // Replaces the field with a new list, which is why a new adapter is
                            // bound below rather than the old one refreshed.
                            notifications = handler.getAllNotifications();

                            // Index 3 is Others. The reminder is prepended only when Others was
                            // not ticked and the session does not already mark it deleted; ticking
                            // Others records it as deleted and read instead.
                            if (!selectedItems.contains(3) && !sessionManagement.isNotificationDeleted()) {

                                Messages messages = new Messages(1, 10, "na", 
                                        "Some devices block notifications for apps by default. Make sure you don't miss out on messages and new Admits.",
                                        sessionManagement.getNotificationTimestamp(), 1, 1, "Never miss out on Important notifications for you!");
                                notifications.add(0, messages);
                            }
                            if (selectedItems.contains(3)) {

                                // flag that default notification is deleted
                                sessionManagement.setIsNotificationDeleted(true);
                                sessionManagement.setIsNotificationRead(true);
                            }

                            // Ends any search, because the list now holds all remaining
                            // notifications.
                            SEARCH_QUERY = "";

                            alertDialog.dismiss();

                            if (notifications.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            else {

                                layoutManager = new LinearLayoutManager(getActivity());
                                recyclerView.setLayoutManager(layoutManager);
                                notificationAdapter = new NotificationAdapter(getActivity(), notifications, "");
                                recyclerView.setAdapter(notificationAdapter);

                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;

            case R.id.read:

                // Uses the db field, which is set on the signed-in path that enables this menu.
                db.markAllReadNotifications();

                // Fetch notifications again
                notifications = db.getAllNotifications();     // update notifications collection size
                if (!sessionManagement.isNotificationDeleted()) {

                    // Built with 2 where the other paths pass 1, and the session is marked read
                    // alongside it.
                    Messages messages = new Messages(1, 10, "na", "Some devices block notifications for apps by default. Make sure you don't miss out on messages and new Admits.",
                            sessionManagement.getNotificationTimestamp(), 2, 1, "Never miss out on Important notifications for you!");

                    sessionManagement.setIsNotificationRead(true);
                    notifications.add(0, messages);
                }

                // A new adapter is bound because notifications now refers to a new list.
                notificationAdapter = new NotificationAdapter(getActivity(), notifications, "");
                recyclerView.setAdapter(notificationAdapter);

                break;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("Notification", "On resume");

        // [analytics] Send a screen view
        Tracker tracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Sends a screen view named Notifications each time the fragment resumes.
        tracker.setScreenName("Notifications");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        try {
            // Paired with reportActivityStop in onPause; a failure here is printed rather than
            // thrown.
            GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * Gets the version code of the installed app.
     */
    private static int getAppVersion(Context context) {

        try {

            // Looks up this app's own package with flags 0, asking for no extra data. A missing
            // package is rethrown as an unchecked RuntimeException carrying the original message.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.i("Package Version", packageInfo.versionCode + "");
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Binds views from the inflated layout. It is called from onCreateView, so the fields are set
     * before onViewCreated, and before any search or swipe uses them.
     */
    private void init(View view) {

        recyclerView = view.findViewById(R.id.listing);
        emptyLayout = view.findViewById(R.id.empty_layout);
        pBarSearch = view.findViewById(R.id.pBarSearch);
        noResultsText = view.findViewById(R.id.noResultsText);
    }
}
