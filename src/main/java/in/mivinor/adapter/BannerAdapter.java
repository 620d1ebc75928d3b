/*
 * Feeds a ViewPager with banner pages built from a list of BannerObj entries. Each page loads its
 * background image with Glide and opens its destination URL when tapped. While a finger is down it
 * pauses the banner animation held by the AdapterPosts instance, and resumes it on release. The
 * final page hides its banner card; shortly after creation, setCard fills that page's prompt card
 * from SessionManagement flags. setCard runs a series of independent checks that each overwrite
 * the same text views and listeners, so the last check that passes decides which prompt is shown.
 */
package in.mivinor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.mivinor.R;
import in.mivinor.discussions.adapter.AdapterPosts;
import in.mivinor.discussions.view.activity.CreatePost;
import in.mivinor.editprofile.view.AddPaper;
import in.mivinor.editprofile.view.AddProjects;
import in.mivinor.editprofile.view.AddSkill;
import in.mivinor.editprofile.view.AddWorkExp;
import in.mivinor.editprofile.view.HighSchoolDetails;
import in.mivinor.editprofile.view.SearchData;
import in.mivinor.editprofile.view.TestScoreActivity;
import in.mivinor.fragments.LoadWebViewFragment;
import in.mivinor.home.UserProfileFragment;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.model.BannerObj;
import in.mivinor.utils.SessionManagement;

import java.util.ArrayList;
import java.util.Calendar;

public class BannerAdapter extends PagerAdapter
{

    /**
     * Fetched again from the context on each instantiateItem call.
     */
    private LayoutInflater layoutInflater;
    Context context;
    Main2Activity main2Activity;
    ArrayList<BannerObj> imagesArrayList;
    SessionManagement session;
    AdapterPosts adapterPosts;
    /**
     * Reassigned on every instantiateItem call, so these fields point at the most recently
     * inflated page's views, which is not necessarily the last page; code that acts on them later
     * copies them into final locals first.
     */
    TextView question, positiveBtn, positiveBtn2, negativeBtn;
    View profileCard, bannerCardView;
    FirebaseAnalytics firebaseAnalytics;

    /**
     * Keeps the given list reference, so getCount and the per-page lookups read the same list the
     * caller holds. The session and analytics instances are created once here and shared by every
     * page.
     */
    public BannerAdapter(Context context, ArrayList<BannerObj> imagesArrayList, AdapterPosts adapterPosts, Main2Activity main2Activity)
    {
        this.context = context;
        this.imagesArrayList = imagesArrayList;
        session = new SessionManagement(context);
        this.adapterPosts = adapterPosts;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.main2Activity = main2Activity;
    }

