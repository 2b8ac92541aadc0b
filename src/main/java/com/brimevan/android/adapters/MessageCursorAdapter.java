/*
 * Shows message rows from a cursor as list cells and turns the same rows into Media objects for
 * playback. bindView keeps a MessageViewHolder in each view's tag and sets the icon, names,
 * feedback line, media text and time text from the row's direction, type and state.
 * setPlaybackState stores a key and a playing flag. bindView shows the equalizer on the row whose
 * "MessageCursorAdapter_<rowid>" key matches, and buildMediaList writes that same key into each
 * Media's caption. Rows that are sending, downloading or pending show a progress bar and are
 * reported disabled by isEnabled.
 */
package com.brimevan.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.brimevan.android.MMApplication;
import com.brimevan.android.libraries.Confirmable;
import com.brimevan.android.libraries.Direction;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.MessageType;
import com.brimevan.android.models.Media;
import com.brimevan.android.models.MessageInfo;
import com.shellanoo.mm.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MessageCursorAdapter extends SimpleCursorAdapter implements Confirmable {

    /**
     * Last non-null value given to setPlaybackState. On the selected row it picks the moving
     * equalizer image (true) or the paused one (false).
     */
    private boolean playing;
    private String selectedKey;   // syntax: adapter name + the row id
    private boolean selected;

    /**
     * Starts with no cursor and no column mappings, because bindView sets every view itself.
     * buildMediaList reads getCursor() without a null check, so a cursor must be set before it
     * runs.
     */
    public MessageCursorAdapter(Context context) {
        this(context, R.layout.view_message, null, new String[]{}, new int[]{}, 0);
    }

    public MessageCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Picks the status icon. DELIVERED (a failed send or download) is checked first, so it wins
     * for both directions. Received (Direction.OUTGOING) SONG, LOVE and COMMENT rows that are NEW
     * or VIEWED return early. JOINED always gets mm_join whatever its state.
     */
    private int getIconResource(int mediaDirection, int state, int messageType) {

        int resource = R.drawable.mm_received;

        if (state == MessageState.DELIVERED)
            resource = R.drawable.mm_failed;

        else if (mediaDirection == Direction.OUTGOING) {

            if (messageType == MessageType.SONG) {
                if (MessageState.NEW.equals(state))
                    return R.drawable.mm_received;
                else if (MessageState.VIEWED.equals(state))
                    return R.drawable.mm_received_viewed;
            }

            else if (messageType == MessageType.LOVE) {
                if (MessageState.NEW.equals(state))
                    return R.drawable.mm_love;
                else if (MessageState.VIEWED.equals(state))
                    return R.drawable.mm_love_viewed;
            }

            else if (messageType == MessageType.COMMENT) {
                if (MessageState.NEW.equals(state))
                    return R.drawable.mm_comment;
                else if (MessageState.VIEWED.equals(state))
                    return R.drawable.mm_comment_viewed;
            }

            else if (messageType == MessageType.JOINED)
                return R.drawable.mm_join;

            // Reached by PLAYLIST and other types not handled above, and by SONG, LOVE or COMMENT
            // rows in states other than NEW and VIEWED. For example, a PLAYLIST row in state
            // VIEWED gets mm_p_viewed, and any state other than NEW or VIEWED gets ic_launcher.
            if (MessageState.NEW.equals(state))
                resource = (messageType == MessageType.PLAYLIST) ? R.drawable.mm_p_received : R.drawable.mm_received;
            else if (MessageState.VIEWED.equals(state))
                resource = (messageType == MessageType.PLAYLIST) ? R.drawable.mm_p_viewed : R.drawable.mm_received_viewed;
            else
                resource = R.drawable.ic_launcher;

        } else {
            // For sent rows, OPENED or VIEWED give the opened icon: mm_p_opened for PLAYLIST,
            // mm_sent_opened otherwise. Every other state that reaches here ends as mm_sent, for
            // playlists too.
            if (MessageState.DELIVERED.equals(state) || MessageState.OPENED.equals(state) || MessageState.VIEWED.equals(state))
                resource = (state == MessageState.OPENED || state == MessageState.VIEWED) ? (messageType == MessageType.PLAYLIST ? R.drawable.mm_p_opened : R.drawable.mm_sent_opened) : (messageType == MessageType.PLAYLIST ? R.drawable.mm_p_sent : R.drawable.mm_sent);
            else
                resource = R.drawable.mm_sent;
        }
        return resource;
    }

    /**
     * getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
     * scaling it twice. A null style leaves the current size unchanged.
     */
    private void applyTextSize(MediaDataStyle mediaDataStyle, TextView mediaDataText, Context context) {
        if (mediaDataStyle != null) {
            float textSize = 0.0f;
            switch (mediaDataStyle) {
                case Normal:
                    textSize = context.getResources().getDimension(R.dimen.message_mediadata_text_size_normal);
                    break;
                case Feedback:
                    textSize = context.getResources().getDimension(R.dimen.message_mediadata_text_size_feedback);
                    break;
            }
            mediaDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Views are recycled. The holder made on a view's first bind is kept in its tag and
        // reused, so each branch below must set every property it touches again, or the previous
        // row's value shows through.
        MessageViewHolder holder = (MessageViewHolder)view.getTag();;

        if (holder == null) {
            holder = new MessageViewHolder(this, view);
            view.setTag(holder);
        }

        cursor.getLong(cursor.getColumnIndex("_id"));
        long rowId = cursor.getLong(cursor.getColumnIndex("rowid"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        int direction = cursor.getInt(cursor.getColumnIndex("direction"));
        int recipientsCount = cursor.getInt(cursor.getColumnIndex("recipients_count"));
        Long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));

        String artist = cursor.getString(cursor.getColumnIndex("artist"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String displayTitle = cursor.getString(cursor.getColumnIndex("display_title"));
        String displayName = cursor.getString(cursor.getColumnIndex("display_name"));

        int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
        String commentBody = cursor.getString(cursor.getColumnIndex("comment_body"));

        // Formatting phone if not contact
        if (StringUtils.isBlank(displayName)) {
            // If formatting throws NullPointerException, the title is shown empty instead of
            // failing the bind.
            try {
                displayTitle = MessageUtils.formatPhoneNumber(displayTitle);
            } catch (NullPointerException ignore) {
                displayTitle = "";
            }
        }

        // The same three states make isEnabled return false, so a row showing a spinner can't be
        // clicked.
        boolean showLoading = state == MessageState.SENDING || state == MessageState.DOWNLOADING || state == MessageState.PENDING;

        holder.statusIcon.setVisibility(showLoading ? View.GONE : View.VISIBLE);
        holder.progressBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);

        if (!showLoading)
            Picasso.with(context).load(getIconResource(direction, state, messageType)).into(holder.statusIcon);

        boolean playable = false;
        // The key has the form "MessageCursorAdapter_<rowid>", the same format buildMediaList
        // writes into media.caption. Failed rows never show the equalizer even when selected.
        if (selectedKey != null && selectedKey.equals(String.format("%s_%s", MessageCursorAdapter.class.getSimpleName(), rowId)) && state != MessageState.DELIVERED) {
            playable = true;
            // The animation is started on each bind of the matching row. The playing flag only
            // decides which of the two images is visible.
            holder.equalizerAnimation.start();
            holder.equalizerImage.setVisibility(playing ? View.VISIBLE : View.GONE);
            holder.pausedEqualizerImage.setVisibility(playing ? View.GONE : View.VISIBLE);
        } else {
            if (holder.equalizerAnimation.isRunning()) holder.equalizerAnimation.stop();
            holder.equalizerImage.setVisibility(View.GONE);
            holder.pausedEqualizerImage.setVisibility(View.GONE);
        }

        if (direction == Direction.OUTGOING) {
            holder.nameText.setText(displayTitle);
            holder.recipientsText.setVisibility(View.GONE);
            holder.nameText.setMaxWidth(10000); // Need to reset since previous instances could have set it

            // Both cases set font style and background because a recycled cell keeps the ones from
            // its previous row.
            if (state == MessageState.NEW) {
                holder.nameText.setFontStyle(1);
                holder.messageCell.setBackgroundResource(R.drawable.message_new_bg_activated);

            } else {
                holder.nameText.setFontStyle(2);
                holder.messageCell.setBackgroundResource(R.drawable.message_bg_activated);
            }
            // The length filter also applies to setText, so it decides how much of the comment
            // shows. The full length shows when isTextTooLong is true or the cell is expanded;
            // otherwise at most maxNameLength characters show. Every other row puts the
            // maxNameLength filter back, so a recycled cell doesn't keep a longer limit.
            if (messageType == MessageType.COMMENT && !TextUtils.isEmpty(commentBody) ) {
                if (MessageUtils.isTextTooLong(commentBody.toString()) || holder.feedbackText.isExpanded()) {
                    holder.feedbackText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(commentBody.length()) });
                } else {
                    holder.feedbackText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MessageUtils.maxNameLength) });
                }
            } else {
                // return to default
                holder.feedbackText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MessageUtils.maxNameLength) });
            }

            // LOVE, COMMENT and JOINED rows show the feedback line, first with the love text. A
            // COMMENT with a non-blank body replaces that text, and JOINED replaces it just below.
            // The media line turns grey beside it.
            if (messageType == MessageType.LOVE || messageType == MessageType.COMMENT || messageType == MessageType.JOINED) {
                holder.feedbackText.setVisibility(View.VISIBLE);
                holder.feedbackText.setText(context.getString(R.string.love));

                if (messageType == MessageType.COMMENT && StringUtils.isNotBlank(commentBody))
                    holder.feedbackText.setText(commentBody);
                holder.mediaDataText.setTextColor(context.getResources().getColor(R.color.mm_grey_medium));

            } else {
                holder.feedbackText.setVisibility(View.GONE);
                holder.mediaDataText.setTextColor(context.getResources().getColor(R.color.black));
            }

            // JOINED rows get fixed texts on both lines. The artist-title text later on is skipped
            // for JOINED, so this media text stays.
            if (messageType == MessageType.JOINED) {
                holder.mediaDataText.setText(context.getString(R.string.inbox_new_user_send));
                holder.feedbackText.setText(context.getString(R.string.inbox_new_user_joined));
            }

        } else {
            // Non-outgoing rows reset style, background, feedback visibility and media colour,
            // since the cell may have shown an outgoing row before.
            holder.nameText.setFontStyle(2);
            holder.messageCell.setBackgroundResource(R.drawable.message_bg_activated);

            holder.feedbackText.setVisibility(View.GONE);
            holder.mediaDataText.setTextColor(context.getResources().getColor(R.color.black));

            // recipientCount is the number beyond the first. For example, 4 recipients give 3 and
            // the multiple-name string, and 2 recipients give 1 and the two-name string.
            if (recipientsCount > 1) {
                String recipientsText;
                int recipientCount = recipientsCount - 1;
                if (recipientCount > 1) {
                    recipientsText = String.format(context.getString(R.string.messages_message_sent_to_multiple_name), "1", recipientCount).substring(2);
                } else {
                    recipientsText = context.getString(R.string.messages_message_sent_to_two_name).substring(5);
                }
                holder.recipientsText.setVisibility(View.VISIBLE);
                holder.recipientsText.setText(recipientsText);
                holder.nameText.setText(displayTitle);
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                TextPaint tp = holder.recipientsText.getPaint();
                float recipientWidth = tp.measureText(recipientsText);
                int remainingWidth = playable ? 93 : 67; // width in dp reserved beside the name, wider while the equalizer shows
                // The name's max width leaves room for the recipients text and a reserved margin.
                // For example, with widthPixels 1080, density 3, no equalizer and recipientWidth
                // 150, the limit is 1080 - 67*3 - 150 = 729 px.
                holder.nameText.setMaxWidth((int) (metrics.widthPixels - (remainingWidth * metrics.density) - recipientWidth));
            } else {
                holder.nameText.setText(displayTitle);
                holder.recipientsText.setVisibility(View.GONE);
                holder.nameText.setMaxWidth(10000); // Need to reset since previous instances could have set it
            }
        }

        // Read after both direction branches have set feedback visibility, so the media line gets
        // the Feedback size exactly when the feedback line shows.
        boolean isFeedbackVisible = holder.feedbackText.getVisibility() == View.VISIBLE;
        applyTextSize(isFeedbackVisible ? MediaDataStyle.Feedback : MediaDataStyle.Normal, holder.mediaDataText, context);

        // A blank artist or title falls back to a string resource, with the playlist label as
        // artist for PLAYLIST rows. This way neither side of the dash is ever empty.
        if (StringUtils.isBlank(artist))
            artist = (messageType == MessageType.PLAYLIST) ? context.getString(R.string.playlist) : context.getString(R.string.default_artist_name);
        if (StringUtils.isBlank(title))
            title = context.getString(R.string.default_song_title);
        if (messageType != MessageType.JOINED)
            holder.mediaDataText.setText(String.format("%s - %s", artist, title));

        // A DELIVERED row shows a failure text instead of the time: download failed for OUTGOING,
        // send failed for any other direction.
        if (state == MessageState.DELIVERED) {
            if (direction == Direction.OUTGOING)
                holder.dateText.setText(context.getString(R.string.messages_message_status_download_failed));
            else
                holder.dateText.setText(context.getString(R.string.messages_message_status_send_failed));

        } else {
            // created_at is multiplied by 1000 before formatting; for example, a stored 90 is
            // passed as 90000.
            String timeText = MessageUtils.formatTimeAgo(createdAt * 1000);

            // JOINED rows keep the bare relative time. Other OUTGOING rows show a loading text or
            // add the received label. INCOMING rows show the sending text, or add opened or sent.
            // A direction that is neither keeps the bare time.
            if (messageType != MessageType.JOINED) {
                if (direction == Direction.OUTGOING) {
                    if (showLoading)
                        timeText = context.getString(R.string.messages_message_status_loading);
                    else
                        timeText += " - " + context.getString(R.string.messages_message_status_received);

                } else if (direction == Direction.INCOMING) {
                    if (showLoading)
                        timeText = context.getString(R.string.inbox_sending);
                    else if (state == MessageState.OPENED)
                        timeText += " - " + context.getString(R.string.messages_message_status_opened);
                    else
                        timeText += " - " + context.getString(R.string.messages_message_status_sent);
                }
            }
            holder.dateText.setText(timeText);
        }
    }

    /**
     * Always replaces the selected key, so a null key clears the selection. Returns true whenever
     * playing is non-null, even if the value is unchanged, and false when only the key changes.
     * Views show the new state only on their next bind.
     */
    public boolean setPlaybackState(String key, Boolean playing) {
        boolean changed = false;
        if (playing != null) {
            this.playing = playing;
            changed = true;
        }
        if (!StringUtils.equals(key, selectedKey)) {
            this.selectedKey = key;
        }
        return changed;
    }

    @Override
    public boolean onToggle(boolean toggle) {
        // Returns true only when the value actually changes; for example, onToggle(true) twice
        // returns true and then false.
        if (selected != toggle) {
            this.selected = toggle;
            return true;
        }
        return false;
    }

    @Override
    public boolean isToggled() {
        return selected;
    }

    public ArrayList buildMediaList() {

        ArrayList mediaList = new ArrayList<>();

        Cursor c = getCursor();

        int rowId_column = c.getColumnIndex("rowid");
        int mediaId_column = c.getColumnIndex("media_id");
        int artist_column = c.getColumnIndex("artist");
        int title_column = c.getColumnIndex("title");
        int state_column = c.getColumnIndex("state");
        int imagePath_column = c.getColumnIndex("image_path");
        int mediaPath_column = c.getColumnIndex("media_path");
        int duration_column = c.getColumnIndex("duration");
        int direction_column = c.getColumnIndex("direction");
        int displayTitle_column = c.getColumnIndex("display_title");
        int recipientsCount_column = c.getColumnIndex("recipients_count");

        int videoId_column = c.getColumnIndex("video_id");
        int videoType_column = c.getColumnIndex("video_type");
        int username_column = c.getColumnIndex("username");

        int recipientsList_column = c.getColumnIndex("recipients_list");
        int selectedImagePath_column = c.getColumnIndex("selected_image_path");

        int messageType_column = c.getColumnIndex("message_type");
        int commentBody_column = c.getColumnIndex("comment_body");
        int love_state_column = c.getColumnIndex("love_state");

        int msgId_column = c.getColumnIndex("_id");

        c.getColumnIndex("playlist_id");

        // getItem moves the adapter's cursor to row i and returns that same cursor, so reads
        // through c and item both see row i.
        for (int i = 0; i < getCount(); i++) {
            Cursor item = (Cursor) getItem(i);

            if (item != null) {
                Long rowId = item.getLong(rowId_column);
                Long mediaId = item.getLong(mediaId_column);
                String artist = item.getString(artist_column);
                String title = item.getString(title_column);
                Integer state = item.getInt(state_column);
                String imagePath = item.getString(imagePath_column);
                String mediaPath = item.getString(mediaPath_column);
                Long duration = item.getLong(duration_column);

                String videoId = item.getString(videoId_column);
                String videoType = item.getString(videoType_column);
                String username = item.getString(username_column);

                // incoming is true for rows whose direction equals Direction.OUTGOING. It picks
                // the display title below and becomes messageInfo.isRead.
                boolean incoming = Direction.OUTGOING.equals(item.getInt(direction_column));

                String recipientsList = c.getString(recipientsList_column);
                String selectedImagePath = c.getString(selectedImagePath_column);

                int messageType = c.getInt(messageType_column);
                String commentBody = c.getString(commentBody_column);
                int loveState = c.getInt(love_state_column);

                Long msgId = c.getLong(msgId_column);

                // A blank image path falls back to original_msg_image_path when that column is
                // non-null; otherwise the blank value is kept.
                if (StringUtils.isBlank(imagePath)) {
                    String originalImagePath = c.getString(c.getColumnIndex("original_msg_image_path"));
                    if (originalImagePath != null) imagePath = originalImagePath;
                }

                Media media = new Media(mediaId, artist, null, title, mediaPath, imagePath, duration, videoId, videoType, selectedImagePath, username);
                // Uses the same "MessageCursorAdapter_<rowid>" form that bindView compares with
                // selectedKey, so passing a Media's caption to setPlaybackState marks its row.
                media.caption = String.format("%s_%s", MessageCursorAdapter.class.getSimpleName(), rowId);

                String displayTitle;

                if (incoming) {
                    displayTitle = item.getString(displayTitle_column);

                } else {
                    int recipientsCount = item.getInt(recipientsCount_column);

                    // With more than one recipient, the comma list gets spaces, e.g. "a,b,c"
                    // becomes "a, b, c". Without a list, the title is the count, e.g. "3
                    // recipients".
                    if (recipientsCount > 1)
                        displayTitle = recipientsList != null ? recipientsList.replace(",", ", ") : String.format("%d recipients", recipientsCount);
                    else
                        displayTitle = item.getString(displayTitle_column);
                }

                // LOVE messages use the love string as body. Other types pass the comment body,
                // which may be null.
                String messageBody = commentBody;
                if (messageType == MessageType.LOVE)
                    messageBody = MMApplication.getAppContext().getString(R.string.love);

                // populate message info
                media.messageInfo = new MessageInfo();
                media.messageInfo.address = displayTitle;
                media.messageInfo.timestamp = item.getLong(rowId_column);
                media.messageInfo.isRead = incoming;
                media.messageInfo.state = state;
                media.messageInfo.direction = messageType;
                media.messageInfo.body = messageBody;
                media.messageInfo.errorCode = loveState;
                media.messageInfo.threadId = msgId;

                mediaList.add(media);
            }
        }
        return mediaList;
    }

    @Override
    public boolean isEnabled(int position) {
        // getItem already moves the cursor to position. A row in DOWNLOADING, SENDING or PENDING,
        // the states bindView shows with a spinner, is disabled. Any other row, or a null item,
        // counts as enabled.
        Cursor item = (Cursor) getItem(position);
        if (item != null && item.moveToPosition(position)) {
            int status = item.getInt(item.getColumnIndex("state"));
            if (status == MessageState.DOWNLOADING || status == MessageState.SENDING || status == MessageState.PENDING) return false;
        }
        return true;
    }
}
