/*
 * Holds the CREATE VIEW statements run by onCreate and the migrations as constant SQL strings.
 * Values of ContactGroup, ContactKind, Direction and MessageState are spliced into the text
 * through their string form, so each must render as a SQL literal matching the stored column
 * values.
 */
package com.brimevan.android.c;

import com.brimevan.android.libraries.ContactGroup;
import com.brimevan.android.libraries.ContactKind;
import com.brimevan.android.libraries.Direction;
import com.brimevan.android.libraries.MessageState;

/**
 * recent_recipients lists each PERSON contact number in the address book that appears on incoming
 * messages, tagged SUGGESTED, newest message first with mr_id breaking ties.
 */
public class ViewQueries {

    // SQL for the views created in MmDatabaseHelper.onCreate and the migrations

    public final static String recentRecipientsView =
            "CREATE VIEW recent_recipients AS " +
                "SELECT " +
                "   nm.display_number AS display_number, nm.display_name AS display_name, nm.has_mm AS has_mm,  " +
                " " + ContactGroup.SUGGESTED.toString() + " AS contact_group " +
                "FROM " +
                "   numbered_messages nm LEFT JOIN " +
                "   messages mes ON " +
                "   nm.message_row_id = mes.rowid " +
                "WHERE " +
                "   mes.direction = " + Direction.INCOMING + " AND " +
                "   nm.in_addrbook = 1 AND " +
                "   nm.display_number IS NOT NULL AND " +
                "   nm.display_number != '' AND " +
                "   nm.contact_type = " + ContactKind.PERSON + " " +
                "GROUP BY " +
                "   nm.display_number " +
                "ORDER BY " +
                "   MAX(mes.created_at) DESC, nm.mr_id ASC " +
                ";"
            ;

    /**
     * The sort keys for "!x", "Bob", "5am" and a NULL name are (0,0,1), (0,1,0), (0,1,1) and (1,
     * ...), so names starting below '0' come first, then letters, then digits, with NULL names
     * last.
     */
    public final static String normalContactsView =
            "CREATE VIEW normal_contacts AS " +
                "SELECT number AS display_number, name AS display_name, has_mm AS has_mm, " +
                "   " + ContactGroup.CONTACT.toString() + " AS contact_group " +
                "FROM " +
                "   contacts " +
                "WHERE " +
                "   contact_type = " + ContactKind.PERSON + " " +
                "ORDER BY " +
                "   name IS NULL, SUBSTR(name, 1, 1) >= '0', SUBSTR(name, 1, 1) <= '9', LOWER(name) ASC;"
            ;

    /**
     * Counts activity since midnight UTC 30 days back, in epoch seconds: one branch counts
     * outgoing READ or RECEIVED messages per sender_number, the other counts recipient rows of
     * SENT or DRAFT messages, keeping numbers with at least 5. HAVING COUNT(number) > 1 keeps a
     * number only when both branches give it differing rows, since UNION merges identical ones,
     * and only if it is in contacts; counts 3 and 6 give score 9.
     */
    public final static String favoriteContactsView = "CREATE VIEW favorite_contacts AS " +
                "SELECT number, SUM(score) AS score, MAX(most_recent_ts) FROM " +
                "  (SELECT sender_number AS number, COUNT(sender_number) AS score, MAX(created_at) AS most_recent_ts " +
                "      FROM " +
                "           messages " +
                "       WHERE " +
                "           direction = " + Direction.OUTGOING + " AND STATE IN (" + MessageState.READ + ", " + MessageState.RECEIVED + ") " +
                "      AND " +
                "           created_at >= STRFTIME('%s', DATE('now', '-30 days')) " +
                "       GROUP BY " +
                "           sender_number " +
                "      UNION " +
                "          SELECT number, COUNT(number), MAX(created_at) " +
                "           FROM " +
                "               message_recipients mr " +
                "          INNER JOIN " +
                "               messages mes " +
                "           ON " +
                "               mr.message_row_id = mes.rowid " +
                "           WHERE " +
                "               state IN (" + MessageState.SENT + ", " + MessageState.DRAFT + ") " +
                "           AND " +
                "               created_at >= STRFTIME('%s', DATE('now', '-30 days')) " +
                "           GROUP BY " +
                "               number HAVING COUNT(number) >= 5 " +
                "  ) " +
                "     GROUP BY " +
                "       number " +
                "   HAVING " +
                "           COUNT(number) > 1 " +
                "        AND " +
                "           number IN (SELECT number FROM contacts)   " +
                "ORDER BY " +
                "       score DESC, most_recent_ts DESC";
}
