/*
 * Feeds a RecyclerView of discussion posts that sit below fixed header rows: a horizontal trending
 * list at position 0, an auto-sliding banner pager at 1 and a search-and-filter row at 2. A
 * rate-us card is inserted at position 9 while the stored flag allows it. getItemCount,
 * getItemViewType and onBindViewHolder share the same position arithmetic, so a post's list index
 * is its adapter position minus three, or minus four once it sits below the rate card. Each post
 * row wires upvote, follow, share, open-post and comment actions, and comments pass through a
 * phone-verification gate, a personal-details warning and a background SaveComment task. Typing in
 * a comment field feeds query tokens into getSuggestions, whose results open a full-screen mention
 * dialog, and several fields hold the most recently focused or bound views that later taps act on.
 */
package in.mivinor.discussions.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.mikhaellopez.circularimageview.CircularImageView;

import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.adapter.BannerAdapter;
import in.mivinor.db.MivinorDatabase;
import in.mivinor.discussions.api.DiscussionsApiInterface;
import in.mivinor.discussions.db.entities.TrendingYocketer;
import in.mivinor.discussions.model.HashtagMentionable;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.discussions.model.YocketerMentionable;
import in.mivinor.discussions.model.response.HashtagSearchResponse;
import in.mivinor.discussions.model.response.YocketerResponse;
import in.mivinor.discussions.view.activity.SearchPosts;
import in.mivinor.discussions.view.activity.ViewPosts;
import in.mivinor.discussions.view.fragment.Posts;
import in.mivinor.interfaces.callback;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.main.Main2Activity;
import in.mivinor.messages.view.activity.GroupInviteActivity;
import in.mivinor.model.BannerObj;
import in.mivinor.network.ApiClient;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;
import in.mivinor.view.imageview.ImageViewFontAwesome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements the mentions library's token, result and visibility interfaces so every comment field
 * and the mention dialog share one suggestion pipeline. It also implements callback so the hosting
 * activity can report phone-verification results back to a pending comment send.
 */
public class AdapterPosts extends RecyclerView.Adapter<AdapterPosts.myViewHolder> implements callback, QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager{

