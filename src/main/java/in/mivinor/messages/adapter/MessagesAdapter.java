/*
 * Shows a chat conversation in a RecyclerView, one row per Message: text with links, image, video
 * and file attachments, reply previews, a thumbs-up count, spam styling and an unread marker. The
 * host feeds data through submitNewList, which prepends, or submitCurrentList, which appends. Each
 * one snapshots the current list, changes it in place and sends a DiffUtil result.
 * onBindViewHolder resets each part of a recycled row and then sets it from its Message.
 * MessageHolder wires taps, double-taps, long-press menus and downloads, which report to the host
 * through two listener interfaces. All rows share the sender colour map, the last reported-spam id
 * and one ChatMediaHandler.
 */
package in.mivinor.messages.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.gms.common.util.ArrayUtils;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkTextView;

import in.mivinor.ImageViewerActivity;
import in.mivinor.OthersProfileActivity;
import in.mivinor.R;
import in.mivinor.messages.ChatMediaHandler;
import in.mivinor.messages.DownloadCallback;
import in.mivinor.messages.model.Message;
import in.mivinor.utils.SessionManagement;
import in.mivinor.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import static android.graphics.Typeface.ITALIC;
import static android.graphics.Typeface.NORMAL;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageHolder> {
    private static final String TAG = MessagesAdapter.class.getSimpleName();
    /**
     * Receives menu actions and double-taps from every row; it is called without a null check, so
     * it must be non-null before any row is long-pressed or double-tapped.
     */
    private onMessageLongClickListener listener;
    /**
     * Must be an Activity: the constructor only accepts one, and showToast and downloadFile cast
     * it back.
     */
    private Context context;
    /**
     * Id of the current user; rows whose sender matches it are drawn as own messages on the right,
     * and their double-taps are ignored.
     */
    private String senderId;
    /**
     * The row whose id equals this shows the unread marker; null turns the marker off.
     */
    private String lastReadMessageId;
    private boolean isGroup;
    private RequestManager glideRequestManager;
    /**
     * Tracks running downloads by URL; holders ask it whether a URL is downloading to choose
     * between starting and cancelling.
     */
    private ChatMediaHandler mediaHandler;
    /**
     * Host callbacks for the unread marker and reply navigation; there are no null checks, so it
     * must be set before rows that trigger it are bound or tapped.
     */
    private MessageListener messageListener;

    /**
     * Scroll-related events: the lastReadMessageId row being bound, a reply asking to jump to its
     * parent's index, and a parent that is not in the loaded list.
     */
    public interface MessageListener {
        void onUnreadBind(int position);

        void onScrollRequested(int position);

        void onReplyMessageOutOfBounds();
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * Row actions forwarded to the host from the long-press menu and double-tap; the adapter
     * itself only updates view state for them.
     */
    public interface onMessageLongClickListener {
        void onCopyClick(String content);

        void onDeleteMessage(Message message);

        void onEditMessage(Message message);

        void onReplyClick(Message message);

        void onReportSpamClick(Message message);

        void onReportUnspamClick(Message message);

        void onDoubleTapMessage(Message message);
    }

    /**
     * Wide side margin in pixels, one fifth of the screen width, placed on the far side of each
     * bubble so no bubble spans the full row.
     */
    private int margin;
    private boolean hasUnreadMessages = false;
    /**
     * Names of array resources, each expected to hold a palette of colours; getMatColor resolves a
     * name at bind time.
     */
    private String[] colorList;
    /**
     * Sender id mapped to the chosen name colour. The caller passes the map in and it is filled
     * here, so a sender keeps one colour across rebinds for as long as the caller keeps the map.
     */
    private HashMap<String, Integer> colormap;

    /**
     * hasUnreadMessages gates the unread marker; ANDROID_DATA_DIR is handed straight to the
     * ChatMediaHandler.
     */
    public MessagesAdapter(Activity context, String senderId, onMessageLongClickListener listener, String lastReadMessageId, boolean isGroup, RequestManager glideRequestManager, String ANDROID_DATA_DIR, HashMap<String, Integer> colormap, boolean hasUnreadMessages) {
        this.context = context;
        this.senderId = senderId;
        this.listener = listener;
        this.lastReadMessageId = lastReadMessageId;
        this.isGroup = isGroup;
        this.glideRequestManager = glideRequestManager;
        this.colormap = colormap;
        mediaHandler = new ChatMediaHandler(ANDROID_DATA_DIR, context);
        this.hasUnreadMessages = hasUnreadMessages;
        colorList = new String[]{"mdcolor_500", "mdcolor_600", "mdcolor_700", "mdcolor_800", "mdcolor_900", "mdcolor_A700"};
        // Screen width is read once here, so margin does not follow later rotations or window
        // resizes.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: a display 1080 pixels wide gives a margin of 216.
        margin = (size.x) / 5;
        Util.debugLog(TAG, " X: " + margin);
    }

    /**
     * Takes effect only for rows bound after the call; rows already on screen keep their marker
     * until they are rebound.
     */
    public void setLastReadMessageId(String id) {
        this.lastReadMessageId = id;
    }


    /**
     * Public and changed in place by the submit methods; changes made to it directly are not
     * announced to the RecyclerView.
     */
    public List<Message> list = new ArrayList<>();
    /**
     * Copy of list taken just before each change, so DiffUtil compares the old contents with the
     * new; without the copy both sides would be the same object.
     */
    private List<Message> oldList = new ArrayList<>();

    public void submitNewList(List<Message> list, @NonNull List<Integer> changedPositions) {
        // Empty changedPositions means new items. The incoming list is reversed in place, which
        // also changes the caller's list, and is inserted at index 0. Example: current [d, e] and
        // incoming [c, b, a] give [a, b, c, d, e].
        if (changedPositions.isEmpty()) {
            oldList.clear();
            oldList.addAll(this.list);
            Collections.reverse(list);
            this.list.addAll(0, list);
        } else {
            oldList.clear();
            oldList.addAll(this.list);

            // Only the count of changedPositions is read. Each of the first that many entries of
            // list is found in this.list with indexOf, which relies on Message.equals, and
            // overwrites the element there.
            for (int i = 0; i < changedPositions.size(); i++) {
                this.list.set(this.list.indexOf(list.get(i)), list.get(i));
            }
        }
        // MessageDiffCallback compares the snapshot with the changed list, and dispatchUpdatesTo
        // sends the matching insert, remove and change notifications rather than a full refresh.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MessageDiffCallback(oldList, this.list));
        result.dispatchUpdatesTo(this);
    }

    public void submitCurrentList(List<Message> list, @NonNull List<Integer> changedPositions) {
        // Same as submitNewList, except that new items keep their given order and are appended at
        // the end. Example: current [a, b] and incoming [c, d] give [a, b, c, d].
        if (changedPositions.isEmpty()) {
            oldList.clear();
            oldList.addAll(this.list);
            this.list.addAll(list);
        } else {
            oldList.clear();
            oldList.addAll(this.list);

            // Same in-place replacement as in submitNewList; the values in changedPositions are
            // not used, only how many there are.
            for (int i = 0; i < changedPositions.size(); i++) {
                this.list.set(this.list.indexOf(list.get(i)), list.get(i));
            }
        }
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MessageDiffCallback(oldList, this.list));
        result.dispatchUpdatesTo(this);
    }

    /**
     * Last toast shown by showToast, kept so that a new message can cancel it instead of queuing
     * behind it.
     */
    private Toast toast;

    private void showToast(String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting to the UI thread lets callers on any thread use this; cancelling the
                // previous toast means only the newest text stays on screen.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Looks up typeColor by name as an array resource and returns a random entry of it. It falls
     * back to red when no array has that name, and to black if the chosen entry is not a colour.
     */
    private int getMatColor(String typeColor) {
        int returnColor = Color.RED;
        int arrayId = context.getResources().getIdentifier(typeColor, "array", context.getPackageName());
        if (arrayId != 0) {
            TypedArray colors = context.getResources().obtainTypedArray(arrayId);
            // Math.random() lies in [0, 1), so the index runs from 0 to length-1. With a
            // ten-colour array, a draw of 0.37 picks index 3.
            returnColor = colors.getColor((int) (Math.random() * colors.length()), Color.BLACK);
            colors.recycle();
        }
        return returnColor;
    }

    @NonNull
    @Override
    public MessagesAdapter.MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every message uses one layout whatever the viewType; own versus others, media and
        // replies are all switched by visibility during binding.
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.list_item_group_message, parent, false));
    }

    /**
     * Adapter-wide, not per row: only the single message reported most recently can be unspammed
     * from the menu, and reporting another message replaces it.
     */
    private boolean reportedSpamRecently = false;
    private String reportedSpamRecentlyMessageId = "";

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, final int position) {
        // Holders are recycled, so each view toggled below is set on both branches; a missed reset
        // would carry the previous message's state into this row.
        final Message message = list.get(position);


        // The custom regex links an at sign followed by letters, digits, underscores, dots or
        // hyphens, so '@user_1.x' is linked as a whole.
        holder.message.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_CUSTOM);
        holder.message.setCustomRegex("@[0-9a-zA-Z_.-]*");
        holder.message.setCustomModeColor(ContextCompat.getColor(context, R.color.blue_500));
        holder.message.setHashtagModeColor(ContextCompat.getColor(context, R.color.primary));
        holder.message.setUrlModeColor(ContextCompat.getColor(context, R.color.deep_purple_A200));


        // Clears any background left on the recycled row.
        holder.itemView.setBackground(null);
        Log.v("messageID", "" + message.getId());

        // The marker shows only on the row whose id equals lastReadMessageId, and only while
        // hasUnreadMessages is true; messageListener is given that row's position.
        if (lastReadMessageId != null && hasUnreadMessages) {
            if (message.getId().equals(lastReadMessageId)) {
                messageListener.onUnreadBind(position);
                holder.unread_text.setVisibility(View.VISIBLE);
            } else {
                holder.unread_text.setVisibility(View.GONE);
            }
        } else {
            holder.unread_text.setVisibility(View.GONE);
        }

        // Three or more spam reports collapse the row to zero size and skip the rest of binding,
        // while 2 still shows it. The early return works only because setVisibility(true) restores
        // the size on the next normal bind.
        if (message.getSpam_count() >= 3) {
            holder.setVisibility(false);
            return;
        }
        holder.setVisibility(true);

        holder.spamIconRight.setVisibility(View.GONE);
        // The first time a sender is seen, a random palette is picked, then a random shade from
        // it. The result is stored in colormap, so every later bind of that sender's messages
        // reuses the colour.
        if (!colormap.containsKey(message.getSender_id())) {
            int random = new Random().nextInt(colorList.length);
            int color = getMatColor(colorList[random]);
            colormap.put(message.getSender_id(), color);
            holder.name.setTextColor(color);
        } else {
            holder.name.setTextColor(colormap.get(message.getSender_id()));
        }

        // Reset first, so a recycled row from a liked message does not keep its count.
        holder.emojiLayout.setVisibility(View.GONE);
        holder.emojiCount.setText("0");

        // Only the thumbs_up key is shown and its value is printed as is; other keys in the emoji
        // map are ignored.
        if (message.getEmoji() != null) {
            if (message.getEmoji().containsKey("thumbs_up")) {
                holder.emojiLayout.setVisibility(View.VISIBLE);
                holder.emojiCount.setText("" + String.valueOf(message.getEmoji().get("thumbs_up")));
            }
        }

        Util.debugLog(TAG, "image_url in adapter " + message.getTimestamp() + message.getFileUrl() + " " + message.getFileUrl() + message.getMessage() + " " + message.getParentFileUrl() + " " + message.getParentMsg());

        // Empty or null text hides the text view, as for a message that only carries media.
        if (!TextUtils.isEmpty(message.getMessage())) {

            holder.message.setVisibility(View.VISIBLE);
            holder.message.setAutoLinkText(message.getMessage());
        } else {
            holder.message.setVisibility(View.GONE);
        }
        // The text must equal the deleted placeholder, trailing space included and ignoring case,
        // to get the italic style.
        if (message.getMessage().equalsIgnoreCase("This message was deleted ")) {
            holder.message.setTypeface(holder.message.getTypeface(), ITALIC);           //for (italic text)
        } else {
            holder.message.setTypeface(holder.message.getTypeface(), NORMAL);
        }

        // Any exception from isMessageEdited counts as not edited, so the label stays hidden.
        try {
            if (message.isMessageEdited()) {
                holder.tvEditMessage.setVisibility(View.VISIBLE);
                Log.v("tvEditMessage", "true");
            } else {
                holder.tvEditMessage.setVisibility(View.GONE);
                Log.v("tvEditMessage1", "false");
            }
        } catch (Exception e) {
            holder.tvEditMessage.setVisibility(View.GONE);
            Log.v("tvEditMessage2", "false");
            e.printStackTrace();
        }
        // Spam messages get grey text and the spam icon and skip Linkify; all other messages get
        // links added and black text.
        if (message.isSpam()) {
            holder.spamIconRight.setVisibility(View.VISIBLE);
            holder.message.setTextColor(context.getResources().getColor(R.color.mivinor_gray3));
        } else {
            Linkify.addLinks(holder.message, Linkify.ALL);
            holder.message.setTextColor(context.getResources().getColor(R.color.md_black_1000));
        }
        // Every media view is hidden first; the branches below turn on only the ones the message
        // needs.
        holder.image.setVisibility(View.GONE);
        holder.fileDownloadLayout.setVisibility(View.GONE);
        holder.videoProgressBar.setVisibility(View.GONE);
        holder.videoProgressButton.setVisibility(View.GONE);

        // The media kind comes from a substring of the URL, tested in the order image, video,
        // file. A URL containing none of these shows no media, and one containing both 'image' and
        // 'video' is treated as an image.
        if (!TextUtils.isEmpty(message.getFileUrl())) {
            // For spam, any URL that does not contain 'none' is replaced by a warning row, so spam
            // media is not loaded here.
            if (message.isSpam() && !message.getFileUrl().contains("none")) {
                holder.fileDownloadLayout.setVisibility(View.VISIBLE);
                holder.fileProgressIcon.setImageResource(R.drawable.ic_report_problem);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.fileName.setText("Spam media not shown");
            } else {
                if (message.getFileUrl().contains("image")) {

                    Linkify.addLinks(holder.message, Linkify.ALL);
                    holder.image.setVisibility(View.VISIBLE);
                    // Glide shows the placeholder until the image arrives and replaces any earlier
                    // request on this ImageView when the holder is reused.
                    glideRequestManager.load(message.getFileUrl()).placeholder(R.drawable.loading_image).into(holder.image);
                    holder.videoProgressButton.setVisibility(View.GONE);
                    holder.videoProgressBar.setVisibility(View.GONE);
                } else if (message.getFileUrl().contains("video")) {

                    Linkify.addLinks(holder.message, Linkify.ALL);
                    holder.image.setVisibility(View.VISIBLE);
                    glideRequestManager.load(message.getFileUrl()).placeholder(R.drawable.loading_image).into(holder.image);
                    holder.videoProgressButton.setVisibility(View.VISIBLE);
                    holder.videoProgressBar.setVisibility(View.GONE);
                    // If a local copy is found by file name the button shows play, otherwise a
                    // download icon; a tap on the image then opens the copy or starts the
                    // download.
                    if (holder.getFileIfExists(message.getFileUrl()) != null) {
                        holder.videoProgressButton.setImageResource(R.drawable.ic_play_arrow);
                    } else {
                        holder.videoProgressButton.setImageResource(R.drawable.ic_file_download_orange_24dp);
                    }
                } else if (message.getFileUrl().contains("file")) {

                    Linkify.addLinks(holder.message, Linkify.ALL);
                    holder.image.setVisibility(View.GONE);
                    holder.videoProgressButton.setVisibility(View.GONE);
                    holder.videoProgressBar.setVisibility(View.GONE);
                    holder.fileDownloadLayout.setVisibility(View.VISIBLE);
                    // The shown name is the last URL segment; for example '.../files/report.pdf'
                    // gives 'report.pdf'.
                    String[] filePath = message.getFileUrl().split("/");
                    String fileName = filePath[filePath.length - 1];
                    holder.fileName.setText(fileName);
                    // The progress bar stays invisible in both cases; only downloadFile makes it
                    // visible while a transfer runs.
                    if (holder.getFileIfExists(message.getFileUrl()) != null) {
                        holder.fileProgressIcon.setImageResource(R.drawable.ic_insert_drive_file);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        holder.fileProgressIcon.setImageResource(R.drawable.ic_file_download_orange_24dp);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }

        // The sender is compared with senderId from the constructor to choose alignment, bubble
        // drawable and side margins.
        if (message.getSender_id().equals(senderId)) {
            holder.emojiLayout.setGravity(Gravity.END);
            holder.view.setGravity(Gravity.END);
            holder.layout.setLayoutParams(holder.rightBubbleParams);
            holder.layout.setBackgroundResource(R.drawable.chat_right);
            holder.name.setVisibility(View.GONE);
        } else {

            holder.emojiLayout.setGravity(Gravity.START);
            holder.view.setGravity(Gravity.START);
            holder.layout.setLayoutParams(holder.leftBubbleParams);
            holder.layout.setBackgroundResource(R.drawable.chat_left);
            // Sender names appear only on others' messages, and only in group chats.
            if (isGroup) {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(message.getSender_name());
            } else {
                holder.name.setVisibility(View.GONE);
            }

        }
        holder.timestamp_right.setText(message.getTime(context));
        // Type 'child' marks a reply, and its row shows a preview of the parent message.
        if (message.getType().equals("child")) {
            holder.reply_layout.setVisibility(View.VISIBLE);


            if (!TextUtils.isEmpty(message.getParentMsg())) {
                holder.message_parent.setText(message.getParentMsg());
            } else {
                holder.message_parent.setText("");
            }
            holder.parentImage.setVisibility(View.GONE);
            // When the parent has a file, the preview text becomes an icon character followed by
            // the type with its first letter in upper case, so 'video' ends in 'Video'. Images and
            // videos also load the parent's thumbnail.
            if (message.getParentFileType() != null) {
                String iconName;
                // Any type other than image or video, 'file' included, gets the default icon and
                // no thumbnail.
                switch (message.getParentFileType()) {
                    case "image":
                        iconName = new String(Character.toChars(128247));
                        holder.parentImage.setVisibility(View.VISIBLE);
                        glideRequestManager.load(message.getParentFileUrl()).into(holder.parentImage);
                        break;
                    case "video":
                        iconName = new String(Character.toChars(127909));
                        holder.parentImage.setVisibility(View.VISIBLE);
                        glideRequestManager.load(message.getParentFileUrl()).into(holder.parentImage);
                        break;
                    case "file":
                    default:
                        iconName = new String(Character.toChars(128230));
                        break;
                }
                holder.message_parent.setText(String.format("%s %s%s", iconName, message.getParentFileType().toUpperCase().charAt(0), message.getParentFileType().substring(1)));
            }
            holder.name_parent.setText(message.getParentName());
            // The reply box is coloured by who sent this reply, not by who sent the parent.
            holder.setReplyBackground(message.getSender_id(), senderId);

        } else {
            holder.reply_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holders call this with getAdapterPosition, so a click acts on the message bound at that
     * moment, not the one bound when the listener was created.
     */
    public Message getItem(int position) {
        return list.get(position);
    }

    /**
     * Reads the displayed emoji count: '12' gives 12 and '-1' gives -1, while '' or ' 3' gives 0.
     */
    private int parseCount(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Holds the views of one row and sets up its click, gesture and download handlers once per
     * holder; each handler looks up its message by the current adapter position when it fires.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        /**
         * Built once per holder with the adapter's margin and swapped onto the bubble during
         * binding.
         */
        LinearLayout.LayoutParams leftBubbleParams, rightBubbleParams;
        ProgressBar videoProgressBar;
        ImageView videoProgressButton, fileProgressIcon;
        View fileDownloadLayout;
        TextView name, fileName, fileSize;
        ProgressBar progressBar;
        AutoLinkTextView message;
        TextView timestamp_left, timestamp_right, unread_text, name_parent, message_parent;
        LinearLayout layout, view, messageLayout, emojiLayout;
        View reply_layout;
        ImageView image, parentImage, spamIconLeft, spamIconRight;
        TextView emojiCount, emojiIcon, tvEditMessage;

        private MessageHolder(final View itemView) {
            super(itemView);
            leftBubbleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Margins are in pixels. Others' messages leave the wide margin on the right, own
            // messages (rightBubbleParams) leave it on the left.
            leftBubbleParams.setMargins(16, 8, margin, 14);
            rightBubbleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rightBubbleParams.setMargins(margin, 8, 12, 14);
            layout = itemView.findViewById(R.id.message_item_layout);
            messageLayout = itemView.findViewById(R.id.messageLayout);
            name = itemView.findViewById(R.id.message_item_name);
            message = itemView.findViewById(R.id.message_item_text);
            spamIconRight = itemView.findViewById(R.id.message_item_spam_right);
            timestamp_right = itemView.findViewById(R.id.message_item_time_right);
            view = itemView.findViewById(R.id.message_item_view);
            unread_text = itemView.findViewById(R.id.message_item_unread_text);
            name_parent = itemView.findViewById(R.id.message_item_parent_name);
            message_parent = itemView.findViewById(R.id.message_item_text_reply);
            parentImage = itemView.findViewById(R.id.message_item_parent_image);
            reply_layout = itemView.findViewById(R.id.message_item_reply_layout);
            emojiLayout = itemView.findViewById(R.id.emoji_layout);
            emojiCount = itemView.findViewById(R.id.emoji_count);
            emojiIcon = itemView.findViewById(R.id.emoji_icon);
            tvEditMessage = itemView.findViewById(R.id.tvEditMessage);
            image = itemView.findViewById(R.id.message_item_image);
            fileDownloadLayout = itemView.findViewById(R.id.message_item_file_layout);
            fileName = fileDownloadLayout.findViewById(R.id.message_item_file_name);
            fileSize = fileDownloadLayout.findViewById(R.id.message_item_file_size);
            progressBar = fileDownloadLayout.findViewById(R.id.message_item_file_progressbar);
            videoProgressBar = itemView.findViewById(R.id.video_progress);
            videoProgressButton = itemView.findViewById(R.id.video_progress_button);
            fileProgressIcon = itemView.findViewById(R.id.message_item_file_progressicon);

            // Taps on spam media are ignored. Videos toggle between starting and cancelling a
            // download, or open a local copy; anything else opens the full-screen image viewer.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = getItem(getAdapterPosition());
                    if (message.isSpam()) {
                        return;
                    }
                    // A video tap calls downloadFile(false), which shows the overlay progress bar
                    // rather than the file row's bar.
                    if (message.getFileUrl() != null && message.getFileUrl().contains("video")) {
                        if (mediaHandler.isFileDownloading(message.getFileUrl())) {
                            cancelDownload(message.getFileUrl());
                        } else {
                            downloadFile(false);
                        }
                        return;
                    }
                    Intent viewer = new Intent(context, ImageViewerActivity.class);
                    viewer.putExtra("image_url", message.getFileUrl());
                    // The description is attached only when the message has text along with the
                    // image.
                    if (!message.getMessage().isEmpty()) {
                        viewer.putExtra("description", message.getMessage());
                    }
                    context.startActivity(viewer);
                }
            });

            // Spam files get an explanatory toast instead of a download. Otherwise a tap cancels
            // while a download for this URL is running, and starts it or opens the local copy when
            // none is.
            fileDownloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = getItem(getAdapterPosition());
                    if (message.isSpam()) {
                        showToast(context.getResources().getString(R.string.group_chat_on_spam_message_click));
                        return;
                    }
                    if (mediaHandler.isFileDownloading(message.getFileUrl())) {
                        Log.d(TAG, "onClick: cancelling download of file FIXFIX");
                        cancelDownload(message.getFileUrl());
                    } else {
                        Log.d(TAG, "onClick: downloading file FIXFIX");
                        downloadFile(true);
                    }
                }
            });

            // Opens the sender's profile, passing the sender id under the 'uuid' extra.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = getItem(getAdapterPosition());
                    Intent profile = new Intent(context, OthersProfileActivity.class);
                    profile.putExtra("uuid", message.getSender_id());
                    context.startActivity(profile);
                }
            });

            // A GestureDetector per holder tells single tap, double tap and long press apart on
            // the message text.
            message.setOnTouchListener(new View.OnTouchListener() {
                private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        Log.d("Message", "onDoubleTap");
                        Message model = getItem(getAdapterPosition());
                        // Double-tap likes only others' messages that are neither deleted nor
                        // spam; own messages and the deleted placeholder are ignored.
                        if (!model.getMessage().equals("This message was deleted ") &&
                                !model.getSender_id().equals(senderId) && !model.isSpam()) {
                            emojiLayout.setVisibility(View.VISIBLE);
                            // The count goes up locally for immediate feedback before the listener
                            // is told. Text in emojiCount that is not a whole number counts as 0.
                            emojiCount.setText("" + (parseCount(emojiCount.getText().toString()) + 1));
                            // Scales the icon up to 1.5 times over 200 ms, then back to normal
                            // size over another 200 ms.
                            emojiIcon.animate()
                                    .scaleX(1.5f)
                                    .scaleY(1.5f)
                                    .setDuration(200)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            emojiIcon.animate()
                                                    .scaleX(1f)
                                                    .scaleY(1f)
                                                    .setDuration(200);
                                        }
                                    });
                            listener.onDoubleTapMessage(model);
                        }
                        return super.onDoubleTap(event);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Message model = getItem(getAdapterPosition());
                        // The spam hint appears only in groups; a single tap does nothing else.
                        if (model.isSpam() && model.isGroup()) {
                            showToast(context.getResources().getString(R.string.group_chat_on_spam_message_click));
                        }
                        return super.onSingleTapConfirmed(e);
                    }

                    // Builds a context menu for messages that are not deleted. Slots 0 and 1 start
                    // as empty strings and hold places for Edit and Delete.
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                        final Message model = getItem(getAdapterPosition());
                        if (!model.getMessage().equals("This message was deleted ")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            SessionManagement sessionManagement = new SessionManagement(context);
                            String[] items;
                            // Groups add a spam action, which reads Unspam only for the message
                            // this adapter reported most recently.
                            if (isGroup) {
                                if (reportedSpamRecently && reportedSpamRecentlyMessageId.equals(model.getId())) {
                                    items = new String[]{"", "", "Copy", "Unspam"};
                                } else {
                                    items = new String[]{"", "", "Copy", "Report spam"};
                                }

                            } else {
                                items = new String[]{"", "", "Copy"};
                            }

                            // Edit and Delete are offered only for the signed-in user's own
                            // plain-text messages that are not spam, checked against the session
                            // uuid rather than senderId.
                            if (!model.getMessage().equals("This message was deleted ") && !model.isSpam()
                                    && model.getFileType() == null
                                    && model.getSender_id().equals(sessionManagement.getUserUuid())) {
                                items[0] = "Edit";
                            }
                            if (!model.getMessage().equals("This message was deleted ") && !model.isSpam()
                                    && model.getFileType() == null
                                    && model.getSender_id().equals(sessionManagement.getUserUuid())) {
                                items[1] = "Delete";
                            }

                            // Removing the empty placeholders lines the dialog indexes up with
                            // finalItems. Another user's group message gives [Copy, Report spam],
                            // your own text in a group gives [Edit, Delete, Copy, Report spam],
                            // and another user's message in a direct chat gives [Copy].
                            final String[] finalItems = ArrayUtils.removeAll(items, "");
                            builder.setItems(finalItems, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String selectedText = finalItems[which];
                                    // Choices are matched by their label, so a label changed above
                                    // must also be changed here.
                                    if (selectedText.equalsIgnoreCase("Copy")) {
                                        if (model.isSpam()) {
                                            showToast("Cannot copy spam message");
                                        } else {
                                            // Copied text has the form 'name [time]: message'.
                                            listener.onCopyClick(model.getSender_name() + " [" + model.getMsgTime() + "]: " + model.getMessage());
                                        }
                                    } else if (selectedText.equalsIgnoreCase("Unspam") ||
                                            selectedText.equalsIgnoreCase("Report spam")) {
                                        // Toggles the adapter-wide record: Unspam clears it and a
                                        // new report replaces any earlier one. This holder's views
                                        // are restyled at once instead of waiting for a rebind.
                                        if (reportedSpamRecently && reportedSpamRecentlyMessageId.equals(model.getId())) {
                                            listener.onReportUnspamClick(model);
                                            reportedSpamRecently = false;
                                            reportedSpamRecentlyMessageId = "";

                                            message.setTextColor(context.getResources().getColor(R.color.grey_900));
                                            spamIconRight.setVisibility(View.GONE);
                                        } else {
                                            reportedSpamRecently = true;
                                            reportedSpamRecentlyMessageId = model.getId();
                                            listener.onReportSpamClick(model);
                                            message.setTextColor(context.getResources().getColor(R.color.mivinor_gray3));
                                            spamIconRight.setVisibility(View.VISIBLE);
                                        }
                                    } else if (selectedText.equalsIgnoreCase("Edit")) {
                                        Toast.makeText(context, "Edit", Toast.LENGTH_SHORT).show();
                                        listener.onEditMessage(model);
                                    } else if (selectedText.equalsIgnoreCase("Delete")) {
                                        listener.onDeleteMessage(model);
                                    }
                                }
                            });
                            builder.show();
                        }
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("TEST", "Raw event: " + event.getAction() + ", (" + event.getRawX() + ", " + event.getRawY() + ")");
                    gestureDetector.onTouchEvent(event);
                    // Returning true consumes every event so the detector sees each whole gesture,
                    // which also keeps the text view's own touch handling from running.
                    return true;
                }
            });

            // Jumps to the parent of a reply when it is among the loaded messages, and
            // notifyItemChanged rebinds the parent's row; otherwise the host is told that the
            // parent lies outside the list.
            reply_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message model = getItem(getAdapterPosition());
                    int position = findMessageById(model.getParentID());
                    if (position != -1) {
                        messageListener.onScrollRequested(position);
                        notifyItemChanged(position);
                    } else {
                        messageListener.onReplyMessageOutOfBounds();
                    }
                }
            });

            // The bubble layout gets the same gesture handling as the text, so gestures on the
            // bubble act like gestures on its text.
            layout.setOnTouchListener(new View.OnTouchListener() {
                private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        Log.d("Message", "onDoubleTap");
                        Message model = getItem(getAdapterPosition());
                        if (!model.getMessage().equals("This message was deleted ") &&
                                !model.getSender_id().equals(senderId) && !model.isSpam()) {
                            emojiLayout.setVisibility(View.VISIBLE);
                            // Same local increase as on the text: a shown count of 4 becomes 5
                            // before the listener hears of the like.
                            emojiCount.setText("" + (parseCount(emojiCount.getText().toString()) + 1));
                            emojiIcon.animate()
                                    .scaleX(1.5f)
                                    .scaleY(1.5f)
                                    .setDuration(200)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            emojiIcon.animate()
                                                    .scaleX(1f)
                                                    .scaleY(1f)
                                                    .setDuration(200);
                                        }
                                    });
                            listener.onDoubleTapMessage(model);
                        }
                        return super.onDoubleTap(event);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        Message model = getItem(getAdapterPosition());
                        if (model.isSpam() && model.isGroup()) {
                            showToast(context.getResources().getString(R.string.group_chat_on_spam_message_click));
                        }
                        return super.onSingleTapConfirmed(e);
                    }

                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                        final Message model = getItem(getAdapterPosition());
                        if (!model.getMessage().equals("This message was deleted ")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            SessionManagement sessionManagement = new SessionManagement(context);
                            String[] items;
                            // The menu is built as in the text handler: empty places for Edit and
                            // Delete, then a spam action in groups.
                            if (isGroup) {
                                if (reportedSpamRecently && reportedSpamRecentlyMessageId.equals(model.getId())) {
                                    items = new String[]{"", "", "Copy", "Unspam"};
                                } else {
                                    items = new String[]{"", "", "Copy", "Report spam"};
                                }

                            } else {
                                items = new String[]{"", "", "Copy"};
                            }

                            if (!model.getMessage().equals("This message was deleted ") && !model.isSpam()
                                    && model.getFileType() == null
                                    && model.getSender_id().equals(sessionManagement.getUserUuid())) {
                                items[0] = "Edit";
                            }
                            if (!model.getMessage().equals("This message was deleted ") && !model.isSpam()
                                    && model.getFileType() == null
                                    && model.getSender_id().equals(sessionManagement.getUserUuid())) {
                                items[1] = "Delete";
                            }

                            // The placeholders are dropped so the dialog index maps straight into
                            // finalItems.
                            final String[] finalItems = ArrayUtils.removeAll(items, "");
                            builder.setItems(finalItems, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String selectedText = finalItems[which];
                                    if (selectedText.equalsIgnoreCase("Copy")) {
                                        if (model.isSpam()) {
                                            showToast("Cannot copy spam message");
                                        } else {
                                            listener.onCopyClick(model.getSender_name() + " [" + model.getMsgTime() + "]: " + model.getMessage());
                                        }
                                    } else if (selectedText.equalsIgnoreCase("Unspam") ||
                                            selectedText.equalsIgnoreCase("Report spam")) {
                                        // This handler shares reportedSpamRecently with the text
                                        // handler, so a report made from either can be undone from
                                        // either.
                                        if (reportedSpamRecently && reportedSpamRecentlyMessageId.equals(model.getId())) {
                                            listener.onReportUnspamClick(model);
                                            reportedSpamRecently = false;
                                            reportedSpamRecentlyMessageId = "";

                                            message.setTextColor(context.getResources().getColor(R.color.grey_900));
                                            spamIconRight.setVisibility(View.GONE);
                                        } else {
                                            reportedSpamRecently = true;
                                            reportedSpamRecentlyMessageId = model.getId();
                                            listener.onReportSpamClick(model);
                                            message.setTextColor(context.getResources().getColor(R.color.mivinor_gray3));
                                            spamIconRight.setVisibility(View.VISIBLE);
                                        }
                                    } else if (selectedText.equalsIgnoreCase("Edit")) {
                                        Toast.makeText(context, "Edit", Toast.LENGTH_SHORT).show();
                                        listener.onEditMessage(model);
                                    } else if (selectedText.equalsIgnoreCase("Delete")) {
                                        listener.onDeleteMessage(model);
                                    }
                                }
                            });
                            builder.show();
                        }
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("TEST", "Raw event: " + event.getAction() + ", (" + event.getRawX() + ", " + event.getRawY() + ")");
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }

        // Call this method when you have a reference to the MessageHolder and want to find the index of a message
        private int findMessageById(String messageId) {
            // A linear scan over the loaded list that returns the first matching index, so its
            // cost grows with the number of loaded messages.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(messageId)) {
                    return i;
                }
            }
            return -1; // Message with specified ID not found in RecyclerView
        }

        private void downloadFile(boolean isFileRow) {
            // isFileRow picks which progress bar shows: the file row's bar when true, the video
            // overlay bar when false.
            Message currentMessage = getItem(getAdapterPosition());
            // Without storage permission it requests it with request code 1 and stops; the user
            // must tap again after granting it.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                showToast("Please provide the Storage permission to download files");
                return;
            }
            // An existing local copy is opened at once rather than downloaded again.
            File downloadedFile = getFileIfExists(currentMessage.getFileUrl());
            if (downloadedFile != null) {
                openFile(downloadedFile);
            } else {
                if (isFileRow) {
                    videoProgressBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    videoProgressBar.setVisibility(View.VISIBLE);
                }
                // Both buttons show a clear icon during the download, so the next tap finds
                // isFileDownloading true and cancels.
                videoProgressButton.setImageResource(R.drawable.btn_clear);
                fileProgressIcon.setImageResource(R.drawable.btn_clear);
                // The adapter position is passed along with the URL, and the callbacks below
                // update this holder's views.
                mediaHandler.downloadFile(currentMessage.getFileUrl(), getAdapterPosition(), new DownloadCallback() {
                    @Override
                    public void onProgress(int progress) {
                        videoProgressBar.setProgress(progress);
                        progressBar.setProgress(progress);
                        Log.d(TAG, "onProgress: " + progress);
                    }

                    @Override
                    public void onError() {
                        // On failure both bars are hidden and the download icons come back, so the
                        // next tap retries.
                        showToast("Could not download file, please try again later");
                        videoProgressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                        videoProgressButton.setImageResource(R.drawable.ic_file_download_orange_24dp);
                        fileProgressIcon.setImageResource(R.drawable.ic_file_download_orange_24dp);
                    }

                    @Override
                    public void onDownloadComplete(File path) {
                        videoProgressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                        videoProgressButton.setImageResource(R.drawable.ic_play_arrow);
                        fileProgressIcon.setImageResource(R.drawable.ic_insert_drive_file);
                        openFile(path);
                    }
                });
            }

        }

        /**
         * Resets both the file row and the video overlay to the not-downloaded look before asking
         * the handler to stop.
         */
        private void cancelDownload(String url) {
            fileProgressIcon.setImageResource(R.drawable.ic_file_download_orange_24dp);
            progressBar.setVisibility(View.INVISIBLE);
            videoProgressButton.setImageResource(R.drawable.ic_file_download_orange_24dp);
            videoProgressBar.setVisibility(View.GONE);
            mediaHandler.cancelDownload(url);
        }

        private void openFile(File path) {
            // The file URI is used only to read the extension; the intent itself carries a
            // FileProvider URI.
            Uri file = Uri.fromFile(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            String mimeType = null;
            // Example: report.pdf gives the extension 'pdf' and the type application/pdf; an
            // unknown extension leaves the type null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
            if (null != extension) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            // The authority is the package name plus '.provider', which must match a provider
            // declared in the manifest, or getUriForFile throws.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", path), mimeType);
            // Grants the app that receives the intent read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast("No Supported Application found to open this file");
            }
        }

        /**
         * Local copies sit in Downloads/Mivinor/ and are keyed by the last URL segment only. Two
         * URLs ending in the same name map to the same local file. Returns null when no such file
         * exists.
         */
        private File getFileIfExists(String fileUrl) {
            File localFile;
            // Example: '.../video/abc/clip.mp4' is looked for as clip.mp4 in that folder.
            String[] filePath = fileUrl.split("/");
            String filename = filePath[filePath.length - 1];
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/Mivinor/");
            localFile = new File(dir, filename);
            if (localFile.exists()) {
                return localFile;
            }
            return null;
        }

        private void setReplyBackground(String sender_id, String senderId) {
            // Compares the reply's sender with the current user to pick the right or the left
            // reply background.
            if (sender_id.equals(senderId)) {
                reply_layout.setBackgroundResource(R.drawable.chat_reply_right);
            } else {
                reply_layout.setBackgroundResource(R.drawable.chat_reply_left);
            }
        }


        private void setVisibility(boolean visible) {
            // Hiding collapses the row to 0 by 0; showing restores WRAP_CONTENT height and
            // MATCH_PARENT width, since a recycled holder may arrive collapsed.
            RecyclerView.LayoutParams listItemLayoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visible) {
                listItemLayoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                listItemLayoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                listItemLayoutParams.height = 0;
                listItemLayoutParams.width = 0;
            }
            // Setting the params again is what applies the changed size to the layout.
            itemView.setLayoutParams(listItemLayoutParams);
        }
    }
}
