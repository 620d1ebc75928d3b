/*
 * Supplies the pages of a ViewPager, one for each entry in the title list, each showing a title
 * and a subtitle from two parallel lists. Pages are inflated when the pager asks for them and
 * removed when it drops them, with the page view itself serving as the key. Only the page at index
 * 3 shows a start control, which opens GreVocabActivity with the level and set title given to the
 * constructor.
 */
package in.mivinor.greflashcard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import in.mivinor.R;
import in.mivinor.greflashcard.view.activity.GreVocabActivity;

import java.util.List;

public class GrePagerAdapter extends PagerAdapter {

    private List<String> mTitle;
    /**
     * Must hold at least as many entries as mTitle, because getCount reads only mTitle while
     * instantiateItem indexes both lists with the same position.
     */
    private List<String> mSubtitle;
    Context mContext;
    int level;
    String setTitle;

    public GrePagerAdapter(FragmentActivity activity, List<String> title, List<String> subtitle, int level, String setTitle) {
        this.mContext = activity;
        this.mTitle = title;
        this.mSubtitle = subtitle;
        this.level = level;
        this.setTitle = setTitle;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so the cast holds for pages made
        // by this adapter.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mTitle.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.gre_pager_slider, container, false);

        TextView title = (TextView) inflate.findViewById(R.id.tvtitle);
        TextView subtitle = (TextView) inflate.findViewById(R.id.tvsubtitle);
        TextView start = (TextView) inflate.findViewById(R.id.tvStart);

        // Hidden first so the control appears only when the position check below shows it.
        start.setVisibility(View.GONE);
        title.setText(mTitle.get(position));
        subtitle.setText(mSubtitle.get(position));
        // Inflating with attachToRoot false leaves the attaching to this call, so the page is
        // added exactly once.
        container.addView(inflate, 0);

        // With fewer than four titles, no page ever shows the start control.
        if (position == 3) {
            start.setVisibility(View.VISIBLE);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GreVocabActivity.class);
                    intent.putExtra("level", level);
                    intent.putExtra("title", setTitle);
                    mContext.startActivity(intent);
                }
            });
        }

        return inflate;
    }

    public boolean isViewFromObject(View view, Object object) {
        // View does not override equals, so this is an identity check against the key returned by
        // instantiateItem.
        return view.equals(object);
    }
}
