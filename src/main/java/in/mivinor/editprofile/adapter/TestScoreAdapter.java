/*
 * Backs a list of subject score inputs for TestScoreActivity. Each row shows a subject label, its
 * maximum mark and its eligible range, plus an EditText whose watcher checks each typed score. A
 * score that passes is written into the matching Subjects element of the shared list. A cleared or
 * invalid score is set to null in that element instead. Both paths then hand the whole list back
 * to the activity through setTestScoreObject, so the context must be that activity.
 */
package in.mivinor.editprofile.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import in.mivinor.R;
import in.mivinor.editprofile.view.TestScoreActivity;

import java.util.ArrayList;

public class TestScoreAdapter extends BaseAdapter {
    private Context context;

    /**
     * Shared with TestScoreActivity. Watchers change its elements in place, and each update passes
     * back this same list object. Each watcher keeps the element and index from its last bind
     * until the row is bound again.
     */
    public ArrayList<TestScoreActivity.TestScoreInfo.Subjects> editModelArrayList;


    public TestScoreAdapter(Context context, ArrayList<TestScoreActivity.TestScoreInfo.Subjects> editModelArrayList) {

        this.context = context;
        this.editModelArrayList = editModelArrayList;
    }

    /**
     * Every position gets its own view type, so a recycled row is only reused for the same
     * position. With three subjects there are three types: 0, 1 and 2.
     */
    @Override
    public int getViewTypeCount() {

        return getCount();
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public int getCount() {
        return editModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return editModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Stored as the row's tag so that rebinding skips findViewById. It also remembers which
     * watcher is currently attached to etSubjectScore.
     */
    private class ViewHolder {
        EditText etSubjectScore;
        TextView tvSubjectName,tvTotalSubject, tvSubjectScoreRange;
        TextWatcher textWatcher;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.test_score_list_item, null, true);
            holder.etSubjectScore = (EditText) v.findViewById(R.id.etSubjectScore);
            holder.tvSubjectName = (TextView) v.findViewById(R.id.tvSubjectName);
            holder.tvTotalSubject = (TextView)v.findViewById(R.id.tvTotalSubject);
            holder.tvSubjectScoreRange = (TextView) v.findViewById(R.id.tvSubjectScoreRange);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final TestScoreActivity.TestScoreInfo.Subjects subjectsApi = editModelArrayList.get(position);

        // A list with a single subject is labelled Total instead of using the subject's own name.
        if(editModelArrayList.size()==1) {
            holder.tvSubjectName.setText("Total");
        }   else {
            // fromHtml renders markup in the name, such as the red font tag around the asterisk.
            // The watcher below compares against that raw tagged string.
            holder.tvSubjectName.setText(Html.fromHtml(subjectsApi.getSubjectname()));
        }
        holder.tvTotalSubject.setText("/ "+subjectsApi.getMaxMarks());
        holder.tvSubjectScoreRange.setText("[Eligible Score Range " + subjectsApi.getMinMarks() +" - "+ subjectsApi.getMaxMarks() +"]");

        // Detach the watcher from the previous bind before adding a new one. Otherwise a reused
        // EditText would fire both, and the old watcher would keep writing into its earlier
        // position.
        if (holder.textWatcher != null) {
            holder.etSubjectScore.removeTextChangedListener(holder.textWatcher);
        }
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text or a lone dot clears the score instead of being parsed.
                if (!s.toString().equalsIgnoreCase("") && !s.toString().equalsIgnoreCase(".")) {
                    Double examScore = Double.valueOf(holder.etSubjectScore.getText().toString());
                    // Whole-number input. The four listed subjects must also be multiples of 10,
                    // so 650 goes on to the range check while 655 shows an error and clears the
                    // score.
                    if (!holder.etSubjectScore.getText().toString().contains(".")) {
                        if(subjectsApi.getSubjectname().equals("Math Score<font color='#FF0000'>*</font>")||subjectsApi.getSubjectname().equals("Reading Writing Score<font color='#FF0000'>*</font>")||
                                subjectsApi.getSubjectname().equals("Subject 1 Score")||subjectsApi.getSubjectname().equals("Subject 2 Score")) {

                            // these subjects only accept multiples of 10
                            int score = Integer.parseInt(s.toString());
                            if (score % 10 != 0) {
                                holder.tvSubjectScoreRange.setText("This seems incorrect. Please enter the correct score.");
                                setInValidExamScore(holder,position);
                            } else {
                                setExamScore(subjectsApi, holder, examScore,position);
                            }
                        } else {
                            setExamScore(subjectsApi, holder, examScore,position);
                        }
                    } else {
                        // Any input containing a dot lands here, even 4.0. AWA at index 2 and
                        // IELTS accept steps of a half: 6.5 % 0.5 is 0, so it goes to the range
                        // check, while 6.3 is rejected. Every other subject rejects the decimal
                        // outright.
                        if (subjectsApi.getSubjectname().equals("AWA<font color='#FF0000'>*</font>") && position ==2) {
                            if (examScore % 0.5 == 0) {
                                setExamScore(subjectsApi, holder, examScore,position);
                            } else {
                                holder.tvSubjectScoreRange.setText("Score should be in decimal of .5 or .0");
                                setInValidExamScore(holder,position);
                            }

                        } else  if (subjectsApi.getSubjectname().equals("IELTS<font color='#FF0000'>*</font>")) {

                            if (examScore % 0.5 == 0) {
                                setExamScore(subjectsApi, holder, examScore,position);
                            } else {
                                holder.tvSubjectScoreRange.setText("Score should be in decimal of .5 or .0");
                                setInValidExamScore(holder,position);
                            }

                        } else {
                            holder.tvSubjectScoreRange.setText("Score cannot be in decimal!!");
                            setInValidExamScore(holder,position);
                        }
                    }
                } else {
                    // Reached for empty text or a lone dot. The range text keeps its wording but
                    // turns red.
                    setInValidExamScore(holder,position);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.etSubjectScore.addTextChangedListener(holder.textWatcher);
        return v;
    }

    /**
     * Clears the stored score and turns the range text red without changing its wording. It then
     * passes the whole list to the activity; the cast throws if context is not a
     * TestScoreActivity.
     */
    private void setInValidExamScore(ViewHolder holder,int position) {
        editModelArrayList.get(position).setExamScore(null);
        holder.tvSubjectScoreRange.setTextColor(context.getResources().getColor(R.color.red_800));
        ((TestScoreActivity)context).setTestScoreObject(editModelArrayList);
    }

    /**
     * Stores the score only when it lies within min and max, both ends included. For example, with
     * 200 to 800, 800 is stored and 810 is not. A rejected value clears the stored score, as
     * setInValidExamScore does for other invalid input, and the activity is notified either way.
     */
    private void setExamScore(TestScoreActivity.TestScoreInfo.Subjects subjectsApi, ViewHolder holder, Double examScore, int position) {
        if (subjectsApi.getMinMarks() <= examScore && subjectsApi.getMaxMarks() >= examScore) {
            editModelArrayList.get(position).setExamScore(examScore);
            ((TestScoreActivity)context).setTestScoreObject(editModelArrayList);
            holder.tvSubjectScoreRange.setTextColor(context.getResources().getColor(R.color.grey_500));
        } else {
            setInValidExamScore(holder, position);
        }
        // Runs after both outcomes, so the range text replaces any earlier error message. An
        // out-of-range value shows the range in red.
        holder.tvSubjectScoreRange.setText("[Eligible Score Range " + subjectsApi.getMinMarks() +" - "+ subjectsApi.getMaxMarks() +"]");

    }
}
