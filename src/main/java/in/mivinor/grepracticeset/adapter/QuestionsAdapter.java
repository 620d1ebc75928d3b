/*
 * Pages through a question list, one page per question. The count is the list size. Each page is a
 * new GreQuestionsFragment that receives the full question and option lists plus its own position,
 * so the fragment picks its question by index.
 */
package in.mivinor.grepracticeset.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.mivinor.grepracticeset.db.entities.GreOptions;
import in.mivinor.grepracticeset.db.entities.GreQuestion;
import in.mivinor.grepracticeset.view.Fragment.GreQuestionsFragment;

import java.util.List;

public class QuestionsAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<GreQuestion> mGreQuestions;

    private List<GreOptions> mGreOptions;

    public QuestionsAdapter(FragmentManager fm, Context context, List<GreQuestion> greQuestions, List<GreOptions> greOptions) {
        super(fm);
         mContext = context;
         mGreQuestions=greQuestions;
         mGreOptions=greOptions;
    }

    @Override
    public int getCount() {

        return mGreQuestions.size();

    }

    @Override
    public Fragment getItem(int position) {

        // Builds a fresh fragment on each call; the pager keeps the pages it has created, so this
        // runs when a page is first needed.
        Fragment fragment=new GreQuestionsFragment();

        ((GreQuestionsFragment) fragment).setdata(mGreQuestions,mGreOptions);
        ((GreQuestionsFragment) fragment).setPosition(position);

        return fragment;
    }
}
