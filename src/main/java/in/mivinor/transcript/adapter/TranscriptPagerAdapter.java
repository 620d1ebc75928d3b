package in.mivinor.transcript.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import in.mivinor.transcript.view.TranscriptsApplyFragment;
import in.mivinor.transcript.view.TranscriptsOrdersFragment;

/**
 * The transcript tabs: 0 is Apply, 1 is My Orders. The page count is the tab count the caller gives.
 */
public class TranscriptPagerAdapter extends FragmentStatePagerAdapter {
    private int tabCount;

    public TranscriptPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return new TranscriptsOrdersFragment();
        }
        return new TranscriptsApplyFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
