/*
 * Lets the user pick message recipients from a contact list and a token search field, then hands
 * the chosen numbers to the flow the intent asked for. The loader builds a cursor with
 * RecipientCursorLoader. onLoadFinished passes it to onCursorLoaded, which swaps it into the
 * adapter and reapplies the current query. Tokens in searchView and the adapter's selected set are
 * kept in step: typed numbers, tapped rows and bus events add to both, and removing a token
 * deselects its number. selectionStart and selectionLength mark the typed text after the tokens.
 * The activity registers on the bus at the end of onCreate and unregisters in onDestroy.
 */
package com.brimevan.android.activities;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevan.android.adapters.ContactCursorAdapter;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.data.ContactsResult;
import com.brimevan.android.data.CreateContactAlreadyExistsEvent;
import com.brimevan.android.data.MessageRecord;
import com.brimevan.android.data.ReloadRequest;
import com.brimevan.android.libraries.ActivityIds;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.AppException;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.ContactGroup;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.RecipientCursorLoader;
import com.brimevan.android.libraries.UiUtils;
import com.brimevan.android.libraries.ViewUtils;
import com.brimevan.android.models.Contact;
import com.brimevan.android.models.ImageText;
import com.brimevan.android.models.Media;
import com.brimevan.android.models.PhoneContact;
import com.brimevan.android.services.DBIntentService;
import com.brimevan.android.services.MusicAudioServiceForground;
import com.brimevan.android.views.ABView;
import com.brimevan.android.views.ContactsCompletionView;
import com.brimevan.android.views.FrameLayoutRootView;
import com.brimevan.android.views.TokenClickStyle;
import com.brimevan.android.views.TokenListener;
import com.shellanoo.mm.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, TokenListener
{

	public static final String TAG = ContactsActivity.class.getName();

	FrameLayoutRootView rootView;
	StickyListHeadersListView listView;
	ContactCursorAdapter adapter;

	private ABView actionBar;
	private String hint;
	private RelativeLayout searchLayout;
	ContactsCompletionView searchView;
	private TextView searchHintView;
	private View addContactButton;
	View emptyView;

	private SQLiteOpenHelper databaseHelper;
	private boolean resumed;

	/**
	 * The same id is used by initLoader and every restartLoader call, so each restart replaces the
	 * single recipient loader instead of adding another.
	 */
	final int loaderId = ActivityIds.getIdForActivity(ContactsActivity.class);

	/**
	 * The four flags below are read from intent extras in onCreate. onDoneClicked tests
	 * isSendPlaylist first, then isMediaShare, then isForwardFlow.
	 */
	boolean isForwardFlow = false;
	boolean isMediaShare = false;
	private boolean isCreateFlow = false;
	private boolean isFromReply = false;
	boolean isSendPlaylist = false;

	/**
	 * Range of typed, not yet tokenized text in the editable. removeTypedToken deletes it and
	 * resets selectionLength to 0. updateSelectionStart moves selectionStart to the end of the
	 * text.
	 */
	int selectionLength = 0;
	int selectionStart = 0;
	/**
	 * Taken from the loader bundle in onCreateLoader and reapplied in onCursorLoaded. It can be
	 * null when the bundle lacks the query key; filterContacts accepts null.
	 */
	private String query = "";
	/**
	 * One-shot value: onCreateLoader reads it and resets it to -1, so only the first loader built
	 * from a bundle is given the original row id.
	 */
	private long originalRowId;


	@Override
	protected void onDestroy()
	{
		// Balances the register call at the end of onCreate; otherwise the bus would keep a
		// reference to this destroyed activity and keep calling its handlers.
		BusProvider.getBus().unregister(this);
		super.onDestroy();
	}

	/**
	 * Converts the number to international form, cut to 18 characters.
	 * 
	 * @param number typed number
	 * @return the converted number, or an empty string when it is too short,
	 *         cannot be parsed or is unchanged by formatting
	 */
	private String toValidNumber(String number)
	{

		String validNumber = "";
		// Anything under 9 characters is rejected before parsing, e.g. "12345678" gives "".
		if(number.length() < 9) {return validNumber; }

		try
		{
			validNumber = MessageUtils.toInternationalNumber(number);
			// StringUtils.substring accepts strings shorter than 18, so this only trims longer
			// results.
			validNumber = StringUtils.substring(validNumber, 0, 18);
			if(!validNumber.equals(MessageUtils.formatPhoneNumber(validNumber))) { return validNumber; }
		}
		catch (AppException e)
		{
			e.printStackTrace();
		}

		return "";
	}

	private void initSearchView(Bundle state)
	{
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		searchView = (ContactsCompletionView) searchLayout.findViewById(R.id.et_search);
		searchView.allowCollapse(false);
		searchView.clearFocus();
		searchHintView = (TextView) searchLayout.findViewById(R.id.textViewSearchHint);

		searchView.setTokenListener(this);

		// With saved state the hint text is left as the view restored it.
		if (state == null) searchHintView.setText(hint);

		searchView.addTextChangedListener(new ContactsSearchTextWatcher(this));
		searchView.setOnEditorActionListener(new ContactsEditorActionListener(this));
		searchView.setVisibility(View.VISIBLE);
		searchView.setTokenClickStyle(TokenClickStyle.Select);
		searchLayout.setTag("TAG_SEARCH");
	}


	/**
	 * Deletes the typed text that follows the tokens.
	 * The range is cut to the end of the text: with a null contact its start
	 * is moved, otherwise its length.
	 * 
	 * @param contact token about to be added, or null
	 */
	private void removeTypedToken(Contact contact)
	{
		int textEnd = searchView.getEditableText().length();
		// Example: text length 10, selectionStart 6, selectionLength 6 overruns by 2. With a null
		// contact the start moves to 4 and 4..10 is deleted. With a contact the length shrinks to
		// 4 and 6..10 is deleted.
		if (selectionStart + selectionLength > textEnd)
		{
			if (contact == null)
			{
				selectionStart = textEnd - selectionLength;
			}
			else
			{
				selectionLength = textEnd - selectionStart;
			}
		}
		try
		{
			// If the range is still invalid, for example a negative start, the exception is
			// printed and no text is removed.
			searchView.getEditableText().delete(selectionStart, selectionStart + selectionLength);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		searchView.clearFocus();
		selectionLength = 0;
	}


	/**
	 * Adds a token for each cursor row whose number is in result.recipients. Column 0 holds the
	 * number and column 1 the name. A null result, or a missing or empty cursor, does nothing and
	 * leaves recipients untouched.
	 */
	private void handlePreNumbers(ContactsResult result)
	{
		if (result != null)
		{
			Cursor cursor = null;
			if (result.cursor != null) { cursor = result.cursor; }
			else
			{
				cursor = adapter.getCursor();
			}
			if (cursor != null && cursor.getCount() > 0)
			{
				searchView.requestFocus();
				// The walk uses moveToNext from the current position, so rows at or before it are
				// not visited. The finally block restores the position so the adapter's cursor is
				// left where it was.
				int position = cursor.getPosition();
				try
				{
					while (cursor.moveToNext())
					{
						String number = cursor.getString(0);
						String name = cursor.getString(1);
						if (!TextUtils.isEmpty(number) && result.recipients.contains(number))
						{
							if (TextUtils.isEmpty(name))
							{
								name = MessageUtils.formatPhoneNumber(number);
							}
							Contact contact = new Contact(number, name);
							searchView.addObject(contact);
							// Removing the number once matched means duplicate rows with the same
							// number add only one token.
							result.recipients.remove(number);
						}
					}
				}
				finally
				{
					cursor.moveToPosition(position);
					// The recipients are cleared and nulled even if the walk fails. A repeated
					// event with this result then fails the null check in
					// onContactPreNumbersTokenSync and adds no tokens again.
					result.recipients.clear();
					result.recipients = null;
					if (searchView != null) searchView.clearFocus();
				}
			}

		}
	}

	/**
	 * Adds a contact from a bus event. If the recents list already holds an equal PhoneContact,
	 * the number is just selected and tokenized and no reload happens. Otherwise it is put first
	 * in the recents, selected, tokenized and the loader is restarted with it. When the adapter
	 * has no contacts list, the loader restarts with a null bundle and onCreateLoader builds its
	 * default loader.
	 */
	private void addContact(String phoneNumber, String name, Integer priority)
	{
		if (adapter != null)
		{
			Bundle data = null;
			ArrayList<PhoneContact> contacts = adapter.getContacts();
			if (contacts != null)
			{
				PhoneContact phoneContact = new PhoneContact(name, phoneNumber, ContactGroup.SUGGESTED,
						priority);
				if (contacts.contains(phoneContact))
				{
					if (adapter != null && !adapter.isSelected(phoneNumber))
					{
						Contact contact = new Contact(phoneNumber, name);
						// Adds straight to the selected set rather than through setSelected, then
						// refreshes the list.
						if (adapter.getSelectedContacts() != null) adapter.getSelectedContacts().add(phoneNumber);
						adapter.notifyDataSetChanged();
						searchView.addObject(contact);
					}
					return;
				}
				contacts.add(0, phoneContact);
				selectRecipient(phoneNumber);
				searchView.requestFocus();
				Contact contact = new Contact(phoneNumber, name);

				// Adds the token when there are no tokens or none equals this contact, so a
				// repeated event does not duplicate it.
				if (searchView.getObjects() == null || searchView.getObjects().size() == 0 || searchView.getObjects() != null && !searchView.getObjects().contains(contact))
					searchView.addObject(contact);
				Long originalRowId = getIntent().getLongExtra("com.shellanoo.mm.EXTRA_ORIGINAL_ROW_ID", -1);
				// -1 is the default for a missing extra; it becomes null so the key is left out of
				// the bundle.
				if (originalRowId == -1) originalRowId = null;
				data = new Bundle();
				data.putSerializable("com.shellanoo.mm.EXTRA_EXISTING_RECENTS", contacts);
				data.putParcelable("com.shellanoo.mm.EXTRA_PHONE_CONTACT", new PhoneContact(name, phoneNumber, ContactGroup.SUGGESTED, priority));

				if (originalRowId != null) data.putLong("com.shellanoo.mm.EXTRA_ORIGINAL_ROW_ID", originalRowId);
			}

			getLoaderManager().restartLoader(loaderId, data, ContactsActivity.this);

		}

	}



	/**
	 * add typed phone number to token
	 *
	 * @return true if a valid number was typed, otherwise false
	 */
	final boolean addTypedRecipient()
	{

		boolean isExist = false;
		CharSequence text = searchView.getEditableText().toString();
		// Text of 6 characters or fewer is rejected at once, though toValidNumber needs at least
		// 9.
		if (text == null || text.length() <= 6) return isExist;
		String searchText = "";
		// With no tokens the whole text is the candidate number. Otherwise only the part from
		// selectionStart is used, which skips the text of the tokens before it.
		if (searchView.getObjects() == null || searchView.getObjects().size() == 0)
		{
			searchText = toValidNumber(text.toString());
		}
		else
		{
			try
			{
				// If selectionStart is past the end, the exception is printed, searchText stays
				// empty and the method returns false below.
				searchText = toValidNumber(text.toString().substring(selectionStart, text.length()));
			}
			catch (StringIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
		}
		if (MessageUtils.isNullOrEmpty(searchText)) return isExist;
		Contact contact = new Contact(searchText, searchText);

		if (searchView.getObjects() == null || searchView.getObjects().size() == 0)
		{
			//text added for the first time
			removeTypedToken((Contact) null);
			searchView.addObject(contact);
		}
		else
		{
			//text already in token view
			List<Contact> recipients = searchView.getObjects();
			if (recipients != null && recipients.size() > 0)
			{
				// Compares case-insensitively against every token's number. A match skips adding a
				// token, but the number is still selected and true is returned.
				for (Contact recipient : recipients)
				{
					if (recipient != null && recipient.getNumber() != null && searchText != null && recipient.getNumber().equalsIgnoreCase(searchText))
					{
						isExist = true;
					}
				}
			}

			if (!isExist)
			{
				removeTypedToken(contact);
				searchView.addObject(contact);
			}

		}

		if (adapter != null && !adapter.isSelected(searchText))
		{
			adapter.setSelected(searchText, true);
			adapter.notifyDataSetChanged();
		}

		// True means a valid number was found, whether or not it was already a token.
		isExist = true;
		UiUtils.hideKeyboard(this, searchView);

		return isExist;
	}

	private void findViews()
	{
		rootView = (FrameLayoutRootView) findViewById(R.id.root_view);
		actionBar = (ABView) findViewById(R.id.ab_view);
		actionBar.setTitleMargin(0);
		listView = (StickyListHeadersListView) findViewById(R.id.list);

		addContactButton = (View) findViewById(R.id.add_contact);
		emptyView = findViewById(R.id.empty);
		hint = getString(R.string.contacts_to);
	}

	private void setListeners()
	{
		listView.setOnScrollListener(new ContactsScrollListener(this));
		listView.setOnItemClickListener(new ContactsItemClickListener(this));

		actionBar.setLeftAction(new ContactsBackClickListener(this));
		actionBar.setRightAction(new ContactsActionClickListener(this));

		addContactButton.setOnClickListener(new ContactsAddContactClickListener(this));
	}



	final void onDoneClicked()
	{
		// Rough budget of 3 characters per token, taken before addTypedRecipient changes the text.
		// Example: 2 tokens give 6; if the text is 10 long and no valid number was added, the
		// leftover typed text is deleted.
		int tokenLimit = searchView.getObjects().size() * 3;
		int searchLength = searchView.getEditableText().length();

		if (!addTypedRecipient() && tokenLimit < searchLength)
		{
			removeTypedToken((Contact) null);
		}


		// The adapter's selected set, not the tokens, decides the recipients; an empty set only
		// shows an error dialog.
		LinkedHashSet<String> recipients = adapter.getSelectedContacts();
		if (recipients.size() < 1)
		{
			new AlertDialog.Builder(ContactsActivity.this).setMessage(R.string.contacts_no_selection_error_dialog_body).setPositiveButton(R.string.button_ok_button, null).show();
		}
		else if (isSendPlaylist)
		{
			ContactsActivity.this.startService(new Intent(ContactsActivity.this, DBIntentService.class)
					.setAction("com.shellanoo.mm.ACTION_SEND_PLAYLIST")
					.putExtra("com.shellanoo.mm.EXTRA_TITLE", getIntent().getStringExtra("com.shellanoo.mm.EXTRA_TITLE"))
					.putExtra("com.shellanoo.mm.EXTRA_RECIPIENTS", recipients));

			// create can return null, so the sound plays only when a player exists, and the player
			// is released when playback completes.
			MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.swoosh);

			if (mp != null)
			{
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer player)
					{
						player.release();
					}
				});
				mp.start();
			}
			MessageUtils.openMessagesLibrary(ContactsActivity.this);
		}

		else if (isMediaShare)
		{
			// The row id defaults to -1 when the extra is missing.
			Media media = getIntent().getParcelableExtra("com.shellanoo.mm.EXTRA_MEDIA");
			ImageText imageText = getIntent().getParcelableExtra("com.shellanoo.mm.EXTRA_IMAGE_TEXT");
			long rowId = getIntent().getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1);
			MessageUtils.sendMediaMessage(this,
					recipients,
					imageText,
					media,
					rowId,
					new ContactsErrorListener(this));

		}
		else
		{
			if (isForwardFlow)
			{
				// Forward flow returns the recipients to the caller instead of starting another
				// screen.
				Intent result = new Intent().putExtra("com.shellanoo.mm.EXTRA_RECIPIENTS", recipients);
				setResult(RESULT_OK, result);
				finish();
			}
			else
			{
				ContactsActivity.this.startActivity(new Intent(ContactsActivity.this, SelectMusicActivity.class)
						.putExtra("com.shellanoo.mm.EXTRA_RECIPIENTS", recipients)
						.putExtra(".CREATE_FLOW", isCreateFlow));
			}
		}
	}


	@Override
	public void onBackPressed()
	{
		// The exit animation matches the enter animation chosen in onCreate for the same
		// isMediaShare value.
		finish();
		if (!isMediaShare)
			overridePendingTransition(R.anim.activity_close_enter, R.anim.vertical_activity_close_exit);
		else
			super.overrideActivityAnimation(false);
	}


	final void filterContacts(String sequence)
	{
		int count = 0;
		if (adapter != null)
		{
			// Section headers show only when there is no filter text.
			adapter.setSectionHeadersVisible(StringUtils.isEmpty(sequence));
			adapter.applyFilter(sequence);
			count = adapter.getCount();
		}

		// Fast scroll is off while filtering or with fewer than 15 rows. Example: no query and 14
		// rows leaves it off; 15 rows turns it on.
		if ((sequence != null && sequence.length() > 0) || count < 15)
		{
			if (listView != null)
			{
				setFastScrollEnabled(false);
				listView.setPadding(0, 0, 0, 0);
			}
		}
		else
		{
			setFastScrollEnabled(true);
			// Right padding leaves room for the fast-scroll thumb; the branch above removes it
			// again.
			listView.setPadding(0, 0, (int) getResources().getDimension(R.dimen.library_listview_right_padding_fastscroll), 0);
		}
	}


	private void setFastScrollEnabled(boolean enabled)
	{
		listView.setVerticalScrollBarEnabled(enabled);
		listView.setFastScrollAlwaysVisible(enabled);
		listView.setFastScrollEnabled(enabled);
		listView.setVerticalFadingEdgeEnabled(enabled);
	}



	/**
	 * Strips the hint and commas; trimming happens only when a comma was present. Example: "ann,
	 * bob" gives "ann bob". It relies on findViews having set hint.
	 */
	final String cleanQuery(String query)
	{
		if (!TextUtils.isEmpty(query))
		{
			query = query.replace(hint, "");
			if (query.contains(","))
			{
				query = query.replaceAll(",", "").trim();
			}
		}
		return query;
	}


	final void onMediaDeleted()
	{
		resetIdleTimer();
		if (MessageUtils.checkInternetConnection(this))
		{
			// Shown only with a network connection, and it cannot be dismissed by cancelling.
			new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.song_deleted_dialog_body).setPositiveButton(R.string.button_ok_button, new ContactsDialogClickListener(this)).show();
		}
	}


	private void updateSelectionStart(boolean removed)
	{
		if (searchView != null && !TextUtils.isEmpty(searchView.getEditableText()))
		{
			// Points to the end of the text. After a removal that leaves ",", it steps back 2,
			// e.g. a length of 12 becomes 10. Empty text resets it to 0.
			selectionStart = searchView.getEditableText().length();
			if (removed && searchView.getText().toString() != null && searchView.getText().toString().contains(",,"))
			{
				selectionStart -= 2;
			}
		}
		else
		{
			selectionStart = 0;
		}
	}


	/**
	 * marks the number as selected and refreshes the list if that changed
	 * 
	 * @param searchText: entered search text
	 */
	final void selectRecipient(String searchText)
	{

		if (adapter.setSelected(searchText, true))
		{
			adapter.notifyDataSetChanged();
		}
	}




	public void onCursorLoaded(Loader cursorLoader, Cursor cursor)
	{
		// Reapplies the stored query even when the cursor is null, so the list filter stays in
		// step with the search.
		if (adapter != null && cursor != null) adapter.swapCursor(cursor);
		filterContacts(query);

		if (emptyView != null && searchLayout != null)
		{
			try
			{
				// With no loader filter, the empty view shows only when there are no rows and the
				// search bar is then hidden. With a filter the search bar stays visible, so the
				// user can edit the query. A failed cast is printed and the views are left as they
				// are.
				if (TextUtils.isEmpty(((RecipientCursorLoader) cursorLoader).getFilter()))
				{
					emptyView.setVisibility((adapter.getCount() > 0) ? View.GONE : View.VISIBLE);
					searchLayout.setVisibility(adapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
				}
				else
				{
					emptyView.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onTokensCleared(Object done)
	{
		// The typed text became a token: reload with an empty query and the current recents.
		Bundle data = new Bundle();
		data.putString("com.shellanoo.mm.EXTRA_QUERY", "");
		data.putSerializable("com.shellanoo.mm.EXTRA_EXISTING_RECENTS", adapter.getContacts());
		if (adapter != null)
		{
			filterContacts("");
		}

		// Restarting with the same id drops the old loader; onCreateLoader then reads the empty
		// query from this bundle.
		getLoaderManager().restartLoader(loaderId, data, ContactsActivity.this);

		// Typing now starts after the new token.
		updateSelectionStart(false);

	}






	/**
	 * Deliberately empty, so inherited code gets no animation here; onCreate and onBackPressed
	 * call the superclass version directly when they want it.
	 */
	@Override
	protected void overrideActivityAnimation(boolean enter)
	{
		return;
	}



	@Override
	public void onTokenRemoved(Object token)
	{
		if (token != null && !TextUtils.isEmpty(token.toString()))
		{
			// The cast assumes every token in this view is a Contact.
			Contact contact = (Contact) token;
			if (contact != null && !TextUtils.isEmpty(contact.getNumber()))
			{
				String searchText = contact.getNumber();
				// Deselects and refreshes only when the number was selected, then recomputes where
				// typing starts.
				if (adapter.isSelected(searchText))
				{
					adapter.setSelected(searchText, false);
					adapter.notifyDataSetChanged();

				}

				updateSelectionStart(true);
			}
		}

	}



	/**
	 * ******************************************************
	 * 
	 * Events
	 * 
	 * ******************************************************
	 */
	@Subscribe
	public void onContactCreated(ReloadRequest param)
	{
		// The request's key, value and priority are used as number, name and priority.
		addContact(param.key, param.value, param.priority);
	}

	@Subscribe
	public void onContactPreNumbersTokenSync(ContactsResult preNumbers)
	{
		// Acts only when there are pending recipients, an adapter and a result cursor, so
		// handlePreNumbers always uses the result's own cursor here.
		if (preNumbers.recipients != null && preNumbers.recipients.size() > 0 && adapter != null && preNumbers.cursor != null)
		{
			handlePreNumbers(preNumbers);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		// Pauses background playback on entering the contacts screen.
		startService(new Intent(this, MusicAudioServiceForground.class).setAction("com.shellanoo.mm.ACTION_PAUSE"));

		findViews();

		if (actionBar != null)
		{
			actionBar.getIvRight().setContentDescription(getString(R.string.speak_send));

			// A missing extra defaults to true, so the activity counts as media share only when
			// the caller passes false.
			isMediaShare = !getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_CREATE", true);
			if (isMediaShare)
			{
				actionBar.setLeftImageResource(R.drawable.mm_back);
				actionBar.getIvLeft().setContentDescription(getString(R.string.speak_back_button));
			}
			else
			{
				actionBar.getIvLeft().setContentDescription(getString(R.string.speak_close));
			}
		}
		String recipients = getIntent().getStringExtra("com.shellanoo.mm.EXTRA_RECIPIENTS");
		// Preselected numbers arrive as one comma-separated string; a blank string gives null.
		HashSet<String> selectedRecepients = StringUtils.isBlank(recipients) ? null : new HashSet<String>(Arrays.asList(recipients.split(",")));
		adapter = new ContactCursorAdapter(ContactsActivity.this, selectedRecepients);
		adapter.applyFilter("");
		adapter.notifyDataSetChanged();
		initSearchView(savedInstanceState);
		listView.setAdapter(adapter);

		isCreateFlow = getIntent().getBooleanExtra(".CREATE_FLOW", false);
		isForwardFlow = getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_FORWARD", false);
		isFromReply = getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_FROM_REPLY", false);
		isSendPlaylist = getIntent().getBooleanExtra("com.shellanoo.mm.EXTRA_SEND_PLAYLIST", false);
		originalRowId = getIntent().getLongExtra("com.shellanoo.mm.EXTRA_ORIGINAL_ROW_ID", -1);

		if (isForwardFlow)
		{
			actionBar.setLeftImageResource(R.drawable.mm_back);
		}
		if (!isMediaShare)
			overridePendingTransition(R.anim.vertical_activity_open_enter, R.anim.activity_open_exit);
		else
			super.overrideActivityAnimation(true);

		setListeners();



		databaseHelper = MmDatabaseHelper.getInstance();
		// The intent extras are the first loader bundle; if there are none, onCreateLoader builds
		// the unfiltered default loader.
		getLoaderManager().initLoader(loaderId, getIntent().getExtras(), this);

		ViewUtils.addLayoutListener(rootView, new ContactsLayoutListener(this));
		// Registered last because the handlers use adapter and searchView, which must exist by
		// then.
		BusProvider.getBus().register(this);

		Analytics.getInstance().trackScreen("Send - Contacts");
	}


	@Subscribe
	public void onCreateContactAlreadyExists(CreateContactAlreadyExistsEvent event)
	{
		addContact(event.number, event.name, event.contactType);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle data)
	{
		if (data != null)
		{
			ArrayList<PhoneContact> existingRecents = (ArrayList<PhoneContact>) data.getSerializable("com.shellanoo.mm.EXTRA_EXISTING_RECENTS");
			PhoneContact phoneContact = (PhoneContact) data.getParcelable("com.shellanoo.mm.EXTRA_PHONE_CONTACT");
			Long originalRowId = this.originalRowId;
			// Consumes the stored row id so later restarts do not reuse it.
			this.originalRowId = -1L;
			query = data.getString("com.shellanoo.mm.EXTRA_QUERY");
			if (originalRowId == -1) originalRowId = null;

			// Media share that is not a reply ignores the existing recents; the other flows pass
			// them on.
			if (isMediaShare && !isFromReply)
			{
				return new RecipientCursorLoader(ContactsActivity.this, databaseHelper, originalRowId, null, phoneContact, query);
			}
			else { return new RecipientCursorLoader(ContactsActivity.this, databaseHelper, originalRowId, existingRecents, phoneContact, query); }
		}
		else { return new RecipientCursorLoader(ContactsActivity.this, databaseHelper, null, null, null, null); }
	}

	@Override
	public void onLoadFinished(Loader loader, Object cursor)
	{
		onCursorLoaded(loader, (Cursor) cursor);
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
		if (adapter != null)
		{
			// Drops the adapter's hold on the old cursor when the loader is reset.
			adapter.swapCursor(null);
		}
	}

	@Subscribe
	public void onNewMessages(MessageRecord message)
	{
		// The notification dialog appears only while the activity is resumed and for sent
		// messages.
		if (resumed && message.isSent())
		{
			UiUtils.showNotificationDialog(ContactsActivity.this, message.retries, message.uploadId, message.type, message.timestamp, getSupportFragmentManager());
		}
	}

	@Override
	protected void onPause()
	{
		// Cleared before super so the bus handler stops showing dialogs once the activity leaves
		// the foreground.
		resumed = false;
		if (rootView != null) rootView.setShouldInit(true);
		if (searchView != null) searchView.clearFocus();
		super.onPause();
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		if (rootView != null) rootView.initDelayed();

		if (adapter != null)
		{
			// Reapplies the current search text as the filter after returning to the screen.
			if (searchView != null && searchView.getText() != null)
				adapter.applyFilter(searchView.getText().toString());
			adapter.notifyDataSetChanged();
		}

		resumed = true;
	}



}
