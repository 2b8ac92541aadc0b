/*
 * Shows the inbox as a list of messages and routes taps on rows to a song screen, a playlist
 * screen, a reply flow, or a retry/delete menu for failed rows, depending on each row's state and
 * type. Rows come from a LoaderManager loader, which is started with or without a search query.
 * Its cursor reaches handleLoadFinished, which swaps the cursor into the adapter, sets the empty
 * view, search bar and banner, may show an invite dialog, and asks the server for messages on the
 * first load. Server fetches go through a Volley request queue and pull-to-refresh; database work
 * is handed to DBIntentService through intents. Bus events, active between onResume and onPause,
 * trigger reloads, now-playing marks, scrolling and the end of selection mode.
 */
package com.brimevan.android.fragments;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brimevan.android.activities.AddContactActivity;
import com.brimevan.android.activities.LibraryActivity;
import com.brimevan.android.activities.LibraryTab;
import com.brimevan.android.activities.MessagePlaylistActivity;
import com.brimevan.android.activities.SelectMusicActivity;
import com.brimevan.android.activities.SongActivityMessages;
import com.brimevan.android.adapters.MessageCursorAdapter;
import com.brimevan.android.data.AudioStateEvent;
import com.brimevan.android.data.AudioTerminatedEvent;
import com.brimevan.android.data.CreateFlowEvent;
import com.brimevan.android.data.MessageStateChangedEvent;
import com.brimevan.android.data.MessagesLoadedEvent;
import com.brimevan.android.data.PageChangedEvent;
import com.brimevan.android.data.ReloadRequest;
import com.brimevan.android.data.TabReclickedEvent;
import com.brimevan.android.data.TopViewPagerScrollEvent;
import com.brimevan.android.libraries.ActivityIds;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppConstants;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.Direction;
import com.brimevan.android.libraries.MessageListLoader;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.libraries.MessageType;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.Media;
import com.brimevan.android.models.Playlist;
import com.brimevan.android.models.Tip;
import com.brimevan.android.request.MessagesRequest;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.views.ClearableEditText;
import com.brimevan.android.views.RobotoTextView;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Package-visible fields and methods are reached by helper listeners and runnables that are built
 * with a reference to this fragment.
 */
public class MessagesFragment extends LibraryPageFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, OnRefreshListener {
    /**
     * No arguments are set; all state is built in onCreate and onCreateView.
     */
    public static MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    /**
     * One id derived from the class, so every initLoader and restartLoader call here targets the
     * same loader slot on the activity's LoaderManager.
     */
    private static final int LOADER_ID = ActivityIds.getIdForActivity(MessagesFragment.class);
    /**
     * Stored on rootView under TAG_CONTEXT_MENU_ID by showContextMenu and compared with equals in
     * onCreateContextMenu to choose the menu header.
     */
    private static final Integer RECEIVE_FAILED_TAG = 1;
    private static final Integer SEND_FAILED_TAG = 2;

    /**
     * Inflated in onCreateView; its plain tag also carries the adapter position of the row whose
     * context menu is open.
     */
    private View rootView;
    PullToRefreshLayout pullToRefreshLayout;
    ListView listView;
    private View emptyView;
    MessageCursorAdapter adapter;
    private MessageListLoader messagesLoader;
    private RequestQueue requestQueue;


    RobotoTextView actionModeTitle;
    ActionMode actionMode;
    /**
     * Set by loadWithQuery and cleared at the end of handleLoadFinished; while it is true, further
     * query loads are dropped.
     */
    private boolean isLoading = false;
    /**
     * Set through setScrollToTop and consumed in onResume, where resetScroll clears it again.
     */
    private boolean scrollToTopOnResume = false;
    /**
     * Set by deleteMessage so the next MessageStateChangedEvent reloads the list even when the
     * event is silent.
     */
    private boolean messageDeleted = false;
    /**
     * Until a MessagesLoadedEvent arrives, every finished load also starts a server fetch (unless
     * the activity came from the join flow).
     */
    private boolean messagesLoadedOnce = false;
    /**
     * When false, new messages reported by MessagesLoadedEvent do not reload or scroll the list.
     */
    private boolean scanForRecentMessages = true;

    private View bannerView;

