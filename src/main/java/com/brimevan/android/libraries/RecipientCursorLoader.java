/*
 * Builds one in-memory contact cursor for a recipient picker by running several SQLite queries and
 * copying their rows, in order, into a ContactMatrixCursor. Favorites come first. Suggested rows
 * follow, taken from the caller's selected contacts or, when there are none, from a message's
 * recipients topped up with recent recipients. Every normal contact comes last. Each row carries a
 * group code so consumers can tell the sections apart. The filter is applied in SQL for some
 * sources and in Java for others. The finished cursor is kept and handed back on later
 * start-loading calls until the loader is reset.
 */
package com.brimevan.android.libraries;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimevan.android.models.PhoneContact;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;

public class RecipientCursorLoader extends CursorLoader {

    private final SQLiteOpenHelper dbHelper;
    private final Long messageRowId;
    private final PhoneContact primaryContact;
    /**
     * Search text: null or blank means no filtering; otherwise it is matched ignoring case, as a
     * substring.
     */
    private String filter;
    /**
     * The last result of loadContacts, redelivered by onStartLoading while it is still open and
     * dropped on reset.
     */
    private Cursor cachedCursor;
    /**
     * Raw list whose items are cast to PhoneContact; when it is non-empty it replaces the
     * message-recipient and recent-recipient sources.
     */
    private ArrayList selectedContacts;

    public RecipientCursorLoader(Context context,
                                 SQLiteOpenHelper dbHelper,
                                 Long messageRowId,
                                 ArrayList selectedContacts,
                                 PhoneContact primaryContact,
                                 String filter) {

        super(context);
        this.dbHelper = dbHelper;
        this.messageRowId = messageRowId;
        this.selectedContacts = selectedContacts;
        this.primaryContact = primaryContact;
        this.filter = filter;
    }

