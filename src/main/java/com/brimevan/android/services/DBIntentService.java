/*
 * Runs the app's local SQLite work for messages, contacts, the media library, playlists, recently
 * added and most played items on the IntentService worker thread, one intent at a time in arrival
 * order. onHandleIntent maps each action string to one handler, and handlers read their inputs
 * from the intent's extras, where a negative default usually marks an absent extra. Handlers share
 * the writable database from MmDatabaseHelper, counters kept in AppPreferences, the app's Volley
 * request queue and the BusProvider event bus, whose events tell screens to reload. They also call
 * each other directly, as when loadMessages feeds initiateDownload, which calls
 * updateMessageState, so one intent can touch several tables; other steps instead start this same
 * service with a new action, which runs only after the current intent finishes.
 */
package com.brimevan.android.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;

import com.android.volley.Request;
import com.brimevan.android.MMApplication;
import com.brimevan.android.c.MmDatabaseHelper;
import com.brimevan.android.data.ArtistChangedEvent;
import com.brimevan.android.data.CreateContactAlreadyExistsEvent;
import com.brimevan.android.data.LibraryDataInvalidatedEvent;
import com.brimevan.android.data.MediaCoverChangedEvent;
import com.brimevan.android.data.MediaDeletedEvent;
import com.brimevan.android.data.MessageRecord;
import com.brimevan.android.data.MessageStateChangedEvent;
import com.brimevan.android.data.MessagesLoadedEvent;
import com.brimevan.android.data.NewMediaEvent;
import com.brimevan.android.data.PlaylistChangedEvent;
import com.brimevan.android.data.PlaylistCreatedEvent;
import com.brimevan.android.data.ReloadRequest;
import com.brimevan.android.libraries.AppConstants;
import com.brimevan.android.libraries.AppPreferences;
import com.brimevan.android.libraries.Analytics;
import com.brimevan.android.libraries.ApiUtils;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.ContactKind;
import com.brimevan.android.libraries.Direction;
import com.brimevan.android.libraries.DownloadState;
import com.brimevan.android.libraries.ImageStorage;
import com.brimevan.android.libraries.MessageState;
import com.brimevan.android.libraries.MessageType;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.libraries.PlaylistListLoader;
import com.brimevan.android.libraries.ShareTarget;
import com.brimevan.android.libraries.SortOrder;
import com.brimevan.android.libraries.TransferStatus;
import com.brimevan.android.models.Media;
import com.brimevan.android.request.MarkDownloadRequest;
import com.brimevan.android.request.MarkReadRequest;
import com.brimevan.android.request.MarkRequest;
import com.brimevan.android.request.PlaylistSendRequest;
import com.brimevan.android.request.SyncContactsRequest;
import com.brimevan.android.request.UploadTokenRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBIntentService extends IntentService {
	
	/**
	 * Also used as the wake lock tag in onHandleIntent.
	 */
	public static final String logTag = DBIntentService.class.getSimpleName();
	
	
	/**
	 * Created lazily by onHandleIntent and reused for every later intent; it stays null when no
	 * intent needed it, which is why onDestroy checks it.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set in onCreate; sendPlaylist and saveMessagePlaylistData read the pending song list from
	 * it, so it must not be used before onCreate has run.
	 */
	private MMApplication app;
	
	/**
	 * The name passed to IntentService is used for its worker thread.
	 */
	public DBIntentService() {
	    super(DBIntentService.class.getName());
	}
	
	/**
	 * Writes a new state, and optionally message_id and opened_at, to one messages row.
	 * initiateDownload and handleDownloadComplete reuse it by adding extras to their own intent.
	 * EXTRA_NOTIFY decides whether MessageStateChangedEvent is posted afterwards.
	 */
	final void updateMessageState(Intent intent) {
		
		// Each missing extra reads as -1. The boxed values are compared with int literals further
		// down, and those comparisons unbox, so == -1 compares numbers rather than references.
		final Integer messageState = intent.getIntExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", -1);
		final Long messageId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1);
		final Long rowId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1);
		final Long openedAt = intent.getLongExtra("com.shellanoo.mm.EXTRA_OPENED_AT", -1);
		final boolean shouldNotifyChange = intent.getBooleanExtra("com.shellanoo.mm.EXTRA_NOTIFY", false);

		// The database is skipped only when both the row id and the state are missing; a state
		// without a row id still reaches the update below and matches by message_id.
		if(rowId == -1 && messageState == -1) {
			
			// nothing to update, only ask for a reload of the messages
			AppPreferences.getPrefs().edit().putBoolean("SHOULD_RELOAD_MESSAGES", true).commit();
			if(shouldNotifyChange) BusProvider.getBus().post(new MessageStateChangedEvent());
		}
		else {

			// Reading a message lowers the cached unread count by one before the row is written,
			// clamped at zero: a count of 3 becomes 2, a count of 0 stays 0. The reload flag makes
			// the message list refresh on its next load.
			if(messageState.equals(MessageState.READ)) {
				int totalUnreadMsgs = AppPreferences.getUnreadMessages();
				totalUnreadMsgs--;
	            if(totalUnreadMsgs < 0) totalUnreadMsgs = 0;
				AppPreferences.setUnreadMessages(totalUnreadMsgs);
				BusProvider.getBus().post(new MessageRecord(false));
				AppPreferences.getPrefs().edit().putBoolean("SHOULD_RELOAD_MESSAGES", true).commit();
			}
			
			// The finally block also runs on the early return below, so the notify event is posted
			// even when no database was available or the update threw.
			try {;
			     
			    SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
			    if(db == null) return;

				ContentValues values = new ContentValues();
				// message_id and opened_at are written only when supplied; state is always
				// written.
				if(messageId > -1) values.put("message_id", messageId);
				values.put("state", messageState);
				if(openedAt > -1) values.put("opened_at", openedAt);
				// A row id takes precedence over the message id: with rowId 12 and messageId 500
				// the update matches rowid = '12'. updateMessageValues uses the opposite
				// precedence.
				String where = "messages.message_id = ?";
				String[] whereArgs = new String[]{messageId.toString()};
				if(rowId != -1) {
					where = "messages.rowid = ?";
					whereArgs = new String[]{rowId.toString()};
				}
				
				// The update is skipped when the database has been closed.
				if (db != null && db.isOpen()) {
					
					db.update("messages", values, where, whereArgs);
				}
			
			}
			finally {
				
				if(shouldNotifyChange) BusProvider.getBus().post(new MessageStateChangedEvent());
			}
		}
	}
	
	/**
	 * Stores love_state for the row with the given message_id; TransferStatus.IDLE is written when
	 * the extra is absent, and nothing is written when no message id was passed, although the
	 * database is still opened first.
	 */
	private void updateLoveState(Intent intent) {
		
		final Integer loveState = intent.getIntExtra("com.shellanoo.mm.EXTRA_LOVE_STATE", TransferStatus.IDLE);
		final Long messageId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1);

	     
	    SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
	    if(db == null) return;

		
		if(messageId > -1) {
			
			ContentValues values = new ContentValues();
			values.put("message_id", messageId);
			values.put("love_state", loveState);
			db.update("messages", values, "messages.message_id = ?", new String[]{messageId.toString()});
		}
	}
	
	/**
	 * Restarts work for messages left in DELIVERED state, where handleDownloadComplete puts failed
	 * downloads and clearFailedMessages puts EXPIRED, ERROR and QUEUED rows. With a message id
	 * only that message's cover download is restarted; without one every DELIVERED row is walked.
	 * initiateDownload and resendMessage run synchronously on this thread before the next row is
	 * read.
	 */
	private void reloadFailedMessages(Intent intent) {
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
	    Cursor messagesCursor = null;
	    String query = "SELECT rowid, message_id, image_path, direction FROM messages WHERE state = ?";
	    String[] queryArgs = new String[]{ MessageState.DELIVERED.toString() };
	    
	    Long messageId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1);
	    // The single-message query selects only image_path, so the branch below must test
	    // messageId again rather than read rowid, message_id or direction from this cursor.
	    if(messageId > -1) {
	    	query = "SELECT image_path FROM messages WHERE message_id = ?";
	    	queryArgs = new String[]{ String.valueOf(messageId) };
	    }
 
	    try {
	    	
	    	messagesCursor = db.rawQuery(query, queryArgs);
	    	if(messagesCursor != null && messagesCursor.moveToFirst()) {
	    		if(messageId > -1) {
		    		String artistCover =  messagesCursor.getString(messagesCursor.getColumnIndex("image_path"));
		    		Intent downloadIntent = new Intent()
					.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
					.putExtra("com.shellanoo.mm.EXTRA_ARTIST_COVER", artistCover);
			 		initiateDownload(downloadIntent);
	    		} else {
		    		
		    		// A do-while is used because moveToFirst has already placed the cursor on the
		    		// first row.
		    		do {
		    			// Rows whose direction equals Direction.INCOMING are re-queued through
		    			// resendMessage by rowid; every other direction has its cover download
		    			// restarted.
		    			if(messagesCursor.getInt(messagesCursor.getColumnIndex("direction")) == Direction.INCOMING) {
		    				Intent resendIntent = new Intent()
		    				.putExtra("com.shellanoo.mm.EXTRA_ROW_ID", messagesCursor.getLong(messagesCursor.getColumnIndex("rowid")));
		    				resendMessage(resendIntent);
		    			}
	                    else {
	                        Long mid = messagesCursor.getLong(messagesCursor.getColumnIndex("message_id"));
	                        String artistCover =  messagesCursor.getString(messagesCursor.getColumnIndex("image_path"));
	                        Intent downloadIntent = new Intent()
	                        .putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", mid)
	                        .putExtra("com.shellanoo.mm.EXTRA_ARTIST_COVER", artistCover);
	                        initiateDownload(downloadIntent);
	                    }
		    		} while (messagesCursor.moveToNext());
		    		
	    		}
	    	}
	    	
	    }
	    finally {
	    	 // Closed in finally so an exception thrown by a resend or download still releases the
	    	 // cursor.
	    	 if (messagesCursor != null) {
	             messagesCursor.close();
	         }
	    }
	    
	}
	
	/**
	 * Stores a batch of server messages from the EXTRA_JSON payload. Its messages array is
	 * inserted row by row inside one transaction, and its viewed array marks already-opened ids.
	 * After the transaction ends the new rows get their downloads started and the unread count and
	 * notifications are updated; the outer finally then reports the highest id seen to the server
	 * and posts MessagesLoadedEvent on every exit.
	 */
	private void loadMessages(Intent intent) {
		
		// Set only after the insert loop completes; an exception inside the loop leaves it false,
		// which skips the downloads and notifications but still posts MessagesLoadedEvent(false).
		boolean newMsgsFound = false;
		long lastMessageId = -1;
		// Parallel lists: index i of each holds the mid and the cover URL of the same message
		// queued for download.
		final ArrayList<Long> newMediaMessageIds = new ArrayList<Long>();
		final ArrayList<String> newMediaMessageCovers = new ArrayList<String>();
		JSONObject responseJson;
		
		try {
		// The inner try only catches JSONException; the outer finally runs on every exit,
		// including the early return for a null database and exceptions of other types.
		try {
			
			responseJson = new JSONObject(intent.getStringExtra("com.shellanoo.mm.EXTRA_JSON"));
			
			// optJSONArray returns null for a missing key; the loop below then runs zero times.
			// viewed is filled later from the same object.
			JSONArray messages = responseJson.optJSONArray("messages"), viewed;
			SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
			if(db == null) return;
			
			Cursor usernameCursor = null;
			String srcNumber = "";
			Long rowId = -1L;
			String senderName = "";
			
			// totalUnreadMsgs counts rows stored in the OUTGOING branch. messageType ends up
			// holding the type of the last message processed, which the single-message
			// notification uses.
			int totalUnreadMsgs = 0, messageType = MessageType.TEXT;
			
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				
				// One timestamp in seconds is shared by every row of the batch as received_at and
				// by the viewed updates as opened_at.
				long receivedAt = System.currentTimeMillis()/ 1000;
				String myNumber = AppConstants.getInstance().getPhoneNumber();
	
				// The size is read once; a null array gives zero iterations.
				for (int i=0, size = messages == null ? 0 : messages.length(); i<size; i++){
				    
				    if(messages != null) {
				    	// MESSAGE_COUNT is set to the full array length, which counts the messages
				    	// skipped below.
				    	AppPreferences.setIntPref("MESSAGE_COUNT", messages.length());
				    }
				    
				    JSONObject messageObj = messages.getJSONObject(i);
				    srcNumber = messageObj.optString("created_by");
				    int dir = messageObj.optInt("dir");

				    // messages created by the current user are not stored
				    if(srcNumber.equalsIgnoreCase(myNumber)) continue;
				    // Messages whose dir equals Direction.INCOMING are skipped as well, so only
				    // other directions are stored.
				    if(dir == Direction.INCOMING) continue;
				    
				    String isSystem = messageObj.optString("system");
				    // A system message also queues a contact sync for its sender as a BUSINESS
				    // contact; the message itself is still stored below.
				    if(isSystem.equals("1")) {
				    	
				    	 Intent addContactIntent = new Intent()
	                     .putExtra("com.shellanoo.mm.EXTRA_CONTACT_NUMBER", srcNumber)
	                     .putExtra("com.shellanoo.mm.EXTRA_CONTACT_NAME", messageObj.optString("name"))
	                     .putExtra("com.shellanoo.mm.EXTRA_CONTACT_TYPE", ContactKind.BUSINESS);
				    	 
				    	 createContact(addContactIntent);
				    }
				    
				    // mid is read with optLong, so a missing mid gives 0. rowId keeps the last
				    // processed mid after the loop and is sent with the notification record.
				    rowId = messageObj.optLong("mid");
				    String recipients = messageObj.optString("recipients");
				    String videoId = messageObj.optString("video_id");
                    String videoType = messageObj.optString("video_type");
                    String username = messageObj.optString("username");
                    String imageUrl = messageObj.optString("cover_url");
				    
				
					// values is reused across iterations; clearing it stops columns set only for
					// some messages, such as username or playlist_id, from carrying over into the
					// next one.
					values.clear();
					values.put("message_id", rowId);
					values.put("created_at",  messageObj.optLong("created_at"));
					values.put("sender_number", srcNumber);
					values.put("sender_name",  messageObj.optString("name"));
					
			
                    // The previous iteration's cursor is closed before the variable is reassigned;
                    // the last one is closed in the finally block.
                    if (usernameCursor != null) usernameCursor.close();
                    usernameCursor = db.rawQuery("SELECT name FROM contacts WHERE number = ?", new String[]{srcNumber});
					// senderName prefers the name stored in contacts, then a formatted number when
					// the sender is all digits, then the raw sender string. It feeds only the
					// single-message notification; the sender_name column keeps the name from the
					// JSON.
					if(usernameCursor!= null && usernameCursor.moveToFirst()) {
						String dbSenderName = usernameCursor.getString(usernameCursor.getColumnIndex("name"));
						senderName = dbSenderName;
					} else if(StringUtils.isNumeric(srcNumber)) {
						senderName = MessageUtils.formatPhoneNumber(srcNumber);
					} else senderName = srcNumber;
					
	

					values.put("direction", dir);
					// external_id is the prefix in_ followed by the current millisecond count, so
					// two messages handled within the same millisecond get the same value.
					String externalId = String.format("in_%s", System.currentTimeMillis());
                    values.put("external_id", externalId);
                    values.put("video_id", videoId);
                    values.put("video_type", videoType);
					// username is set only when non-blank, leaving the column's default otherwise.
					if (StringUtils.isNotBlank(username)) values.put("username", username);
					values.put("image_path", imageUrl);
	                
                    // OUTGOING rows are stored as EXPIRED, counted as unread and queued for
                    // download after the transaction; every other direction is stored as SENT.
                    if(dir == Direction.OUTGOING) {
						values.put("state", MessageState.EXPIRED);
                        newMediaMessageIds.add(rowId);
                        newMediaMessageCovers.add(imageUrl);
                        totalUnreadMsgs++;
                    }
					else values.put("state", MessageState.SENT);
	                
                    values.put("received_at", receivedAt);

	            	values.put("artist",  messageObj.optString("artist_name").trim());
	            	values.put("album",  messageObj.optString("album_name").trim());
	            	values.put("title",  messageObj.optString("song_name").trim());
					// Counts comma-separated entries: "a,b,c" gives 3, and an empty recipients
					// string still gives 1, since splitting an empty string returns one empty
					// element.
					values.put("recipients_count",  recipients.split(",").length);
					String strMessageType = messageObj.optString("type");
					// The type defaults to TEXT for each message. A non-blank but non-numeric type
					// throws NumberFormatException, which the JSONException catch does not handle,
					// so the transaction ends without being marked successful and the outer
					// finally still runs.
					messageType = MessageType.TEXT; 
					if(StringUtils.isNotBlank(strMessageType)) messageType = Integer.valueOf(strMessageType);
					 
					
					values.put("message_type", messageType);
					values.put("original_mid", messageObj.optString("original_mid"));
					values.put("comment_body", messageObj.optString("text"));
					
					
					// A playlist message first creates a local playlist through MessageUtils; only
					// when that returns an id above zero is the message stored, with the playlist
					// title replacing the song title and the new playlist_id set, followed by its
					// songs. Otherwise the message is not inserted at all.
					if (messageType == MessageType.PLAYLIST) {
						JSONObject playlistObj = messageObj.optJSONObject("playlist");
						String title = playlistObj.optString("title");
						JSONArray songs = playlistObj.optJSONArray("songs");
	
						int pId = MessageUtils.createPlaylist(title);
						if (pId > 0) {
							values.put("title", title);
							values.put("playlist_id", pId);
							db.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	
							if(songs != null) {
								int mediaSize = songs.length();
								for (int k = 0; k < mediaSize; k++) {
									JSONObject songObj = (JSONObject) songs.get(k);
									if (songObj == null)
										continue;
	
									ContentValues songValues = new ContentValues();
									songValues.put("playlist_id", pId);
									songValues.put("title", songObj.optString("song_name"));
									songValues.put("artist", songObj.optString("artist_name"));
									songValues.put("image_path", songObj.optString("cover"));
									songValues.put("duration", songObj.optString("duration"));
									songValues.put("video_id", songObj.optString("video_id"));
									songValues.put("video_type", songObj.optString("video_type"));
									songValues.put("selected_image_path", songObj.optString("cover"));
									String songUsername = songObj.optString("username");
									// optString returns an empty string rather than null for a
									// missing key, so an empty username is stored when the song
									// has none.
									if (songUsername != null) songValues.put("username", songUsername);
									db.insertWithOnConflict(
											"messages_playlist_medias", null,
											songValues,	SQLiteDatabase.CONFLICT_IGNORE);
								}
							}
						}
					} else if(messageType == MessageType.CONTACT){

						
						// A contact message marks the sender's contacts row as having the app
						// before the message itself is stored.
						ContentValues contactsValues = new ContentValues();
	                    contactsValues.put("has_mm", 1);
	                   	db.updateWithOnConflict("contacts", contactsValues, "number = ?", new String[]{srcNumber}, SQLiteDatabase.CONFLICT_IGNORE);
	                   	
	                   	db.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);	
					}
					else db.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
					
					// Tracks the largest mid among messages that got this far, whether or not
					// their insert took effect: for mids 10, 7 and 12 it ends at 12.
					if(lastMessageId < rowId) lastMessageId = rowId;
					
				}
				
				newMsgsFound = true;
				
				// Errors while applying the viewed list are printed and swallowed so they cannot
				// stop the batch from being committed.
				try{
					viewed = responseJson.optJSONArray("viewed");
					if(viewed!= null && viewed.length() > 0) {
						
						for (int i=0, size = viewed.length(); i<size; i++) {
							
							long mesId = viewed.optLong(i);
							// Only positive ids are applied; each matching row moves to DRAFT with
							// opened_at set to the batch timestamp. The id is a long above zero,
							// so the concatenated where clause holds only digits.
							if(mesId > 0) {
								values.clear();
								values.put("state", MessageState.DRAFT);
								values.put("opened_at", receivedAt);
								db.updateWithOnConflict("messages", values, "message_id=" + mesId, null, SQLiteDatabase.CONFLICT_IGNORE);
								
							}
						}
					}
				}catch(Exception e) { e.printStackTrace(); }
				
				// Commits only if every step above succeeded; without this call endTransaction
				// rolls back all inserts and updates of the batch.
				db.setTransactionSuccessful();
			}
			finally {
				
	            // inTransaction guards endTransaction for the case where beginTransaction itself
	            // threw.
	            if (db.inTransaction()) {
	                db.endTransaction();
	            }
	            if (usernameCursor != null) {
	            	usernameCursor.close();
	            }
	            
	            // Downloads and notifications start only after the transaction has ended, so the
	            // state writes made by initiateDownload run outside the batch.
	            if(newMsgsFound) {
	            	
	            	for (int i=0;i < newMediaMessageIds.size(); i++) {
	            		Intent downloadIntent = new Intent()
	            		.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", (Serializable)newMediaMessageIds.get(i))
	            		.putExtra("com.shellanoo.mm.EXTRA_ARTIST_COVER", (String)newMediaMessageCovers.get(i));
	            		initiateDownload(downloadIntent);
	            	}
	            	
	            	// With more than one new unread message a summary record with an empty sender
	            	// and TEXT type is posted; with exactly one it carries that sender's name and
	            	// message type. Either way the cached counter is then recomputed from the
	            	// table rather than incremented.
	            	if(totalUnreadMsgs > 0) {
	            		if(totalUnreadMsgs > 1)
	            			BusProvider.getBus().post(new MessageRecord(true, totalUnreadMsgs, "", MessageType.TEXT, rowId));
	            		else
	            			BusProvider.getBus().post(new MessageRecord(true, totalUnreadMsgs, senderName, messageType, rowId));
	            		refreshUnreadCount(false);

	            		Analytics.getInstance().trackEventWithValue("Messages", "Received", Long.valueOf(totalUnreadMsgs));
	            		
	            		Bundle newMsgsBundle = new Bundle();
	            		newMsgsBundle.putLong("NEW_MESSAGES_COUNT", totalUnreadMsgs);
	            		Analytics.getInstance().logFacebookEvent("ReceivedMessages", newMsgsBundle);
	            	} else refreshUnreadCount(false);
	            }
			}
			
		} catch (JSONException e) { e.printStackTrace(); }
		}
		finally {
			
			// The highest mid is reported even when the batch failed, as long as at least one
			// message reached the end of the loop; with mids 10, 7 and 12 this queues
			// markMessage(12).
			if(lastMessageId > -1)
			 MMApplication.getRequestQueue().add(MarkRequest.markMessage(lastMessageId));
			
			BusProvider.getBus().post(new MessagesLoadedEvent(newMsgsFound));
		}
	}
	
	/**
	 * Marks each number in a comma-separated list as having the app. Each entry is trimmed and
	 * stripped of one pair of SQL-style quotes, and empty entries are skipped, so a list such as
	 * '123', "456",, updates the rows for 123 and 456.
	 */
	private void updateMmContacts(Intent intent) {
	     
	    String contactsNumbers = intent.getStringExtra("com.shellanoo.mm.EXTRA_CONTACT_NUMBER");
	    if(StringUtils.isNotBlank(contactsNumbers)) {

	    	SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
	    	if(db == null) return;
	    	
	    	ContentValues values = new ContentValues();
	        values.put("has_mm", 1);
	        // All updates share one transaction, so they are committed together and an exception
	        // rolls every one back.
	        db.beginTransaction();
	        try {
	        	for (String number : contactsNumbers.split(",")) {
	        		String value = unquoteSqlValue(number.trim());
	        		if (value.length() == 0) continue;
	        		db.update("contacts", values, "number = ?", new String[]{value});
	        	}
	        	db.setTransactionSuccessful();
	        } finally {
	        	db.endTransaction();
	        }
	    }
		
	}
	
	/**
	 * Removes one matching pair of single or double quotes and turns each doubled quote inside
	 * into a single one: 'a''b' becomes a'b. Strings shorter than two characters or with
	 * mismatched ends, such as 'abc", are returned unchanged.
	 */
	private static String unquoteSqlValue(String value) {
		if (value.length() >= 2) {
			char first = value.charAt(0);
			char last = value.charAt(value.length() - 1);
			if (first == '\'' && last == '\'') {
				return value.substring(1, value.length() - 1).replace("''", "'");
			}
			if (first == '"' && last == '"') {
				return value.substring(1, value.length() - 1).replace("\"\"", "\"");
			}
		}
		return value;
	}
	
	/**
	 * Marks every RECEIVED message of type MUSIC or MEDIA as READ. The matching rows are counted
	 * first and that count is subtracted from the cached unread counter, clamped at zero: a
	 * counter of 5 with 2 matches becomes 3, a counter of 1 with 3 matches becomes 0. The rows are
	 * then updated with opened_at in seconds, and the reload flag is set only when at least one
	 * row changed.
	 */
	private void markFeedbacksAsRead() {
		
		 SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		 if(db == null) return;
		 
		 
		 String[] queryArgs = new String[]{String.valueOf(MessageState.RECEIVED), String.valueOf(MessageType.MUSIC), String.valueOf(MessageType.MEDIA)};
		 
		 Cursor cursor = null;
		 try {
			 cursor = db.rawQuery("SELECT COUNT(*)    FROM        messages "
					 + "WHERE state = ? AND (message_type = ? OR message_type = ?)", queryArgs);
			 
			 // moveToNext on a fresh cursor moves to the first row, so this reads the single
			 // COUNT(*) result.
			 if (cursor != null && cursor.moveToNext()) {

				 int messagesCount = cursor.getInt(0);
				 if (messagesCount > 0) {
					 int totalUnreadMsgs = AppPreferences.getUnreadMessages();
					 totalUnreadMsgs = totalUnreadMsgs - messagesCount;
		               if(totalUnreadMsgs < 0) totalUnreadMsgs = 0;
					 AppPreferences.setUnreadMessages(totalUnreadMsgs);
					 BusProvider.getBus().post(new MessageRecord(false));
					 
					 ContentValues values = new ContentValues();
					 values.put("state", MessageState.READ);
					 values.put("opened_at", System.currentTimeMillis() / 1000);
					 
					 String where = "state = ? AND (message_type = ? OR message_type = ?)";
					 String[] typeArgs = new String[]{String.valueOf(MessageState.RECEIVED), String.valueOf(MessageType.MUSIC), String.valueOf(MessageType.MEDIA)};
					 
					 // The update is skipped if the database was closed after the count.
					 if (db.isOpen()) {
						 int markedFeedbacks = db.update("messages", values,where, typeArgs);
						 
						 if (markedFeedbacks > 0) 
							 AppPreferences.getPrefs().edit().putBoolean("SHOULD_RELOAD_MESSAGES", true).commit();
					 }
				 }
			 }
		 }
		 finally {
			 
			 if (cursor != null) {
	             cursor.close();
	         }
		 }
	}

	/**
	 * Stores a manually added contact keyed by number. An existing row without a name is
	 * overwritten with all given fields and a ReloadRequest is posted; an existing named row is
	 * left untouched and CreateContactAlreadyExistsEvent carries the stored name; a missing row is
	 * inserted and a ReloadRequest is posted if the insert returned a row id.
	 */
	void upsertContact(int hasMm, String num, String contactName, Integer contactType) {
		
		Cursor cursor = null;
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		if(db == null) return;

		ContentValues values = new ContentValues();
		values.put("number", num);
		values.put("name", contactName);
		values.put("is_manual", true);
		values.put("contact_type", contactType);
		values.put("has_mm", hasMm);
		
		try {
			
			cursor = db.rawQuery("SELECT number, name, has_mm FROM contacts WHERE number = ? LIMIT 1", new String[]{num});
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			        	
			    String name = cursor.getString(cursor.getColumnIndex("name"));
				
				if (name == null) {
			            
				    int updated = MmDatabaseHelper.getInstance().getWritableDatabase()
				    .update("contacts", values, "number = ?", new String[]{num});
				    if(updated > -1)
				    	BusProvider.getBus().post(new ReloadRequest(num, contactName, hasMm));
				    
			    } else {
			    	BusProvider.getBus().post(new CreateContactAlreadyExistsEvent(num, name, hasMm));
			    }
			}
			else {
			    // insert returns -1 on failure, in which case no event is posted.
			    long contactsId = db.insert("contacts", null, values);
			    if(contactsId > -1)
			    	BusProvider.getBus().post(new ReloadRequest(num, contactName, hasMm));      
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Adds a media item to the named playlist by calling addToPlaylist directly. The intent built
	 * here has no EXTRA_MEDIA_ID, so addToPlaylist sees -1 and creates or looks up the library row
	 * from the given values, then falls back to the message row id. PlaylistChangedEvent is posted
	 * with a count of 1 whether or not the link was made.
	 */
	void addMediaToPlaylist(ContentValues values, String playlist, long rowId, Media media) {
		Analytics.getInstance().trackEventWithLabel("Playlist", "Add Media", "Create");
		
		addToPlaylist(new Intent()
		.setAction("com.shellanoo.mm.ACTION_ADD_TO_PLAYLIST")
		.putExtra("com.shellanoo.mm.EXTRA_VALUES", values)
		.putExtra("com.shellanoo.mm.EXTRA_UPDATE_RECENTLY_ADDED", true)
		.putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId)
		.putExtra("com.shellanoo.mm.EXTRA_PLAYLIST", playlist));
		
		BusProvider.getBus().post(new PlaylistChangedEvent(playlist, 1, media));
		
	}
	
	/**
	 * Deletes the playlist row and then its media links as two separate statements outside a
	 * transaction; -1, the default, means no id was given and nothing is deleted.
	 */
	private void deletePlaylist(Intent intent) {
		
		Integer playlistId = intent.getIntExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", -1);
		
		if(playlistId != -1) {
			
			SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
			if(db == null) return;
			
			db.delete("playlists", "playlist_id = ?", new String[]{playlistId.toString()});
			db.delete("playlist_medias", "playlist_id = ?", new String[]{playlistId.toString()});
			
			BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
		}
		
	}
	
	/**
	 * Recomputes the cached unread counter as the number of messages in RECEIVED or EXPIRED state,
	 * overwriting the stored value rather than adjusting it, and posts MessageRecord with the
	 * given flag.
	 */
	private void refreshUnreadCount(boolean shouldNotifyChange) {
	
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		if(db == null) return;

		String selectQuery = "SELECT COUNT(*) FROM messages WHERE state = " +
				MessageState.RECEIVED + " OR state = " + MessageState.EXPIRED;
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			
			int messagesCount = cursor.getInt(0);
			AppPreferences.setUnreadMessages(messagesCount);
			BusProvider.getBus().post(new MessageRecord(shouldNotifyChange));
			
		}
		// Closed outside the if so an empty result still releases the cursor.
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Empties the library, message, playlist and recently-added tables in one transaction and
	 * resets the cached media count; the contacts and most_played tables are not touched. An
	 * exception is printed, the transaction rolls back, and the method returns normally.
	 */
	private void wipeData() {
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		db.beginTransaction();
	    
		try {
		
			db.delete("medias", null, null);
			AppPreferences.setMediaCount(0);
			db.delete("messages", null, null);
			db.delete("message_recipients", null, null);
			db.delete("playlists", null, null);
			db.delete("playlist_medias", null, null);
			db.delete("messages_playlists", null, null);
			db.delete("messages_playlist_medias", null, null);
			db.delete("recent_medias", null, null);
			
			db.setTransactionSuccessful();
		} catch(Exception e) { e.printStackTrace(); }
		finally {
			if (db.inTransaction()) {
	            db.endTransaction();
	       }
		}
	}
	
	/**
	 * Removes a media item from one playlist view. -200 is the absent value for the playlist id,
	 * and both ids must be present. RECENTLY_PLAYED_ID deletes from recent_medias, MOST_PLAYED_ID
	 * hides the item through updateViewCount, and any other id deletes the playlist_medias link;
	 * each path then stores an analytics event and posts LibraryDataInvalidatedEvent.
	 */
	private void removeFromPlaylist(Intent intent) {
		
		Integer playlistId = intent.getIntExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", -200);
		Long mediaId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", -1);
		
		if(playlistId != -200 && mediaId != -1) {
			if(PlaylistListLoader.RECENTLY_PLAYED_ID.equals(playlistId)) {
				
				SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
				db.delete("recent_medias", "media_id = ?", new String[]{mediaId.toString()});
			}
			else if(PlaylistListLoader.MOST_PLAYED_ID.equals(playlistId)) {
				
				// The reset flag is added to the caller's intent, which still carries
				// EXTRA_MEDIA_ID; updateViewCount then hides the item and lowers MOST_PLAYED_COUNT
				// by one.
				intent.putExtra("com.shellanoo.mm.EXTRA_RESET", true);
				updateViewCount(intent);
			}
			else {
				
				SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
				db.delete("playlist_medias",
						"playlist_id = ? AND media_id = ?", 
						new String[]{playlistId.toString(), mediaId.toString()});
			}
			
			Analytics.getInstance().storeEvent(
				"playlist", 
				Arrays.asList("remove", 
					String.valueOf(playlistId), 
					intent.getStringExtra("com.shellanoo.mm.EXTRA_VIDEO_ID"),
					intent.getStringExtra("com.shellanoo.mm.EXTRA_TITLE"),
					intent.getStringExtra("com.shellanoo.mm.EXTRA_ARTIST_NAME"), 
					MessageUtils.translateTabName(intent.getStringExtra("com.shellanoo.mm.EXTRA_LOCATION"), SortOrder.SIZE)));
			
			BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
		}
	}
	
	/**
	 * Records a library item as recently added and trims the list. The item can be given as a
	 * medias rowid, a Media object or a media id, checked in that order, and at least one must be
	 * present. The insert and the trim share one transaction.
	 */
	private void updateRecentlyAdded(Intent intent) {
		
		Media media = intent.getParcelableExtra("com.shellanoo.mm.EXTRA_MEDIA");
		Long mediaId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", -1);
		Long rowId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1);
		
		if(media != null || rowId != -1 || mediaId != -1) {

			SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
			if(db == null) return;
			
			try {
				
				// The trim keeps the PAGE_SIZE rows with the highest id: with a limit of 3 and ids
				// 1 to 5, rows 1 and 2 are deleted.
				db.beginTransaction();
				if(rowId > -1) {
					
					// Copies media_id from the medias row with that rowid; when no row matches,
					// nothing is inserted but the trim still runs.
					db.execSQL("INSERT OR IGNORE INTO recent_medias (media_id)    SELECT media_id FROM medias WHERE medias.rowid = ?",
							new String[]{rowId.toString()});
				}
				else if(media != null) {
					
					ContentValues values = new ContentValues();
					values.put("media_id", media.getId());
					db.insertWithOnConflict("recent_medias", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
				else if(mediaId > -1) {
					
					ContentValues values = new ContentValues();
					values.put("media_id", mediaId);
					db.insertWithOnConflict("recent_medias", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
				
				// keep only the newest rows
				db.execSQL("DELETE FROM recent_medias WHERE id NOT IN (SELECT id FROM recent_medias ORDER BY id DESC LIMIT ?);",
						new String[]{ String.valueOf(AppConstants.PAGE_SIZE) });
				
				db.setTransactionSuccessful();
				
				// The event is posted inside the try, before endTransaction in the finally block
				// commits the changes.
				BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
			}
			finally { if (db.inTransaction()) { db.endTransaction(); } }		
			
		}
	}
	
	/**
	 * Removes a media item from the library by media_id: its playlist links and recently-added
	 * entry go first, then the medias row. The cached media count drops by one only when a medias
	 * row was actually deleted, e.g. 10 becomes 9, and MediaDeletedEvent is posted whenever an id
	 * was given.
	 */
	private void deleteMediaFromLibrary(Intent intent) {
		
		Long id = intent.getLongExtra("com.shellanoo.mm.EXTRA_ID", -1);
		
		if(id > -1) {
			
			SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
			if(db == null) return;
			
			db.delete("playlist_medias", "media_id = ?", new String[]{id.toString()});
			db.delete("recent_medias", "media_id = ?", new String[]{id.toString()});
			int updated = db.delete("medias", "media_id = ?", new String[]{id.toString()});
			if(updated > 0) {
				
	    	    AppPreferences.setMediaCount(AppPreferences.getIntPref("MEDIAS_COUNT", 0)-1);
			}
			
			BusProvider.getBus().post(new MediaDeletedEvent());
		}
	}
	
	/**
	 * Runs both deletions in order from the same intent: deleteMediaFromMessages reads
	 * EXTRA_ROW_ID as a messages rowid, while deleteMediaFromLibrary reads EXTRA_ID as a media_id,
	 * so a caller wanting both effects must set both extras.
	 */
	private void deleteMediaEverywhere(Intent intent) {
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		if(db == null) return;
	
		deleteMediaFromMessages(intent);
		deleteMediaFromLibrary(intent);
		BusProvider.getBus().post(new MediaDeletedEvent());
		BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
	}
	
	/**
	 * Hides a message rather than deleting it by setting its state to SEEN. The previous state is
	 * read first so the unread counter is recomputed when the row had been RECEIVED. Returns the
	 * update count, or -1 when no database is available.
	 */
	private int deleteMediaFromMessages(Intent intent) {

		final SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		final Long rowId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1);
		int updated = -1;
		
		if(db != null) {

			int state = -1;
			Cursor cursor = db.rawQuery("SELECT state FROM messages WHERE rowid = ?", new String[]{ rowId.toString() });
			if(cursor != null && cursor.moveToFirst()) {
				state = cursor.getInt(cursor.getColumnIndex("state"));
			}
			if(cursor != null) cursor.close();
			
			ContentValues values = new ContentValues();
			values.put("state", MessageState.SEEN);
			updated = db.update("messages", values, "rowid = ?", new String[]{ rowId.toString() });
			if(updated != -1 && state == MessageState.RECEIVED)
				refreshUnreadCount(false);
			// Posted whenever the database was available, even when no row matched.
			BusProvider.getBus().post(new MessageStateChangedEvent(true));
		}
		
		return updated;
	}
	
	/**
	 * Forwards a Media item as a new message. A media id of 0 queues its creation in the library
	 * as a later intent on this service; then the message row is inserted and, if that worked,
	 * NotifyRowTask is started on the shared thread pool with the row id, recipients and media
	 * fields.
	 */
	private void forwardMessage(Intent intent) {
		
		Media media = intent.getParcelableExtra("com.shellanoo.mm.EXTRA_MEDIA");
		Long mediaId = media.getId();
		
		// The null check comes first because comparing a null Long with 0 would unbox it and
		// throw.
		if(mediaId != null && mediaId == 0) {
			
			ContentValues values = new ContentValues();
			// Media getters map to columns the same way in updateViewCount,
			// saveMessagePlaylistData and the JSON built by sendPlaylist: getTitle to artist,
			// getAlbum to title, getArtist to album, getFileName to video_id, getFilePath to
			// video_type, getChecksum to username and getGenre to media_path; keep them aligned
			// when editing one.
			values.put("media_path", media.getGenre());
			values.put("image_path", media.getAlbumArt());
			values.put("artist", media.getTitle());
			values.put("album", media.getArtist());
			values.put("title", media.getAlbum());
			values.put("duration", media.getDurationMs());
			values.put("external_id", media.getThumbnailUrl());
			values.put("video_id", media.getFileName());
			values.put("video_type", media.getFilePath());
			values.put("artist_updated_at", System.currentTimeMillis());
			values.put("username", media.getChecksum());
			
			// Queued rather than called, so the library row is created only after this intent,
			// including the message insert below, has finished.
			startService(new Intent(this, DBIntentService.class)
			.setAction("com.shellanoo.mm.ACTION_CREATE_MEDIA_FROM_VALUES")
			.putExtra("com.shellanoo.mm.EXTRA_VALUES", values)
			.putExtra("com.shellanoo.mm.EXTRA_UPDATE_RECENTLY_ADDED", true));
		}
		
		// The message is inserted whether or not the media was already in the library; a negative
		// row id means the insert failed and nothing is sent.
		Long newMessageRowId = MessageUtils.insertMediaMessage(media);
		
		String artistCover = media.getAlbumArt();
		LinkedHashSet recipients = (LinkedHashSet)intent.getSerializableExtra("com.shellanoo.mm.EXTRA_RECIPIENTS");

		if(newMessageRowId > -1)
			new NotifyRowTask(this, newMessageRowId).
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newMessageRowId, recipients, null, media.getFileName(), media.getFilePath(), artistCover, media.getChecksum());
	}

	/**
	 * Re-queues a message. The row is copied into a new row in the saved state (ERROR, the state the
	 * send step picks up) with created_at set to now in seconds, its recipients are moved to the new
	 * row, and the old row is deleted.
	 */
	final void resendMessage(Intent intent) {
		
		Cursor cursor = null;
		// -1 means no row was given, and the method then does nothing.
		Long rowId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1);
		String artistCover = null;
		Long newRowId = null;
		String videoId = null, videoType = null;
		
		if(rowId != -1) {
			
			final long timeStamp = System.currentTimeMillis() / 1000;
		    SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();

		    try {
			// getColumnIndex returns -1 for a column the query lacks, and reading index -1 throws,
			// so every column read below must exist in messages.
			cursor = db.rawQuery("SELECT * FROM messages WHERE rowid = ?", new String[]{ rowId.toString() });
			if( cursor != null && cursor.moveToFirst()) {
				
				String mediaPath = cursor.getString(cursor.getColumnIndex("media_path"));
				artistCover = cursor.getString(cursor.getColumnIndex("image_path"));
				videoId = cursor.getString(cursor.getColumnIndex("video_id"));
				videoType = cursor.getString(cursor.getColumnIndex("video_type"));
				
				ContentValues messageValues = new ContentValues();
				messageValues.put("sender_number", cursor.getString(cursor.getColumnIndex("sender_number")));
				messageValues.put("sender_name", cursor.getString(cursor.getColumnIndex("sender_name")));
				messageValues.put("direction", cursor.getInt(cursor.getColumnIndex("direction")));
				messageValues.put("media_path", mediaPath);
				messageValues.put("media_state", cursor.getInt(cursor.getColumnIndex("media_state")));
	            messageValues.put("image_path", artistCover);
				messageValues.put("image_state", cursor.getInt(cursor.getColumnIndex("image_state")));
				messageValues.put("artist", cursor.getString(cursor.getColumnIndex("artist")));
				messageValues.put("album", cursor.getString(cursor.getColumnIndex("album")));
				messageValues.put("title", cursor.getString(cursor.getColumnIndex("title")));
				messageValues.put("recipients_count", cursor.getInt(cursor.getColumnIndex("recipients_count")));
				messageValues.put("duration", cursor.getString(cursor.getColumnIndex("duration")));
	            // created_at is reset to now in seconds; message_id is not among the copied
	            // columns.
	            messageValues.put("created_at", timeStamp);
	            messageValues.put("state", MessageState.ERROR);
	            messageValues.put("external_id", cursor.getString(cursor.getColumnIndex("external_id")));
	            messageValues.put("video_id", videoId);
	            messageValues.put("video_type", videoType);
	            
	            // insert returns -1 on failure; the old row and its recipients are then left as
	            // they were and nothing is uploaded.
	            long messageId = db.insert("messages", null, messageValues);
	            
	            if(messageId > -1) {
	            	
	            	// move the recipients to the new row and drop the old one
	            	messageValues.clear();
	            	messageValues.put("message_row_id", messageId);
	            	db.update("message_recipients", messageValues, "message_row_id = ?",  new String[]{ String.valueOf(rowId) });
	            	db.delete("messages", "messages.rowid = ?", new String[]{ rowId.toString() });
	            	
	            	newRowId = messageId;
	            }
			}
			
		    }
		    finally {  
		    	
		    	if (cursor != null) cursor.close();
		    	// newRowId is set only after the insert, the recipient move and the delete have
		    	// run, so the upload token request is queued only for a row that replaced the old
		    	// one. Its listeners get the new row id plus the cover and video fields read
		    	// above.
		    	if (null != newRowId) {
		    		
		    			UploadBundleListener uploadBundleListener = new UploadBundleListener(this, newRowId, artistCover, videoId, videoType);
						SubmitErrorListener submitErrorListener = new SubmitErrorListener(this, newRowId, videoType);
						MMApplication.getRequestQueue().add(UploadTokenRequest.create(uploadBundleListener, submitErrorListener));
						
						BusProvider.getBus().post(new MessageStateChangedEvent());
	            }
			}
		}
	}
	
	/**
	 * Moves every EXPIRED, ERROR or QUEUED message to DELIVERED in one update, the state that
	 * reloadFailedMessages later retries; the event is posted only when at least one row changed.
	 */
	private void clearFailedMessages(Intent intent) {
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		if(db == null) return;
		
		String[] args = new String[]{ MessageState.EXPIRED.toString(), MessageState.ERROR.toString(), MessageState.QUEUED.toString() };
		ContentValues values = new ContentValues();
		values.put("state", MessageState.DELIVERED);
		
		int messagesUpdated = db.update("messages", values, "state IN (?, ?, ?)", args);
		if(messagesUpdated > 0)
			BusProvider.getBus().post(new MessageStateChangedEvent());
		
	}
	
	/**
	 * Creates a playlist from the EXTRA_PLAYLIST title and, when EXTRA_SHOULD_ADD_TO_PLAYLIST is
	 * set, adds the item described by EXTRA_VALUES to it. Returns the new row id, or -1 when no
	 * database was available or the row was not inserted; PlaylistCreatedEvent is posted only for
	 * a newly inserted row.
	 */
	private long createPlaylist(Intent intent) {
		
		long playlistId = -1;
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		if(db == null) return -1;
		
		String playlist = intent.getStringExtra("com.shellanoo.mm.EXTRA_PLAYLIST");
		
		ContentValues playlistValues = new ContentValues();
		playlistValues.put("title", playlist);
		// created_at is in milliseconds here, while message rows store seconds.
		playlistValues.put("created_at", System.currentTimeMillis());
		playlistValues.put("total_minutes", 0);
		playlistValues.put("p_type", ShareTarget.NONE);
		
		// With CONFLICT_IGNORE a row that breaks a table constraint is not inserted and -1 is
		// returned instead of an exception being thrown.
		playlistId = db.insertWithOnConflict("playlists", null, playlistValues, SQLiteDatabase.CONFLICT_IGNORE);
		boolean playlistCreated = playlistId > -1;
		
		if(intent.getBooleanExtra("com.shellanoo.mm.EXTRA_SHOULD_ADD_TO_PLAYLIST", false)) {
			
			// EXTRA_VALUES is required whenever the add flag is set, since getAsString is called
			// on it directly.
			ContentValues values = (ContentValues)intent.getParcelableExtra("com.shellanoo.mm.EXTRA_VALUES");
			String imageUrl = values.getAsString("image_path");
			
			// remote covers are downloaded first
			if(imageUrl!= null && imageUrl.startsWith("http")) {
				
				// The file name comes from the SHA-1 hex of the URL, so the same URL always maps
				// to the same path.
				String diskFileName = ImageStorage.getMediaImagePath(ApiUtils.sha1Hex(imageUrl));		
				// addToPlaylist is not called on this path; the request receives the intent and
				// values instead, and IntentRetryErrorListener receives the intent for its error
				// handling.
				Request<?> request = new PlaylistImageDownloadRequest(this, com.android.volley.Request.Method.GET, imageUrl, 
						new IntentRetryErrorListener(this, intent), diskFileName, values, intent);
				// Volley is told not to keep the response in its cache.
				request.setShouldCache(false);
				MMApplication.getRequestQueue().add(request);
			}
			else addToPlaylist(intent);
		}
		
		if(playlistCreated)
			BusProvider.getBus().post(new PlaylistCreatedEvent(playlist));
		
		return playlistId;
	}
	
	/**
	 * Sends the song list held by the application as a playlist message. The recipients are joined
	 * into one comma-separated string, a local playlist and message row are created and the songs
	 * saved for that message, each song becomes a JSON object, and PlaylistSendRequest is queued
	 * with listeners tied to the message row id.
	 */
	private void sendPlaylist(Intent intent) {
		

		// Stays -1 when the local playlist cannot be created; the request below is still sent and
		// its listeners then get -1.
		Long messageRowId = -1L;
		String playlistTitle = intent.getStringExtra("com.shellanoo.mm.EXTRA_TITLE");
		
		ArrayList<Media> songsList = app.getSongList(0);
		
		LinkedHashSet recipients = (LinkedHashSet)intent.getSerializableExtra("com.shellanoo.mm.EXTRA_RECIPIENTS");
		Iterator rIter = null;
		String recipientsStr = "";
		
		// Joins with commas and no trailing separator: a set of a, b and c gives "a,b,c", and a
		// null or empty set gives an empty string.
		if(recipients != null) {
			rIter = recipients.iterator();
			while((rIter !=  null) && rIter.hasNext()) {
					
					recipientsStr = recipientsStr.concat(rIter.next().toString());
					if(rIter.hasNext()){
						recipientsStr = recipientsStr.concat(",");
					}
				
			}
		}
		
		int playlistRowId =  MessageUtils.createPlaylist(playlistTitle);
		
		if(playlistRowId > 0) {
			
			messageRowId = MessageUtils.insertMessage(playlistRowId, playlistTitle, recipients);
			
			app.setSongList(songsList, -1);
			
			Intent saveIntent = new Intent().putExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", playlistRowId);
			// saveMessagePlaylistData reads the song list from the application again rather than
			// using songsList.
			saveMessagePlaylistData(saveIntent);
		}
		
		int songsListSize = songsList.size();
		JSONArray songsArray = new JSONArray();
		for(int i = 0; i< songsListSize; i++) {
			try {
				Media media = (Media)songsList.get(i);
				JSONObject songObj = new JSONObject();
				songObj.put("video_id", media.getFileName());
				songObj.put("video_type", media.getFilePath());
				String sendMediaUsername = media.getChecksum();
				if(sendMediaUsername != null) songObj.put("username", sendMediaUsername);
				songObj.put("song_name", media.getAlbum());
				songObj.put("artist_name", media.getTitle());
				Long duration = media.getDurationMs();
				// Duration is sent as whole seconds in a string: 215000 ms becomes "215"; a null
				// or zero duration leaves the key out.
				if(duration != null && duration > 0) songObj.put("duration", String.valueOf(duration / 1000));
				songsArray.put(songObj);
 				
			} catch (JSONException e) { e.printStackTrace();
				// A JSONException stops the loop, so the request goes out with only the songs
				// built before it.
				break;
			}
		}
		
		MMApplication.getRequestQueue().add(PlaylistSendRequest.sendPlaylist(playlistTitle, recipientsStr, songsArray, 
				new MessageIdResponseListener(this, messageRowId), new MessageStateErrorListener(this, messageRowId)));
		
	}

	
	/**
	 * Copies the application's song list into messages_playlist_medias under the given playlist
	 * id. A missing id (-1) or a null list stops it; null songs are skipped, and rows that break a
	 * constraint are ignored one by one.
	 */
	private void saveMessagePlaylistData(Intent intent){
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		if(db == null) return;
		
		ArrayList<Media> songsList = app.getSongList(0);
		
		int pId = intent.getIntExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", -1);
		
		if(songsList == null || pId == -1) return;
		
		int songsListSize = songsList.size();
		for(int i = 0; i< songsListSize; i++) {
			
			Media songMedia = (Media)songsList.get(i);
			if(songMedia == null) continue;

			ContentValues songValues = new ContentValues();
			songValues.put("playlist_id", pId);
			songValues.put("title", songMedia.getAlbum());
			songValues.put("artist", songMedia.getTitle());
			songValues.put("image_path", songMedia.getAlbumArt());
			// duration is stored here in milliseconds, while loadMessages stores the duration
			// string sent by the server.
			songValues.put("duration", songMedia.getDurationMs());
			songValues.put("video_id", songMedia.getFileName());
			songValues.put("video_type", songMedia.getFilePath());
			songValues.put("selected_image_path", songMedia.getSourceUrl());
			songValues.put("username", songMedia.getChecksum());
			
			long songId = db.insertWithOnConflict("messages_playlist_medias", null, songValues, SQLiteDatabase.CONFLICT_IGNORE);
			if(songId > -1) {
				
			}
		}
	}
	
	
	/**
	 * Applies a new order to playlists: the i-th id gets the i-th order value, so ids ["4", "9"]
	 * with orders ["0", "1"] set playlist 4 to 0 and playlist 9 to 1. The order list must be at
	 * least as long as the id list, and each statement runs on its own without a transaction.
	 */
	private void updatePlaylistOrder(Intent intent) {
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
				
		ArrayList<String> playlistIds = intent.getExtras().getStringArrayList("com.shellanoo.mm.EXTRA_IDS_LIST");
		ArrayList<String> orderList = intent.getExtras().getStringArrayList("com.shellanoo.mm.EXTRA_ORDER_LIST");
		
		if(db != null && playlistIds != null && orderList != null) {
		
			for(int i = 0; i < playlistIds.size(); i++) {
				
				String dbUpdateQuery = "UPDATE playlists SET p_order = ? WHERE playlist_id = ? ";
				db.execSQL(dbUpdateQuery, new String [] {orderList.get(i), playlistIds.get(i)});
	
			}
		}
		
	}
	
	
	/**
	 * Same pairing as updatePlaylistOrder, applied to the sort column of one playlist's media
	 * links. Here EXTRA_PLAYLIST carries an int id, whereas addToPlaylist and createPlaylist read
	 * that extra as a title string.
	 */
	private void updateSinglePlaylistOrder(Intent intent) {
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
				
		ArrayList<String> songIds = intent.getExtras().getStringArrayList("com.shellanoo.mm.EXTRA_IDS_LIST");
		ArrayList<String> orderList = intent.getExtras().getStringArrayList("com.shellanoo.mm.EXTRA_ORDER_LIST");
		int playlistId = intent.getIntExtra("com.shellanoo.mm.EXTRA_PLAYLIST", -1);
		
		if(db != null && songIds != null && orderList != null && playlistId != -1) {
		
			for(int i = 0; i < songIds.size(); i++) {
				
				String dbUpdateQuery = "UPDATE playlist_medias SET sort = ? WHERE media_id = ? and playlist_id = ?";
				db.execSQL(dbUpdateQuery, new String [] {orderList.get(i), songIds.get(i), String.valueOf(playlistId)});
	
			}
		}
		
	}
	
	/**
	 * Adds media to a playlist, first fetching its cover when EXTRA_ARTIST_COVER holds a URL.
	 * Without a URL addMediaToPlaylist runs at once; otherwise an ImageDownloadRequest is queued
	 * to a file named by the SHA-1 of the URL, and both it and RetrySaveErrorListener receive the
	 * values, title, row id and media. The response is not kept in Volley's cache.
	 */
	private void downloadPlaylistCover(Intent intent) {
		
		String imageUrl = intent.getStringExtra("com.shellanoo.mm.EXTRA_ARTIST_COVER");
		String playlist = intent.getStringExtra("com.shellanoo.mm.EXTRA_TITLE");
		Long rowId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1);
		ContentValues values = (ContentValues)intent.getParcelableExtra("com.shellanoo.mm.EXTRA_VALUES");
		Media media = intent.getParcelableExtra("com.shellanoo.mm.EXTRA_MEDIA");

		if(imageUrl == null) 
			addMediaToPlaylist(values, playlist, rowId, media);
		else {
			
			String diskFileName = ImageStorage.getMediaImagePath(ApiUtils.sha1Hex(imageUrl));		
			Request<?> request = new ImageDownloadRequest(this, com.android.volley.Request.Method.GET, imageUrl, 
					new RetrySaveErrorListener(this, values, playlist, rowId, media), diskFileName, values, playlist, rowId, media);
			request.setShouldCache(false);
			MMApplication.getRequestQueue().add(request);
		}
		
	}
	
	/**
	 * Links a media item to a playlist found by title. The media id comes from EXTRA_MEDIA_ID when
	 * that id is in the library, otherwise from createMediaFromValues, and, if still not positive
	 * and a message row id is given, from a library row created from that message. The link is
	 * then inserted, followed by an analytics event and LibraryDataInvalidatedEvent.
	 */
	final void addToPlaylist(Intent intent) {
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		
		if(db == null) return;
		
		Cursor mediasCursor = null, cursor = null;
		
		try {
			
			String playlist = intent.getStringExtra("com.shellanoo.mm.EXTRA_PLAYLIST");
			// Lower-casing the title here and comparing against LOWER(title) below makes the
			// lookup case-insensitive, so Road Trip matches a stored road trip.
			if(playlist != null)
				playlist = playlist.toLowerCase();
			Long mediaId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", -1);
			Long rowId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1);
			ContentValues values = (ContentValues)intent.getParcelableExtra("com.shellanoo.mm.EXTRA_VALUES");
			
			mediasCursor = db.rawQuery("SELECT media_id FROM medias WHERE media_id  = ? LIMIT 1", 
					new String[]{mediaId.toString()});
	
			// the media is not in the library yet
			if((mediaId <= 0 && values != null) || mediasCursor == null || !mediasCursor.moveToFirst()) {
				// createMediaFromValues returns -1 when no values were passed, which leads to the
				// message fallback below. When it inserts a row with EXTRA_UPDATE_RECENTLY_ADDED
				// set it also overwrites EXTRA_ROW_ID on this intent with the medias rowid, but
				// rowId was already read above, so the message row id is kept.
				mediaId = createMediaFromValues(intent);
			}
	
			if(rowId != -1 && mediaId <= 0) {
				
				Long libraryRowId = createMediaFromMessage(intent);
				if(libraryRowId == -1) {}
				
				if (mediasCursor != null) mediasCursor.close();
				// createMediaFromMessage returns 0 when the message was not found or its video is
				// already in the library, so the media is then looked up by the message's
				// video_id; any other value is treated as the new medias rowid.
				if (libraryRowId == 0) {
					mediasCursor = db.rawQuery("SELECT media_id FROM medias WHERE video_id = (SELECT video_id FROM messages WHERE rowid = ?)", 
							new String[]{rowId.toString()});
				} else {
					mediasCursor = db.rawQuery("SELECT media_id FROM medias WHERE rowid = ?", 
							new String[]{libraryRowId.toString()});
				}
				// Returning here still runs the finally block, which closes both cursors; nothing
				// is linked.
				if(mediasCursor != null && mediasCursor.moveToFirst() && mediasCursor.getCount() != 0) {
					mediaId = mediasCursor.getLong(mediasCursor.getColumnIndex("media_id"));
				} else 
					return;
				
				// The recently-added entry is keyed by the medias rowid from
				// createMediaFromMessage.
				updateRecentlyAdded(new Intent().putExtra("com.shellanoo.mm.EXTRA_ROW_ID", libraryRowId));
			}
			
			cursor = db.rawQuery("SELECT playlist_id FROM playlists WHERE LOWER(title)  = ? LIMIT 1", 
					new String [] {playlist});		
			
			// The link needs both a matching playlist and a positive media id; otherwise nothing
			// is written and no event is posted.
			if(cursor != null && cursor.moveToFirst() && mediaId > 0) {
					
				int pId = cursor.getInt(cursor.getColumnIndex("playlist_id"));
				
				values = new ContentValues();
				values.put("media_id", mediaId);
				values.put("playlist_id", pId);
				
				db.insertWithOnConflict("playlist_medias", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				
				Analytics.getInstance().storeEvent(
					"playlist", 
					Arrays.asList("add", 
						String.valueOf(pId), 
						intent.getStringExtra("com.shellanoo.mm.EXTRA_VIDEO_ID"),
						intent.getStringExtra("com.shellanoo.mm.EXTRA_TITLE"),
						intent.getStringExtra("com.shellanoo.mm.EXTRA_ARTIST_NAME"), 
						MessageUtils.translateTabName(intent.getStringExtra("com.shellanoo.mm.EXTRA_LOCATION"), SortOrder.SIZE)));
				
				BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
			
			}
			
		}
		finally {
			
			if (mediasCursor != null) {
				mediasCursor.close();
			}
			
			if (cursor != null) {
				cursor.close();
			}
		}
		
	}
	
	/**
	 * -8 is the absent value; any id of zero or below, or a null name, leaves the playlist
	 * unchanged.
	 */
	private void renamePlaylist(Intent intent) {
		
		int playlistId = intent.getIntExtra("com.shellanoo.mm.EXTRA_PLAYLIST_ID", -8);
		String playlistName = intent.getStringExtra("com.shellanoo.mm.EXTRA_PLAYLIST");
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();

		if(db != null && playlistId > 0 && playlistName != null) {
			
			String sql = "UPDATE playlists SET title=? WHERE playlist_id=? ";
			db.execSQL(sql, new String[] {playlistName, String.valueOf(playlistId)});
			
			BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
		}
	}
	
	/**
	 * Finishes a message download. On success the server is told, and unless the message is
	 * already DELIVERED its state becomes RECEIVED, both download states become DOWNLOADED and
	 * image_path is set to the EXTRA_PATH file or, without one, kept at the stored value. On
	 * failure the message is set to DELIVERED with a change notification, the state
	 * reloadFailedMessages retries.
	 */
	private void handleDownloadComplete(Intent intent) {
		
		long messageId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1);
		boolean success = intent.getBooleanExtra("com.shellanoo.mm.EXTRA_SUCCESS", false);
		
		if(messageId != -1) {
			
			if(success) {
				
				MMApplication.getRequestQueue().add(MarkDownloadRequest.markDownload(String.valueOf(messageId)));
				
				SQLiteDatabase db = MmDatabaseHelper.getInstance().getReadableDatabase();
				// Excluding DELIVERED rows means a success reported after the message was moved to
				// that state does not change it.
				String sql = "SELECT media_state, image_state, image_path FROM messages WHERE state != ? AND message_id = ?";
				String[] args = new String [] {MessageState.DELIVERED.toString(), String.valueOf(messageId)};
				Cursor cursor = null;
				
				try {
					cursor = db.rawQuery(sql, args);
					if(cursor.moveToFirst()) {
						
						String coverPath = intent.getStringExtra("com.shellanoo.mm.EXTRA_PATH");
						
						if(coverPath == null) {
							
							coverPath =  cursor.getString(cursor.getColumnIndex("image_path"));
						}
						
						ContentValues values = new ContentValues();
						values.put("state", MessageState.RECEIVED);
						values.put("media_state", DownloadState.DOWNLOADED);
						values.put("image_state", DownloadState.DOWNLOADED);
						values.put("image_path", coverPath);
						
						values.put("media_state", DownloadState.DOWNLOADED);
						values.put("state", MessageState.RECEIVED);
						 
						Intent updateIntent = new Intent()
						.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
						.putExtra("com.shellanoo.mm.EXTRA_VALUES", values);

						// updateMessageValues matches by message_id, because only EXTRA_MESSAGE_ID
						// is set on this intent.
						updateMessageValues(updateIntent);
						BusProvider.getBus().post(new MessageStateChangedEvent());
					}
				}
				finally {
					if(cursor != null)
						cursor.close();
				}
			}
			else updateMessageState(intent
					.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.DELIVERED)
					.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
					.putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true));
		}
	}

	/**
	 * Returns the library media_id for the item in EXTRA_VALUES, creating the medias row if its
	 * video_id is not there yet. An existing video_id returns that row's media_id with no insert
	 * and no analytics event. A new row raises MEDIAS_COUNT by one and is read back by rowid to
	 * get its media_id. -1 comes back for missing values, a null database or an insert that did
	 * not happen.
	 */
	private long createMediaFromValues(Intent intent) {
		
		Cursor cursor = null, mediasCursor = null;
		long mediaId = -1; 
		
		ContentValues values = (ContentValues)intent.getParcelableExtra("com.shellanoo.mm.EXTRA_VALUES");
	    SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
			
		if(values == null) return mediaId;
		
		String [] queryParams = { values.getAsString("video_id")};
		
		if(db != null) {
		
			try {
				
				mediasCursor = db.rawQuery("SELECT video_id, media_id FROM medias WHERE video_id = ?", queryParams);
				if (mediasCursor != null && mediasCursor.moveToFirst()) {
					mediaId = mediasCursor.getLong(mediasCursor.getColumnIndex("media_id"));
				} else {
					
					Analytics.getInstance().storeEvent(
						"add_library", 
						Arrays.asList(values.getAsString("video_id"), 
							values.getAsString("title"), 
							values.getAsString("artist")));
					
					
					long rowId = db.insertWithOnConflict("medias", null, values, SQLiteDatabase.CONFLICT_IGNORE);
					
					if(rowId > -1) {
						  
			    	    AppPreferences.setMediaCount(AppPreferences.getIntPref("MEDIAS_COUNT", 0)+1);
						
						// Adding EXTRA_ROW_ID to the caller's intent makes updateRecentlyAdded use
						// its rowid branch, and the extra stays on that intent after this method
						// returns.
						if(intent.getBooleanExtra("com.shellanoo.mm.EXTRA_UPDATE_RECENTLY_ADDED", false))
							updateRecentlyAdded(intent.putExtra("com.shellanoo.mm.EXTRA_ROW_ID", rowId));
						else BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
						
						cursor = db.rawQuery("SELECT media_id FROM medias WHERE rowid = ?", new String[]{ String.valueOf(rowId) });
						if(cursor != null && cursor.moveToNext()) {
							mediaId = cursor.getLong(cursor.getColumnIndex("media_id"));
						} else mediaId = -1;
					} else mediaId = -1;
				}
				
			} finally {
				
				if(mediasCursor != null) mediasCursor.close();
				if(cursor != null) cursor.close();
			}
		} else mediaId = -1;
		
		return mediaId;
	}
	
	/**
	 * Copies a message's song into the library. The message is chosen by EXTRA_ROW_ID when given,
	 * else by EXTRA_MESSAGE_ID, and a TEXT message also queues a read receipt with the unread
	 * total. Returns the new medias rowid, 0 when the message was not found or its video_id is
	 * already in the library, or -1 when the insert did not happen.
	 */
	private long createMediaFromMessage(Intent intent) {
		
		long rowId = 0;
		Cursor cursor = null, mediasCursor = null;
		String whereCondition = "WHERE message_id = ?";
		Long messageId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1);
		Long newRowId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1);
		String [] queryArgs = {String.valueOf(messageId)};
		
		if(newRowId != -1) {
			
			 whereCondition = "WHERE rowid = ?";
			 queryArgs = new String[]{String.valueOf(newRowId)};
		}
		
		try {

			String mediasQuery = "SELECT message_id, media_path, image_path, artist, album, title, duration, external_id, video_id, video_type, message_type    FROM        messages "
					+ whereCondition;
			SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
			cursor = db.rawQuery(mediasQuery , queryArgs);
			
			if(cursor != null && cursor.moveToFirst()) {
				
				int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
				
				if(messageType == MessageType.TEXT) {
					// The unread total defaults to the cached counter when the intent does not
					// carry one.
					int totalUnreadMsgs = intent.getIntExtra("com.shellanoo.mm.EXTRA_TOTAL_UNREAD_MSGS", AppPreferences.getUnreadMessages());
					Long messageID =  cursor.getLong(cursor.getColumnIndex("message_id"));
					String mId = String.valueOf(messageID);
					MMApplication.getRequestQueue().add(MarkReadRequest.markRead(mId, totalUnreadMsgs, null, new MessageErrorListener(this, mId)));
				}
				
				mediasCursor = db.rawQuery("SELECT video_id FROM medias WHERE video_id = ?", new String[]{ cursor.getString(cursor.getColumnIndex("video_id")) });
				
				// already in the library
				if(mediasCursor != null && mediasCursor.moveToFirst()) {
					// Returning here still closes both cursors in the finally block; rowId is
					// still 0.
					return rowId;
				}
				
				ContentValues values = new ContentValues();
		        values.put("media_path", cursor.getString(cursor.getColumnIndex("media_path")));
		        values.put("image_path", cursor.getString(cursor.getColumnIndex("image_path")));
		        values.put("artist", cursor.getString(cursor.getColumnIndex("artist")));
		        values.put("album", cursor.getString(cursor.getColumnIndex("album")));
		        values.put("title", cursor.getString(cursor.getColumnIndex("title")));
		        values.put("duration", cursor.getString(cursor.getColumnIndex("duration")));
		        values.put("external_id", cursor.getString(cursor.getColumnIndex("external_id")));
		        values.put("video_id", cursor.getString(cursor.getColumnIndex("video_id")));  
		        values.put("video_type", cursor.getString(cursor.getColumnIndex("video_type")));
		        values.put("artist_updated_at", System.currentTimeMillis());
				rowId = db.insertWithOnConflict("medias", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
					
				// The message cursor is closed before the variable is reused; the finally block
				// closes whichever cursor it holds at the end.
				cursor.close();
				cursor = db.rawQuery("SELECT media_id FROM medias WHERE rowid = ?", new String [] { String.valueOf(rowId)});
				if(cursor != null && cursor.moveToFirst()) {
					
					Long mediaId = cursor.getLong(0);
					// NewMediaEvent gets the EXTRA_ROW_ID value, which is -1 when the message was
					// chosen by message_id, together with the new media_id.
					BusProvider.getBus().post(new NewMediaEvent(newRowId, mediaId));
					updateRecentlyAdded(new Intent().putExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", mediaId));
				}
			}
		} finally { 
			if(cursor != null)
				cursor.close();
			
			if (mediasCursor != null)
				mediasCursor.close();
		}
		
		return rowId;
	}

	/**
	 * Turns a received playlist message into a library playlist. The message is chosen by rowid or
	 * message_id as in createMediaFromMessage, and a PLAYLIST message also queues a read receipt.
	 * A library playlist is created from the message title, and each song saved under the
	 * message's playlist_id is added to the library and linked to it. Always returns 0.
	 */
	private long updateMessageValuesCopy(Intent intent) {
		
		Cursor messagesCursor = null, medias = null;
		Long messageId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1);
		Long rowId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1);
		String whereCondition = "WHERE message_id = ?";
		String [] queryArgs = { String.valueOf(messageId) };
		if(rowId != -1) {
			whereCondition = "WHERE rowid = ?";
			queryArgs = new String[]{String.valueOf(rowId)};

		}
		
		try{
			
			String selectQuery = "SELECT message_id, title, message_type, playlist_id    FROM        messages " + whereCondition;
			SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();

			if(db!= null) {
				messagesCursor = db.rawQuery(selectQuery, queryArgs);
			
			
				if(messagesCursor != null && messagesCursor.moveToFirst()) {
					
					int messageType = messagesCursor.getInt(messagesCursor.getColumnIndex("message_type"));
					
					if(messageType == MessageType.PLAYLIST) {
						
						int totalUnreadMsgs = intent.getIntExtra("com.shellanoo.mm.EXTRA_TOTAL_UNREAD_MSGS",  AppPreferences.getUnreadMessages());
						String messageIDStr = String.valueOf(messagesCursor.getLong(messagesCursor.getColumnIndex("message_id")));
						MMApplication.getRequestQueue().add(MarkReadRequest.markRead(messageIDStr, totalUnreadMsgs, null, new MessageErrorListener(this, messageIDStr)));
					}
					
					String title =  messagesCursor.getString(messagesCursor.getColumnIndex("title"));
					int playlistId = messagesCursor.getInt(messagesCursor.getColumnIndex("playlist_id"));
					
					
					// When createPlaylist returns -1 no songs are copied; for a new row it also
					// posts PlaylistCreatedEvent.
					long playlistRowId = createPlaylist(new Intent()
					.putExtra("com.shellanoo.mm.EXTRA_PLAYLIST", title));
					
					
					if(playlistRowId > -1) {
						medias = db.rawQuery("SELECT media_id, title, artist, image_path, duration, video_id, video_type, selected_image_path, username    FROM        messages_playlist_medias    WHERE playlist_id = ?",
								new String [] {String.valueOf(playlistId)});
						// moveToNext from the start position walks every song row; a null cursor
						// ends the loop at once.
						while(medias != null && medias.moveToNext()) {
							
							ContentValues values = new ContentValues();
							String videoId = medias.getString(medias.getColumnIndex("video_id"));
							String songTitle = medias.getString(medias.getColumnIndex("title"));
							String artistName = medias.getString(medias.getColumnIndex("artist"));
							
							values.put("title", songTitle);
							values.put("artist", artistName);
							values.put("image_path", medias.getString(medias.getColumnIndex("image_path")));
							values.put("duration", medias.getLong(medias.getColumnIndex("duration")));
							values.put("video_id", videoId);
							values.put("video_type", medias.getString(medias.getColumnIndex("video_type")));
							values.put("selected_image_path", medias.getString(medias.getColumnIndex("selected_image_path")));
							values.put("username", medias.getString(medias.getColumnIndex("username")));
							values.put("artist_updated_at", System.currentTimeMillis());
							
							// Existing songs only return their media_id; new ones are inserted
							// and, because of the flag, also added to recently added.
							long songRowId = createMediaFromValues(new Intent().putExtra("com.shellanoo.mm.EXTRA_VALUES", values)
							.putExtra("com.shellanoo.mm.EXTRA_UPDATE_RECENTLY_ADDED", true));
							
							// songRowId holds the media_id returned by createMediaFromValues, or
							// -1 when the song could not be stored.
							if(songRowId > -1) {
								
								ContentValues playlistValues = new ContentValues();
								playlistValues.put("media_id", songRowId);
								playlistValues.put("playlist_id", playlistRowId);
								
								db.insertWithOnConflict("playlist_medias", null, playlistValues, SQLiteDatabase.CONFLICT_IGNORE);
								
								Analytics.getInstance().storeEvent(
									"playlist", 
									Arrays.asList("add", String.valueOf(playlistRowId), videoId, songTitle, artistName, 
										MessageUtils.translateTabName("messages", SortOrder.SIZE)));
								
								BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
							}
							
						}
					}
				}
			}
		}
		finally { 
		
			if (messagesCursor != null) {
	        	messagesCursor.close();
	        }
			
			if(medias != null)
				medias.close();
		}
		
		return 0;
	}
	
	/**
	 * Starts fetching a message's cover; a negative message id stops it. The message is first set
	 * to EXPIRED with a notification. With a usable cover and external storage, DownloadService
	 * fetches the cover and a later intent on this service marks the image as downloading; without
	 * external storage an ordered error broadcast ends in MessageStateReceiver. Without a cover
	 * the download is reported complete at once.
	 */
	private void initiateDownload(Intent intent) {
		
		Long messageId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1);
		String artistCover = intent.getStringExtra("com.shellanoo.mm.EXTRA_ARTIST_COVER");

		if(messageId < 0)
			return;
		
	    // updateMessageState receives this same intent, so the added state and notify extras stay
	    // on it for the later calls.
	    updateMessageState(intent.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.EXPIRED)
				.putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true));
	
		Context context = MMApplication.getAppContext();
		
		boolean onExternalStorage = ImageStorage.isExternalStorageMounted();
		
		// A cover stored as the literal text null, in any letter case, counts as no cover.
		if(StringUtils.isNotBlank(artistCover) && !"null".equalsIgnoreCase(artistCover)) {
			
			if(!onExternalStorage)
				sendOrderedBroadcast(new Intent("com.shellanoo.mm.ACTION_ERROR")
						.putExtra("com.shellanoo.mm.EXTRA_ERROR_ACTION", "com.shellanoo.mm.ACTION_NO_SD_CARD"),
						null, new MessageStateReceiver(this, messageId), null, Activity.RESULT_OK, null, null);
			else {
				
				String messageImagePath = ImageStorage.getMessageImagePath(messageId, !onExternalStorage);
			
				startService(new Intent(context, DownloadService.class)
				.setAction("com.shellanoo.mm.ACTION_DOWNLOAD_COVER")
				.putExtra("com.shellanoo.mm.EXTRA_URI", artistCover)
				.putExtra("com.shellanoo.mm.EXTRA_PATH", messageImagePath)
				.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
				.putExtra("com.shellanoo.mm.EXTRA_ON_EXTERNAL_STORAGE", onExternalStorage));  

				ContentValues imageValues = new ContentValues();
				imageValues.put("image_state", DownloadState.DOWNLOADING);
				// Queued as a separate intent, so image_state changes only after the current
				// intent has finished.
				startService(new Intent(context, DBIntentService.class)
				.setAction("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_VALUES")
				.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
				.putExtra("com.shellanoo.mm.EXTRA_VALUES", imageValues));
			}
		
		}
		else {
			
			// no cover to fetch, the download is complete right away
			context.startService(new Intent(context, DBIntentService.class)
			.setAction("com.shellanoo.mm.ACTION_DOWNLOAD_COMPLETE")
			.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", messageId)
			.putExtra("com.shellanoo.mm.EXTRA_IS_MEDIA", true)
			.putExtra("com.shellanoo.mm.EXTRA_SUCCESS", true)
			.putExtra("com.shellanoo.mm.EXTRA_ON_EXTERNAL_STORAGE", true)
			.putExtra("com.shellanoo.mm.EXTRA_URI", ""));
			
			// The state is set to RECEIVED now; the queued DOWNLOAD_COMPLETE intent later writes
			// RECEIVED again together with the DOWNLOADED states.
			updateMessageState(intent
			.putExtra("com.shellanoo.mm.EXTRA_MESSAGE_STATE", MessageState.RECEIVED)
			.putExtra("com.shellanoo.mm.EXTRA_NOTIFY", true));	
		}
		
	}
	
	/**
	 * Queues a contact sync request for one number; the response and error listeners receive the
	 * number, name and type. When the number equals the user's own, the user's stored name
	 * replaces the given one. The type defaults to PERSON.
	 */
	private void createContact(Intent intent) {

		
		String num = intent.getStringExtra("com.shellanoo.mm.EXTRA_CONTACT_NUMBER");
		String contactName = intent.getStringExtra("com.shellanoo.mm.EXTRA_CONTACT_NAME");
		Integer contactType = intent.getIntExtra("com.shellanoo.mm.EXTRA_CONTACT_TYPE", ContactKind.PERSON);
		
		if(AppPreferences.getPhoneNumber().equals(num)) {
			
			contactName = AppPreferences.getUserName();
		}
		
		JSONArray contactsArray = new JSONArray();
        // The request body is a JSON array holding just this number.
        contactsArray.put(num);
        
        MMApplication.getRequestQueue().add(SyncContactsRequest.create(contactsArray,
                new MembersResponseListener(this, num, contactName, contactType), new MembersErrorListener(this, num, contactName, contactType)));
    
	}
	
	/**
	 * Writes arbitrary columns from EXTRA_VALUES to one messages row. Both the values and at least
	 * one id are required; a message id takes precedence over a row id, so messageId 500 with
	 * rowId 12 updates message_id = '500', the opposite of updateMessageState.
	 */
	private void updateMessageValues(Intent intent) {

		final Long messageId = intent.getLongExtra("com.shellanoo.mm.EXTRA_MESSAGE_ID", -1);
		final Long rowId = intent.getLongExtra("com.shellanoo.mm.EXTRA_ROW_ID", -1);
		
		final ContentValues values = (ContentValues)intent.getParcelableExtra("com.shellanoo.mm.EXTRA_VALUES");
		
		if(values	== null || (messageId==-1 && rowId == -1)) return;
		
		String where = "rowid = ?";
		String[] whereArgs = new String[]{rowId.toString()};
		if(messageId > -1) {
			where = "message_id = ?";
			whereArgs = new String[]{messageId.toString()};
		}
	
		MmDatabaseHelper.getInstance().getWritableDatabase().update("messages", values, where, whereArgs);
		
	}
	
	/**
	 * Writes EXTRA_VALUES to the medias row with the given media_id and always posts
	 * LibraryDataInvalidatedEvent and MediaCoverChangedEvent. When the values change the artist
	 * and EXTRA_SEND_ARTIST_CHANGED_EVENT is set, artist_updated_at is stamped in milliseconds
	 * before the write and ArtistChangedEvent follows it.
	 */
	private void updateMediaValues(Intent intent) {
		
		final Long id = intent.getLongExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", -1);
		final ContentValues values = (ContentValues)intent.getParcelableExtra("com.shellanoo.mm.EXTRA_VALUES");
		
		if(values == null || id == -1) return;
		final String where = "media_id = ?";
		
		if(values.containsKey("artist") && 
				intent.getBooleanExtra("com.shellanoo.mm.EXTRA_SEND_ARTIST_CHANGED_EVENT", false)) {
			values.put("artist_updated_at", System.currentTimeMillis());
		}
		
		String[] whereArgs = new String[]{id.toString()};	
		MmDatabaseHelper.getInstance().getWritableDatabase().update("medias", values, where, whereArgs);
		BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
		BusProvider.getBus().post(new MediaCoverChangedEvent());
		
		if(intent.getBooleanExtra("com.shellanoo.mm.EXTRA_SEND_ARTIST_CHANGED_EVENT", false) && 
				values.containsKey("artist"))
		 BusProvider.getBus().post(new ArtistChangedEvent(values.getAsString("artist")));
		
	}
	
	/**
	 * Maintains the most_played table. With the reset flag and a media id the item is hidden and
	 * MOST_PLAYED_COUNT drops by one. Otherwise a given Media counts as a play:
	 * LAST_PLAYED_VIDEO_ID is stored, an existing row gets one more view, is unhidden and gets
	 * last_played in milliseconds, a new row starts at view_count 1, and MOST_PLAYED_COUNT rises
	 * by one in both cases, e.g. from 4 to 5 on a replay.
	 */
	private void updateViewCount(Intent intent) {
		
		Cursor cursor = null;
		
		Long mediaId =  intent.getLongExtra("com.shellanoo.mm.EXTRA_MEDIA_ID", -1);
		final Media media = intent.getParcelableExtra("com.shellanoo.mm.EXTRA_MEDIA");
		boolean reset = intent.getBooleanExtra("com.shellanoo.mm.EXTRA_RESET", false);
		
		SQLiteDatabase db = MmDatabaseHelper.getInstance().getWritableDatabase();
		if(db == null) return;
		
		try {
			// A reset without a media id falls through to the play branch when a Media is present.
			if(reset && mediaId != -1) {
				
				db.execSQL("UPDATE most_played SET hidden_in_most_played = 1 WHERE media_id=? ", new String[] {String.valueOf(mediaId)});
				AppPreferences.setMostPlayedCount(AppPreferences.getIntPref("MOST_PLAYED_COUNT", 0) - 1);
			}
			else if(media != null) {
				
				cursor = db.rawQuery("SELECT media_id FROM most_played WHERE video_id = ?", new String[]{ media.getFileName()});
				
				AppPreferences.getPrefs().edit().putString("LAST_PLAYED_VIDEO_ID", media.getFileName()).commit();
				
				if(cursor != null && cursor.moveToNext()) {
					
					db.execSQL("UPDATE most_played SET view_count = view_count + 1, hidden_in_most_played = 0, last_played=? WHERE media_id=? ",
							new String[] { String.valueOf(System.currentTimeMillis()), String.valueOf(cursor.getLong(cursor.getColumnIndex("media_id")))});
				}
				else {
					
					ContentValues values = new ContentValues();
					values.put("media_path", media.getGenre());
					values.put("image_path", media.getAlbumArt());
					// Artist and title are whitespace-normalized only in this insert.
					values.put("artist", MessageUtils.normalizeWhitespace(media.getTitle()));
					values.put("album", media.getArtist());
					values.put("title", MessageUtils.normalizeWhitespace(media.getAlbum()));
					values.put("duration", media.getDurationMs());
	                values.put("video_id", media.getFileName());
	                values.put("video_type", media.getFilePath());
	                values.put("selected_image_path", media.getSourceUrl());
					values.put("view_count", 1);
					values.put("last_played", System.currentTimeMillis());
					db.insertWithOnConflict("most_played", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
				AppPreferences.setMostPlayedCount(AppPreferences.getIntPref("MOST_PLAYED_COUNT", 0) + 1);
			}
			
			// Posted even when neither branch ran.
			BusProvider.getBus().post(new LibraryDataInvalidatedEvent());
		}
		finally {
			
			if(cursor != null)
				cursor.close();
		}
		
		
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    // The cast requires the application class to be MMApplication.
	    app = (MMApplication)getApplicationContext();
	}
	
	@Override
	public void onDestroy() {
	
	    // The lock is acquired right after it is created and nothing else in this class releases
	    // it, so a non-null lock is held here.
	    if(wakeLock != null)
	    	wakeLock.release();
	    super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
	    // The partial wake lock is taken only when the idle-mode check fails. One lock serves all
	    // intents, and onDestroy releases it.
	    if(!MessageUtils.isNotInIdleMode(this)) {
		    if (wakeLock == null) wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
		    if (!wakeLock.isHeld()) {
		        wakeLock.acquire();
		    }
	    }
	    
	    // Actions are compared as exact strings; an action matching none of them does nothing.
	    String action = intent.getAction();

		if ("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_VALUES".equals(action)) {
			updateMessageValues(intent);

		} else if ("com.shellanoo.mm.ACTION_UPDATE_MESSAGE_STATE".equals(action)) {
			updateMessageState(intent);

		} else if ("com.shellanoo.mm.ACTION_MARK_FEEDBACKS_AS_READ".equals(action)) {
			markFeedbacksAsRead();

		} else if ("com.shellanoo.mm.ACTION_UPDATE_LOVE_STATE".equals(action)) {
			updateLoveState(intent);

		} else if ("com.shellanoo.mm.ACTION_LOAD_MESSAGES".equals(action)) {
			loadMessages(intent);

		} else if ("com.shellanoo.mm.ACTION_CREATE_CONTACT".equals(action)) {
			createContact(intent);

		} else if ("com.shellanoo.mm.ACTION_INITIATE_DOWNLOAD".equals(action)) {
			initiateDownload(intent);

		} else if ("com.shellanoo.mm.ACTION_DOWNLOAD_COMPLETE".equals(action)) {
			handleDownloadComplete(intent);

		} else if ("com.shellanoo.mm.ACTION_ADD_TO_PLAYLIST".equals(action)) {
			addToPlaylist(intent);

		} else if ("com.shellanoo.mm.ACTION_CREATE_PLAYLIST".equals(action)) {
			createPlaylist(intent);

		} else if ("com.shellanoo.mm.ACTION_RENAME_PLAYLIST".equals(action)) {
			renamePlaylist(intent);

		} else if ("com.shellanoo.mm.ACTION_UPDATE_PLAYLIST_ORDER".equals(action)) {
			updatePlaylistOrder(intent);

		} else if ("com.shellanoo.mm.ACTION_UPDATE_SINGLE_PLAYLIST_ORDER".equals(action)) {
			updateSinglePlaylistOrder(intent);

		} else if ("com.shellanoo.mm.ACTION_SEND_PLAYLIST".equals(action)) {
			sendPlaylist(intent);

		} else if ("com.shellanoo.mm.ACTION_SAVE_MESSAGE_PLAYLIST_DATA".equals(action)) {
			saveMessagePlaylistData(intent);

		} else if ("com.shellanoo.mm.ACTION_CLEAR_FAILED_MESSAGES".equals(action)) {
			clearFailedMessages(intent);

		} else if ("com.shellanoo.mm.ACTION_CREATE_MEDIA_FROM_MESSAGE".equals(action)) {
			// The returned rowid is not used here.
			createMediaFromMessage(intent);

		} else if ("com.shellanoo.mm.ACTION_CREATE_PLAYLIST_FROM_MESSAGE".equals(action)) {
			// This action runs updateMessageValuesCopy, which builds a library playlist from a
			// playlist message.
			updateMessageValuesCopy(intent);

		} else if ("com.shellanoo.mm.ACTION_CREATE_MEDIA_FROM_VALUES".equals(action)) {
			createMediaFromValues(intent);

		} else if ("com.shellanoo.mm.ACTION_RESEND_MESSAGE".equals(action)) {
			resendMessage(intent);

		} else if ("com.shellanoo.mm.ACTION_FORWARD_MESSAGE".equals(action)) {
			forwardMessage(intent);

		} else if ("com.shellanoo.mm.ACTION_UPDATE_MEDIA_VALUES".equals(action)) {
			updateMediaValues(intent);

		} else if (".ACTION_UPDATE_VIEW_COUNT".equals(action)) {
			updateViewCount(intent);

		} else if ("com.shellanoo.mm.ACTION_DELETE_MEDIA_FROM_LIBRARY".equals(action)) {
			deleteMediaFromLibrary(intent);

		} else if ("com.shellanoo.mm.ACTION_DELETE_MEDIA_FROM_MESSAGES".equals(action)) {
			deleteMediaFromMessages(intent);

		} else if ("com.shellanoo.mm.ACTION_DELETE_MEDIA_EVERYWHERE".equals(action)) {
			deleteMediaEverywhere(intent);

		} else if ("com.shellanoo.mm.ACTION_UPDATE_RECENTLY_ADDED".equals(action)) {
			updateRecentlyAdded(intent);

		} else if ("com.shellanoo.mm.ACTION_REMOVE_FROM_PLAYLIST".equals(action)) {
			removeFromPlaylist(intent);

		} else if ("com.shellanoo.mm.ACTION_DELETE_PLAYLIST".equals(action)) {
			deletePlaylist(intent);

		} else if ("com.shellanoo.mm.ACTION_RELOAD_FAILED_MESSAGES".equals(action)) {
			reloadFailedMessages(intent);

		} else if ("com.shellanoo.mm.ACTION_UPDATE_MM_CONTACTS".equals(action)) {
			updateMmContacts(intent);

		} else if ("com.shellanoo.mm.ACTION_DOWNLOAD_COVER_PLAYLIST".equals(action)) {
			downloadPlaylistCover(intent);

		} else 

		if ("com.shellanoo.mm.ACTION_WIPE_DATA".equals(action))
			wipeData();
	    
	}

}