	/**
	 * Single bucket name attached to every SuggestionsResult and returned from onQueryReceived;
	 * local and remote suggestions both report under it.
	 */
	private static final String BUCKET = "yocketers";
    private static final String TAG = AdapterPosts.class.getSimpleName();
    /**
     * One holder type serves all seven layouts inflated in onCreateViewHolder. findViewById
     * returns null for ids the inflated layout lacks, so on any row only the fields belonging to
     * its own layout are usable; binding code must touch only the fields that match the view type
     * chosen for that position.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder{

		View rootLayout;
		View clickLayout;
		View colorBand;
		TextView dropdownFilterIcon;
		TextView categoryText;
		View replyLayout;
		LinearLayout pinIndicator;
		CircularImageView profileImage;
		ImageViewFontAwesome profileInitialText;
		TextView nameTv;
		TextView tvNickname;
		ImageViewFontAwesome upVote;
		ImageViewFontAwesome followPostIcon;
		TextView followPostText;
		AutoLinkTextView descTv;
		TextView dateTv;
		TextView likesCount;
		TextView commentsCount;
		TextView helpText;
		RelativeLayout bottomLayout;
		//Rate US
		protected AppCompatButton notReallyButton;
		protected AppCompatButton yesButton;
		TextView dialogTitle;
		TextView sendButton;
		ImageView searchButton;
		MentionsEditText etComment;
		AutoLinkTextView latestComment;
		TextView latestCommentUsername;
		TextView latestCommentDate;
		CircularImageView latestCommentProfilePicture;
		CircularImageView userProfilePicture;
		TextView goToLeftBannerItem;
		TextView goToRightBannerItem;
		protected RelativeLayout rateDialog;
		protected RelativeLayout playStore;
		protected AppCompatButton laterButton;
		protected AppCompatButton okButton;
		protected RelativeLayout feedbackLayout;
		RelativeLayout latestCommentLayout;
		TextView commentsText;
		TextView likesText;
		LinearLayout postFilterLayout;
		View filterActiveIndicator;
		RelativeLayout llUpVote;
		LinearLayout llFollowPost;
		View profileCard;
		protected CheckBox checkbox1;
        protected CheckBox checkbox2;
        protected CheckBox checkbox3;
        protected AppCompatButton submitButton;
        protected RelativeLayout responseLayout;
		protected RelativeLayout sendCommentLayout;
		RecyclerView trendingRecycler;
		ProgressBar progressBar;
		LinearLayout shareLayout;
		LinearLayout likeCommentShareLayout;
		LinearLayout joinGroupLayout;
		TextView btnJoinGroup;
		public RecyclerView mentionsRecyclerView;
		ViewPager bannerViewPager;

		/**
		 * Looks up every possible child once per inflated view, so rebinding a recycled row reuses
		 * these references instead of searching the view tree again.
		 */
		public myViewHolder(View itemView) {
			super(itemView);
			rootLayout = itemView.findViewById(R.id.rootLayout);
			clickLayout = itemView.findViewById(R.id.selector_posts);
			colorBand = itemView.findViewById(R.id.posts_color_band);
			dropdownFilterIcon = (TextView) itemView.findViewById(R.id.list_item_post_filterIcon);
			categoryText = (TextView) itemView.findViewById(R.id.post_category);
			replyLayout = itemView.findViewById(R.id.replyLayout);
			pinIndicator = (LinearLayout) itemView.findViewById(R.id.pin_indicator);
			profileImage = (CircularImageView) itemView.findViewById(R.id.post_profile_pic);
			profileInitialText = (ImageViewFontAwesome) itemView.findViewById(R.id.post_profile_name_initial);
			nameTv = (TextView) itemView.findViewById(R.id.post_name);
			tvNickname = (TextView) itemView.findViewById(R.id.post_nickname);
			upVote = (ImageViewFontAwesome) itemView.findViewById(R.id.upVote);
			followPostIcon = (ImageViewFontAwesome) itemView.findViewById(R.id.followPostIcon);
			followPostText = (TextView) itemView.findViewById(R.id.followPostText);
			descTv = (AutoLinkTextView) itemView.findViewById(R.id.post_message);
			dateTv = (TextView) itemView.findViewById(R.id.post_time);
			likesCount = (TextView) itemView.findViewById(R.id.likesCount);
			commentsCount = (TextView) itemView.findViewById(R.id.commentsCount);
			helpText = (TextView) itemView.findViewById(R.id.adapterHelpText);
			bottomLayout = (RelativeLayout) itemView.findViewById(R.id.bottomLayoutPost);
			/*Rate US*/
			notReallyButton = (AppCompatButton) itemView.findViewById(R.id.not_really_btn);
			yesButton = (AppCompatButton) itemView.findViewById(R.id.yes_btn);
			dialogTitle = (TextView) itemView.findViewById(R.id.dialog_title);
			sendButton = (TextView) itemView.findViewById(R.id.sendButton);
			searchButton = (ImageView) itemView.findViewById(R.id.discussion_search_button);
			etComment = (MentionsEditText) itemView.findViewById(R.id.etComment);
			latestComment = (AutoLinkTextView) itemView.findViewById(R.id.post_comment_message);
			latestCommentUsername = (TextView) itemView.findViewById(R.id.post_comment_username);
			latestCommentDate = (TextView) itemView.findViewById(R.id.posted_at);
			latestCommentProfilePicture = (CircularImageView) itemView.findViewById(R.id.comment_profile_picture);
			userProfilePicture = (CircularImageView) itemView.findViewById(R.id.selfProfilePic);

			goToLeftBannerItem = (TextView) itemView.findViewById(R.id.goToLeftBannerItem);
			goToRightBannerItem = (TextView) itemView.findViewById(R.id.goToRightBannerItem);

			rateDialog = (RelativeLayout) itemView.findViewById(R.id.rate_us_card);
			playStore = (RelativeLayout) itemView.findViewById(R.id.rate_us_layout);
			laterButton = (AppCompatButton) itemView.findViewById(R.id.later_btn);
			okButton = (AppCompatButton) itemView.findViewById(R.id.ok_btn);
			feedbackLayout = (RelativeLayout) itemView.findViewById(R.id.feedback_layout);

			latestCommentLayout = (RelativeLayout) itemView.findViewById(R.id.latestCommentLayout);
			commentsText = (TextView) itemView.findViewById(R.id.comment_text);
			likesText = (TextView) itemView.findViewById(R.id.likes_text);
			postFilterLayout = (LinearLayout) itemView.findViewById(R.id.post_filter_layout);
			filterActiveIndicator = itemView.findViewById(R.id.list_item_post_filter_active_indicator);

			llUpVote = (RelativeLayout) itemView.findViewById(R.id.llUpVote);
			llFollowPost = (LinearLayout) itemView.findViewById(R.id.llFollowPost);

			//Responses for support layout

            checkbox1 = (CheckBox) itemView.findViewById(R.id.checkbox1);
            checkbox2 = (CheckBox) itemView.findViewById(R.id.checkbox2);
            checkbox3 = (CheckBox) itemView.findViewById(R.id.checkbox3);
            submitButton = (AppCompatButton) itemView.findViewById(R.id.submit_btn);
            responseLayout = (RelativeLayout) itemView.findViewById(R.id.response_layout);
			sendCommentLayout = (RelativeLayout) itemView.findViewById(R.id.sendCommentLayout);
			trendingRecycler = itemView.findViewById(R.id.trending_recycler);
			progressBar = itemView.findViewById(R.id.discussionsProgressbar);
			shareLayout = itemView.findViewById(R.id.shareLayout);
			likeCommentShareLayout = itemView.findViewById(R.id.likeCommentShareLayout);
			joinGroupLayout = itemView.findViewById(R.id.joinGroupLayout);
			btnJoinGroup = itemView.findViewById(R.id.btnJoinGroup);
			mentionsRecyclerView = itemView.findViewById(R.id.mentions_list);
			bannerViewPager = itemView.findViewById(R.id.bannerViewPager);
		}
	}

	/**
	 * The comment field that most recently changed focus, set by the focus listener in setdata.
	 * Send buttons, the mention dialog, suggestion taps and SaveComment all read or write this one
	 * field, so the text that gets posted is whatever it holds, not necessarily the text in the
	 * tapped row. While it is still null, a send tap only moves focus to that row's own field,
	 * which sets it.
	 */
	MentionsEditText discussionHolderItem;
	/**
	 * Send button of the post row bound most recently; onVerificationSuccessfull and the mention
	 * dialog's send button click it to resume a comment send.
	 */
	public TextView sendButton;

	/**
	 * Preferences file holding the rate-card flags "Rate", "hasRated", "hasClickedLater" and
	 * "time", plus the user name shown on the card; editor writes into the same file.
	 */
	public SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
	Handler handler = new Handler();
	/**
	 * Posts shown after the header rows; getItemCount and the index offsets in onBindViewHolder
	 * both depend on its size, so whoever changes it must notify the adapter.
	 */
	private List<PostsModel> list;
	/**
	 * Feeds the TrendingYocketersAdapter built for the row at position 0; the constructor replaces
	 * this empty default.
	 */
	private List<TrendingYocketer> trendingYocketerList = new ArrayList();
	/**
	 * Local candidates for user suggestions, matched by prefix in getSuggestions before any remote
	 * lookup; it starts empty.
	 */
	private ArrayList<YocketerMentionable> yocketerInDiscussionMentionableList = new ArrayList<>();
	private ArrayList<BannerObj> bannerItemList = new ArrayList<>();
	private MivinorDatabase yocketdb;
	private Context context;
	/**
	 * Holder of the banner row, stored while binding position 1 before setBannerList and
	 * startBannerAnimation run, because both methods and their listeners reach the pager and
	 * arrows only through this field.
	 */
	myViewHolder holder;
	/**
	 * Created only in setBannerList when at least one banner exists, so it stays null while the
	 * banner list is empty.
	 */
	BannerAdapter viewPagerAdapter;
	int key = 0;
	private boolean isProfileElert = true;private boolean showProfileCard=false;
	/**
	 * View-type codes for the rate card and trending row; getItemViewType returns them and
	 * onCreateViewHolder compares against them, so both sides depend on these exact values.
	 */
	private  int dialog=88;
	private  int trending=77;
	private static final int PROFILE_CARD=1;
	/**
	 * Index of the banner page currently shown, shared by the page listener, both arrow buttons
	 * and the timer runnable, each of which reads and updates it.
	 */
	int imagePosition = 0;
	/**
	 * Fixed adapter positions of the header rows: trending at 0, banners at 1, search at 2. Posts
	 * fill every position not taken by a header or the rate card.
	 */
	private static final int BANNERS = 1;
    /**
     * Adapter position of the rate card. The card can appear only once six posts fill positions 3
     * to 8, which is what the list.size() > RATE_US - 4 test in getItemCount expresses.
     */
    private  static final int RATE_US=9;
	private static final int SEARCH_BUTTON=2;private static final int TRENDING_BODY=0;
	/**
	 * Glyph codes passed to ImageViewFontAwesome.setFontImageCode; in setdata variant 0 is paired
	 * with the green active styling and variant 1 with the grey inactive styling.
	 */
	private String UPVOTE_FILLED = "f164";
	private String FOLLOWPOST_FILLED = "f02e";
	private CheckNetworkConnection checkNetworkConnection;

    /**
     * Rebuilt on each submit tap from the checked reasons and handed to SendRequest as its only
     * argument.
     */
    String feedbackmsg = "";

	/**
	 * Whether the rate card occupies position 9. It is set from the "Rate" preference in the
	 * constructor and re-read after the card's buttons or SendRequest write that preference, each
	 * time followed by notifyDataSetChanged because the item count shifts with it.
	 */
	private boolean showRateus;
	/**
	 * When true, setdata hides the bottom counters of every post row.
	 */
	private boolean isSearching;
	String helpText;
    /**
     * Receives taps on the filter row; isFilterActive only chooses which glyph and colour that row
     * shows.
     */
    public OnFilterClickListener onFilterClickListener;
    public boolean isFilterActive = false;

	SessionManagement sessionManagement;

	/**
	 * Rebuilt in each setdata call and used by getSuggestions for hashtag and user lookups, so
	 * remote suggestions need at least one post row to have been bound.
	 */
	private DiscussionsApiInterface apiInterface;

	/**
	 * Tokenizer settings shared by every comment field and the dialog field: words break at space,
	 * comma and newline, characters from the string "@,#" mark explicit tokens, a token holds at
	 * most two keywords, and the threshold is 2.
	 */
	WordTokenizerConfig mentiontokenizerConfig = new WordTokenizerConfig.Builder()
			.setWordBreakChars(" ,\n")
			.setExplicitChars("@,#")
			.setMaxNumKeywords(2)
			.setThreshold(2)
			.build();

	/**
	 * Stores the lists and flags and opens the preferences file. The rate card is shown to a
	 * logged-in user until the stored "Rate" flag becomes false, which the card's buttons write; a
	 * guest never sees it. The context must be a Main2Activity for onCreateViewHolder and an
	 * Activity for the snackbar and post screens. postsFragment is used to reach its activity,
	 * toggle its create-post button and reload it after a comment.
	 */
	public AdapterPosts(Context context, List<PostsModel> list, List<TrendingYocketer> trendingYocketerList, ArrayList<BannerObj> bannerItemList, String helpText, Boolean isSearching, OnFilterClickListener onFilterClickListener, boolean isFilterActive,Posts postsFragment) {
		this.list = list;
		this.context = context;
		this.helpText = helpText;
		this.isSearching = isSearching;
        this.onFilterClickListener = onFilterClickListener;
		this.isFilterActive = isFilterActive;
		this.checkNetworkConnection = new CheckNetworkConnection(context);
		this.sharedPreferences = context.getSharedPreferences("mivinor", Context.MODE_PRIVATE);
		Log.d("RATE" , String.valueOf(showRateus));
		this.yocketdb = MivinorDatabase.Companion.getInstance(context);
		this.postsFragmentObj = postsFragment;
		sessionManagement = new SessionManagement(context);
		if(sessionManagement.isLoggedIn()) {
			showRateus = sharedPreferences.getBoolean("Rate", true);
		}
        else {
			showRateus = false;
		}
		this.editor = sharedPreferences.edit();
		this.bannerItemList = bannerItemList;
		this.trendingYocketerList = trendingYocketerList;
	}

    /**
     * Full-screen suggestion dialog built by showMentionList; it is reused for later results while
     * it is still showing.
     */
    Dialog mentionListDialog;

	/**
	 * Inflates a layout per view-type code: 55 for the search row, 99 for help text, 88 for the
	 * rate card, 77 for the trending list, 101 for the profile alert, 123 for the banner pager,
	 * and anything else for a post item. Each call first re-registers this adapter as the
	 * activity's verification callback, which requires the context to be a Main2Activity.
	 */
	@NonNull
	@Override
	public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		((Main2Activity)context).setVerifySMSCallBack(this);
		if(viewType==55){
            View view =
                    LayoutInflater.from(context).inflate(R.layout.search_button, parent, false);
            return new myViewHolder(view);

        }else if(viewType==99){
			View view =
					LayoutInflater.from(context).inflate(R.layout.applicants_helptext, parent, false);
			return new myViewHolder(view);
		}
        else if(viewType==dialog){
			View view =
					LayoutInflater.from(context).inflate(R.layout.rate_dialog_layout, parent, false);
			return new myViewHolder(view);
		}
        else if(viewType==trending){
			View view =
					LayoutInflater.from(context).inflate(R.layout.trending_yocketers_recycler, parent, false);
			return new myViewHolder(view);
		}
        else if(viewType==101){
			View view =
					LayoutInflater.from(context).inflate(R.layout.profile_alert_card, parent, false);
			return new myViewHolder(view);
		}
		else if(viewType==123) {
			View view =
					LayoutInflater.from(context).inflate(R.layout.banner_layout, parent, false);
			return new myViewHolder(view);
		}
		else {
			View view =
					LayoutInflater.from(context).inflate(R.layout.posts_list_item, parent, false);
			return new myViewHolder(view);
		}

	}

	Posts postsFragmentObj;

	/**
	 * getItemCount adds the three header rows, plus one more while the rate-us card is shown
	 * and enough posts come before its position.
	 * Anything that changes showRateus must call notifyDataSetChanged, because the item count
	 * changes with it.
	 */
	@Override
	public int getItemCount() {
		if(showRateus && list.size() > RATE_US - 4){
			return list.size()+4;
		}
		return list.size()+3;
	}

	/**
	 * Maps positions 0, 1 and 2 to the trending, banner and search codes, and position 9 to the
	 * rate-card code only while showRateus holds; every other position returns 0, which
	 * onCreateViewHolder inflates as a post item.
	 */
	@Override
	public int getItemViewType(int position) {
        if (position == SEARCH_BUTTON ) {
            return 55;

        }
         else if (position == TRENDING_BODY) {
            return trending;
        }
        else if(position==RATE_US) {
			if (showRateus) {
                return dialog;
            }
			return 0;
		}

		else if(position==BANNERS){
			return 123;
		}

		else{
			return 0;
		}
	}

	/**
	 * Comment field inside the mention dialog, reassigned each time showMentionList builds a new
	 * dialog.
	 */
	MentionsEditText etCommentDialog;

	/**
	 * Dispatches on position in the same order as getItemViewType. Header rows get their own
	 * setup. Post rows resolve their post from list with an offset of three, or four when the rate
	 * card is shown and the position lies below it, then call setdata and attach the join-group
	 * and send handlers. Both post branches end by storing the row's send button in sendButton.
	 */
	@Override
	public void onBindViewHolder(@NonNull myViewHolder holder, final int position) {
        // Search requires a login; a guest gets the sign-up snackbar instead.
        if(position==SEARCH_BUTTON){
			holder.searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(sessionManagement.isLoggedIn()) {
						context.startActivity(new Intent(context, SearchPosts.class));
					}
					else{
						showSnackbar("Log In or Sign Up to Search Discussion");
					}
				}
			});
			holder.postFilterLayout.setVisibility(View.VISIBLE);
            holder.helpText.setText(helpText);
            // The filter glyph is drawn in red while a filter is active and in grey otherwise;
            // what a tap does is up to onFilterClickListener.
            if (isFilterActive){
            	holder.dropdownFilterIcon.setText("\uf00d");
            	holder.dropdownFilterIcon.setTextColor(context.getResources().getColor(R.color.red_400));
            }
            else {
            	holder.dropdownFilterIcon.setText("\uf107");
            	holder.dropdownFilterIcon.setTextColor(context.getResources().getColor(R.color.grey_700));
            }
            holder.postFilterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFilterClickListener.onFilterClick();
                }
            });
		}
		else if(position==TRENDING_BODY){
			// A new horizontal adapter is attached on every bind, so the trending row reflects
			// trendingYocketerList as it stands at bind time.
			holder.trendingRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
			holder.trendingRecycler.setAdapter(new TrendingYocketersAdapter(context, trendingYocketerList));
		}
		else if(position==BANNERS){
			// holder must be assigned before the two banner calls, which reach the views only
			// through that field.
			this.holder = holder;
			setBannerList();
			startBannerAnimation();
		}
		else if(showRateus){
		   if(position==RATE_US){
               // After a Yes or Not really tap, isEnjoying stays true, so rebinding the card keeps
               // its current title instead of restoring the greeting; the name falls back to
               // "guest" when none is stored.
               if (!isEnjoying) {
				   holder.dialogTitle.setText("Hey " + sharedPreferences.getString("name", "guest") + " are you enjoying using Mivinor?");
			   }
					holder.yesButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Swaps the question for the store-rating layout. No preference is
							// written yet, so a newly created adapter still shows the card.
							isEnjoying = true;
							holder.playStore.setVisibility(View.VISIBLE);
							holder.rateDialog.setVisibility(View.GONE);
						}
					});

					holder.notReallyButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Persists that the card should not return, but leaves showRateus
							// untouched so the feedback layout stays on screen until SendRequest
							// succeeds and removes the card.
							isEnjoying = true;
							editor.putBoolean("hasRated", true);
							editor.putBoolean("Rate", false);
							editor.apply();
							holder.rateDialog.setVisibility(View.GONE);
							holder.feedbackLayout.setVisibility(View.VISIBLE);

						}
					});

					holder.okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            // Writes the flags first, so the re-read of "Rate" below sees false
                            // and notifyDataSetChanged removes the card.
                            editor.putBoolean("hasRated", true);
							editor.putBoolean("Rate", false);
							editor.putBoolean("hasClickedLater", false);
							editor.apply();

                            FirebaseAnalytics mFirebaseAnalyticObj = FirebaseAnalytics.getInstance(context);
                            mFirebaseAnalyticObj.logEvent("Feedback_Google", null);

                            String pkgName = context.getPackageName();
                            try {
                                // The market: URI opens the store app; when no activity handles
                                // it, the catch falls back to the store's web page for the same
                                // package name.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                            }

							showRateus = sharedPreferences.getBoolean("Rate", true);
							notifyDataSetChanged();
						}
					});

					holder.laterButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							editor.putBoolean("hasRated", false);
							editor.putBoolean("Rate", false);
							editor.putBoolean("hasClickedLater", true);
							// Stores the Calendar weekday number, 1 to 7, under "time" together
							// with hasClickedLater. The re-read of "Rate" then yields false, so
							// the card is removed at once.
							Calendar c = Calendar.getInstance();
							int day = c.get(Calendar.DAY_OF_WEEK);
							// Save current day of today to shared preferences
							editor.putInt("time", day);
							editor.apply();
							showRateus = sharedPreferences.getBoolean("Rate", false);
							notifyDataSetChanged();
						}
					});

                    holder.submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //checkboxes
                            feedbackmsg = "";

                            // Each checked box appends a space and its label. With the first and
                            // third boxes checked and labelled A and C, the message becomes " A
                            // C".
                            if (holder.checkbox1.isChecked()){
                                feedbackmsg = feedbackmsg + " " + holder.checkbox1.getText().toString();
                            }
                            if (holder.checkbox2.isChecked()){
                                feedbackmsg = feedbackmsg + " " + holder.checkbox2.getText().toString();
                            }
                            if (holder.checkbox3.isChecked()){
                                feedbackmsg = feedbackmsg + " " + holder.checkbox3.getText().toString();
                            }
                            if(!holder.checkbox1.isChecked()&&!holder.checkbox2.isChecked()&&!holder.checkbox3.isChecked()){
								Toast.makeText(context, "Select at least one reason.", Toast.LENGTH_SHORT).show();
							}
                            else {

								// SendRequest shows responseLayout and hides feedbackLayout only
								// when the server reports the message as saved.
								if (checkNetworkConnection.haveNetworkConnection()) {

									new SendRequest(holder.responseLayout,holder.feedbackLayout).execute(feedbackmsg);
								} else {
									Toast.makeText(context, "Check network connection.", Toast.LENGTH_SHORT).show();
								}
							}
                        }
                    });
           }
		   else {
		   		PostsModel postObject;
				   // Below the card the offset is four, otherwise three: with the card shown,
				   // position 10 reads list index 6 and position 8 reads index 5.
				   if(position>RATE_US) {
					    postObject = list.get(position - 4);
				   }
				   else{
				   		postObject = list.get(position - 3);
				   }

			   // The post travels on the button's tag, so the listener reads the post of whichever
			   // row the view is currently bound to.
			   holder.btnJoinGroup.setTag(postObject);
			   holder.btnJoinGroup.setOnClickListener(view -> {
				   try {
					   PostsModel p = (PostsModel) view.getTag();


					   // Expects the post's data string to be JSON with a group_chat object
					   // holding groupIdFirestore and groupName. Malformed or missing data throws
					   // JSONException, which is only logged, so the tap then does nothing.
					   JSONObject groupObj = new JSONObject(p.getData()).getJSONObject("group_chat");
					   Intent groupInviteIntent = new Intent(postsFragmentObj.getActivity(), GroupInviteActivity.class);
					   groupInviteIntent.putExtra("groupId", groupObj.getString("groupIdFirestore"));
					   groupInviteIntent.putExtra("groupname",groupObj.getString("groupName"));
					   context.startActivity(groupInviteIntent);
				   } catch (JSONException e) {
					   e.printStackTrace();
				   }
			   });

			   setdata(postObject, holder);
			   if (sessionManagement.getUserProfilePic() != null) {
				   try {
					   Glide.with(context)
							   .load(sessionManagement.getUserProfilePic())
							   .placeholder(R.drawable.user)
							   .apply(RequestOptions.circleCropTransform())
							   .into(holder.userProfilePicture);

				   } catch (Exception e) {
					   e.printStackTrace();
				   }
			   }

			   // Only posts with comments show the latest-comment preview. The labels follow exact
			   // counts, so a count of exactly 1 reads "comment" or "like" and any other count
			   // reads the plural.
			   if (postObject.getHasComments()) {
				   holder.latestCommentLayout.setVisibility(View.VISIBLE);
				   holder.latestCommentDate.setText(postObject.getLastCommentDate());
				   holder.latestComment.addAutoLinkMode(
						   AutoLinkMode.MODE_HASHTAG,
						   AutoLinkMode.MODE_CUSTOM,
						   AutoLinkMode.MODE_URL
				   );

				   holder.latestComment.setCustomRegex("@[0-9a-zA-Z_.-]*");
				   Typeface latestCommentTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/muli_regular.ttf");
				   holder.latestComment.setTypeface(latestCommentTypeface);
				   holder.latestComment.setUrlModeColor(ContextCompat.getColor(context, R.color.deep_purple_A200));
				   holder.latestComment.setHashtagModeColor(ContextCompat.getColor(context, R.color.primary));
				   holder.latestComment.setCustomModeColor(ContextCompat.getColor(context, R.color.blue_500));
				   holder.latestComment.setAutoLinkText(postObject.getLatestComment());
				   holder.latestCommentUsername.setText(postObject.getCommentUserName());

				   if (!TextUtils.isEmpty(postObject.getLastCommentProfilePicture())) {
					   Glide.with(context).load(postObject.getLastCommentProfilePicture())
							   .into(holder.latestCommentProfilePicture);
				   }

				   try {
					   if (postObject.getComments() == 1) {
						   holder.commentsText.setText("comment");
					   } else {
						   holder.commentsText.setText("comments");
					   }
					   if (postObject.getLikes() == 1) {
						   holder.likesText.setText("like");
					   } else {
						   holder.likesText.setText("likes");
					   }

				   } catch (Exception e) {
					   e.printStackTrace();
				   }

			   } else {
				   holder.latestCommentLayout.setVisibility(View.GONE);
			   }

			   // The send listener below captures this copy of the post.
			   PostsModel finalPostObject = postObject;
			   holder.sendButton.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   // A verified user posts the text of discussionHolderItem, and an empty
					   // field does nothing. Text containing ten digits in a row, or something
					   // shaped like an email address, first raises a warning dialog: its edit
					   // button only closes it, and its other button posts anyway. Otherwise the
					   // comment is posted directly when the network is up.
					   if (sessionManagement.isPhoneVerified()) {
						   if (discussionHolderItem != null) {
							   if (!discussionHolderItem.getText().toString().isEmpty()) {
								   // commentText is a shared field read by
								   // SaveComment.onPreExecute, so it must be set before the task
								   // is executed.
								   commentText = discussionHolderItem.getText().toString();
								   Pattern patternPhoneNumber = Pattern.compile("[0-9]{10}");
								   Pattern patternEmail = Pattern.compile("(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))");
								   Matcher phonNo = patternPhoneNumber.matcher(commentText);
								   Matcher emailId = patternEmail.matcher(commentText);
								   if (phonNo.find() || emailId.find()) {
									   Util.debugLog(TAG, " pattern found");
									   AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
									   dialog.setTitle("Sharing Personal Details?")
											   .setMessage("Looks like you're sharing one (or more) of your personally identifiable / contact details. This could mean compromising your online privacy and unwanted spam communication. We recommend using personal messaging on Mivinor Mobile App.")
											   .setPositiveButton("EDIT COMMENT", new DialogInterface.OnClickListener() {
												   @Override
												   public void onClick(DialogInterface dialog, int which) {

												   }
											   })
											   .setNegativeButton("POST COMMENT ANYWAY", new DialogInterface.OnClickListener() {
												   @Override
												   public void onClick(DialogInterface dialog, int which) {
													   if (checkNetworkConnection.haveNetworkConnection()) {
														   new SaveComment(finalPostObject).execute();
													   } else {
														   Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
													   }
												   }
											   });
									   AlertDialog alertDialog = dialog.create();
									   alertDialog.show();
								   }
								   else if (checkNetworkConnection.haveNetworkConnection()) {
									   new SaveComment(finalPostObject).execute();
								   } else {
									   Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
								   }
							   }
						   } else {
							   holder.etComment.requestFocus();
						   }
					   } else {
						   // For an unverified user the adapter asks the activity to send a code
						   // and show its verification dialog; success comes back through
						   // onVerificationSuccessfull, which clicks sendButton again. A missing
						   // user UUID is reported as a session problem and nothing is sent.
						   if (checkNetworkConnection.haveNetworkConnection()) {
							   Util.debugLog(TAG, "onSendButton: call getProfile API");

							   if (!TextUtils.isEmpty(sessionManagement.getUserUuid())) {
								   // The status is read again here; a verified result re-enters
								   // this listener through performClick.
								   if (sessionManagement.isPhoneVerified()) {
									   holder.sendButton.performClick();
								   } else {
									   ((Main2Activity) context).sendVerificationCode();
									   ((Main2Activity) context).showPhoneVerifyDialog("post comments");
								   }
							   } else {
								   Toast.makeText(context, "Technical error, please login again", Toast.LENGTH_SHORT).show();
							   }
						   } else {
							   Toast.makeText(context, "Check Internet Connection !", Toast.LENGTH_SHORT).show();
						   }
					   }

				   }
			   });

			   sendButton=holder.sendButton;

		   }
		}
		else{

			// the banner adapter exists only when there are banners to show
			if (viewPagerAdapter != null) {
				viewPagerAdapter.notifyDataSetChanged();
			}

			// Without the rate card every post sits exactly three positions after its list index,
			// so position 3 reads index 0.
			PostsModel postObject = list.get(position - 3);
			setdata(postObject, holder);

			holder.btnJoinGroup.setTag(postObject);
			holder.btnJoinGroup.setOnClickListener(view -> {
				try {
					PostsModel p = (PostsModel) view.getTag();


					JSONObject groupObj = new JSONObject(p.getData()).getJSONObject("group_chat");
					Intent groupInviteIntent = new Intent(postsFragmentObj.getActivity(), GroupInviteActivity.class);
					groupInviteIntent.putExtra("groupId", groupObj.getString("groupIdFirestore"));
					groupInviteIntent.putExtra("groupname",groupObj.getString("groupName"));
					context.startActivity(groupInviteIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			});

			// Same send flow as in the rate-card branch, capturing postObject directly.
			holder.sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sessionManagement.isPhoneVerified()) {
						if (discussionHolderItem != null) {
							if (!discussionHolderItem.getText().toString().isEmpty()) {
								commentText = discussionHolderItem.getText().toString();
								Pattern patternPhoneNumber = Pattern.compile("[0-9]{10}");
								Pattern patternEmail = Pattern.compile("(([^<>()\\[\\]\\\\.,;:\\s@\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\"]+)*)|(\".+\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))");
								Matcher phonNo = patternPhoneNumber.matcher(commentText);
								Matcher emailId = patternEmail.matcher(commentText);
								if (phonNo.find() || emailId.find()) {
									Util.debugLog(TAG, " pattern found");
									AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
									dialog.setTitle("Sharing Personal Details?")
											.setMessage("Looks like you're sharing one (or more) of your personally identifiable / contact details. This could mean compromising your online privacy and unwanted spam communication. We recommend using personal messaging on Mivinor Mobile App.")
											.setPositiveButton("EDIT COMMENT", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

												}
											})
											.setNegativeButton("POST COMMENT ANYWAY", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if (checkNetworkConnection.haveNetworkConnection()) {
														new SaveComment(postObject).execute();
													} else {
														Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
													}
												}
											});
									AlertDialog alertDialog = dialog.create();
									alertDialog.show();
								}
								else if (checkNetworkConnection.haveNetworkConnection()) {
									new SaveComment(postObject).execute();
								} else {
									Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} else {
						if (checkNetworkConnection.haveNetworkConnection()) {

                            Util.debugLog(TAG, "onSendButton: call getProfile API");

                            if (!TextUtils.isEmpty(sessionManagement.getUserUuid())) {

                                if (sessionManagement.isPhoneVerified()) {
                                    holder.sendButton.performClick();
                                } else {
                                    ((Main2Activity) context).sendVerificationCode();
                                    ((Main2Activity) context).showPhoneVerifyDialog("post comments");
                                }
                            } else {
                                Toast.makeText(context, "Technical error, please login again", Toast.LENGTH_SHORT).show();
                            }
						} else {
							Toast.makeText(context, "Check Internet Connection !", Toast.LENGTH_SHORT).show();
						}
					}

				}
			});



			sendButton=holder.sendButton;}
		}

    /**
     * Called by the activity once the phone is verified. It replays the tap on the last bound send
     * button, which requires at least one post row to have been bound.
     */
    @Override
    public void onVerificationSuccessfull() {
        sendButton.performClick();
    }

	@Override
	public void onVerificationFail() {

	}

	/**
	 * Fills every view of a post row and attaches its handlers. It also rebuilds apiInterface and
	 * hooks the row's comment field into the mention pipeline, so suggestions work only after some
	 * row has been bound.
	 */
	private void setdata(PostsModel postObject, myViewHolder holder) {
		holder.nameTv.setText(postObject.getYocketerName());
		if(!postObject.getYocketerName().isEmpty()){
			holder.profileInitialText.setText(postObject.getYocketerName().charAt(0)+"");

		}
		Retrofit retrofit = ApiClient.makeAPICall(context, new HashMap<>());
		apiInterface = retrofit.create(DiscussionsApiInterface.class);
		// Each comment field reports tokens to this adapter and asks it whether suggestions are
		// visible. Focus changes record the field in discussionHolderItem and show or hide the
		// fragment's create-post button.
		holder.etComment.setTokenizer(new WordTokenizer(mentiontokenizerConfig));
		holder.etComment.setQueryTokenReceiver(this);
		holder.etComment.setSuggestionsVisibilityManager(this);
		holder.etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				postsFragmentObj.setCreatePostFABVisibility(hasFocus);
				discussionHolderItem = (MentionsEditText) v;
			}
		});

		// The initial letter stays visible only if the image fails to load, and a successful load
		// hides it. Returning false lets Glide continue with its default handling and still set
		// the image.
		if (!TextUtils.isEmpty(postObject.getProfile_picture_url())) {
			Glide.with(context)
					.load(postObject.getProfile_picture_url())
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							holder.profileInitialText.setVisibility(View.VISIBLE);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							holder.profileInitialText.setVisibility(View.GONE);

							return false;
						}
					})
					.into(holder.profileImage);
		}

		holder.dateTv.setText(postObject.getMivinorDate1());

		// Search results hide the whole bottom bar. Otherwise the likes count is always set; the
		// comments count is set only when it is not exactly 1, and a count of 1 hides the bottom
		// bar instead.
		if(isSearching) {
			holder.bottomLayout.setVisibility(View.GONE);
		}
		else {
			holder.likesCount.setText(String.valueOf(postObject.getLikes()));
			if(postObject.getComments() == 1){
				holder.bottomLayout.setVisibility(View.GONE);
			}
			else {
                holder.commentsCount.setText(String.valueOf(postObject.getComments()));
            }
		}

		holder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds the share link from the category alias and id and the post alias and id,
				// each pair joined by a hyphen. Category "gre" with id "5" and post "tips" with id
				// "42" give the path gre-5/tips-42.
				String shareText = "Check out this discussion on mivinor:\nhttps://mivinor.in/discussions/" +
						postObject.getPostCategoryUrlAlias() + "-" + postObject.getPostCategoryId() + "/" +
						postObject.getPostUrlAlias() + "-" + postObject.getPostId();
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				sendIntent.setType("text/plain");
				context.startActivity(sendIntent);
			}
		});

		// Upvote and follow styling is applied only for a logged-in user, so a guest's row keeps
		// whatever the layout or a previous bind left. Green with variant 0 marks an active vote
		// or follow, and grey with variant 1 marks an inactive one.
		try {
			if(sessionManagement.isLoggedIn()) {
				if (postObject.getHasUpvote()) {
					holder.upVote.setFontImageCode(UPVOTE_FILLED, 0);
					holder.upVote.setTextColor(ContextCompat.getColor(context, R.color.green_500));
				} else {
					holder.upVote.setTextColor(ContextCompat.getColor(context, R.color.grey_800));
					holder.upVote.setFontImageCode(UPVOTE_FILLED, 1);
				}

				if (postObject.getIsFollowing()) {
					holder.followPostText.setText("Following");
					holder.followPostIcon.setTextColor(ContextCompat.getColor(context, R.color.green_500));
					holder.followPostIcon.setFontImageCode(FOLLOWPOST_FILLED, 0);
				} else {
					holder.followPostText.setText("Follow");
					holder.followPostIcon.setTextColor(ContextCompat.getColor(context, R.color.grey_800));
					holder.followPostIcon.setFontImageCode(FOLLOWPOST_FILLED, 1);
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}


		holder.llUpVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sessionManagement.isLoggedIn()) {
					FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
					mFirebaseAnalytics.logEvent("like_button_pressed", null);

					// Only a post not yet upvoted reacts. The icon and count change at once to the
					// model's likes plus one, before the server answers. The model's upvote flag
					// and likes are left as they were, so a later rebind draws the model's own
					// values.
					if (!postObject.getHasUpvote()) {
						// Do upVote API call
						int count = postObject.getLikes();
						holder.upVote.setFontImageCode(UPVOTE_FILLED, 0);
						holder.upVote.setTextColor(ContextCompat.getColor(context, R.color.green_500));
						holder.likesCount.setText(String.valueOf(count + 1));
						if (checkNetworkConnection.haveNetworkConnection()) {
							// SaveVote takes the post id, vote value and endpoint. The constructor
							// used here leaves showProgress false, so a saved vote is silent and
							// only a missing server response shows a toast.
							new SaveVote(holder.upVote).execute(postObject.getPostId(), "1", Urls.BASE_URL + "post-votes/add.json");
						}
						else {
							Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else{
					showSnackbar("Log In or Sign Up to upvote");
				}
			}
		});

		holder.llFollowPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sessionManagement.isLoggedIn()) {
					FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
					mFirebaseAnalytics.logEvent("follow_button_pressed", null);

					if (!postObject.getIsFollowing()) {
						// Do follow API call
						postObject.setIsFollowing(true);
						// Follow toggles: the model flag flips first so the next tap takes the
						// other branch, then vote value "2" goes to the add endpoint to follow or
						// to the delete endpoint to unfollow. Without network the local flip stays
						// but nothing is sent.
						holder.followPostText.setText("Following");
						holder.followPostIcon.setTextColor(ContextCompat.getColor(context, R.color.green_500));
						holder.followPostIcon.setFontImageCode(FOLLOWPOST_FILLED, 0);
						if (checkNetworkConnection.haveNetworkConnection()) {
							new SaveVote(holder.followPostIcon).execute(postObject.getPostId(), "2", Urls.BASE_URL + "post-votes/add.json");
						}
						else {
							Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
						}
					} else {
						// undo follow API call
						postObject.setIsFollowing(false);
						holder.followPostText.setText("Follow");
						holder.followPostIcon.setTextColor(ContextCompat.getColor(context, R.color.grey_800));
						holder.followPostIcon.setFontImageCode(FOLLOWPOST_FILLED, 1);
						if (checkNetworkConnection.haveNetworkConnection()) {
							new SaveVote(holder.followPostIcon).execute(postObject.getPostId(), "2", Urls.BASE_URL + "post-votes/delete.json");
						}
						else {
							Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					showSnackbar("Log In or Sign Up to follow");
				}
			}
		});

		// The comment box is shown only to a logged-in user, and only on a post that allows
		// comments.
		if(sessionManagement.isLoggedIn() && postObject.isCommentAllowed()) {
			holder.sendCommentLayout.setVisibility(View.VISIBLE);
		}
		else {
			holder.sendCommentLayout.setVisibility(View.GONE);
		}

		holder.descTv.addAutoLinkMode(
				AutoLinkMode.MODE_HASHTAG,
				AutoLinkMode.MODE_CUSTOM,
				AutoLinkMode.MODE_URL
		);
		// The custom regex turns an @ followed by letters, digits, underscore, dot or hyphen into
		// a mention link; the same pattern is used for the latest comment.
		holder.descTv.setCustomRegex("@[0-9a-zA-Z_.-]*");
		Typeface descTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/muli_regular.ttf");
		holder.descTv.setTypeface(descTypeface);
		holder.descTv.setUrlModeColor(ContextCompat.getColor(context, R.color.deep_purple_A200));
		holder.descTv.setHashtagModeColor(ContextCompat.getColor(context, R.color.primary));
		holder.descTv.setCustomModeColor(ContextCompat.getColor(context, R.color.blue_500));

		// Posts in category "24" swap the like, comment and share bar for the join-group bar, and
		// an analytics event is logged each time such a post is bound. When the message contains
		// "Click here", only the text before it is shown, so "Join us now. Click here to enter"
		// displays "Join us now. ". Without that phrase, the post falls back to the normal bar.
		if(postObject.getPostCategoryId().equalsIgnoreCase("24")){
			holder.likeCommentShareLayout.setVisibility(View.GONE);
			holder.joinGroupLayout.setVisibility(View.VISIBLE);
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
			mFirebaseAnalytics.logEvent("join_group_from_post", null);

			if(postObject.getMessage().contains("Click here")){
				String text = postObject.getMessage().substring(0, postObject.getMessage().indexOf("Click here"));
				holder.descTv.setAutoLinkText(text);
			}else{
				holder.descTv.setAutoLinkText(postObject.getMessage());
				holder.likeCommentShareLayout.setVisibility(View.VISIBLE);
				holder.joinGroupLayout.setVisibility(View.GONE);
			}

		}else{
			holder.descTv.setAutoLinkText(postObject.getMessage());
			holder.likeCommentShareLayout.setVisibility(View.VISIBLE);
			holder.joinGroupLayout.setVisibility(View.GONE);
		}
		holder.categoryText.setText(postObject.getCategory());

		if (sessionManagement.getUserProfilePic() != null) {
			try {
				Glide.with(context)
						.load(sessionManagement.getUserProfilePic())
						.placeholder(R.drawable.user)
						.apply(RequestOptions.circleCropTransform())
						.into(holder.userProfilePicture);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (postObject.getHasComments()) {
			holder.latestCommentLayout.setVisibility(View.VISIBLE);
			holder.latestCommentDate.setText(postObject.getLastCommentDate());
			holder.latestComment.addAutoLinkMode(
					AutoLinkMode.MODE_HASHTAG,
					AutoLinkMode.MODE_CUSTOM,
					AutoLinkMode.MODE_URL
			);

			holder.latestComment.setCustomRegex("@[0-9a-zA-Z_.-]*");
			Typeface latestCommentTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/muli_regular.ttf");
			holder.latestComment.setTypeface(latestCommentTypeface);
			holder.latestComment.setUrlModeColor(ContextCompat.getColor(context, R.color.deep_purple_A200));
			holder.latestComment.setHashtagModeColor(ContextCompat.getColor(context, R.color.primary));
			holder.latestComment.setCustomModeColor(ContextCompat.getColor(context, R.color.blue_500));
			holder.latestComment.setAutoLinkText(postObject.getLatestComment());
			holder.latestCommentUsername.setText(postObject.getCommentUserName());

			if (!TextUtils.isEmpty(postObject.getLastCommentProfilePicture())) {
				Glide.with(context).load(postObject.getLastCommentProfilePicture())
						.into(holder.latestCommentProfilePicture);
			}

			if (postObject.getComments() == 1) {
				holder.commentsText.setText("comment");
			} else {
				holder.commentsText.setText("comments");
			}
			if (postObject.getLikes() == 1) {
				holder.likesText.setText("like");
			} else {
				holder.likesText.setText("likes");
			}

		} else {
			holder.latestCommentLayout.setVisibility(View.GONE);
		}

		// Runs after the latest-comment block, so a pinned post always ends up with the preview
		// hidden whatever hasComments says.
		if (postObject.isIs_pinned()) {
			holder.pinIndicator.setVisibility(View.VISIBLE);
			holder.latestCommentLayout.setVisibility(View.GONE);
		} else {
			holder.pinIndicator.setVisibility(View.GONE);
			if (postObject.getHasComments()) {
				holder.latestCommentLayout.setVisibility(View.VISIBLE);
			} else {
				holder.latestCommentLayout.setVisibility(View.GONE);
			}
		}

		// Color.parseColor throws on a value it cannot parse; the catch then leaves the category
		// text and colour band in their previous colours.
		try {
			holder.categoryText.setTextColor(Color.parseColor(postObject.getColor()));
			holder.colorBand.setBackgroundColor(Color.parseColor(postObject.getColor()));
		}
		catch (Exception e){
			e.printStackTrace();
		}

		holder.clickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int postId = Integer.parseInt(postObject.getPostId());
				// Opens the full post. canDelete is added only for a logged-in user and is true
				// when the post's author id equals the session's user id; the result returns to
				// the activity under request code 1. A post id that is not an integer throws
				// NumberFormatException in this handler.
				Intent viewPostsActivityIntent= new Intent(context, ViewPosts.class);
				viewPostsActivityIntent.putExtra("post_id", postId);
				viewPostsActivityIntent.putExtra("post_color", postObject.getColor());
				viewPostsActivityIntent.putExtra("post_category_id", postObject.getPostCategoryId());
				viewPostsActivityIntent.putExtra("post_category_url_alias", postObject.getPostCategoryUrlAlias());
				viewPostsActivityIntent.putExtra("post_url_alias", postObject.getPostUrlAlias());
				//Check whether user is the owner
				if(sessionManagement.isLoggedIn()) {
					if (postObject.getYocketer_id().equals(sessionManagement.getUserId())) {
						viewPostsActivityIntent.putExtra("canDelete", true);
					} else {
						viewPostsActivityIntent.putExtra("canDelete", false);
					}
				}
				((Activity)context).startActivityForResult(viewPostsActivityIntent, 1);
			}
		});

		// Taps on the message are forwarded to the row's click layout, so they open the post as
		// well.
		holder.descTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				holder.clickLayout.performClick();
			}
		});

		holder.replyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int postId = Integer.parseInt(postObject.getPostId());
				Intent viewPostsActivityIntent= new Intent(context, ViewPosts.class);
				viewPostsActivityIntent.putExtra("post_id", postId);
                viewPostsActivityIntent.putExtra("post_color", postObject.getColor());
				// Same extras as the row tap, plus setFocus set to true.
				viewPostsActivityIntent.putExtra("setFocus", true);
				viewPostsActivityIntent.putExtra("post_category_id", postObject.getPostCategoryId());
				viewPostsActivityIntent.putExtra("post_category_url_alias", postObject.getPostCategoryUrlAlias());
				viewPostsActivityIntent.putExtra("post_url_alias", postObject.getPostUrlAlias());
                //Check whether user is the owner
				if(sessionManagement.isLoggedIn()) {
					if (postObject.getYocketer_id().equals(sessionManagement.getUserId())) {
						viewPostsActivityIntent.putExtra("canDelete", true);
					} else {
						viewPostsActivityIntent.putExtra("canDelete", false);
					}
				}
				((Activity)context).startActivityForResult(viewPostsActivityIntent, 1);
			}
		});

		holder.latestCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int postId = Integer.parseInt(postObject.getPostId());
				Intent viewPostsActivityIntent= new Intent(context, ViewPosts.class);
				viewPostsActivityIntent.putExtra("post_id", postId);
                viewPostsActivityIntent.putExtra("post_color", postObject.getColor());
				viewPostsActivityIntent.putExtra("post_category_id", postObject.getPostCategoryId());
				viewPostsActivityIntent.putExtra("post_category_url_alias", postObject.getPostCategoryUrlAlias());
				viewPostsActivityIntent.putExtra("post_url_alias", postObject.getPostUrlAlias());
                //Check whether user is the owner
				if(sessionManagement.isLoggedIn()) {
					if (postObject.getYocketer_id().equals(sessionManagement.getUserId())) {
						viewPostsActivityIntent.putExtra("canDelete", true);
					} else {
						viewPostsActivityIntent.putExtra("canDelete", false);
					}
				}
				((Activity)context).startActivityForResult(viewPostsActivityIntent, 1);
			}
		});

		// Opens the last commenter's profile by nickname.
		holder.latestCommentProfilePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, OthersProfileActivity.class);
				intent.putExtra("user_nickname", postObject.getLastCommentUserNickName());
				context.startActivity(intent);
			}
		});

		// Routes link taps in the latest comment: URLs open a viewer, hashtags open post search,
		// and @ mentions open a profile.
		holder.latestComment.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
			@Override
			public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                matchedText = matchedText.trim();

				switch (autoLinkMode) {
					case MODE_URL:
						if (matchedText.startsWith("(")) {
							matchedText = matchedText.replaceFirst("[(]", "");
						}
						if (Uri.parse(matchedText).getScheme() == null) {
							matchedText = "http://" + matchedText;
						}
				        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(matchedText));
						context.startActivity(urlIntent);
						break;
					case MODE_HASHTAG:
						// substring(1) drops the leading # or @, so the search or profile screen
						// receives the bare word.
						Intent intent = new Intent(context, SearchPosts.class);
						intent.putExtra("hashtag", matchedText.substring(1));
						context.startActivity(intent);
						break;
					case MODE_CUSTOM:
                        // A guest who taps a mention is sent to the login screen, with CLEAR_TOP,
                        // instead of the profile.
                        if(sessionManagement.isLoggedIn()) {
							Intent profileIntent = new Intent(context, OthersProfileActivity.class);
							profileIntent.putExtra("user_nickname", matchedText.substring(1));
							context.startActivity(profileIntent);
						}
						else {
							Intent loginIntent = new Intent(context, LoginMainActivity.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(loginIntent);
						}
						break;
				}
			}
		});

	}

	/* Timer to automatically slide the images */
	Timer timer;

	/* Stops the automatic sliding of the banner images */
	public void stopBannerAnimation() {
		// timer is assigned only by startBannerAnimation, so this must not run before the banner
		// row has been bound.
		timer.cancel();
	}

	/**
	 * Attaches a BannerAdapter and arrow handling to the banner row stored in holder. With one
	 * banner both arrows are hidden; with more, the right arrow is shown and the left one keeps
	 * its current visibility until scrolling updates it. An empty list creates no adapter and
	 * hides both arrows.
	 */
	public void setBannerList() {

		if (bannerItemList.size() == 1) {
			holder.goToLeftBannerItem.setVisibility(View.GONE);
			holder.goToRightBannerItem.setVisibility(View.GONE);
		} else {
			holder.goToRightBannerItem.setVisibility(View.VISIBLE);
		}

		if (bannerItemList.size() > 0) {
			viewPagerAdapter = new BannerAdapter(context, bannerItemList, this, (Main2Activity) postsFragmentObj.getActivity());
			holder.bannerViewPager.setAdapter(viewPagerAdapter);

			holder.bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {
					// imagePosition follows the first visible page as reported during scrolling.
					imagePosition = i;
				}

				@Override
				public void onPageSelected(int i) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// Arrows hide at either end: the left one at index 0, the right one at the
					// last index, and both when there is at most one banner.
					if (imagePosition == 0) {
						holder.goToLeftBannerItem.setVisibility(View.GONE);
					} else {
						holder.goToLeftBannerItem.setVisibility(View.VISIBLE);
					}

					if (imagePosition == bannerItemList.size() - 1) {
						holder.goToRightBannerItem.setVisibility(View.GONE);
					} else {
						holder.goToRightBannerItem.setVisibility(View.VISIBLE);
					}

					if (bannerItemList.size() <= 1) {
						holder.goToLeftBannerItem.setVisibility(View.GONE);
						holder.goToRightBannerItem.setVisibility(View.GONE);
					}
				}
			});

			holder.goToLeftBannerItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An arrow tap moves one page and cancels the timer, so auto-sliding stops
					// until the banner row is bound again.
					imagePosition--;
					holder.bannerViewPager.setCurrentItem(imagePosition, true);
					stopBannerAnimation();
				}
			});

			holder.goToRightBannerItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					imagePosition++;
					holder.bannerViewPager.setCurrentItem(imagePosition, true);
					stopBannerAnimation();
				}
			});

		} else {
			holder.goToLeftBannerItem.setVisibility(View.GONE);
			holder.goToRightBannerItem.setVisibility(View.GONE);
		}
	}

	/**
	 * Every 10 seconds, starting 10 seconds after the call, the Timer thread posts a step to a
	 * Handler bound to the calling thread, because the ViewPager may only be changed on the UI
	 * thread. Each step advances imagePosition by one and resets it to 0 once it equals the banner
	 * count, so with three banners it runs 1, 2, 3, then 0.
	 */
	public void startBannerAnimation() {

		final Handler bannerAnimationHandler = new Handler();
		final Runnable bannerAnimationUpdate = new Runnable() {
			public void run() {
				if (imagePosition == bannerItemList.size()) {
					imagePosition = 0;
				} else {
					imagePosition = imagePosition + 1;
				}
				holder.bannerViewPager.setCurrentItem(imagePosition, true);
			}
		};

		// A new Timer is created on each call, and only the latest one stays reachable through
		// timer for stopBannerAnimation.
		timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				bannerAnimationHandler.post(bannerAnimationUpdate);
			}
		}, 10000, 10000);
	}

	/**
	 * Text captured by a send tap and read by SaveComment when it starts.
	 */
	String commentText;
	/**
	 * Latest token string from the tokenizer, used to seed the comment box of a newly built
	 * mention dialog.
	 */
	String enteredComment;
	/**
	 * Called by a comment field for each query token. Local prefix matches are pushed at once
	 * through onReceiveSuggestionsResult, and remote matches arrive later from the callbacks in
	 * getSuggestions. The returned list tells the field which bucket it is waiting on.
	 */
	@Override
	public List<String> onQueryReceived(@NonNull QueryToken queryToken)
	{

		List<String> buckets = Arrays.asList(BUCKET);
		this.enteredComment = queryToken.getTokenString();
		List<YocketerMentionable> suggestions = getSuggestions(queryToken);

		SuggestionsResult result = new SuggestionsResult(queryToken, suggestions);
		onReceiveSuggestionsResult(result, BUCKET);

		return buckets;
	}
	public List<YocketerMentionable> getSuggestions(@NonNull QueryToken queryToken)
	{
		String keywords = queryToken.getKeywords().toLowerCase();
		boolean explicit = queryToken.isExplicit();
		// A token counts as a hashtag when its explicit character is '#'; any other token,
		// implicit ones included, is treated as a user query.
		boolean isHashTag = String.valueOf(queryToken.getExplicitChar()).equals("#");
		final List<YocketerMentionable> suggestions = new ArrayList<>();

		// Local matches are case-insensitive prefix matches on the primary text, and are made only
		// for user queries.
		if (yocketerInDiscussionMentionableList != null && !isHashTag) {
			for (YocketerMentionable suggestion : yocketerInDiscussionMentionableList) {
				if (suggestion.getSuggestiblePrimaryText().toLowerCase().startsWith(keywords)) {
					suggestions.add(suggestion);
				}
			}
		}

		// Remote lookups run only for explicit tokens with more than one keyword character.
		// Hashtag results replace the local list, while user results come after the local matches,
		// so a query shows the local matches first and then those plus the server's. A failed or
		// unsuccessful call leaves the earlier result on screen.
		if (keywords.length() > 1 && explicit && isHashTag) {
			Call<HashtagSearchResponse> call = apiInterface.getHashtags(keywords);
			call.enqueue(new Callback<HashtagSearchResponse>() {
				@Override
				public void onResponse(Call<HashtagSearchResponse> call, Response<HashtagSearchResponse> response) {
					if (response.isSuccessful()) {
						HashtagSearchResponse searchResult = response.body();
						List<HashtagMentionable> hashtags = searchResult.getHashtags();

						SuggestionsResult suggestionsResult = new SuggestionsResult(queryToken, hashtags);
						onReceiveSuggestionsResult(suggestionsResult, BUCKET);
					}
				}

				@Override
				public void onFailure(Call<HashtagSearchResponse> call, Throwable t) {

				}
			});
		}
		else if (keywords.length() > 1 && explicit && !isHashTag) {
			Call<YocketerResponse> call = apiInterface.getYocketers(keywords);
			call.enqueue(new Callback<YocketerResponse>() {
				@Override
				public void onResponse(Call<YocketerResponse> call, Response<YocketerResponse> response) {
					if (response.isSuccessful()) {
						YocketerResponse yocketerResponse = response.body();
						List<YocketerMentionable> yocketers = yocketerResponse.getUsers();
						yocketers.addAll(0, suggestions);
						SuggestionsResult suggestionsResult = new SuggestionsResult(queryToken, yocketers);
						onReceiveSuggestionsResult(suggestionsResult, BUCKET);
					}
				}

				@Override
				public void onFailure(Call<YocketerResponse> call, Throwable t) {
				}
			});
		}
		// Returns the local matches at once; remote results arrive asynchronously through
		// onReceiveSuggestionsResult.
		return suggestions;
	}
	/**
	 * An empty or null result changes nothing on screen. A non-empty result refreshes the open
	 * dialog's list, or builds a new dialog when none exists or the last one is no longer showing.
	 */
	@Override
	public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket)
	{
		boolean isDisplaying = (result.getSuggestions() != null && result.getSuggestions().size() > 0);

		if(isDisplaying) {
			if(mentionListDialog != null) {
				if(mentionListDialog.isShowing()) {
					setMentionAdapter(result);
				}
				else {
					showMentionList(context, result);
				}
			}
			else {
				showMentionList(context, result);
			}
		}

		displaySuggestions(isDisplaying);
	}

	@Override
	public void displaySuggestions(boolean isDisplaying)
	{

	}

	/**
	 * Reads the dialog's list, so mentionsRecyclerView must already have been assigned by
	 * showMentionList when this is called.
	 */
	@Override
	public boolean isDisplayingSuggestions()
	{
		return mentionsRecyclerView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Row holder for the suggestion list; name shows either a hashtag or a user's name and
	 * nickname.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder
	{
		public TextView name;

		public ViewHolder(View itemView)
		{
			super(itemView);

			this.name = (TextView) itemView.findViewById(R.id.yocketer_suggestion);
		}
	}

	/**
	 * Suggestion list inside the current mention dialog, separate from the holder field of the
	 * same name.
	 */
	public RecyclerView mentionsRecyclerView;
	private YocketerMentionsAdapter mentionsAdapter;
	/**
	 * Builds a new full-screen dialog whose own comment box is seeded from enteredComment and
	 * wired to the same tokenizer and receiver, so typing in it keeps refreshing this dialog's
	 * list. Its send button copies the dialog text into discussionHolderItem and clicks
	 * sendButton, so the comment goes through the send flow of the last bound post row.
	 */
	public void showMentionList(Context context, SuggestionsResult result) {
        mentionListDialog = new Dialog(context);
        mentionListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mentionListDialog.setContentView(R.layout.mention_list_layout);
		mentionsAdapter = new YocketerMentionsAdapter(new ArrayList<Suggestible>());

		mentionsRecyclerView = (RecyclerView) mentionListDialog.findViewById(R.id.mentions_list);
		etCommentDialog = mentionListDialog.findViewById(R.id.etComment);
		ImageView selfProfilePic = mentionListDialog.findViewById(R.id.selfProfilePic);
		TextView dialogSendButton = mentionListDialog.findViewById(R.id.sendButton);

		etCommentDialog.setText(enteredComment+"");
		etCommentDialog.requestFocus();

		etCommentDialog.setTokenizer(new WordTokenizer(mentiontokenizerConfig));
		etCommentDialog.setQueryTokenReceiver(this);
		etCommentDialog.setSuggestionsVisibilityManager(this);

		dialogSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discussionHolderItem.setText(""+etCommentDialog.getText().toString());
				sendButton.performClick();
				mentionListDialog.dismiss();
			}
		});

		if (sessionManagement.getUserProfilePic() != null) {
			try {
				Glide.with(context)
						.load(sessionManagement.getUserProfilePic())
						.placeholder(R.drawable.user)
						.apply(RequestOptions.circleCropTransform())
						.into(selfProfilePic);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The list is filled before show(), and the window is stretched to full screen after it.
		// The resize input mode keeps the comment box above the soft keyboard.
		setMentionAdapter(result);

        mentionListDialog.show();
        Window window = mentionListDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

	/**
	 * Replaces the list's adapter with one built from the new result. swapAdapter with true
	 * recycles the old rows so they are not reused for the new items.
	 */
	public void setMentionAdapter(SuggestionsResult result) {
		mentionsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		mentionsRecyclerView.setAdapter(mentionsAdapter);
		mentionsAdapter = new YocketerMentionsAdapter(result.getSuggestions());
		mentionsRecyclerView.swapAdapter(mentionsAdapter, true);
	}

	/**
	 * Lists hashtag or user suggestions and inserts the tapped one into the active comment field.
	 */
	public class YocketerMentionsAdapter extends RecyclerView.Adapter<ViewHolder>
	{
		private List<? extends Suggestible> suggestions;

		public YocketerMentionsAdapter(@NonNull List<? extends Suggestible> suggestions)
		{
			this.suggestions = suggestions;
		}

		@Override
		public AdapterPosts.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.list_item_yocketer_mention, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(AdapterPosts.ViewHolder holder, final int position)
		{
			// Only hashtag and user suggestions set the text; any other Suggestible leaves the
			// row's text as it was.
			final Suggestible suggestion = suggestions.get(position);

			if(suggestion instanceof HashtagMentionable) {
				HashtagMentionable hashtag = (HashtagMentionable) suggestion;
				holder.name.setText(hashtag.getHashtag());
			}
			else if(suggestion instanceof YocketerMentionable) {
				YocketerMentionable yocketer = (YocketerMentionable) suggestion;
				holder.name.setText(yocketer.getNameandNickname());
			}

			// A tap inserts the choice into discussionHolderItem as a mention, then sets that
			// field to the chosen hashtag or nickname alone, replacing everything in it. One
			// second later the list is emptied and the dialog closed, so the dialog stays visible
			// for that second.
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String comment = "";

					if(suggestion instanceof HashtagMentionable) {
						final HashtagMentionable hashtag = (HashtagMentionable) suggestion;
						comment = hashtag.getHashtag();
						discussionHolderItem.insertMention(hashtag);
					}
					else if(suggestion instanceof YocketerMentionable) {
						final YocketerMentionable yocketer = (YocketerMentionable) suggestion;
						comment = yocketer.getmYocketerNickname();
						discussionHolderItem.insertMention(yocketer);
					}

					discussionHolderItem.setText(""+comment);

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mentionsRecyclerView.swapAdapter(new YocketerMentionsAdapter(new ArrayList<Suggestible>()), true);
							mentionListDialog.dismiss();
						}
					}, 1000);

					displaySuggestions(false);
					discussionHolderItem.requestFocus();
				}
			});

		}

		@Override
		public int getItemCount()
		{
			return suggestions.size();
		}
	}

	/**
	 * Needs the context to be an Activity whose layout has a view with id parentLayout; the SIGN
	 * UP action opens the login screen.
	 */
	public void showSnackbar(String message) {
		final Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(R.id.parentLayout), message, Snackbar.LENGTH_LONG)
				.setAction("SIGN UP", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						context.startActivity(new Intent(context, LoginMainActivity.class));
					}
				});
		snackbar.setActionTextColor(context.getResources().getColor(R.color.colorPrimary));
		snackbar.show();
	}

	/**
	 * Posts commentText as a reply to the given post. Form fields are built in onPreExecute on the
	 * UI thread, the request runs in doInBackground, and onPostExecute reports the outcome. A null
	 * response counts as server down, and any parse failure leaves saved false; both end in the
	 * same error toast.
	 */
	private class SaveComment extends AsyncTask<Void, Void, Void> {
		Boolean serverDown = false;
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		String url;
		Boolean saved = false;
		ProgressDialog progressDialog;
		PostsModel postsObj;

		public SaveComment(PostsModel postsObj) {
			progressDialog = new ProgressDialog(context);
			this.postsObj = postsObj;
		}

		@Override
		protected void onPreExecute() {
			url = Urls.BASE_URL + "posts/add.json";
			progressDialog.setMessage("Just a moment");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

			SessionManagement sessionManagement = new SessionManagement(context);
			// parent_id ties the new post to the one being answered. content is read from the
			// shared commentText when the task starts, so a later send tap cannot change a task
			// that has already started.
			nameValuePairs.add(new BasicNameValuePair("parent_id", String.valueOf(postsObj.getPostId())));
			nameValuePairs.add(new BasicNameValuePair("post_category_id", postsObj.getPostCategoryId()));
			nameValuePairs.add(new BasicNameValuePair("posted_by", sessionManagement.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("content", commentText));
		}
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				JsonParser jsonParser = new JsonParser(context);
				JSONObject json = jsonParser.getJSONFromUrl(url, nameValuePairs);
				if (json != null) {
					Util.debugLog("Saving posts response -", json.toString());
					// getJSONObject throws when "post" is absent, so the catch below handles that
					// case and saved stays false.
					JSONObject postElement = json.getJSONObject("post");
					if(postElement != null) {
						saved = postElement.getBoolean("saved");
						Util.debugLog("savedposts", String.valueOf(saved));
					}
				} else {
					Util.debugLog("serverposts", String.valueOf(serverDown));
					serverDown = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			progressDialog.dismiss();
			if (!serverDown) {
				if (saved) {
					Toast.makeText(context, "Comment posted successfully", Toast.LENGTH_SHORT).show();
					// On success the field is cleared, the refresh flag is set, and the fragment's
					// onResume is called directly so it reloads the list with the new comment.
					discussionHolderItem.setText("");
					sessionManagement.setPostRefresh(true);
					postsFragmentObj.onResume();
				} else {
					Toast.makeText(context, "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends a vote or follow change for one post. execute takes the post id, the vote value and
	 * the endpoint URL, in that order. Only a task built with the showProgress constructor shows a
	 * progress dialog and the saved or already-voted toast; any task shows the error toast when
	 * the server gives no response.
	 */
	public class SaveVote extends AsyncTask<String, Void, Void> {
		Boolean serverDown = false;
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		TextView voteBtn;
		String url;
		Boolean saved = false;
		ProgressDialog progressDialog = new ProgressDialog(context);
		Boolean showProgress = false;
		PostsModel model ;
		int vote = 0;
		String user_id = "";

		public SaveVote(TextView voteBtn) {
			this.voteBtn = voteBtn;
		}

		/**
		 * With showProgress set, a saved vote of value 1 also raises the given model's like count
		 * by one.
		 */
		public SaveVote(Boolean showProgress,PostsModel model) {
			this.showProgress = showProgress;
			this.model = model;
		}

		@Override
		protected void onPreExecute() {
			if (showProgress) {
				progressDialog.setMessage("Just a moment");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			SessionManagement sessionManagement = new SessionManagement(context);
			user_id = sessionManagement.getUserId();
		}

		@Override
		protected Void doInBackground(String... vars) {

			// The form fields are built on the background thread, after onPreExecute has read
			// user_id on the UI thread.
			nameValuePairs.add(new BasicNameValuePair("post_id", vars[0]));
			nameValuePairs.add(new BasicNameValuePair("voted_by", user_id));
			nameValuePairs.add(new BasicNameValuePair("vote", vars[1]));

			url = vars[2];
			try {
				// A non-numeric vote value throws before the request is made, leaving both saved
				// and serverDown false.
				vote = Integer.parseInt(vars[1]);
				JsonParser jsonParser = new JsonParser(context);
				JSONObject json = jsonParser.getJSONFromUrl(url, nameValuePairs);
				if (json != null) {
					Log.d("Voting response -", json.toString());
					JSONObject voteEntry = json.getJSONObject("postVote");
					if (voteEntry != null) {
						saved = voteEntry.getBoolean("saved");
					}
				} else {
					serverDown = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (showProgress) {
				progressDialog.dismiss();
			}
			if (!serverDown) {
				if (showProgress) {
					if (saved) {
						if(vote == 1){
							model.setLikes(model.getLikes()+1);
						}
						Toast.makeText(context,"Your vote was saved", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "You have already voted", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Called when the filter row at position 2 is tapped.
	 */
	public interface OnFilterClickListener {
		void onFilterClick();
	}

	/**
	 * Set by the Yes and Not really buttons; once true, rebinding the rate card no longer rewrites
	 * its title.
	 */
	private boolean isEnjoying = false;

    /**
     * Sends the rate-card feedback as a contact message. On a saved response it shows visible and
     * hides hide. Five seconds later it re-reads "Rate" and refreshes the adapter, which removes
     * the card because the Not really tap has already stored false there.
     */
    private class SendRequest extends AsyncTask<String, Void, Boolean> {

        String url = "";
        private ProgressDialog progressDialog;
        String user_id;
        String email;
        boolean savedValue;
		View visible,hide;



        public SendRequest(View visible, View hide){
            this.visible = visible;
            this.hide = hide;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Sending your request");
            progressDialog.show();

            // The endpoint comes from the SERVER_URL string resource, while the other tasks use
            // Urls.BASE_URL.
            url = context.getResources().getString(R.string.SERVER_URL) + "contact-messages/add.json";
            SessionManagement sessionManagement = new SessionManagement(context);
            email = sessionManagement.getUserEmail();
            user_id = sessionManagement.getUserId();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            // device is sent empty and type as "1"; app_version is the installed versionCode and
            // is omitted when the package lookup fails.
            nameValuePairs.add(new BasicNameValuePair("device", ""));
            nameValuePairs.add(new BasicNameValuePair("type", "1"));

            try {
				PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
				nameValuePairs.add(new BasicNameValuePair("app_version" , String.valueOf(packageInfo.versionCode)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The message starts with a label naming the rate card, followed by the checked
            // reasons.
            nameValuePairs.add(new BasicNameValuePair("message", "At- Rate Us dialog : \n" + strings[0] + "\n" + "\n" + "App Version: 8.2.14"));

            JsonParser jsonParser = new JsonParser(context);
            JSONObject json = jsonParser.getJSONFromUrl(url, nameValuePairs);
            // A null response or a missing contactMessage.saved leaves savedValue false, so
            // onPostExecute shows the failure toast.
            if (json != null) {
                try {
                    JSONObject contactMessage = json.getJSONObject("contactMessage");
                    savedValue = contactMessage.getBoolean("saved");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return savedValue;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            if (!success) {
                Toast.makeText(context, "Sorry your message couldn't be sent, please try again", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Your feedback was sent", Toast.LENGTH_LONG).show();
				visible.setVisibility(View.VISIBLE);
				hide.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showRateus = sharedPreferences.getBoolean("Rate",false);
						notifyDataSetChanged();
					}
				},5000);
            }

        }
    }
}
