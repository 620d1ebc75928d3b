/*
 * Finds the highest details.level among the user's projects of type 2 and saves it on the user
 * profile as tpp_key. NotifyServer builds the list URL and the profile-edit URL from the session
 * user id, then, only when online, runs the task with them in that order. The task reads the list
 * from params[0] and posts the result to params[1], so the argument order in execute must stay the
 * same.
 */
package in.mivinor.editprofile;

import android.content.Context;
import android.util.Log;

import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendHighestPaperLevel {
    Context context;

    public SendHighestPaperLevel(Context ctx) {
        context = ctx;
    }


    //updating the highest paper level in TPP key
    public void NotifyServer() {

        SessionManagement sessionManagement = new SessionManagement(context);
        String userId = sessionManagement.getUserId();
        String url1 = Urls.BASE_URL + "projects/listByUser/" + userId + ".json?type=" + 2;
        String url2 = Urls.BASE_URL + "user-profiles/edit/" + userId + ".json";

        CheckNetworkConnection check = new CheckNetworkConnection(context);
        if (check.haveNetworkConnection()) {
            // Argument order matters: the task reads from the first URL and writes to the second.
            new AsyncTask().execute(url1, url2);
        }
    }

    private class AsyncTask extends android.os.AsyncTask<String, Void, Void> {

        /**
         * Starts at 0, so a user with no projects sends "0".
         */
        int final_level = 0;

        @Override
        protected Void doInBackground(String... params) {

            try {

                JsonParser parser = new JsonParser(context);
                JSONObject obj = parser.getJSONFromUrl_re(params[0]);
                if (obj != null) {
                    JSONArray ar = obj.getJSONArray("projects");
                    for (int i = 0; i < ar.length(); i++) {

                        JSONObject project = ar.getJSONObject(i);
                        JSONObject details = project.getJSONObject("details");
                        int level = details.getInt("level");

                        // For levels 1, 3 and 2 the loop keeps 3.
                        if (level > final_level) {
                            final_level = level;
                        }
                    }


                    ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                    nvp.add(new BasicNameValuePair("tpp_key", String.valueOf(final_level)));

                    // Runs only after the list fetch returned an object; a null list response
                    // sends nothing.
                    JSONObject saveResponse = parser.getJSONFromUrl(params[1], nvp);
                    Log.d("TPP KEY", " Saving response - " + saveResponse.toString());
                }
            } catch (Exception ex) {
                // Failures are only printed; no caller is told whether the save happened.
                ex.printStackTrace();
            }
            return null;
        }
    }

}