    @Override
    public int getCount()
    {
        // An empty list gives zero pages, so no prompt card is built. With one entry, that single
        // page is also the last page and becomes the prompt page.
        return this.imagesArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the inflated View itself as the page key, so an identity
        // comparison is enough to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false; the view is added to the container explicitly further
        // down.
        View view = layoutInflater.inflate(R.layout.banner_item_layout, container, false);

        /*Image View*/
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        profileCard = view.findViewById(R.id.profile_card);
        positiveBtn = view.findViewById(R.id.positive_btn);
        positiveBtn2 = view.findViewById(R.id.positive_btn2);
        negativeBtn = view.findViewById(R.id.no_btn);
        bannerCardView = view.findViewById(R.id.bannerCardView);
        question = view.findViewById(R.id.text);
        // A missing or failing backgroundUrl falls back to the chat_bg drawable, which serves as
        // both the placeholder and the error image.
        Glide.with(context)
                .load(imagesArrayList.get(position).backgroundUrl)
                .fitCenter()
                .placeholder(R.drawable.chat_bg)
                .error(R.drawable.chat_bg)
                .into(imageView);

        // The last page shows the profile prompt card instead of the banner card
        if (position == imagesArrayList.size() - 1)
        {
            // With four entries, for example, positions 0 to 2 keep the banner card visible and
            // position 3 hides it so the prompt card shows instead.
            bannerCardView.setVisibility(View.GONE);
            // Copies of the shared view fields are taken now. By the time the delayed runnable
            // fires, another instantiateItem call may have reassigned the fields to a neighbouring
            // page's views.
            final View card = profileCard;
            final TextView pos = positiveBtn, neg = negativeBtn, q = question, pos2 = positiveBtn2;
            // The Handler is bound to the calling thread's looper, so setCard runs about 100 ms
            // later on that thread. By then this method has returned and the page has been added
            // to the container.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    setCard(card, pos, neg, q, pos2);
                }
            }, 100);
        }
        else
        {
            // Set explicitly so every non-final page shows its banner card, whatever visibility
            // the layout declares.
            bannerCardView.setVisibility(View.VISIBLE);
        }

        // PagerAdapter expects the page to be added to the container here; destroyItem later
        // removes the same view object.
        container.addView(view);
        // Stores the page index on the view itself.
        view.setTag(position);

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Entries without a destination ignore taps completely: nothing is logged and no
                // navigation happens.
                if (imagesArrayList.get(position).destinationUrl != null)
                {
                    Bundle bundle = new Bundle();
                    // The analytics event is logged before navigation is tried, so a tap is
                    // counted even if opening the URL then fails.
                    bundle.putString("event_name", imagesArrayList.get(position).bannerTitle);
                    firebaseAnalytics.logEvent("is_banner_clicked", bundle);
                    try
                    {
                        // URLs containing "mivinor.in/" open inside the app, replacing the main
                        // navigation fragment. Any other URL goes to whatever app handles
                        // ACTION_VIEW.
                        if (imagesArrayList.get(position).destinationUrl.contains("mivinor.in/"))
                        {
                            // The web view fragment replaces whatever occupies
                            // mainNavigationFragment in the activity passed to the constructor,
                            // not the one behind context.
                            Fragment fragment = new LoadWebViewFragment(imagesArrayList.get(position).destinationUrl, imagesArrayList.get(position).bannerTitle);
                            FragmentManager fragmentManager = main2Activity.getSupportFragmentManager();

                            fragmentManager
                                    .beginTransaction()
                                    .replace(R.id.mainNavigationFragment, fragment)
                                    .commit();
                        }
                        else
                        {
                            Intent intent;
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imagesArrayList.get(position).destinationUrl));
                            context.startActivity(intent);
                        }
                    }
                    catch (Exception e)
                    {
                        // Failures are printed and swallowed, leaving the pager in place; one
                        // example is no app handling ACTION_VIEW for the parsed URI, which raises
                        // ActivityNotFoundException.
                        e.printStackTrace();
                    }
                }
            }
        });

        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // ACTION_DOWN and ACTION_MOVE pause the banner animation while the user touches or
                // drags; ACTION_UP resumes it.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    adapterPosts.stopBannerAnimation();
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    adapterPosts.startBannerAnimation();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    adapterPosts.stopBannerAnimation();
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs and the click listener above still receives taps.
                return false;
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Removes the page view that instantiateItem added, matching the object it returned.
        container.removeView((View) object);
    }

    /**
     * Fills the prompt card's question text and buttons from SessionManagement flags. The checks
     * below are separate ifs, not else-ifs. Each passing block overwrites the text, visibility and
     * listeners set by earlier ones, so the final passing block wins and reordering the blocks
     * changes which prompt appears. For a logged-in user whom no block matches, the views keep
     * their layout text and get no listeners here.
     */
    void setCard(View profileCard, final TextView positiveBtn, TextView negativeBtn, TextView question, final TextView positiveBtn2)
    {
        // An exception stops the remaining checks. Whatever was already set on the views stays,
        // and the stack trace is only printed.
        try
        {
            if (session.isLoggedIn())
            {
                if (!session.isUnderGrad())
                {
                    // Graduate branch: passes only when the graduate exam key is 0, a GRE date
                    // exists and is non-empty, and that date is already past. A stored date last
                    // month with key 0 passes; a future date, or any key other than 0, skips the
                    // prompt.
                    if (session.getGradExamKey() == 0 && session.getGreDate() != null && !session.getGreDate().toString().equals("") && Calendar.getInstance().getTime().after(session.getGreDate()))
                    {
                        if (!session.isGreAdded() && !session.isGmatAdded())
                        {
                            question.setText("Would you like to connect to similar profiles like yours?\nUpdate your GRE/GMAT score on your profile now!");
                            positiveBtn.setText("UPDATE TEST SCORE");
                            positiveBtn2.setText("UPDATE TEST DATE");
                            // Both other buttons are hidden, so only the single positive button
                            // shows; positiveBtn2 gets a label but stays hidden in this prompt.
                            positiveBtn2.setVisibility(View.GONE);
                            negativeBtn.setVisibility(View.GONE);
                            positiveBtn.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    Intent it = new Intent(context, TestScoreActivity.class);
                                    // Both test-score prompts in this first pass send 3 under
                                    // selectedtestIndex, while the English-test prompts below send
                                    // 0.
                                    it.putExtra("selectedtestIndex", 3);
                                    context.startActivity(it);
                                }
                            });

                        }
                    }
                }
                else
                {
                    if (!session.isSatActScoreAdded())
                    {
                        question.setText("Did you give any standardised test like  SAT or TOEFL yet? Update them\n");
                        positiveBtn.setText("UPDATE TEST SCORE");
                        positiveBtn2.setText("UPDATE TEST DATE");
                        positiveBtn2.setVisibility(View.GONE);
                        negativeBtn.setVisibility(View.GONE);
                        positiveBtn.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                Intent it = new Intent(context, TestScoreActivity.class);
                                it.putExtra("selectedtestIndex", 3);
                                context.startActivity(it);
                            }
                        });
                    }
                }
            }
            else
            {
                // Logged-out users get the sign-up prompt. Among later blocks, only the
                // admit/university check does not test isLoggedIn, so it is the only one that can
                // replace this prompt.
                question.setText("Get help from thousands of aspirants just like you! Login or Sign up to get a personalised experience and enjoy all features");
                positiveBtn.setText("GET STARTED");
                negativeBtn.setVisibility(View.GONE);
                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent it = new Intent(context, LoginMainActivity.class);
                        context.startActivity(it);
                    }
                });
            }

            // A second pass over the same login/undergrad split, this time for English test
            // scores. Where it matches, it replaces the GRE or SAT prompt set just above.
            if (session.isLoggedIn())
            {
                if (!session.isUnderGrad())
                {
                    // Same shape as the GRE check: the English-test date must be present,
                    // non-empty and already past, and the stored exam key must be 0.
                    if (session.getEnDate() != null && !session.getEnDate().equals("") && Calendar.getInstance().getTime().after(session.getEnDate()) && session.getEnExamKey() == 0)
                    {
                        question.setText("Would you like to connect to similar profiles like yours?\nUpdate your TOEFL/IELTS/PTE score on your profile now!");
                        positiveBtn.setText("ADD NOW");
                        negativeBtn.setVisibility(View.GONE);

                        positiveBtn.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                Intent intent = new Intent(context, TestScoreActivity.class);
                                intent.putExtra("selectedtestIndex", 0);
                                context.startActivity(intent);
                            }
                        });
                    }
                }
                else
                {
                    if (!session.isEnAdded())
                    {
                        question.setText("Would you like to connect to similar profiles like yours?\nUpdate your TOEFL/IELTS/PTE score on your profile now!");
                        positiveBtn.setText("ADD NOW");
                        negativeBtn.setVisibility(View.GONE);

                        positiveBtn.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                Intent intent = new Intent(context, TestScoreActivity.class);
                                intent.putExtra("selectedtestIndex", 0);
                                context.startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Work block: undergraduates see only the internship button, while graduates see both
            // the internship and the work-experience buttons.
            if (!session.isWorkAdded() && !session.hasDismissedWorkAlert() && session.isLoggedIn())
            {
                positiveBtn2.setText("ADD WORK EX");
                positiveBtn.setText("ADD INTERNSHIP");
                if (session.isUnderGrad())
                {
                    question.setText("Did you do a super-awesome Summer Internship? Add them here");
                    positiveBtn2.setVisibility(View.GONE);
                }
                else
                {
                    question.setText(context.getString(R.string.add_work_ex_alert));
                    positiveBtn2.setVisibility(View.VISIBLE);
                }
                negativeBtn.setVisibility(View.GONE);

                positiveBtn2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        context.startActivity(new Intent(context, AddWorkExp.class));
                    }
                });

                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(context, AddWorkExp.class);
                        // Only the internship button passes job_type 3; the work-experience button
                        // starts AddWorkExp with no extra.
                        intent.putExtra("job_type", 3);
                        context.startActivity(intent);
                    }
                });

                negativeBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Records the dismissal so that hasDismissedWorkAlert makes this block's
                        // condition fail on later setCard calls.
                        session.setHasDismissedWork(true);
                    }
                });
            }

            if (!session.isPaperAdded() && !session.hasDismissedPaperAlert() && session.isLoggedIn())
            {
                question.setText(context.getString(R.string.add_paper_alert));
                positiveBtn.setText("ADD DETAILS");
                positiveBtn2.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.GONE);

                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        context.startActivity(new Intent(context, AddPaper.class));
                    }
                });
            }

            // Unlike its neighbours, this check ignores login state. For a logged-in user it is
            // always overridden later by the block with the same admit and final-university
            // conditions plus isLoggedIn.
            if (session.hasAdmitAdded() && !session.isFinalUnivSet() && !session.hasDismissedUniversityConfusion())
            {
                question.setText(context.getString(R.string.university_confusion_question));
                positiveBtn.setText("Sure, Let's Post.");
                negativeBtn.setVisibility(View.GONE);
                positiveBtn2.setVisibility(View.GONE);

                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(context, CreatePost.class);
                        intent.putExtra("generatePost", true);
                        context.startActivity(intent);
                        // Runs right after the activity is started, so the pager re-reads getCount
                        // while the user is in CreatePost.
                        notifyDataSetChanged();
                    }
                });
            }

            // Only undergraduates without board and high school details reach this prompt; it
            // overrides any work, paper or university-confusion prompt set above.
            if (session.isLoggedIn() && session.isUnderGrad() && !session.areBoardHighSchoolAdded())
            {
                question.setText("Complete your High School Details. (Board and scores)");
                positiveBtn.setText("Sure, Let's do it");
                negativeBtn.setVisibility(View.GONE);
                positiveBtn2.setVisibility(View.GONE);

                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(context, HighSchoolDetails.class);
                        context.startActivity(intent);
                        notifyDataSetChanged();
                    }
                });
            }

            // The project prompt applies only to logged-in graduates.
            if (!session.isProjectAdded() && session.isLoggedIn() && !session.isUnderGrad())
            {
                question.setText(context.getString(R.string.add_project_alert));
                positiveBtn.setText("ADD PROJECT DETAILS");
                positiveBtn2.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.GONE);

                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        context.startActivity(new Intent(context, AddProjects.class));
                    }
                });
            }

            if (session.isLoggedIn() && !session.hasUnivApplicationsAdded())
            {
                question.setText("Interested in any University? Mark them!");
                positiveBtn.setText("OK");
                positiveBtn2.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.GONE);

                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(context, SearchData.class);
                        // SearchData receives search_type 40 and isFromFindProfile true.
                        intent.putExtra("search_type", 40);
                        intent.putExtra("isFromFindProfile", true);
                        context.startActivity(intent);
                        // overridePendingTransition is called on main2Activity straight after
                        // startActivity, so the new screen slides in from the bottom while the
                        // current one fades out.
                        main2Activity.overridePendingTransition(R.anim.enter_from_bottom, android.R.anim.fade_out);
                        notifyDataSetChanged();
                    }
                });
            }

            // For a logged-in user, the skill prompt replaces every earlier prompt; only the two
            // admit-based blocks after it can still replace it. A logged-in graduate missing both
            // projects and skills, for example, sees the skill prompt rather than the project
            // prompt.
            if (!session.isSkillAdded() && session.isLoggedIn())
            {
                question.setText(context.getString(R.string.add_skill_alert));
                positiveBtn.setText("ADD SKILLS / TRAINING");
                positiveBtn2.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.GONE);

                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        context.startActivity(new Intent(context, AddSkill.class));
                        notifyDataSetChanged();
                    }
                });
            }

            // This block and the next split on isFinalUnivSet, so at most one of them applies.
            // Being last, whichever applies decides the card.
            if (session.hasAdmitAdded() && session.isFinalUnivSet() && session.isLoggedIn())
            {
                question.setText("Connect with other candidates and help each others");
                positiveBtn.setText("CHAT NOW");
                negativeBtn.setVisibility(View.GONE);

                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(context, Main2Activity.class);
                        intent.putExtra("fragmentCode", 3);
                        intent.putExtra("tabCode", 1);
                        // These flags clear the existing task and start Main2Activity fresh, with
                        // fragmentCode 3 and tabCode 1 as extras.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                });
            }

            // Same admit condition as the university-confusion block above, but it also requires
            // login. For logged-in users it is the final word whenever an admit exists without a
            // final university.
            if (session.hasAdmitAdded() && !session.isFinalUnivSet() && session.isLoggedIn())
            {
                question.setText(context.getString(R.string.final_university_question));
                negativeBtn.setVisibility(View.GONE);
                positiveBtn.setText("YES");
                positiveBtn2.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.GONE);

                positiveBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The click casts context to AppCompatActivity and passes
                        // open_final_univ_dialog as a fragment argument.
                        AppCompatActivity activity = (AppCompatActivity) context;
                        Fragment myFragment = new UserProfileFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("open_final_univ_dialog", true);
                        myFragment.setArguments(args);
                        // The fragment is placed in android.R.id.content only when that container
                        // holds no fragment yet, so repeated taps do not stack further
                        // UserProfileFragment instances.
                        if (activity.getSupportFragmentManager().findFragmentById(android.R.id.content) == null)
                        {
                            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, myFragment).commit();
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
