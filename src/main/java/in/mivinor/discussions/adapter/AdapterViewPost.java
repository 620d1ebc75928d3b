/*
 * Renders one discussion thread in a RecyclerView. Position 0 shows the parent post with its
 * author header, category, upvote, follow, share and group-join controls, and every later position
 * shows one comment with a menu dialog. Both branches read from the same List<PostsModel>. Clicks
 * either launch other screens (profile, login, hashtag search, browser, group invite) or start the
 * SaveVote and ReportSpam AsyncTasks, which post form fields to the server through JsonParser and
 * report back with toasts. getItemViewType and onBindViewHolder both key on position 0, so the
 * inflated layout and the bind branch always match.
 */
package in.mivinor.discussions.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;

import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.discussions.model.PostsModel;
import in.mivinor.discussions.view.activity.SearchPosts;
import in.mivinor.login.LoginMainActivity;
import in.mivinor.messages.view.activity.GroupInviteActivity;
import in.mivinor.network.CheckNetworkConnection;
import in.mivinor.network.JsonParser;
import in.mivinor.network.Urls;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;
import in.mivinor.view.imageview.ImageViewFontAwesome;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One adapter serves two row shapes: element 0 of the list is the parent post and the rest are
 * comments. The context, network checker and the vote counter field are shared by every row and
 * every listener the adapter creates.
 */
public class AdapterViewPost extends RecyclerView.Adapter<AdapterViewPost.myViewHolder> {
    static final String TAG = AdapterViewPost.class.getSimpleName();
    /**
     * Kept as the caller passed it, not copied. getItemCount and every bind read it live, and
     * index 0 is always treated as the parent post.
     */
    private List<PostsModel> list;
    /**
     * Logged-out taps on upvote, follow, report and comment-like cast this to Activity and look up
     * a view with id parentLayout to anchor a Snackbar. It must therefore be an Activity whose
     * layout contains that id.
     */
    private Context context;
    /**
     * Created once here and reused by every click handler, each of which checks connectivity just
     * before it starts a request or opens a profile.
     */
    CheckNetworkConnection checkNetworkConnection;
    SharedPreferences prefs;
    /**
     * Icon codes passed to ImageViewFontAwesome.setFontImageCode. In this adapter the second
     * argument is 0 where the control is shown as active (paired with green text) and 1 where it
     * is shown as inactive.
     */
    private static String UPVOTE_FILLED = "f164", DOWNVOTE_FILLED = "\uf165";
    private String FOLLOWPOST_FILLED = "f02e";
    /**
     * Adapter-wide, not per row. Each upvote tap on the post overwrites it with the count to
     * display, e.g. getLikes() of 5 makes it 6, which is written to likesCount.
     */
    int votes = 0;