    ClearableEditText searchEditText;
    private LinearLayout searchLayout;
    /**
     * Written to and read from the saved instance state under "last_query".
     */
    String lastQuery;
    /**
     * onCreateLoader ORs this with whether the new query is non-blank, so it never turns the flag
     * off there.
     */
    boolean searchActive = false;
    /**
     * When true, setSearchVisible hides the search field whatever visibility is requested.
     */
    boolean searchDisabled = false;
    private View paddingButton;
    /**
     * Item count captured in onCreateLoader before a reload; handleLoadFinished scrolls to the top
     * when the new count is larger.
     */
    private int previousCount = 0;
    /**
     * Top padding for the empty view, kept so onResume can reapply it after the view is recreated.
     */
    private int headerPadding = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pull-to-refresh layout is found in the given view, the list in rootView, which is
        // the view onCreateView returned.
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);

        listView = (ListView) rootView.findViewById(R.id.list_view);
        if (searchEditText != null) {
            searchEditText.clearFocus();
            setSearchAction(searchEditText);
        }


        // If the list had rows when state was saved but the adapter is empty now, the empty view,
        // search field and padding button are hidden so an empty state is not shown for a list
        // that had content.
        if (savedInstanceState != null) {
            lastQuery = savedInstanceState.getString("last_query", StringUtils.EMPTY);
            if (savedInstanceState.getInt("adapter_cnt") > 0 &&
                    adapter != null && adapter.getCount() == 0) {
                emptyView.setVisibility(View.GONE);
                searchEditText.setVisibility(View.GONE);
                paddingButton.setVisibility(View.GONE);
            }
        }

        // With an empty adapter the loader is started here; pull-to-refresh is set up again at the
        // end of the method once the banner exists.
        if (adapter != null && adapter.getCount() == 0) {
            setupPullToRefresh();
            getActivity().getLoaderManager().initLoader(LOADER_ID, null, this);
        }
        // Long-press selection uses the modal multi-choice mode, driven by
        // MessageSelectionCallback.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MessageSelectionCallback(this));

        TextView tv = (TextView) emptyView.findViewById(R.id.empty_sub_title);
        // gets the text
        String txt = tv.getText().toString();
        // The subtitle text is expected to contain "~"; its index marks the single character that
        // the icon span replaces.
        int start = txt.indexOf("~");
        SpannableString ss = new SpannableString(txt + " ");

        // the "~" placeholder is shown as the inbox icon
        ImageSpan span = new ImageSpan(getActivity(), R.drawable.inbox_empty);
        ss.setSpan(span, start, start + 1, 0);
        tv.setText(ss);

        // The banner stays hidden until handleLoadFinished decides it should show.
        bannerView = view.findViewById(R.id.banner);
        bannerView.setVisibility(View.GONE);

        setupListeners();

        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        searchEditText.setHint(getString(R.string.inbox_search_bar));

        // Only on a fresh start is the adapter attached and a load begun here; after recreation,
        // onCreateLoader or handleLoadFinished attaches the adapter when the list has none.
        if (listView != null && savedInstanceState == null) {
            listView.setAdapter(adapter);
            reloadMessages();
        }
        attachScrollListener(listView, searchLayout, searchEditText);

        // Runs after bannerView and searchEditText are set, so both are included among the
        // pullable views.
        setupPullToRefresh();

    }

    /**
     * The menu is registered only for the duration of this call, so long-presses elsewhere on
     * rootView do not open it. The position tag is read by onContextItemSelected; the failure tag
     * is read by onCreateContextMenu. Callers pass the list position minus header views, which
     * gives an adapter position.
     */
    private void showContextMenu(int viewPos, boolean isIncoming) {
        rootView.setTag(viewPos);
        rootView.setTag(R.id.TAG_CONTEXT_MENU_ID, isIncoming ? RECEIVE_FAILED_TAG : SEND_FAILED_TAG);
        registerForContextMenu(rootView);
        rootView.showContextMenu();
        unregisterForContextMenu(rootView);
    }

    /**
     * Cancels queued requests tagged TAG5 before adding a new getMessages request whose listeners
     * hold this fragment. It does nothing when the queue is null.
     */
    final void refreshFromServer(){
        if (requestQueue != null) {
            requestQueue.cancelAll(MessagesRequest.TAG5);
            LoadMessagesResponseListener listener
                    = new LoadMessagesResponseListener(this);
            LoadMessagesErrorListener error = new LoadMessagesErrorListener(this);
            requestQueue.add(MessagesRequest.getMessages(listener, error));
        }
    }

    /**
     * Throttles reloading of failed messages. When "failed.next.check" is unset, its default of
     * now makes the check run at once. It then stores now plus "failed.check.delay" (default
     * 600000 ms), so another resume within ten minutes skips the reload.
     */
    private void checkFailedMessages() {
        long currentIntervalLimit = System.currentTimeMillis();
        if (AppPreferences.getLongPref("failed.next.check", currentIntervalLimit) <= currentIntervalLimit) {
            // schedule the next check and reload failed messages now
            AppPreferences.setLongPref("failed.next.check", currentIntervalLimit
                    + AppPreferences.getLongPref("failed.check.delay", 600000L).longValue());
            getActivity().startService(new Intent(getActivity(), DBIntentService.class)
                    .setAction("com.shellanoo.mm.ACTION_RELOAD_FAILED_MESSAGES"));
        }
    }

    /**
     * Reads the row's columns and picks one action. QUEUED or EXPIRED rows do nothing. REPLY rows
     * lead to music selection. Other non-playlist rows open the song screen, and playlist rows
     * open the playlist screen. DELIVERED rows of either kind open the retry/delete menu instead,
     * and ERROR rows on the branch where isIncoming is false open nothing.
     */
    void handleMessageClick(int position, Cursor cursor) {
        if (cursor != null) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            int type = cursor.getInt(cursor.getColumnIndex("direction"));
            boolean isIncoming = Direction.OUTGOING.equals(type);

            long rowid = cursor.getLong(cursor.getColumnIndex("rowid"));
            int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
            int loveState = cursor.getInt(cursor.getColumnIndex("love_state"));
            cursor.getString(cursor.getColumnIndex("original_msg_exists"));
            String recipients = cursor.getString(cursor.getColumnIndex("recipients_numbers_list"));
            String comment = cursor.getString(cursor.getColumnIndex("comment_body"));
            // For LOVE messages the localized love text replaces the comment body as the feedback
            // passed on.
            String feedback = (messageType == MessageType.LOVE) ?
                    getString(R.string.love) :
                    comment;


            if (state != MessageState.QUEUED && state != MessageState.EXPIRED) {
                if (messageType == MessageType.REPLY) {

                    // Playback is paused before the user leaves to pick music for the reply.
                    getActivity().startService(new Intent(getActivity(), MusicAudioServiceForground.class)
                            .setAction("com.shellanoo.mm.ACTION_PAUSE"));
                    // Unread rows are marked READ with an opened-at time in seconds (milliseconds
                    // divided by 1000) and without a notification.
                    if (state != MessageState.READ) {
                        getActivity().startService(new Intent(getActivity(), DBIntentService.class)
                                .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", id)
                                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.READ)
                                .putExtra("com.shellanoo.mm.EXTRA_OPENED_AT", System.currentTimeMillis() / 1000)
                                .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", false));
                    }

                    // The reply details travel as a nested bundle, and EXTRA_FROM_REPLY is also
                    // set on the intent itself.
                    Bundle b = new Bundle();
                    b.putBoolean("com.shellanoo.mm.EXTRA_FROM_REPLY", true);
                    b.putBoolean("com.shellanoo.mm.EXTRA_IS_INCOMING", isIncoming);
                    b.putString("com.shellanoo.mm.EXTRA_RECIPIENTS", recipients);
                    b.putLong("com.shellanoo.mm.EXTRA_ORIGINAL_ROW_ID", rowid);

                    startActivity(new Intent(getActivity(), SelectMusicActivity.class)
                            .putExtra("com.shellanoo.mm.EXTRA_FROM_REPLY", true)
                            .putExtra("com.shellanoo.mm.EXTRA_REPLY_BUNDLE", b));
                } else if (messageType != MessageType.PLAYLIST) {
                    if (isIncoming) {
                        if (state == MessageState.DELIVERED) {
                            // Subtracting header views turns the list position into the adapter
                            // position that adapter.getItem expects later.
                            showContextMenu(position - listView.getHeaderViewsCount(), isIncoming);
                            return;
                        }

                        if (state != MessageState.READ) {
                            // The stored unread count minus this message; for example, 3 unread
                            // gives 2. The value is not clamped at zero.
                            int totalUnread = AppPreferences.getUnreadMessages() - 1;
                            getActivity().startService(new Intent(getActivity(), DBIntentService.class)
                                    .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                                    .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", id)
                                    .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.READ)
                                    .putExtra("com.shellanoo.mm.EXTRA_OPENED_AT", System.currentTimeMillis() / 1000)
                                    .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", false));

                            getActivity().startService(new Intent(getActivity(), DBIntentService.class)
                                    .setAction("com.shellanoo.mm.ACTION_CREATE_MEDIA_FROM_MESSAGE")
                                    .putExtra("com.shellanoo.mm.EXTRA_TOTAL_UNREAD_MSGS", totalUnread)
                                    .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowid)
                                    .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", id));
                        }
                    } else {
                        if (state == MessageState.DELIVERED) {
                            showContextMenu(position - listView.getHeaderViewsCount(), isIncoming);
                            return;
                        }
                        // Rows in ERROR state stop here without opening a song.
                        if (state == MessageState.QUEUED || state == MessageState.ERROR) {
                            return;
                        }

                    }

                    // open song view
                    ArrayList<Media> list = adapter.buildMediaList();
                    // Media items carry captions of the form "MessageCursorAdapter_<rowid>", so
                    // rowid 42 matches "MessageCursorAdapter_42". The first match gives the start
                    // index; with no match the index stays 0.
                    String caption = String.format("%s_%s", MessageCursorAdapter.class.getSimpleName(), rowid);
                    int index = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (caption.equals(list.get(i).caption)) {
                            index = i;
                            break;
                        }
                    }
                    application.setSongList(list, -1);

                    startActivity(new Intent(getActivity(), SongActivityMessages.class)
                            .putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_TAG", MessagesFragment.class.getSimpleName())
                            .putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", "Inbox")
                            .putExtra("com.shellanoo.mm.EXTRA_INDEX", index)
                            .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowid)
                            .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", id)
                            .putExtra("com.shellanoo.mm.EXTRA_RECIPIENTS", recipients)
                            .putExtra("com.shellanoo.mm.EXTRA_IS_INCOMING", isIncoming)
                            .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_TYPE", messageType)
                            .putExtra("com.shellanoo.mm.EXTRA_LOVE_STATE", loveState)
                            .putExtra("com.shellanoo.mm.EXTRA_FEEDBACK", feedback));
                } else if (state == MessageState.DELIVERED) {
                    showContextMenu(position - listView.getHeaderViewsCount(), isIncoming);
                } else if (state != MessageState.QUEUED && state != MessageState.ERROR) {
                    if (isIncoming && state != MessageState.READ) {
                        getActivity().startService(new Intent(getActivity(), DBIntentService.class)
                                .setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE")
                                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", id)
                                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.READ)
                                .putExtra("com.shellanoo.mm.EXTRA_OPENED_AT", System.currentTimeMillis() / 1000)
                                .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", false));


                        // Same unread arithmetic as for single songs, here passed to the service
                        // that builds the playlist from the message.
                        int totalUnread = AppPreferences.getUnreadMessages() - 1;
                        getActivity().startService(new Intent(getActivity(), DBIntentService.class)
                                .setAction("com.shellanoo.mm.ACTION_CREATE_PLAYLIST_FROM_MESSAGE")
                                .putExtra("com.shellanoo.mm.EXTRA_TOTAL_UNREAD_MSGS", totalUnread)
                                .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowid)
                                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", id));
                    }

                    // open playlist view
                    Playlist p = new Playlist();
                    // A Playlist is built from the row's columns only and passed to the next
                    // screen by intent.
                    p.setId(cursor.getInt(cursor.getColumnIndex("playlist_id")));
                    p.setName(cursor.getString(cursor.getColumnIndex("title")));

                    // When isIncoming is true the title is display_title. Otherwise, with several
                    // recipients it is recipients_list with commas spaced ("a,b" becomes "a, b"),
                    // or "3 recipients" when that column is null. A single recipient uses
                    // display_title.
                    String title;
                    if (isIncoming) {
                        title = cursor.getString(cursor.getColumnIndex("display_title"));
                    } else {
                        int count = cursor.getInt(cursor.getColumnIndex("recipients_count"));
                        if (count > 1) {
                            String recipientsList = cursor.getString(cursor.getColumnIndex("recipients_list"));
                            if (recipientsList != null) {
                                title = recipientsList.replace(",", ", ");
                            } else {
                                title = String.format("%d recipients", count);
                            }
                        } else {
                            title = cursor.getString(cursor.getColumnIndex("display_title"));
                        }

                    }

                    startActivity(new Intent(getActivity(), MessagePlaylistActivity.class)
                            .putExtra("com.shellanoo.mm.EXTRA_SONG_CONTEXT", "Playlist")
                            .putExtra("com.shellanoo.mm.EXTRA_PLAYLIST", p)
                            .putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", p.getId())
                            .putExtra("com.shellanoo.mm.EXTRA_TITLE", title));
                }
            }
        }
    }

    /**
     * The checked-positions array can hold entries whose value is false, so only true entries are
     * collected. These are list positions including headers, which deleteSelected resolves through
     * listView.getItemAtPosition.
     */
    final void deleteCheckedItems() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        ArrayList<Integer> checkedItems = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i))
                checkedItems.add(checked.keyAt(i));
        }
        deleteSelected(checkedItems);
    }

    public void scheduleLayoutRefresh(int delay) {
        // Posting on the layout runs RefreshCompleteRunnable on the UI thread after the given
        // delay in milliseconds.
        pullToRefreshLayout.postDelayed(new RefreshCompleteRunnable(this), delay);
    }

    public void handleLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (pullToRefreshLayout != null) {
            // The pull-to-refresh indicator is ended half a second after data arrive.
            scheduleLayoutRefresh(500);
        }

        if (adapter != null) {
            // A null cursor leaves the current cursor in place.
            if (data != null) {
                adapter.swapCursor(data);
            }
        }

        if (listView != null) {
            // Jumps to the top when the load added rows compared with previousCount; for example,
            // 10 rows before and 12 after scrolls, while 10 and 10 does not.
            if (listView.getChildCount() > 1 &&
                    adapter.getCount() > previousCount) {
                listView.setSelection(0);
            }
        }

        // Attaches the adapter on paths where onViewCreated did not, such as after recreation.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }

        // hide search bar when no results were loaded and not in search mode
        if (adapter.getCount() < 1 && !adapter.isToggled()) {

            setSearchVisible(adapter.isToggled());
        } else {
            setSearchVisible(true);
        }

        if (adapter != null) {
            // While the send-music tip has not been shown, an empty inbox resets MESSAGE_COUNT to
            // 0.
            if (adapter.getCount() == 0 && !AppPreferences.wasTipShown(Tip.INBOX_SEND_MUSIC)) {
                AppPreferences.setIntPref("MESSAGE_COUNT", 0);
            }
        }

        if(bannerView != null){
            if(loader != null){
                // The banner appears only for a real load that returns zero rows while the adapter
                // is toggled into search mode, such as a search with no results.
                bannerView.setVisibility(adapter.getCount() <= 0 && adapter.isToggled()? View.VISIBLE: View.GONE);
            }else{
                bannerView.setVisibility(View.GONE);
            }
        }

        // Rows or search mode hide the empty view, so an empty search shows the banner and not the
        // empty state.
        if (adapter.getCount() > 0 || adapter.isToggled()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Invite settings are stored as strings and parsed here, all in seconds; a non-numeric
        // value makes Long.valueOf throw NumberFormatException.
        Long defInterval = AppConstants.ONE_DAY_SECONDS.longValue();
        Long interval = Long.valueOf(AppPreferences.getStringPref("invite.force.interval",
                String.valueOf(defInterval)));

        Long joinDefPeriod = AppConstants.NONE.longValue();
        Long joinPeriod = Long.valueOf(AppPreferences.getStringPref("invite.join.interval",
                String.valueOf(joinDefPeriod)));

        Long breakDefInterval = AppConstants.ONE_YEAR_SECONDS.longValue();
        Long breakInterval = Long.valueOf(AppPreferences.getStringPref("invite.break.interval",
                String.valueOf(breakDefInterval)));

        Boolean forceInvite = Boolean.valueOf(AppPreferences.getStringPref("invite.force", "false"));
        boolean showInviteDialog;

        Long regTime = AppPreferences.getLongPref("REGISTRATION_TIME", 0L);
        Long inviteShownTimestamp = AppPreferences.getLongPref("INVITE_SHOWN_TIME", 0L);

        Integer defMinMessages = AppConstants.DEFAULT_INVITE_MIN_MESSAGES;
        Integer minMessages = Integer.valueOf(AppPreferences.getStringPref("invite.min.msgs",
                String.valueOf(defMinMessages)));
        int currentMessages = adapter.getCount();

        // Forced mode shows the dialog if it was never shown or if more than interval seconds
        // passed (default one day); 90000 s since the last showing against 86400 shows it.
        // Otherwise the first showing needs joinPeriod seconds since registration and at least
        // minMessages rows in the adapter. Later showings need breakInterval seconds (default one
        // year).
        if (forceInvite) {
            showInviteDialog = inviteShownTimestamp == 0L ||
                    ((System.currentTimeMillis() - inviteShownTimestamp) / 1000L) > interval;
        } else {
            if (inviteShownTimestamp == 0L) {
                showInviteDialog = (((System.currentTimeMillis() - regTime) / 1000L) > joinPeriod) &&
                        currentMessages >= minMessages;

            } else {
                showInviteDialog = ((System.currentTimeMillis() - inviteShownTimestamp) / 1000L) > breakInterval;
            }
        }

        if (showInviteDialog) {
            // The shown time is committed before the dialog appears, so the next finished load
            // does not show it again.
            AppPreferences.getPrefs().edit().putLong("INVITE_SHOWN_TIME",
                    System.currentTimeMillis()).commit();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.invite_dialog_title))
                    .setMessage(getString(R.string.invite_dialog_body))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.button_invite_button), new InviteOkClickListener(this))
                    .setNegativeButton(getString(R.string.button_no_button), new InviteCancelClickListener(this));
            // The dialog is built now but shown 300 ms later through ShowDialogRunnable.
            new Handler().postDelayed(new ShowDialogRunnable(this, builder), 300);
        }

        // onStop resets this extra to false, so only the first visit after joining skips the
        // server fetch.
        Boolean fromJoin = getActivity().getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_JOIN", false);

        if (!messagesLoadedOnce && !fromJoin) {
            refreshFromServer();
        }
        // Cleared last so loadWithQuery accepts the next query only after this load is fully
        // handled.
        isLoading = false;
    }

    /**
     * Logs the retry to analytics, then asks DBIntentService to reload failed messages for this
     * message _id.
     */
    private void retryDownload(long messageId) {
        Analytics.getInstance().trackEventWithLabel("Messages", "Retry", "Download");

        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "Retry Download");
        Analytics.getInstance().logFacebookEvent("MessagesAction", bundle);

        getActivity().startService(new Intent(getActivity(), DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_RELOAD_FAILED_MESSAGES")
                .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId));
    }

    /**
     * Logs the retry, then asks DBIntentService to resend the message identified by its rowid.
     */
    private void retrySend(long rowid) {
        Analytics.getInstance().trackEventWithLabel("Messages", "Retry", "Send");

        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "Retry Send");
        Analytics.getInstance().logFacebookEvent("MessagesAction", bundle);

        getActivity().startService(new Intent(getActivity(), DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_RESEND_MESSAGE")
                .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowid));
    }

    /**
     * Marks messageDeleted so the resulting state event reloads the list. One service deletes the
     * row and clears unused files with notification; the audio service drops the same row from
     * playback.
     */
    private void deleteMessage(long rowid) {
        Analytics.getInstance().trackEvent("Messages", "Delete");
        messageDeleted = true;

        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "Delete");
        Analytics.getInstance().logFacebookEvent("MessagesAction", bundle);
        getActivity().startService(new Intent(getActivity(), DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_DELETE_MEDIA_FROM_MESSAGES")
                .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowid)
                .putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true)
                .putExtra("com.shellanoo.mm.EXTRA_CLEAR_UNUSED_FILES", true));
        getActivity().startService(new Intent(getActivity(), MusicAudioServiceForground.class)
                .setAction("com.shellanoo.mm.ACTION_REMOVE_MEDIA_BY_ID")
                .putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowid));
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull gesture triggers the same server fetch as the automatic first load.
        refreshFromServer();
    }

    void setScanForRecentMessages(boolean scan) {
        scanForRecentMessages = scan;
    }

    public void setScrollToTop(boolean set) {
        scrollToTopOnResume = set;
    }

    /**
     * Lists the views from which a pull starts, routes LinearLayout pulls through
     * PullRefreshCallback, and uses a non-minimizing header from R.layout.ptr.
     */
    private void setupPullToRefresh() {
        ActionBarPullToRefresh.from(getActivity())
                .theseChildrenArePullable(listView, rootView, pullToRefreshLayout, emptyView, bannerView, searchEditText)
                .useViewDelegate(LinearLayout.class, new PullRefreshCallback(this))
                .listener(this)
                .options(Options.create()
                        .noMinimize()
                        .headerLayout(R.layout.ptr)
                        .headerTransformer(new PullToRefreshTextHeader(this))
                        .build())
                .setup(pullToRefreshLayout);
    }

    public void refreshAfterDelay() {
        // Delays the server fetch by 100 ms via RefreshFromServerRunnable.
        new Handler().postDelayed(new RefreshFromServerRunnable(this), 100);
    }

    private void reloadMessages() {
        // messagesLoader is set only in onCreateLoader, so the first call creates the loader and
        // later ones restart it. The null bundle leaves the query to onCreateLoader's fallback to
        // the search text.
        if (messagesLoader == null) {
            getActivity().getLoaderManager().initLoader(LOADER_ID, null, this);
        } else {
            getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    private void reloadLoader() {
        // Always restarts with no query, so an active search is reapplied from the search field.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    void loadWithQuery(String query) {
        // Calls arriving while a load is pending are dropped, not queued.
        if (!isLoading) {

            if (query != null) {
                // Surrounding spaces are removed, so "  rock " is sent as "rock"; a null query
                // stays null.
                query = query.trim();
            }

            isLoading = true;
            Bundle params = new Bundle();

            params.putString("com.shellanoo.mm.EXTRA_QUERY", query);

            getActivity().getLoaderManager().restartLoader(LOADER_ID, params, this);
        }
    }

    private void setupListeners() {
        // Both listeners hold this fragment and call back into its package-visible methods.
        listView.setOnItemClickListener(new PlaylistItemClickListener(this));
        listView.setOnScrollListener(new ScrollStateListener(this));
    }

    @Subscribe
    public void onAudioStateChanged(AudioStateEvent event) {
        // An idle state clears the now-playing mark; otherwise the event's media id and playing
        // flag are marked.
        if (event.idle) {
            updateNowPlaying(null, false);
        } else {
            updateNowPlaying(event.mediaId, event.playing);
        }
    }

    @Subscribe
    public void onAudioTerminated(AudioTerminatedEvent event) {
        updateNowPlaying(null, false);
    }

    @Subscribe
    public void onContactCreated(ReloadRequest event) {
        // The SHOULD_RELOAD_MESSAGES flag is also consumed by onPageChangedEvent and onResume;
        // whichever runs first reloads and clears it.
        if (AppPreferences.getBooleanPref("SHOULD_RELOAD_MESSAGES", false)) {
            reloadLoader();
            AppPreferences.getPrefs().edit().putBoolean("SHOULD_RELOAD_MESSAGES", false).commit();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are offered to every fragment of the activity; returning false
        // when hidden lets the visible page handle them.
        if (!getUserVisibleHint()) {
            return false;
        }
        // Menu items were added by string resource without ids, so the chosen action is matched by
        // its title text. The row comes from the position stored in rootView's tag, and Cancel
        // falls through to return true.
        String title = (String) item.getTitle();
        Object tag = rootView.getTag();
        if (tag != null) {
            if (getString(R.string.button_retry_button).equals(title)) {
                Cursor cur = (Cursor) adapter.getItem(Integer.valueOf(tag.toString()));
                int type = cur.getInt(cur.getColumnIndex("direction"));

                if (Direction.OUTGOING.equals(type)) {
                    long msgId = cur.getLong(cur.getColumnIndex("_id"));
                    retryDownload(msgId);
                } else {
                    long rowId = cur.getLong(cur.getColumnIndex("rowid"));
                    retrySend(rowId);
                }
            } else if (getString(R.string.button_delete_button).equals(title) || getString(R.string.button_delete_msg_button).equals(title)) {
                Cursor cur = (Cursor) adapter.getItem(Integer.valueOf(tag.toString()));
                if (cur != null) {
                    long rowId = cur.getLong(cur.getColumnIndex("rowid"));
                    deleteMessage(rowId);
                }
            } else if (getString(R.string.button_add_to_contacts).equals(title)) {
                Cursor cursor = (Cursor) adapter.getItem(Integer.valueOf(tag.toString()));
                if (cursor != null) {
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("display_title"));
                    startActivity(new Intent(getActivity(), AddContactActivity.class)
                            .putExtra("com.shellanoo.mm.EXTRA_CONTACT_NUMBER", phoneNumber));
                }
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the adapter, request queue and loader fields across
        // configuration changes. The adapter is created here, before any view exists.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        requestQueue = MessageUtils.createRequestQueue(getActivity());
        adapter = new MessageCursorAdapter(getActivity());
        Analytics.getInstance().trackScreen("Inbox - Main");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both failure tags build the same three items and differ only in header title; any other
        // tag leaves the menu as super built it.
        Integer type = (Integer) rootView.getTag(R.id.TAG_CONTEXT_MENU_ID);
        if (RECEIVE_FAILED_TAG.equals(type)) {
            menu.setHeaderTitle(R.string.messages_message_receive_failed_action_sheet_title);
            menu.add(R.string.button_retry_button);
            menu.add(R.string.button_delete_msg_button);
            menu.add(R.string.button_cancel_button);
        } else if (SEND_FAILED_TAG.equals(type)) {
            menu.setHeaderTitle(R.string.messages_message_send_failed_action_sheet_title);
            menu.add(R.string.button_retry_button);
            menu.add(R.string.button_delete_msg_button);
            menu.add(R.string.button_cancel_button);
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // A non-blank query turns search on. When search is already on and the query is blank,
        // such as from reloadMessages with a null bundle, the current search text is used so the
        // filter is kept.
        String query = (bundle == null) ? null : bundle.getString("com.shellanoo.mm.EXTRA_QUERY");

        searchActive = searchActive || StringUtils.isNotBlank(query);
        if (searchActive && StringUtils.isBlank(query)) {
            query = searchEditText.getText().toString();
        }

        if (adapter != null) {
            adapter.onToggle(searchActive);
            if (listView != null) {
                if (listView.getAdapter() != null) {
                    // Captures the count before this load so handleLoadFinished can tell whether
                    // rows were added.
                    previousCount = listView.getAdapter().getCount();
                } else {
                    listView.setAdapter(adapter);
                }
            }
        }

        messagesLoader = new MessageListLoader(getActivity(), query);
        return messagesLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        emptyView = rootView.findViewById(R.id.empty);

        searchLayout = (LinearLayout) rootView.findViewById(R.id.searchLayout);
        searchEditText = (ClearableEditText) searchLayout.findViewById(R.id.et_search);
        paddingButton = searchLayout.findViewById(R.id.padding_btn);

        // The search bar starts hidden; handleLoadFinished shows it once rows arrive.
        setSearchVisible(false);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onLibraryTabChanged(CreateFlowEvent event) {
        // Switching tabs clears any search text.
        if (searchEditText != null
                && StringUtils.isNotBlank(searchEditText.getText())) {
            searchEditText.setText(StringUtils.EMPTY);

        }

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden 100 ms later, and only if the input method is currently accepting
        // text.
        if (imm.isAcceptingText()) {
            new Handler().postDelayed(new HideKeyboardRunnable(this), 100);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        handleLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // The cursor is dropped at once; SetRefreshingRunnable runs half a second later.
        new Handler().postDelayed(new SetRefreshingRunnable(this), 500);
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Subscribe
    public void onMessageStateChanged(MessageStateChangedEvent event) {
        // Silent state changes reload only when this fragment deleted a message; the flag is then
        // cleared.
        if (!event.silent || messageDeleted) {
            reloadMessages();
            messageDeleted = false;
        }
    }

    @Subscribe
    public void onMessagesLoaded(MessagesLoadedEvent event) {
        // From here on, finished loads no longer start their own server fetch.
        messagesLoadedOnce = true;
        // While rows are being selected, new messages do not reload the list under the selection.
        if (event.hasNewMessages() && scanForRecentMessages) {
            reloadMessages();
            resetScroll();
        }

        // The refresh indicator is ended only when the fragment is resumed.
        if (isResumed()) {
            scheduleLayoutRefresh(500);
        }
    }

    @Subscribe
    public void onPageChangedEvent(final PageChangedEvent event) {

        // On page 0 any open selection mode is finished and the search bar is shown again if the
        // list has rows; other pages consume the reload flag.
        if (event.position == 0) {
            if (actionMode != null) {
                actionMode.finish();
                setSearchVisible(listView.getCount() > 0);
            }
        } else {
            if (AppPreferences.getBooleanPref("SHOULD_RELOAD_MESSAGES", false)) {
                AppPreferences.getPrefs().edit().putBoolean("SHOULD_RELOAD_MESSAGES", false).commit();
                reloadLoader();
            }
        }
    }

    @Override
    public void onPause() {
        // Selection mode is finished before pausing and the search bar is restored to match the
        // row count.
        if (actionMode != null) {
            actionMode.finish();
            setSearchVisible(listView.getCount() > 0);
        }

        getActivity().startService(new Intent(getActivity(), DBIntentService.class)
                .setAction("com.shellanoo.mm.ACTION_MARK_FEEDBACKS_AS_READ"));
        // A refresh still showing on pause is ended half a second later.
        if (pullToRefreshLayout != null && pullToRefreshLayout.isRefreshing()) {
            scheduleLayoutRefresh(500);
        }
        // Pairs with the register call in onResume; Otto rejects unregistering an object that is
        // not registered.
        BusProvider.getBus().unregister(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);

        // Reapplies padding stored by setHeaderPadding after the view may have been recreated.
        if (headerPadding != 0 && emptyView != null) {
            emptyView.setPadding(0, headerPadding, 0, 0);
        }

        Intent intent = getActivity().getIntent();
        Boolean fromJoin = intent.getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_JOIN", false);
        if (!fromJoin) {
            // Failed messages are rechecked (subject to the throttle) except on the visit right
            // after joining.
            checkFailedMessages();
        }
        // Asks the audio service to report its current state so the now-playing mark can be
        // refreshed.
        getActivity().startService(new Intent(getActivity(), MusicAudioServiceForground.class)
                .setAction("com.shellanoo.mm.ACTION_REQUEST_AUDIO_STATE"));

        if (scrollToTopOnResume) {
            resetScroll();
        }

        if (adapter != null && adapter.getCount() > 0 && emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        if (AppPreferences.getBooleanPref("SHOULD_RELOAD_MESSAGES", false)) {
            AppPreferences.getPrefs().edit().putBoolean("SHOULD_RELOAD_MESSAGES", false).commit();
            reloadLoader();
        }

        if(searchEditText != null){
            searchEditText.clearFocus();
            // Removes focus and hides the keyboard 300 ms after resuming so the search field does
            // not grab input.
            hideKeyboardDelayed(300, searchEditText);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("last_query", lastQuery);
        // The count is restored in onViewCreated to decide whether to hide the empty view.
        outState.putInt("adapter_cnt", adapter != null ? adapter.getCount():0);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Pending Volley requests are cancelled when the fragment stops.
        MessageUtils.cancelAllRequests(requestQueue);
        Intent intent = getActivity().getIntent();
        // Clears the join marker on the activity's intent so later loads and resumes act normally.
        intent.putExtra("com.shellanoo.mm.EXTRA_FROM_JOIN", false);
        super.onStop();
    }

    @Subscribe
    public void onTabReclicked(TabReclickedEvent event) {
        if (event.scrollToTop) {
            // A repeated tap on the tab can scroll the list to its first row.
            listView.setSelection(0);
        }
    }

    @Subscribe
    public void onTopViewPagerScroll(TopViewPagerScrollEvent event) {
        // Ends the refresh indicator when the top pager is on another page or is being dragged off
        // this one (a positive offset or offset pixels).
        if (isResumed() && pullToRefreshLayout != null && pullToRefreshLayout.isRefreshing()
                && (event.position != ((LibraryActivity) getActivity()).getPageIndex(LibraryTab.MESSAGES)
                || !(event.positionOffset <= 0) || event.positionOffsetPixels > 0)) {
            scheduleLayoutRefresh(500);
        }
    }

    private void updateNowPlaying(String id, boolean isPlaying) {
        if (adapter != null) {
            // The list is redrawn only when the adapter reports that its playback marks changed.
            if (adapter.setPlaybackState(id, isPlaying)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Positions are list positions, so getItemAtPosition accounts for header views. Each row is
     * deleted by its own deleteMessage call, which starts two services per row.
     */
    void deleteSelected(ArrayList<Integer> messages) {
        for (int i = 0; i < messages.size(); i++) {
            Cursor cur = (Cursor) listView.getItemAtPosition(messages.get(i));
            if (cur != null) {
                long rowId = cur.getLong(cur.getColumnIndex("rowid"));
                deleteMessage(rowId);
            }
        }
    }

    void initActionModeView(final ActionMode actionMode) {
        // A white 24sp text view is installed as the action mode's custom title and kept in
        // actionModeTitle.
        actionModeTitle = new RobotoTextView(getActivity());
        actionModeTitle.setTextColor(Color.WHITE);
        actionModeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
        actionMode.setCustomView(actionModeTitle);
    }

    private void setSearchVisible(boolean visible) {
        boolean isToggled;
        isToggled = (visible);

        // searchDisabled overrides a request to show. When shown, the padding button becomes
        // INVISIBLE and keeps its space; when hidden, both views are GONE.
        isToggled = isToggled && !searchDisabled;

        if (searchEditText != null) {
            searchEditText.setVisibility(isToggled ? View.VISIBLE : View.GONE);
        }
        if (paddingButton != null) {
            paddingButton.setVisibility(isToggled ? View.INVISIBLE : View.GONE);
        }

    }

    public void resetScroll() {
        // The flag is cleared even when the list is empty and no scroll happens.
        scrollToTopOnResume = false;
        if (listView != null && listView.getCount() > 0) {
            listView.setSelection(0);
        }
    }

    public void setHeaderPadding(int headerPadding) {
        // Stored so onResume can apply it if the empty view does not exist yet or is recreated.
        this.headerPadding = headerPadding;
        if (emptyView != null) {
            emptyView.setPadding(0, headerPadding, 0, 0);
        }
    }
}
