/*
 * Lists a course's deadlines, each row showing its type and date text, and lets the user report a
 * corrected date. Tapping a row's report view opens a dialog whose date field launches a date
 * picker. The chosen date is kept in adapter fields shared by all rows. The REPORT button checks
 * the network and that a date was picked, then posts a message through SendRequest. SendRequest
 * reads the user's id and email from the session on the main thread, posts in the background, and
 * shows a toast based on the server's saved flag.
 */
package in.mivinor.univdeadlines.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import in.mivinor.R;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.univdeadlines.model.DeadlinesModel;
import in.mivinor.utils.SessionManagement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterCourseDeadlines extends RecyclerView.Adapter<AdapterCourseDeadlines.ViewHolderDeadlines> {

    private List<DeadlinesModel> list;
    private Context context;
    private static String TAG = AdapterCourseDeadlines.class.getSimpleName();
    /**
     * Pieces of the picked date, set in onDateSet and cleared on CANCEL; they belong to the
     * adapter, not to a row, so only one report dialog's state is held at a time.
     */
    private String deadline_day = "";
    private String deadline_year = "";
    private String deadline_month = "";
    private Date dateDeadline;
    /**
     * True only after a date has been picked in the current dialog; reset each time a report
     * dialog opens or is cancelled, and checked by areFieldsValid.
     */
    private Boolean isDeadlineDateAdded = false;
    /**
     * Picked date in "d MMM yyyy" form; this is the text sent as the revised date.
     */
    String dateSelected = "";

    public AdapterCourseDeadlines(Context context, List<DeadlinesModel> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public AdapterCourseDeadlines.ViewHolderDeadlines onCreateViewHolder(ViewGroup parent,
                                                                         int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.course_deadlines_list_item, parent,
                false);
        AdapterCourseDeadlines.ViewHolderDeadlines vh = new AdapterCourseDeadlines.ViewHolderDeadlines(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AdapterCourseDeadlines.ViewHolderDeadlines holder, int position) {
        // Final so the dialog listeners can read this row's university, course and type when
        // REPORT is pressed.
        final DeadlinesModel model = list.get(position);
        holder.typeTv.setText(model.gettype());
        holder.dateTv.setText(model.getDate_string());

        holder.reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any pick left from an earlier dialog, so REPORT fails validation until a
                // new date is chosen.
                isDeadlineDateAdded = false;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                alertDialogBuilder.setTitle("Incorrect Deadline?\nSend Us The Correct Date.");

                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.edit_deadline_status_dialog, null);
                alertDialogBuilder.setView(dialogView);
                final TextView deadlineDate = (TextView) dialogView.findViewById(R.id.deadline_date);
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Log.d("year", year + "");
                        dateSelected = "";
                        // DatePicker months count from zero, so adding 1 gives the calendar month;
                        // e.g. day 5, monthOfYear 2 in year Y gives "5-3-Y", which the dd-MM-yyyy
                        // parser accepts and displayFormat turns into "5 Mar Y" in an English
                        // locale.
                        int month = monthOfYear + 1;
                        String dateString = String.valueOf(dayOfMonth) + "-" +
                                String.valueOf(month) + "-" + String.valueOf(year);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        SimpleDateFormat displayFormat = new SimpleDateFormat("d MMM yyyy");

                        try {
                            // dateSelected was cleared above and the flag is only set after this
                            // parse succeeds, so a ParseException leaves the flag unchanged.
                            dateSelected = displayFormat.format(sdf.parseObject(dateString));

                            isDeadlineDateAdded = true;
                            deadlineDate.setText(dateSelected);
                            deadline_day = String.valueOf(dayOfMonth);
                            deadline_month = String.valueOf(month);
                            deadline_year = String.valueOf(year);
                            dateDeadline = displayFormat.parse(dateSelected);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                };
                deadlineDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar mycal = Calendar.getInstance();
                        // The picker opens on today's date, and setMinDate with the current time
                        // blocks days before today.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, mycal.get(Calendar.YEAR), mycal.get(Calendar.MONTH), mycal.get(Calendar.DATE));
                        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
                        datePickerDialog.show();
                    }
                });

                // A null listener here; the real listener is attached to the button after show()
                // below.
                alertDialogBuilder.setPositiveButton("REPORT", null);

                alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deadline_day = "";
                        deadline_year = "";
                        deadline_month = "";
                        isDeadlineDateAdded = false;
                    }
                });

                AlertDialog listdialog = alertDialogBuilder.create();
                // getButton returns the positive button only once the dialog has been shown, so
                // its listener must be set after this call.
                listdialog.show();

                // Positive button gets its own listener so the dialog stays open on invalid input
                Button btnOkay = listdialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnOkay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no connection only the error dialog appears, and the report dialog
                        // stays open.
                        if(new CheckNetworkConnection(context).haveNetworkConnection()) {
                            if (areFieldsValid()) {
                                listdialog.dismiss();
                                // The argument order must match the reportFields indices in
                                // doInBackground: date, university, course, type.
                                new AdapterCourseDeadlines.SendRequest().execute(dateSelected, model.getUniversityName(),model.getCourseName(),model.gettype());
                            }
                        } else {
                            showErrorDialog("No Internet");
                        }
                    }
                });
            }
        });
    }

    /**
     * When no date was picked, shows the error dialog on top of the still-open report dialog and
     * returns false.
     */
    private Boolean areFieldsValid() {
        if (!isDeadlineDateAdded) {
            showErrorDialog("Select deadline date");
            return false;
        }
        return true;
    }

    /**
     * Message-only dialog whose OK button just closes it.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {}
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views; clickLayout is looked up, but no listener is set on it here.
     */
    public class ViewHolderDeadlines extends RecyclerView.ViewHolder {
        View clickLayout;
        TextView typeTv;
        TextView dateTv;
        TextView reportIcon;

        public ViewHolderDeadlines(View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.clickLayout);
            typeTv = itemView.findViewById(R.id.type);
            dateTv = itemView.findViewById(R.id.date);
            reportIcon = itemView.findViewById(R.id.report);
        }
    }

    /**
     * Posts the report as a contact message; inputs are strings in the order date, university,
     * course, type, and the result is whether the server saved it.
     */
    private class SendRequest extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;
        String url = "";
        String email;
        String user_id;
        /**
         * Stays false unless the server reply holds contactMessage.saved, so a null reply or a
         * JSONException reports failure.
         */
        boolean savedValue;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable progress dialog shown before the request and dismissed in
            // onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Sending your request");
            progressDialog.show();

            url = "https://api.example/contact-messages/add.json";

            // Session values are read here on the main thread, then used by doInBackground.
            SessionManagement session = new SessionManagement(context);

            email = session.getUserEmail();
            user_id = session.getUserId();

        }

        protected Boolean doInBackground(String... reportFields) {
            JsonParser jsonParser = new JsonParser(context);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id", user_id));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("device", ""));
            params.add(new BasicNameValuePair("type", "1"));

            // The message body is labelled lines of the four fields, plus this class's simple name
            // as the screen.
            String message = "Revised date : \n" + reportFields[0] + "\n" + "at university: \n" + reportFields[1] +
                    "\n" + "course: \n" + reportFields[2] + "\n" + "type: \n" + reportFields[3] + "\n" + "Screen: \n" + TAG;
            params.add(new BasicNameValuePair("message", message));

            JSONObject json = jsonParser.getJSONFromUrl(url, params);
            if (json != null) {
                try {
                    savedValue = json.getJSONObject("contactMessage").getBoolean("saved");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return savedValue;
        }

        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            progressDialog.dismiss();
            // success comes from the primitive savedValue, so it is never null when unboxed here.
            if (success == false) {
                Toast.makeText(context, "Sorry your message couldn't be sent, please try again",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Your feedback was sent", Toast.LENGTH_LONG).show();
            }
        }
    }

}