    /**
     * Only stores the list and context and builds the network checker. Binding creates the session
     * and all listeners.
     */
    public AdapterViewPost(Context context, List<PostsModel> list) {
        this.list = list;
        this.context = context;
        checkNetworkConnection = new CheckNetworkConnection(context);
    }

    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == 0) {
            itemView = LayoutInflater.from(context).inflate(R.layout.post_comment_list_item, parent, false);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.post_parent_list_item, parent, false);
        }
        return new myViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The count includes the parent post. An empty list shows nothing, and a list of size 1
        // shows only the post with no comments.
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final myViewHolder holder, int position) {
        // The listeners keep this instance and call isLoggedIn when clicked, so login state is
        // checked again at click time rather than fixed at bind time.
        final SessionManagement session = new SessionManagement(context);
        if (position == 0) {
            final PostsModel model = list.get(0);
            holder.contentTv.addAutoLinkMode(
                    AutoLinkMode.MODE_URL, AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_CUSTOM);
            // Matches "@" followed by any run of letters, digits, underscore, dot or hyphen.
            // Because of the "*", a bare "@" with nothing after it also matches.
            holder.contentTv.setCustomRegex("@[0-9a-zA-Z_.-]*");
            holder.contentTv.setCustomModeColor(ContextCompat.getColor(context, R.color.blue_500));
            holder.contentTv.setHashtagModeColor(ContextCompat.getColor(context, R.color.primary));
            holder.contentTv.setUrlModeColor(ContextCompat.getColor(context, R.color.deep_purple_A200));
            holder.nameTv.setText(model.getYocketerName());
            // The first character of the name becomes the fallback initial shown when the picture
            // fails. This line needs a non-null, non-empty name.
            holder.profileInitialText.setText(model.getYocketerName().charAt(0) + "");
            // The listener decides which of the two overlapping views is visible: the initial is
            // shown when loading fails and hidden once an image arrives. Returning false in both
            // callbacks lets Glide go on with its normal handling of the target.
            Glide.with(context)
                    .load(model.getProfile_picture_url())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.profileInitialText.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.profileInitialText.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.profilePicture);
            holder.likesCount.setText(String.valueOf(model.getLikes()));
            // This sets the full message. The category block below may replace it with a shortened
            // version, so this step must come first.
            holder.contentTv.setAutoLinkText(model.getMessage());
            holder.categoryText.setText(model.getCategory());
            holder.dateTv.setText(model.getMivinorDate1());
            // The vote icon is set only for logged-in users. Otherwise the layout's own default
            // icon stays in place.
            if (session.isLoggedIn()) {
                if (model.getHasUpvote()) {/*user has voted so show up vote icon in green color*/
                    holder.upVote.setFontImageCode(UPVOTE_FILLED, 0);
                    holder.upVote.setTextColor(ContextCompat.getColor(context, R.color.green_500));
                } else {/*user has not voted*/
                    holder.upVote.setFontImageCode(UPVOTE_FILLED, 1);
                }
            }

            // The string is compared ignoring case. For category "24" with a message containing
            // "Click here", the like/comment/share row is hidden, the join-group row is shown, and
            // the text is cut before the phrase, e.g. "Join us! Click here to enter" displays as
            // "Join us! ". For "24" without the phrase, and for every other category, the normal
            // action row is shown with the whole message.
            if (model.getPostCategoryId().equalsIgnoreCase("24")) {
                holder.likeCommentShareLayout.setVisibility(View.GONE);
                holder.joinGroupLayout.setVisibility(View.VISIBLE);
                if (model.getMessage().contains("Click here")) {
                    String newstring = model.getMessage();
                    // indexOf returns the first occurrence, so the text is cut before the earliest
                    // "Click here" despite the variable name.
                    int lastIndex = newstring.indexOf("Click here");
                    String messageCut = newstring.substring(0, lastIndex);
                    holder.contentTv.setAutoLinkText(messageCut);

                } else {
                    holder.likeCommentShareLayout.setVisibility(View.VISIBLE);
                    holder.joinGroupLayout.setVisibility(View.GONE);
                    holder.contentTv.setAutoLinkText(model.getMessage());
                }
            } else {
                holder.contentTv.setAutoLinkText(model.getMessage());
                holder.likeCommentShareLayout.setVisibility(View.VISIBLE);
                holder.joinGroupLayout.setVisibility(View.GONE);
            }

            // The model is stored as the view's tag so the click handler reads it from the clicked
            // view.
            holder.btnJoinGroup.setTag(model);
            // Parses the post's data string as JSON and reads the "group_chat" object's
            // "groupIdFirestore" and "groupName" into the invite screen's extras. Any parse error
            // or missing key is caught and printed, and in that case no screen opens.
            holder.btnJoinGroup.setOnClickListener(v -> {
                try {
                    PostsModel tag = (PostsModel) v.getTag();
                    JSONObject postData = new JSONObject(tag.getData());
                    JSONObject groupChat = postData.getJSONObject("group_chat");
                    Intent intent = new Intent(context, GroupInviteActivity.class);
                    intent.putExtra("groupId", groupChat.getString("groupIdFirestore"));
                    intent.putExtra("groupname", groupChat.getString("groupName"));
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            // Only a count of exactly 1 gets the singular, so 0 and 2 both read "likes".
            if (model.getLikes() == 1) {
                holder.likesText.setText("like");
            } else
                holder.likesText.setText("likes");
            // getColor must be a string Color.parseColor accepts, such as "#RRGGBB". Anything else
            // throws during bind.
            holder.categoryText.setTextColor(Color.parseColor(model.getColor()));

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The share path is built as categoryAlias-categoryId/postAlias-postId. For
                    // example, alias "general" with id "3" and post alias "hello" with id "10"
                    // yields "general-3/hello-10" after the fixed prefix.
                    String shareText = "Check out this discussion on forumapp:\n" +
                            "https://forumapp.example/discussions/" +
                            model.getPostCategoryUrlAlias() + "-" + model.getPostCategoryId()
                            + "/" + model.getPostUrlAlias() + "-" + model.getPostId();
                    // The plain-text send intent is started directly, so the system picks how to
                    // present the apps that can receive it.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);
                }
            });

            // When the post is not yet upvoted, the icon, color and displayed count change at
            // once, before any request is sent. When it is already upvoted, the tap only switches
            // the icon code to its 1 form and sends nothing.
            holder.llUpVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*Check login or not*/
                    if (session.isLoggedIn()) {
                        if (!model.getHasUpvote()) {/*user not voted we will send the vote request and along with it we will change the icon as well*/
                            holder.upVote.setFontImageCode(UPVOTE_FILLED, 0);
                            holder.upVote.setTextColor(ContextCompat.getColor(context, R.color.green_500));
                            votes = model.getLikes() + 1;
                            holder.likesCount.setText(String.valueOf(votes));
                            if (checkNetworkConnection.haveNetworkConnection()) {
                                // The single-argument constructor leaves showProgress false, so no
                                // dialog appears and the only possible feedback is the
                                // server-failure toast. The arguments are post id, vote type "1"
                                // and the add endpoint.
                                new SaveVote(holder.upVote).execute(model.getPostId(), "1", Urls.BASE_URL + "post-votes/add.json");
                            } else {
                                // When offline, the icon and count already changed above stay as
                                // they are, and only this toast is shown.
                                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            holder.upVote.setFontImageCode(UPVOTE_FILLED, 1);
                        }

                    } else {/*user not logged in*/
                        prefs = context.getSharedPreferences(
                                "mivinor", Context.MODE_PRIVATE);
                        // A logged-out user gets a long Snackbar on the host activity's
                        // parentLayout, and its "SIGN UP" action opens the login screen.
                        Snackbar snackbar = Snackbar
                                .make(((Activity) context).findViewById(R.id.parentLayout), "Log In or Sign Up to upvote", Snackbar.LENGTH_LONG)
                                .setAction("SIGN UP", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        context.startActivity(new Intent(context, LoginMainActivity.class));
                                    }
                                });
                        snackbar.setActionTextColor(context.getResources().getColor(R.color.colorPrimary));
                        snackbar.show();
                    }
                }
            });

            // This mirrors the vote icon: "Following" with the active icon in green when the model
            // says so, and otherwise only the inactive icon code.
            if (session.isLoggedIn()) {
                if (model.getIsFollowing()) {
                    holder.followPostText.setText("Following");
                    holder.followPostIcon.setFontImageCode(FOLLOWPOST_FILLED, 0);
                    holder.followPostIcon.setTextColor(ContextCompat.getColor(context, R.color.green_500));

                } else {
                    holder.followPostIcon.setFontImageCode(FOLLOWPOST_FILLED, 1);
                }
            }

            // Toggles the model's follow flag before any request, so a later bind shows the new
            // state. Following posts vote "2" to the add endpoint and unfollowing posts vote "2"
            // to the delete endpoint. When offline, the local toggle stands and only a toast is
            // shown.
            holder.llFollowPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (session.isLoggedIn()) {
                        if (!model.getIsFollowing()) {/*not following yet: send the follow request and change the icon as well*/
                            model.setIsFollowing(true);
                            holder.followPostText.setText("Following");
                            holder.followPostIcon.setFontImageCode(FOLLOWPOST_FILLED, 0);
                            holder.followPostIcon.setTextColor(ContextCompat.getColor(context, R.color.green_500));
                            if (checkNetworkConnection.haveNetworkConnection()) {
                                // Neither follow request sets showProgress, so success and
                                // "already voted" replies stay silent, as with the post upvote.
                                new SaveVote(holder.followPostIcon).execute(model.getPostId(), "2", Urls.BASE_URL + "post-votes/add.json");
                            } else {
                                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            model.setIsFollowing(false);
                            holder.followPostText.setText("Follow");
                            holder.followPostIcon.setFontImageCode(FOLLOWPOST_FILLED, 1);
                            holder.followPostIcon.setTextColor(ContextCompat.getColor(context, R.color.grey_800));
                            if (checkNetworkConnection.haveNetworkConnection()) {
                                new SaveVote(holder.followPostIcon).execute(model.getPostId(), "2", Urls.BASE_URL + "post-votes/delete.json");
                            } else {
                                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {/*user not logged in*/
                        prefs = context.getSharedPreferences(
                                "mivinor", Context.MODE_PRIVATE);
                        Snackbar snackbar = Snackbar
                                .make(((Activity) context).findViewById(R.id.parentLayout), "Log In or Sign Up to follow", Snackbar.LENGTH_LONG)
                                .setAction("SIGN UP", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        context.startActivity(new Intent(context, LoginMainActivity.class));
                                    }
                                });
                        snackbar.setActionTextColor(context.getResources().getColor(R.color.colorPrimary));
                        snackbar.show();
                    }
                }
            });

            // Copies the model's full message, not the possibly shortened displayed text.
            // Returning true consumes the long press so no further long-click handling runs.
            holder.contentTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied text", model.getMessage());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Text copied", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            // Routes each kind of tapped match. URLs open in a viewer app, hashtags open the post
            // search with the tag, and mentions open a profile for logged-in users or the login
            // screen otherwise.
            holder.contentTv.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                @Override
                public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                    String url = matchedText.trim();
                    switch (autoLinkMode) {
                        case MODE_URL:
                            if (url.startsWith("(")) {
                                // "[(]" is a one-character class, which avoids escaping the
                                // parenthesis in the regex. replaceFirst removes only the first
                                // one.
                                url = url.replaceFirst("[(]", "");
                            }
                            if (Uri.parse(url).getScheme() == null) {
                                url = "http://" + url;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(browserIntent);
                            break;
                        case MODE_HASHTAG:
                            Intent searchIntent = new Intent(context, SearchPosts.class);
                            // substring(1) drops the leading "#", so "#exams" searches for
                            // "exams".
                            searchIntent.putExtra("hashtag", url.substring(1));
                            context.startActivity(searchIntent);
                            break;
                        case MODE_CUSTOM:
                            if (session.isLoggedIn()) {
                                Intent intent = new Intent(context,
                                        OthersProfileActivity.class);
                                // The profile is opened by nickname, with the leading "@" removed,
                                // e.g. "@sam_k" becomes "sam_k".
                                intent.putExtra("user_nickname", url.substring(1));
                                context.startActivity(intent);
                            } else {
                                // FLAG_ACTIVITY_CLEAR_TOP means that if the login activity is
                                // already in the task, the activities above it are closed instead
                                // of a second copy being stacked.
                                Intent intent = new Intent(context, LoginMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                            break;
                    }

                }
            });

            // For logged-in users, the author's profile opens only when the author is someone
            // else, the author id is not "7", and a network connection exists. Otherwise the tap
            // does nothing, except for the offline toast. Logged-out users are sent to login.
            holder.headerClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (session.isLoggedIn()) {
                        if (!model.getYocketer_id().equals(session.getUserId()) && !model.getYocketer_id().equals("7")) {
                            if (checkNetworkConnection.haveNetworkConnection()) {
                                Intent intent = new Intent(context, OthersProfileActivity.class);
                                intent.putExtra("user_id", model.getYocketer_id());
                                intent.putExtra("uuid", model.getUserUUID());
                                intent.putExtra("user_name", model.getYocketerName());
                                Util.debugLog(TAG, "UUID: " + model.getUserUUID());
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        context.startActivity(new Intent(context, LoginMainActivity.class));

                    }
                }
            });

        } else {

            // Comment rows take their model by position. This branch uses the comment layout's
            // views (commentContent, commentUserName, commentMenu) plus the shared picture and
            // initial.
            final PostsModel model = list.get(position);

            holder.commentContent.addAutoLinkMode(
                    AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_URL, AutoLinkMode.MODE_CUSTOM);
            // The typeface is loaded from the assets folder on every comment bind and applied to
            // the comment text.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/muli_regular.ttf");
            holder.commentContent.setTypeface(font);
            holder.commentContent.setCustomRegex("@[0-9a-zA-Z_.-]*");
            // A null name falls back to the initial "Y". A non-null name uses its first character,
            // so an empty string would still throw.
            if (model.getYocketerName() == null) {
                holder.profileInitialText.setText("Y");
            } else {
                holder.profileInitialText.setText(model.getYocketerName().charAt(0) + "");
            }
            Glide.with(context)
                    .load(model.getProfile_picture_url())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.profileInitialText.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.profileInitialText.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.profilePicture);
            holder.commentContent.setCustomModeColor(ContextCompat.getColor(context, R.color.blue_500));
            holder.commentContent.setHashtagModeColor(ContextCompat.getColor(context, R.color.primary));
            holder.commentContent.setUrlModeColor(ContextCompat.getColor(context, R.color.deep_purple_A200));
            holder.commentUserName.setText(model.getYocketerName());
            holder.commentContent.setAutoLinkText(model.getMessage());
            // Unlike the post header, tapping a commenter's name has no self check, no check for
            // id "7" and no network check. It opens the profile whenever the user is logged in.
            holder.commentUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (session.isLoggedIn()) {
                        Intent intent = new Intent(context, OthersProfileActivity.class);
                        intent.putExtra("user_id", model.getYocketer_id());
                        intent.putExtra("uuid", model.getUserUUID());
                        intent.putExtra("user_name", model.getYocketerName());
                        Util.debugLog(TAG, "UUID: " + model.getUserUUID());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            });

            // Same routing as the post body, plus debug logging of the match kind and text.
            holder.commentContent.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                @Override
                public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                    Util.debugLog(TAG, "match mode :" + autoLinkMode.name());
                    Util.debugLog(TAG, "match text :" + matchedText.trim());

                    String url = matchedText.trim();
                    switch (autoLinkMode) {
                        case MODE_URL:
                            if (url.startsWith("(")) {
                                url = url.replaceFirst("[(]", "");
                            }
                            if (Uri.parse(url).getScheme() == null) {
                                url = "http://" + url;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(browserIntent);
                            break;
                        case MODE_HASHTAG:
                            Intent searchIntent = new Intent(context, SearchPosts.class);
                            searchIntent.putExtra("hashtag", url.substring(1));
                            context.startActivity(searchIntent);
                            break;
                        case MODE_CUSTOM:
                            if (session.isLoggedIn()) {
                                Intent intent = new Intent(context,
                                        OthersProfileActivity.class);
                                intent.putExtra("user_nickname", url.substring(1));
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, LoginMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                            break;
                    }
                }
            });

            // Copies the comment's raw message and consumes the long press.
            holder.commentContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", model.getMessage());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied Text", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            // Builds a dialog whose custom title shows the comment's time (getMivinorDate, not the
            // post's getMivinorDate1) and like count, with a body of actions. The dialog is shown
            // before its action listeners are attached; the actions can only be tapped after it
            // appears.
            holder.commentMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context, R.style.MyAlertDialogStyle);
                    View title = LayoutInflater.from(context).inflate(R.layout.posts_comment_dialog_title, null);
                    builder.setCustomTitle(title);
                    TextView time = title.findViewById(R.id.comment_time);
                    TextView likes_count = title.findViewById(R.id.comments_like_count);

                    time.setText(model.getMivinorDate());
                    likes_count.setText(String.valueOf(model.getLikes()));

                    View menuView = LayoutInflater.from(context)
                            .inflate(R.layout.posts_comment_dialog, null ,false);
                    builder.setView(menuView);
                    TextView viewProfileText = menuView.findViewById(R.id.viewProfileText);
                    LinearLayout viewProfile = menuView.findViewById(R.id.viewProfile);
                    LinearLayout reportSpam = menuView.findViewById(R.id.reportSpam_comment);
                    LinearLayout upvote = menuView.findViewById(R.id.upvote_comment);
                    LinearLayout copyText = menuView.findViewById(R.id.copyText);

                    // The profile action is hidden when the comment is the current user's own or
                    // its author id is "7", matching the header rule for the post.
                    if (model.getYocketer_id().equals(session.getUserId()) || model.getYocketer_id().equals("7")) {
                        viewProfile.setVisibility(View.GONE);
                    }
                    viewProfileText.setText("View " + model.getYocketerName() + "'s profile");
                    final AlertDialog listdialog = builder.create();
                    listdialog.show();
                    viewProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (session.isLoggedIn()) {
                                if (checkNetworkConnection.haveNetworkConnection()) {
                                    listdialog.hide();
                                    Intent intent = new Intent(context, OthersProfileActivity.class);
                                    intent.putExtra("user_id", model.getYocketer_id());
                                    intent.putExtra("uuid", model.getUserUUID());
                                    intent.putExtra("user_name", model.getYocketerName());
                                    Util.debugLog(TAG, "UUID: " + model.getUserUUID());
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A logged-out user is taken to login, and the menu dialog is
                                // hidden first.
                                listdialog.hide();
                                context.startActivity(new Intent(context, LoginMainActivity.class));
                            }
                        }
                    });
                    copyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied text", model.getMessage());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, "Text copied", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Opens a non-cancelable multi-choice dialog of four reasons. Logged-out users
                    // instead get the menu closed and a sign-up Snackbar.
                    reportSpam.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (session.isLoggedIn()) {
                                // Holds the Integer indices of the ticked reasons in the order
                                // they were ticked. These index into items.
                                final List selectedItems = new ArrayList();
                                final String items[] = {"Abusive or obscene content", "Irrelevant discussion", "Incorrect or factual error", "Not helpful to the community"};
                                final boolean[] checkedItems = {false, false, false, false};
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        context, R.style.MyAlertDialogStyle);

                                builder.setCancelable(false);
                                builder.setTitle("Reason for reporting");
                                builder.setNegativeButton("Cancel", null);
                                // The null listener is replaced after show() below. getButton
                                // returns the button only once the dialog is shown, and the custom
                                // listener keeps the dialog open when nothing is ticked, since it
                                // dismisses only on a valid submit.
                                builder.setPositiveButton("Submit", null);
                                builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                        if (isChecked) {
                                            // Unticking calls remove with an Integer so the value
                                            // is removed, not the element at that position. With
                                            // [0, 2] ticked, unticking 2 leaves [0], whereas
                                            // remove(2) would index past the end.
                                            selectedItems.add(which);
                                        } else if (selectedItems.contains(which)) {
                                            selectedItems.remove(Integer.valueOf(which));
                                        }
                                    }
                                });

                                final AlertDialog dialog = builder.create();
                                dialog.show();
                                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!selectedItems.isEmpty()) {
                                            String message = "";
                                            // Each reason is joined with a leading newline in tick
                                            // order. Ticking 1 then 0 gives "\nIrrelevant
                                            // discussion\nAbusive or obscene content".
                                            for (int index = 0; index < selectedItems.size(); index++) {
                                                message += "\n" + items[(int) selectedItems.get(index)];
                                            }

                                            // When offline the dialog stays open with the
                                            // selection intact, so the user can submit again.
                                            if (checkNetworkConnection.haveNetworkConnection()) {
                                                dialog.dismiss();
                                                new ReportSpam().execute(model.getPostId(), message);
                                            } else {
                                                Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                            } else {
                                listdialog.dismiss();
                                prefs = context.getSharedPreferences(
                                        "mivinor", Context.MODE_PRIVATE);
                                Snackbar snackbar = Snackbar
                                        .make(((Activity) context).findViewById(R.id.parentLayout), "Log In or Sign Up to report spam", Snackbar.LENGTH_LONG)
                                        .setAction("SIGN UP", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                context.startActivity(new Intent(context, LoginMainActivity.class));
                                            }
                                        });
                                snackbar.setActionTextColor(context.getResources().getColor(R.color.colorPrimary));
                                snackbar.show();
                            }
                        }
                    });

                    // Comment upvotes use the progress-and-toast mode of SaveVote. On a saved vote
                    // it increments this model's like count, which the dialog title reads the next
                    // time the menu opens.
                    upvote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (session.isLoggedIn()) {
                                if (checkNetworkConnection.haveNetworkConnection()) {
                                    listdialog.dismiss();
                                    new SaveVote(true, model).execute(model.getPostId(), "1", Urls.BASE_URL + "post-votes/add.json");
                                } else {
                                    Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                listdialog.dismiss();
                                prefs = context.getSharedPreferences(
                                        "mivinor", Context.MODE_PRIVATE);
                                Snackbar snackbar = Snackbar
                                        .make(((Activity) context).findViewById(R.id.parentLayout), "Log In or Sign Up to like this comment", Snackbar.LENGTH_LONG)
                                        .setAction("SIGN UP", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                context.startActivity(new Intent(context, LoginMainActivity.class));
                                            }
                                        });
                                snackbar.setActionTextColor(context.getResources().getColor(R.color.colorPrimary));
                                snackbar.show();
                            }
                        }
                    });
                }
            });

        }
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 99;
        else return 0;
    }

    /**
     * One holder class covers both layouts. Each field looks up its id in whichever layout was
     * inflated, and ids absent there give null, so each bind branch touches only the views its own
     * layout has.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        View clickLayout, colorBand, headerClickLayout;
        TextView commentsText, likesText, commentsCount,
                categoryText,likesCount, nameTv, dateTv, commentUserName, commentTime, followPostText;
        AutoLinkTextView contentTv, commentContent;
        RelativeLayout llUpVote;
        LinearLayout llFollowPost, likeCommentShareLayout, shareLayout, joinGroupLayout;
        ImageViewFontAwesome profileInitialText, upVote, followPostIcon;
        ImageView profilePicture, commentMenu;
        TextView btnJoinGroup;


        public myViewHolder(View itemView) {
            super(itemView);
            colorBand = itemView.findViewById(R.id.posts_color_band);
            categoryText = itemView.findViewById(R.id.post_category);
            headerClickLayout = itemView.findViewById(R.id.clickLayout);
            commentsText = itemView.findViewById(R.id.comment_text);
            likesText = itemView.findViewById(R.id.likes_text);
            nameTv = itemView.findViewById(R.id.post_name);
            contentTv = itemView.findViewById(R.id.post_message);
            shareLayout = itemView.findViewById(R.id.shareLayout);
            dateTv = itemView.findViewById(R.id.post_time);
            likesCount = itemView.findViewById(R.id.likesCount);
            commentsCount = itemView.findViewById(R.id.comments_count);
            llUpVote = itemView.findViewById(R.id.llUpVote);
            commentUserName = itemView.findViewById(R.id.post_comment_username);
            commentContent = itemView.findViewById(R.id.post_comment);
            llFollowPost = itemView.findViewById(R.id.llFollowPost);
            followPostIcon = itemView.findViewById(R.id.followPostIcon);
            followPostText = itemView.findViewById(R.id.followPostText);
            upVote = itemView.findViewById(R.id.upVote);
            btnJoinGroup = itemView.findViewById(R.id.btnJoinGroup);
            commentMenu = itemView.findViewById(R.id.post_comment_menu);
            profilePicture = itemView.findViewById(R.id.post_profile_pic);
            profileInitialText = itemView.findViewById(R.id.post_profile_name_initial);
            likeCommentShareLayout = itemView.findViewById(R.id.likeCommentShareLayout);
            joinGroupLayout = itemView.findViewById(R.id.joinGroupLayout);

        }
    }


    /**
     * Posts one vote with params (post id, vote type, endpoint URL). The TextView constructor is
     * the quiet mode used by the post's upvote and follow buttons. The (showProgress, model)
     * constructor shows a blocking dialog, reports the result with toasts and, on success,
     * increments the model's likes.
     */
    public class SaveVote extends AsyncTask<String, Void, Void> {
        TextView voteBtn;
        Boolean serverDown = false, saved = false;
        String user_id = "";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        /**
         * Built when the task is constructed, using the adapter's context. It is shown and
         * dismissed only when showProgress is true.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);
        Boolean showProgress = false;
        int vote = 0;

        PostsModel model;

        public SaveVote(TextView voteBtn) {
            super();
            this.voteBtn = voteBtn;
        }

        public SaveVote(Boolean showProgress, PostsModel model) {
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
            // The user id is read on the UI thread before doInBackground runs, so the background
            // step only uses the stored string.
            SessionManagement session = new SessionManagement(context);
            user_id = session.getUserId();
        }


        @Override
        protected Void doInBackground(String... params) {

            // The request form fields are post_id, voted_by (the session user id) and vote (the
            // type string, "1" or "2" in this adapter).
            nameValuePairs.add(new BasicNameValuePair("post_id", params[0]));
            nameValuePairs.add(new BasicNameValuePair("voted_by", user_id));
            nameValuePairs.add(new BasicNameValuePair("vote", params[1]));
            String url = params[2];

            try {
                // A non-numeric vote type throws here. The catch below leaves saved and serverDown
                // both false.
                vote = Integer.parseInt(params[1]);
                JsonParser jParser = new JsonParser(context);
                JSONObject json = jParser.getJSONFromUrl(url, nameValuePairs);

                // A null response counts as the server being down. A reply without a "postVote"
                // object, or without its "saved" boolean, throws a JSONException that is caught,
                // leaving saved false.
                if (json != null) {
                    Log.d("Voting response -", json.toString());
                    JSONObject postVote = json.getJSONObject("postVote");
                    if (postVote != null) {
                        saved = postVote.getBoolean("saved");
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
        protected void onPostExecute(Void s) {
            // Outcomes: a null response gives the error toast in both modes. Otherwise only
            // progress mode reports anything. A saved vote of type 1 raises the model's likes,
            // e.g. 4 to 5, and shows "saved". Any other outcome, including a caught exception,
            // shows "You have already voted".
            if (showProgress) {
                progressDialog.dismiss();
            }
            if (!serverDown) {
                if (showProgress) {
                    if (saved) {
                        if (vote == 1) {
                            model.setLikes(model.getLikes() + 1);
                        }

                        Toast.makeText(context, "Your vote was saved", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "You have already voted", Toast.LENGTH_SHORT).show();
                    }
                }
            } else
                Toast.makeText(context, "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a spam report with params (post id, reason text) while a non-cancelable progress
     * dialog is shown. Success is read from the reply's "post.saved". A null response, a missing
     * key or any exception leaves saved false, which shows the generic error toast.
     */
    private class ReportSpam extends AsyncTask<String, Void, Void> {
        String url;
        Boolean saved = false;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            // The base URL is captured on the UI thread. doInBackground appends the post-specific
            // path to it.
            url = Urls.BASE_URL;
            progressDialog.setMessage("Just a moment");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            nameValuePairs.add(new BasicNameValuePair("message", params[1]));
            // For example, post id "42" gives BASE_URL + "posts/report-spam/42.json". The reasons
            // travel as the "message" form field.
            url = url + "posts/report-spam/" + params[0] + ".json";


            try {
                JsonParser jParser = new JsonParser(context);
                JSONObject json = jParser.getJSONFromUrl(url, nameValuePairs);

                if (json != null) {
                    Log.d("Reporting response -", json.toString());
                    JSONObject postElement = json.getJSONObject("post");
                    if (postElement != null) {
                        saved = postElement.getBoolean("saved");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            progressDialog.dismiss();
            if (saved) {
                Toast.makeText(context, "Spam reported", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, "Something went wrong! Please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
