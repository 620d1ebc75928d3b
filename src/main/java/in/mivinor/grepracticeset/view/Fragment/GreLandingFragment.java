/*
 * Shows a three-page intro pager that ends in an offer to join the GRE practice feature. A "NEXT"
 * button moves through the pages. On the last page the button opens a dialog instead. Choosing
 * JOIN saves a joined flag in the session, clears the back stack and swaps this fragment for
 * GreMainFragment in the same container. The inner GrePagerAdapter builds each page from the
 * fragment's own title, subtitle and image arrays. A page-change listener keeps the button label
 * in step with the current page.
 */
package in.mivinor.grepracticeset.view.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import in.mivinor.R;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class GreLandingFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = GreLandingFragment.class.getName();
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    Context context;
    GrePagerAdapter mPagerAdapter;
    private List<String> mTitle;
    private List<String> mSubtitle;
    private ViewPager mPager;
    CircleIndicator indicator;
    /**
     * One drawable per page, matched by index with titleArr and subtitleArr; all three hold three
     * entries, so only pages 0 to 2 exist.
     */
    private int[] img = {R.drawable.greprep1, R.drawable.greprep2, R.drawable.greprep3};
    private String [] titleArr;
    private String[] subtitleArr;
    private  TextView btnJoin;
    public GreLandingFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings are stored in the arguments bundle so they outlive fragment recreation;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static GreLandingFragment newInstance(String param1, String param2) {
        GreLandingFragment fragment = new GreLandingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gre_landing, container, false);
        // getCount returns titleArr.length, so this array sets the page count, and mSubtitle and
        // img must hold at least as many entries or instantiateItem goes out of range.
        titleArr = new String[]{"SOLVE","REVIEW","IMPROVE"};
        subtitleArr = new String[]{"Practice GRE sets at your own pace and convenience.",
                "Understand your mistakes and avoid pitfalls on your G-Day","Push your potential and make the score matter!"};
        mTitle = new ArrayList<>();
        mSubtitle = new ArrayList<>();
        // The application context is handed to the adapter; page inflation itself goes through the
        // activity.
        context = getActivity().getApplicationContext();
        getActivity().setTitle("GRE Prep");
        mTitle.addAll(Arrays.asList(titleArr));
        mSubtitle.addAll(Arrays.asList(subtitleArr));
        mPager = (ViewPager)view.findViewById(R.id.pager);
        indicator = (CircleIndicator)view.findViewById(R.id.indicatorprep);
        btnJoin = (TextView)view.findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the last of the three pages, so taps on pages 0 and 1 only advance.
                // For example, a tap on page 1 moves to page 2, the listener relabels the button,
                // and the next tap opens the join dialog.
                if (mPager.getCurrentItem()==2){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("The GRE Prep feature is open to Yocketers for absolutely zero cost as an introductory offer.\n" +
                            "We have got the finest minds to create the material from scratch and it would mean a lot for us if you use the material to study for your GRE.")
                            .setPositiveButton("JOIN", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The joined flag is written to the session before the screen
                                    // swap, so it is set even though this fragment is about to be
                                    // replaced.
                                    SessionManagement mSession = new SessionManagement(getActivity());
                                    mSession.setisGreJoined(true);
                                    new SessionManagement(getActivity()).setisGreJoined(true);
                                    GreMainFragment secondFragment = new GreMainFragment();
                                    FragmentManager manager = getFragmentManager();
                                    // With a null name it pops every back stack entry, so back
                                    // does not return to this intro.
                                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                                    // The container id comes from this fragment's parent view, so
                                    // GreMainFragment lands in the same slot; this needs the view
                                    // to still be attached when JOIN is tapped.
                                    fragmentTransaction.replace(((ViewGroup)getView().getParent()).getId(), secondFragment);
                                    fragmentTransaction.commit();

                                }
                            })
                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog, so the user stays on the last
                                // page and can tap again.
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });
                    builder.create().show();

                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem()+1);
                }
            }
        });
        // The adapter receives the same list objects as mTitle and mSubtitle, not copies made
        // here.
        mPagerAdapter = new GrePagerAdapter(context,mTitle,mSubtitle);
        mPager.setAdapter(mPagerAdapter);
        indicator.setViewPager(mPager);
        // The label changes only when a page is selected, so the first page's label comes from the
        // layout. Index 2 shows "Start Free Now !" and every other index shows "NEXT".
        mPager.addOnPageChangeListener(  new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position==2){
                    btnJoin.setText("Start Free Now !");
                }else {
                    btnJoin.setText("NEXT");
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        return view;
    }

    /**
     * The URI is forwarded only while a listener is set; onDetach sets it back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * As a non-static inner class, the adapter reads the fragment's mTitle, mSubtitle, img and
     * titleArr directly; its own title and subtitle fields point at the same lists passed in.
     */
    public class GrePagerAdapter extends PagerAdapter {

        private List<String> title;
        private List<String> subtitle;
        private Context context;
        private LayoutInflater layoutInflater;

        public GrePagerAdapter(Context context, List<String> title, List<String> subtitle) {
            this.title = title;
            this.subtitle = subtitle;
            this.context = context;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The inflater is fetched from the activity on every call, so pages can only be built
            // while the fragment is attached.
            layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.greprep_pager_slider, container, false);
            TextView pager_title = (TextView) view.findViewById(R.id.tvtitle);
            TextView pager_subtitle = (TextView) view.findViewById(R.id.tvsubtitle);
            ImageView sliderImage = (ImageView) view.findViewById(R.id.sliderImage);
            pager_title.setText(mTitle.get(position));
            pager_subtitle.setText(mSubtitle.get(position));
            sliderImage.setImageResource(img[position]);
            // The page view is added at index 0 and returned as its own key. That is why
            // isViewFromObject can compare by identity, and why destroyItem can cast the key back
            // to a View to remove it.
            container.addView(view,0);
            return view;
        }

        @Override
        public int getCount() {
            return titleArr.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