    @Override
    protected void onStartLoading() {
        // An open cached cursor is delivered at once without querying; a missing or closed one
        // starts a fresh background load.
        if (cachedCursor != null && !cachedCursor.isClosed()) {
            deliverResult(cachedCursor);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Only the reference is cleared, so the next onStartLoading runs loadContacts again.
        cachedCursor = null;
    }

    @Override
    protected Cursor onLoadInBackground() {
        return loadContacts();
    }

    /**
     * Ranks numbers by message counts from two sources over a recent window and keeps only numbers
     * that also have a contacts row.
     */
    private Cursor queryFavorites(final int nodeLimit) {

        // The thresholds and the day window come from preferences, with defaults of 1, 3 and 30.
        int rcvdThreshold = AppPreferences.getIntPref("favorites.received", 1);
        int sentThreshold = AppPreferences.getIntPref("favorites.sent", 3);

        int cutoffDays = AppPreferences.getIntPref("favorites.days", 30);

        // Each inner SELECT yields one row per number with a count, its latest created_at and a
        // flag naming the source. The outer query sums these per number, so a number counted 2
        // times in the messages branch and 4 times in the recipients branch scores 6. The HAVING
        // on both flag sums drops numbers that appear in only one branch. The cutoff compares
        // created_at with epoch seconds at midnight UTC cutoffDays ago, so created_at must hold
        // seconds.
        String qry =
            "SELECT " +
                "f.number, " +
                "c.name as name, " +
                "SUM(f.score) AS score, " +
                "MAX(f.most_recent_ts), " +
                "SUM(in_flag), " +
                "SUM(out_flag), " +
                "c.has_mm as has_mm " +
            "FROM (" +
                "SELECT " +
                    "sender_number AS number, " +
                    "COUNT(sender_number) AS score, " +
                    "MAX(created_at) AS most_recent_ts, " +
                    "1 as in_flag, " +
                    "0 as out_flag " +
               "FROM " +
                    "messages  " +
               "WHERE " +
                    "direction = " + Direction.OUTGOING + " " +
               "AND STATE IN (" + MessageState.READ + ", " + MessageState.RECEIVED + ", " + MessageState.SEEN + ") " +
               "AND " +
                    "created_at >= STRFTIME('%s', DATE('now', '-" + cutoffDays + " days')) " +
               "AND message_type = " + MessageType.VALUE + " " +

               "GROUP BY " +
                    "sender_number HAVING COUNT(number) >= " + rcvdThreshold + " " +
            "UNION " +
           "SELECT " +
                "number, " +
                "COUNT(number), " +
                "MAX(created_at), " +
                " 0 as in_flag, " +
                "1 as out_flag " +
               "FROM " +
                    "message_recipients mr " +
               "INNER JOIN " +
                    "messages mes " +
                "ON " +
                    "mr.message_row_id = mes.rowid " +
                "WHERE " +
                    "state IN (" + MessageState.SENT + ", " + MessageState.DRAFT + ", " + MessageState.SEEN + ") " +
                "AND " +
                    "created_at >= STRFTIME('%s', DATE('now', '-" + cutoffDays + " days')) " +
                "AND mes.message_type = " + MessageType.VALUE + " " +
               "GROUP BY " +
                    "number HAVING COUNT(number) >= " + sentThreshold + " " +
            ") f " +
                "JOIN " +
                    "contacts c " +
                "ON " +
                    "f.number = c.number " +
                "GROUP BY " +
                    "f.number " +
                "HAVING SUM(in_flag)>0 AND SUM(out_flag)>0 " +
                "ORDER BY " +
                    "SUM(f.score) DESC, MAX(f.most_recent_ts) DESC " +
                "LIMIT ?";

        // The limit is the only bound parameter; the thresholds and day count are spliced into the
        // statement as integers.
        String[] params = {String.valueOf(nodeLimit)};

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(qry, params);
        return cursor;
    }

    /**
     * Returns the person or untyped recipients of one message. messageRowId must be non-null,
     * which loadContacts checks before calling.
     */
    private Cursor queryMessageRecipients() {

        boolean hasFilter = StringUtils.isNotBlank(filter);

        // The filter is bound as a parameter so quotes in it cannot break the statement
        String qry =
            "SELECT " +
                "display_number, " +
                "display_name, " +
                "has_mm " +
            "FROM " +
                "numbered_messages " +
            "WHERE " +
                "message_row_id = ? " +
                (hasFilter ? "AND LOWER(display_name) LIKE ?" : "") +
                " AND (contact_type = " + ContactKind.PERSON + " OR contact_type IS NULL)";

        // The parameter order follows the placeholders: row id first, then the pattern. A filter
        // of Ann becomes %ann%, which matches any lowercased name containing it.
        String[] params = hasFilter
                ? new String[]{messageRowId.toString(), String.format("%%%s%%", filter.toLowerCase())}
                : new String[]{messageRowId.toString()};

        Cursor messageRecipientsCursor = null;

        // Returns null when no helper was given.
        if (dbHelper != null) {
            messageRecipientsCursor = dbHelper.getReadableDatabase().rawQuery(qry, params);
        }

        return messageRecipientsCursor;
    }

    /**
     * Returns recent recipients, at most ContactLimits.MAX_SUGGESTED rows, optionally narrowed by
     * name.
     */
    private Cursor queryRecentRecipients() {

        String filterString = null;
        String filterPattern = null;

        if (StringUtils.isNotBlank(filter)) {
            filterString = "WHERE LOWER(display_name) LIKE ?";
            filterPattern = String.format("%%%s%%", filter.toLowerCase());
        }

        String qry = String.format("SELECT display_number, display_name, has_mm FROM recent_recipients %s LIMIT ?",
                filterString == null ? "" : filterString);

        // The pattern comes before the limit because the WHERE clause precedes LIMIT in the
        // statement.
        String[] params = filterPattern == null
                ? new String[]{ContactLimits.MAX_SUGGESTED.toString()}
                : new String[]{filterPattern, ContactLimits.MAX_SUGGESTED.toString()};

        Cursor recentRecipientsCursor = null;

        if (dbHelper != null) {
            recentRecipientsCursor = dbHelper.getReadableDatabase().rawQuery(qry, params);
        }

        return recentRecipientsCursor;
    }

    /**
     * Returns every normal contact, optionally narrowed by name; with no filter the statement has
     * no placeholders and params stays null.
     */
    private Cursor queryNormalContacts() {

        String filterString = "";
        String[] params = null;

        if (StringUtils.isNotBlank(filter)) {
            filterString = "WHERE LOWER(display_name) LIKE ?";
            params = new String[]{String.format("%%%s%%", filter.toLowerCase())};
        }

        String qry =
            "SELECT " +
                "display_number, " +
                "display_name , " +
                "has_mm " +
            "FROM " +
                "normal_contacts nc_1 " + filterString + ";";

        Cursor normalContactsCursor = null;

        if (dbHelper != null) {
            normalContactsCursor = dbHelper.getReadableDatabase().rawQuery(qry, params);
        }

        return normalContactsCursor;
    }

    /**
     * Runs on the loader's background thread through onLoadInBackground. The order in which rows
     * are added is the display order. Each source cursor is closed in its finally block, even if
     * copying throws.
     */
    protected Cursor loadContacts() {

        ContactMatrixCursor matrixCursor = new ContactMatrixCursor();

        Cursor favoritesCursor = null;
        Cursor messageRecipientsCursor = null;
        Cursor recentRecipientsCursor = null;
        Cursor normalContactsCursor = null;

        // Counts the rows added so far across all sources; the recent-recipients step uses it to
        // cap the suggested section.
        int recipCount = 0;

        // Holds the numbers added from the message's recipients, so the recent-recipients pass
        // does not repeat them.
        HashSet suggestedCache = new HashSet();

        int maxFavorites = AppPreferences.getIntPref("max.favorites", ContactLimits.DEFAULT_MAX_FAVORITES);

        // A maximum of zero or less skips the favorites query entirely.
        if (maxFavorites > 0) {

            try {
                favoritesCursor = queryFavorites(maxFavorites);
                if (favoritesCursor.getCount() > 0 && favoritesCursor.moveToFirst()) {
                    do {
                        String phone = favoritesCursor.getString(0);
                        String name = favoritesCursor.getString(1);

                        // Exclude those that don't match the current search constraint:
                        if (name == null || filter == null || StringUtils.containsIgnoreCase(name, filter)) {

                            // The favorites SQL ignores the filter, so the check above does it
                            // here. A null name always passes and, like a blank name, is shown as
                            // the phone number.
                            if (StringUtils.isBlank(name)) {
                                name = phone;
                            }

                            // name_for_sort gets a single space for favorite and suggested rows;
                            // only contact rows carry their real name there.
                            matrixCursor.addRow(new Object[]{
                                    phone,
                                    name,
                                    ContactGroup.FAVORITE,
                                    ' ',
                                    favoritesCursor.getInt(favoritesCursor.getColumnIndex("has_mm"))
                            });

                            recipCount += 1;
                        }
                    } while (favoritesCursor.moveToNext());
                }

            } finally {
                if (favoritesCursor != null) {
                    favoritesCursor.close();
                    favoritesCursor = null;
                }
            }
        }

        // A non-empty selection replaces both the message and the recent-recipient sources. The
        // primary contact, if there is one, leads the section and is not checked against the
        // filter.
        if (selectedContacts != null && selectedContacts.size() != 0) {
            // If there is a primary contact to prepend to the list, add this first:
            if (primaryContact != null) {
                matrixCursor.addRow(new Object[]{
                        primaryContact.getNumber(),
                        primaryContact.getName(),
                        ContactGroup.SUGGESTED,
                        ' ',
                        primaryContact.getHasMessaging()
                });
            }

            for (Object selectedContact: selectedContacts) {

                // Every element must be a PhoneContact or this cast throws ClassCastException.
                PhoneContact phoneContact = (PhoneContact)selectedContact;

                // equals compares numbers only, so any selected entry sharing the primary
                // contact's number is skipped rather than listed twice.
                if (!phoneContact.equals(primaryContact)) {

                    // A selected contact is kept only if both its name and its number contain the
                    // filter, ignoring case; a null name, number or filter counts as a match. With
                    // filter 55, number 5551234 and name Bob, the name test fails and the row is
                    // dropped.
                    String name = phoneContact.getName();
                    String phone = phoneContact.getNumber();

                    // Exclude those that don't match the current search constraint:
                    if ((filter == null || name == null || StringUtils.containsIgnoreCase(name, filter)) &&
                        (filter == null || phone == null || StringUtils.containsIgnoreCase(phone, filter))) {

                        matrixCursor.addRow(new Object[]{
                                phoneContact.getNumber(),
                                name,
                                ContactGroup.SUGGESTED,
                                ' ',
                                phoneContact.getHasMessaging()
                        });
                    }
                }
            }

        } else {
            // With no message row id there are no message recipients to suggest.
            if (messageRowId != null) {

                try {
                    messageRecipientsCursor = queryMessageRecipients();
                    if (messageRecipientsCursor.getCount() > 0 && messageRecipientsCursor.moveToFirst()) {
                        do {
                            String phone = messageRecipientsCursor.getString(0);
                            matrixCursor.addRow(new Object[]{
                                    phone,
                                    messageRecipientsCursor.getString(1),
                                    ContactGroup.SUGGESTED,
                                    ' ',
                                    messageRecipientsCursor.getInt(messageRecipientsCursor.getColumnIndex("has_mm"))
                            });

                            // Remembered so that the recent-recipients pass skips this number.
                            suggestedCache.add(phone);
                            recipCount += 1;
                        } while (messageRecipientsCursor.moveToNext());
                    }
                } finally {
                    if (messageRecipientsCursor != null) {
                        messageRecipientsCursor.close();
                        messageRecipientsCursor = null;
                    }
                }
            }

            // Recent recipients are queried only while the running count, favorites included, is
            // below MAX_SUGGESTED minus one: if that limit were 5 and 4 rows existed, 4 < 4 fails
            // and the query is skipped.
            if (recipCount < (ContactLimits.MAX_SUGGESTED - 1)) {

                try {
                    recentRecipientsCursor = queryRecentRecipients();
                    if (recentRecipientsCursor.getCount() > 0 && recentRecipientsCursor.moveToFirst()) {
                        do {
                            String phone = recentRecipientsCursor.getString(0);

                            // Duplicates are checked only against message-recipient numbers, not
                            // against favorites.
                            if (!suggestedCache.contains(phone)) {
                                matrixCursor.addRow(new Object[]{
                                        phone,
                                        recentRecipientsCursor.getString(1),
                                        ContactGroup.SUGGESTED,
                                        ' ',
                                        recentRecipientsCursor.getInt(recentRecipientsCursor.getColumnIndex("has_mm"))
                                });

                                // The loop stops once the count reaches MAX_SUGGESTED, so skipped
                                // duplicates let later rows take their place up to that limit.
                                recipCount += 1;
                            }
                        } while (recipCount < ContactLimits.MAX_SUGGESTED && recentRecipientsCursor.moveToNext());
                    }
                } finally {
                    if (recentRecipientsCursor != null) {
                        recentRecipientsCursor.close();
                        recentRecipientsCursor = null;
                    }
                }
            }
        }

        try {
            normalContactsCursor = queryNormalContacts();
            if (normalContactsCursor.getCount() > 0 && normalContactsCursor.moveToFirst()) {
                do {
                    String name = normalContactsCursor.getString(1);

                    // A blank name becomes one space, so both the display column and the sort
                    // column get a non-empty value.
                    if (StringUtils.isBlank(name)) {
                        name = " ";
                    }

                    matrixCursor.addRow(new Object[]{
                            normalContactsCursor.getString(0),
                            name,
                            ContactGroup.CONTACT,
                            name,
                            normalContactsCursor.getInt(normalContactsCursor.getColumnIndex("has_mm"))
                    });

                    recipCount += 1;
                } while (normalContactsCursor.moveToNext());
            }
        } finally {
            if (normalContactsCursor != null) {
                normalContactsCursor.close();
            }
        }

        // Stored so that onStartLoading can redeliver it without querying again.
        cachedCursor = matrixCursor;

        return matrixCursor;
    }

    public String getFilter() {
        return filter;
    }
}
