/*
 * Shows one question of a pager. The host calls setdata with the question and option lists and
 * setPosition with the page index before the view is built; onCreateView then fills in the
 * question text and adds one radio button for each matching option.
 */
package in.mivinor.grepracticeset.view.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.mivinor.R;
import in.mivinor.grepracticeset.db.entities.GreOptions;
import in.mivinor.grepracticeset.db.entities.GreQuestion;

import java.util.List;

/**
 * One pager page: the question at position and, as choices, the options whose questionID is that
 * question's id.
 */
public class GreQuestionsFragment extends Fragment {

    private List<GreQuestion> mGreQuestions;
    private List<GreOptions> mGreOptions;
    private int mPosition;

    public GreQuestionsFragment() {
        // Required empty public constructor
    }

    public void setdata(List<GreQuestion> greQuestions, List<GreOptions> greOptions) {
        mGreQuestions = greQuestions;
        mGreOptions = greOptions;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gre_questions, container, false);
        TextView tvQuestion = view.findViewById(R.id.tvQuestion);
        RadioGroup rgOptions = view.findViewById(R.id.rgOptions);

        // If setdata has not run, the layout comes back with its question text and choices left
        // unset.
        if (mGreQuestions == null || mGreOptions == null) {
            return view;
        }
        // mPosition must lie within mGreQuestions; it stays 0 when setPosition is not called.
        GreQuestion question = mGreQuestions.get(mPosition);
        tvQuestion.setText(question.getQuestion());
        for (GreOptions option : mGreOptions) {
            if (option.getQuestionID() == question.getQuestion_id()) {
                RadioButton rb = new RadioButton(getContext());
                // Each button's id is the option id, so the group's checked id names the picked
                // option; for example, option 12 labelled "B" shows as "B. text" and is checked as
                // id 12.
                rb.setId(option.getOption_id());
                rb.setText(option.getLabel() + ". " + option.getOptionText());
                rgOptions.addView(rb);
            }
        }
        return view;
    }
}
