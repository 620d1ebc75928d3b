/*
 * Searches users by name as the user types. Each edit removes the pending delayed request, and
 * once the encoded query has at least three characters and the device is online, a GetSearchResult
 * task is posted to run after 500 ms. The task fetches users/search/<query>.json in the background
 * and drops the signed-in user from the results. Back on the UI thread it shows the list through
 * AdapterName, a no-results message, or an error message. currentTask is shared between the
 * watcher and the task, so only the task started after the latest edit may change the screen.
 */
package in.mivinor.findprofiles;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.model.HelpLayout;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindByName extends AppCompatActivity{

	RecyclerView recyclerView;
	ProgressBar progressBar;
	EditText searchEt;
	Timer timer;
	Runnable myRunnable;
	/**
	 * The most recently started search; a task whose result arrives when it is no longer this one
	 * is ignored in onPostExecute.
	 */
	GetSearchResult currentTask;
	Handler handler = new Handler();
	TextView iconText, msgText;
	LinearLayout noResultsLayout;
	HelpLayout helpLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_by_name);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		progressBar = (ProgressBar) findViewById(R.id.progressBarSearchByName);
		searchEt = (EditText) findViewById(R.id.search_text);
		iconText = (TextView)findViewById(R.id.iconText);
		msgText = (TextView)findViewById(R.id.msgText);
		noResultsLayout = (LinearLayout)findViewById(R.id.noResultsLayout);
		helpLayout = new HelpLayout(this, iconText, msgText);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
		recyclerView.setLayoutManager(layoutManager);
		searchEt.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		searchEt.addTextChangedListener(new TextWatcher() {
			String textEntered = "";
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This runs before afterTextChanged on every edit, so a burst of keystrokes keeps
				// pushing the request back, and clearing currentTask makes any task already
				// running discard its result.
				handler.removeCallbacks(myRunnable);
				currentTask = null;
			}

			@Override
			public void afterTextChanged(Editable e) {
				textEntered = e.toString().trim();
				try {
					// The length check below counts encoded characters. For example, "é" becomes
					// "%C3%A9" (6 chars), so a single such letter already passes the 3-character
					// minimum. The text goes into the URL path, where "+" is a literal plus, so a
					// space is sent as "%20".
					textEntered = URLEncoder.encode(textEntered, "UTF-8").replace("+", "%20");
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
				if(textEntered.length()>=3) {
					if (new CheckNetworkConnection(getApplicationContext()).haveNetworkConnection()) {
						progressBar.setVisibility(View.VISIBLE);
						myRunnable = new Runnable() {
							public void run() {
								currentTask = new GetSearchResult();
								currentTask.execute(textEntered);
							}
						};
						// This is a 500 ms debounce: typing "abcd" quickly posts several
						// runnables, but each is removed by the next edit, so only the search for
						// "abcd" runs.
						handler.postDelayed(myRunnable, 500);
					}else{
						progressBar.setVisibility(View.GONE);
						recyclerView.setVisibility(View.GONE);
						noResultsLayout.setVisibility(View.VISIBLE);
						helpLayout.noInternet();
					}
				}else{
					// Below the minimum length the old results are removed, so a short query never
					// leaves a longer query's results on screen.
					recyclerView.setAdapter(null);
					recyclerView.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private class GetSearchResult extends AsyncTask<String, Void, Boolean>{

		/**
		 * Set to the base URL in onPreExecute and extended once in doInBackground, since each task
		 * instance executes once.
		 */
		String url = "";
		ArrayList<NamesModel> tempList = new ArrayList<>();
		boolean serverDown = false;

		@Override
		protected void onPreExecute() {
			url = Urls.BASE_URL;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// params[0] was percent-encoded by the watcher and goes into the path, not a query
				// string.
				url += "users/search/"+ params[0] + ".json";
				JsonParser jsonParser = new JsonParser(FindByName.this);
				JSONObject jsonObject = jsonParser.getJSONFromUrl_re(url);
				// A null reply counts as a server failure, which is shown differently from an
				// empty result list.
				if (jsonObject == null){
					serverDown = true;
					return false;
				}
				Log.d("Find by name response -", jsonObject.toString());
				JSONArray jsonArray = jsonObject.getJSONArray("users");
				SessionManagement sessionManagement = new SessionManagement(FindByName.this);

				// An empty users array returns false with serverDown still false, which
				// onPostExecute shows as "No results found".
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						NamesModel namesModel = new NamesModel();
						namesModel.setId(object.getInt("id"));
						namesModel.setUuid(object.getString("uuid"));
						namesModel.setName(object.getString("name"));
						namesModel.setNickname(object.getString("nickname"));
						// The id is read as text and compared as text with the stored user id; if
						// the only match is the signed-in user, the task still returns true and
						// the list shows just the header row.
						if(!sessionManagement.getUserId().equals(object.getString("id"))){
							//Ignore the current user if found in search result
							tempList.add(namesModel);
						}
					}
				} else {
					return false;
				}
			}catch (Exception e){
				e.printStackTrace();
				serverDown = true;
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean response) {
			// A task started for an earlier query has been replaced or cleared by later edits, so
			// its result is dropped and the progress bar is left to the newer task.
			if (this != currentTask) {
				return;
			}

			if(!serverDown) {
				if (response) {
					noResultsLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					AdapterName adapterName = new AdapterName(getBaseContext(), tempList);
					recyclerView.setAdapter(adapterName);
					recyclerView.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
					noResultsLayout.setVisibility(View.VISIBLE);
					helpLayout.setText("\uf11a", "No results found");
				}
			}else{
				progressBar.setVisibility(View.GONE);
				recyclerView.setVisibility(View.GONE);
				noResultsLayout.setVisibility(View.VISIBLE);
				helpLayout.somethingWentWrong();
			}
		}
	}
}
