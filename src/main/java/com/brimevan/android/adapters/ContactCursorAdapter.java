/*
 * Cursor adapter for the contact picker. Rows hold the value used as phone number and selection
 * key in column 0, a display name in 1 and a contact group in 2, plus named columns has_mm,
 * contact_group and name_for_sort. swapCursor takes new data: it points the alphabet indexer at
 * the cursor, preselects known contacts and posts a ContactsResult. While filtering, it also
 * records duplicate positions that bindView hides. getHeaderId gives sticky headers favourites
 * '!', suggested '$', and others their upper-case initial or '#'. Selections are column-0 strings
 * kept across cursors, and AdapterDataObserver rebuilds the suggested list on data changes.
 */
package com.brimevan.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

import com.brimevan.android.data.ContactsResult;
import com.brimevan.android.libraries.BusProvider;
import com.brimevan.android.libraries.ContactGroup;
import com.brimevan.android.libraries.MessageUtils;
import com.brimevan.android.models.PhoneContact;
import com.shellanoo.mm.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactCursorAdapter extends SimpleCursorAdapter implements
    SectionIndexer, StickyListHeadersAdapter {

    /**
     * Created for the first non-null cursor and repointed after that; while it is null the
     * SectionIndexer methods report no sections.
     */
    private AlphabetIndexer alphabetIndexer;
    /**
     * Insertion-ordered column-0 values of selected rows; cursor swaps keep them.
     */
    private LinkedHashSet selectedContacts;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Column-0 values to select whenever a new cursor arrives; may be null.
     */
    private HashSet preselectedContacts;
    /**
     * Suggested contacts gathered by buildContacts; this class only adds to the list.
     */
    private ArrayList contacts;
    /**
     * Set by applyFilter for non-empty filter text. It enables duplicate hiding in swapCursor and
     * bindView and changes the check-icon padding.
     */
    private boolean filtering;

    /**
     * Package-visible so AdapterDataObserver can clear these sets on invalidation.
     */
    HashSet cachedNumbers = new HashSet();
    HashSet cachedNames = new HashSet();
    /**
     * Cursor positions of rows whose column-0 value repeats an earlier row. It is null until a
     * filtered swap scans a row, reset to null on each non-null swap and emptied when the filter
     * is cleared.
     */
    private ArrayList hiddenPositions = null;
    /**
     * Read by getHeaderView to show or collapse the header titles.
     */
    private boolean sectionHeadersVisible = true;

    public ContactCursorAdapter(Context context, HashSet preselectedContacts) {
        super(context, R.layout.view_contact, null, new String[]{}, new int[]{}, 0);
        this.context = context;
        this.inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedContacts = new LinkedHashSet();
        this.preselectedContacts = preselectedContacts;
        contacts = new ArrayList();
        registerDataSetObserver(new AdapterDataObserver(this));
    }

    /**
     * Walks from the cursor's current position to the end and records each row whose non-empty
     * column-0 value appeared earlier, so the first occurrence stays visible. Example: values A,
     * B, A, C at positions 0–3 give hiddenPositions [2]. Empty values are never hidden. An
     * exception is only printed, and positions collected so far stay.
     */
    private void collectDuplicatePositions(Cursor cursor) {
        ArrayList buildCache = new ArrayList();

        try {
            while (cursor.moveToNext()) {
                String contactId;
                if (hiddenPositions == null) {
                    hiddenPositions = new ArrayList();
                }

                contactId = cursor.getString(0);
                if (!TextUtils.isEmpty(contactId) && buildCache.contains(contactId)) {
                    hiddenPositions.add(cursor.getPosition());
                } else {
                    buildCache.add(contactId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        buildCache.clear();
    }

    /**
     * Scans rows in adapter order and adds each suggested contact not yet in contacts, built from
     * display_name, column 0 and has_mm; PhoneContact.equals decides what counts as already
     * present. Favourites are skipped, and the first row of any other group ends the scan, so the
     * cursor must list favourites and suggestions before the rest. getItem moves the shared cursor
     * to row i.
     */
    final void buildContacts() {
        for (int i = 0; i < getCount(); i++) {
            Cursor c = (Cursor) getItem(i);

            if (c != null) {
                Integer contactGroup = c.getInt(c.getColumnIndex("contact_group"));
                if (ContactGroup.SUGGESTED.equals(contactGroup)) {
                    PhoneContact pc = new PhoneContact(
                        c.getString(c.getColumnIndex("display_name")),
                        c.getString(0),
                        ContactGroup.SUGGESTED,
                        c.getInt(c.getColumnIndex("has_mm")));
                    // Only add contacts that are not in the list yet
                    if (contacts != null && !contacts.contains(pc)) {
                        contacts.add(pc);
                    }
                } else if (!ContactGroup.FAVORITE.equals(contactGroup)) {
                    return;
                }
            }
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        char sectionId = '#';
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_contact_section, parent, false);
            convertView.setTag(null);
        }

        SectionViewHolder holder = (SectionViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new SectionViewHolder(this, convertView);
        }

        try {
            // The cast keeps the low 16 bits, which for these codes is the character itself.
            sectionId = (char) getHeaderId(position);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 33 and 36 are the codes getHeaderId gives favourite and suggested rows.
        if (sectionId == 33) {
            holder.titleText.setText(context.getString(R.string.contacts_favorites_label));
        } else if (sectionId == 36) {
            holder.titleText.setText(context.getString(R.string.contacts_recent_label));
        } else {
            holder.titleText.setText(String.format("%c", sectionId));
        }

        // Hidden section headers keep their view with the title gone, so it takes no height
        holder.titleText.setVisibility(sectionHeadersVisible ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public LinkedHashSet getSelectedContacts() {
        return selectedContacts;
    }

    /**
     * Only records the filter state. The duplicate scan runs in the next swapCursor, so the
     * filtered cursor must be swapped in after this call. Clearing the filter empties
     * hiddenPositions so every row shows again.
     */
    public void applyFilter(CharSequence filter) {
        if (!TextUtils.isEmpty(filter)) {
            this.filtering = true;
        } else {
            this.filtering = false;
            if (hiddenPositions != null) {
                hiddenPositions.clear();
            }
        }
    }

    public void setSectionHeadersVisible(boolean sectionHeadersVisible) {
        this.sectionHeadersVisible = sectionHeadersVisible;
    }

    public boolean isSelected(String key) {
        return selectedContacts.contains(key);
    }

    /**
     * Returns whether the set changed: adding a key already held, or removing one not held, gives
     * false.
     */
    public boolean setSelected(String key, boolean selected) {
        return selected ? selectedContacts.add(key) : selectedContacts.remove(key);
    }

    @Override
    public long getHeaderId(int position) {
        Cursor item = (Cursor) getItem(position);
        long sectionId;
        int contactGroup = item.getInt(2);
        if (ContactGroup.FAVORITE.equals(contactGroup)) {
            sectionId = 33; //ascii for '!'
        } else if (ContactGroup.SUGGESTED.equals(contactGroup)) {
            sectionId = 36;  //ascii for '$'
        } else {
            char firstLetter = Character.toUpperCase(item.getString(1).charAt(0));
            sectionId = firstLetter < 'A' || firstLetter > 'Z' ? '#' : firstLetter;
        }
        return sectionId;
    }

    public ArrayList getContacts() {
        return contacts;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();

        if (holder == null) {
            holder = new ContactViewHolder(this, view);
            view.setTag(holder);
        }

        // Recycled views may come in hidden, so non-duplicate rows are made visible again.
        if (filtering && hiddenPositions != null && hiddenPositions.contains(cursor.getPosition())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        String phoneNumber = cursor.getString(0);
        String displayName = cursor.getString(1);
        cursor.getInt(cursor.getColumnIndex("has_mm"));
        String formattedNumber;
        formattedNumber = MessageUtils.formatPhoneNumber(phoneNumber);

        if (StringUtils.isNotBlank(displayName)) {
            // Example: "Ana Maria Lopez" splits into three parts, so "Ana" is bold and " Maria
            // Lopez" follows. The parts are HTML-escaped before Html.fromHtml.
            String[] names = StringUtils.split(displayName, ' ');
            if (names.length < 2) {
                holder.primaryText.setText(Html.fromHtml(String.format("<b>%s</b>",
                    TextUtils.htmlEncode(displayName))));
            } else {
                holder.primaryText.setText(Html.fromHtml(String.format("<b>%s</b> %s",
                    TextUtils.htmlEncode(names[0]),
                    TextUtils.htmlEncode(displayName.substring(names[0].length())))));
            }
            holder.secondaryText.setVisibility(View.VISIBLE);
        } else {
            // With no name, the formatted number becomes the bold title and the secondary line is
            // hidden.
            holder.primaryText.setText(Html.fromHtml(String.format("<b>%s</b>", formattedNumber)));
            holder.secondaryText.setVisibility(View.GONE);
        }

        if (formattedNumber != null) {
            holder.secondaryText.setText(formattedNumber);
        }

        // Uses the raw column-0 value, which matches the keys that setSelected stores.
        view.setSelected(isSelected(phoneNumber));
        // Stores the cursor position under TAG_CURSOR_POSITION, beside the holder kept in the
        // default tag.
        view.setTag(R.id.TAG_CURSOR_POSITION, (Object) cursor.getPosition());

        // While filtering, both sides get contact_no_scroller padding; otherwise the right side
        // uses contact_with_scroller.
        if (this.filtering) {
            holder.checkIcon.setPadding(
                (int) context.getResources().getDimension(R.dimen.contact_no_scroller), 0,
                (int) context.getResources().getDimension(R.dimen.contact_no_scroller), 0);
        } else {
            holder.checkIcon.setPadding(
                (int) context.getResources().getDimension(R.dimen.contact_no_scroller), 0,
                (int) context.getResources().getDimension(R.dimen.contact_with_scroller), 0);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        if (this.alphabetIndexer == null) {
            return 0;
        }

        return this.alphabetIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int index) {
        if (this.alphabetIndexer == null) {
            return 0;
        }

        Integer contactGroup = ((Cursor) this.getItem(index)).getInt(2);
        if (ContactGroup.FAVORITE.equals(contactGroup)) {
            return 0;
        }

        if (ContactGroup.SUGGESTED.equals(contactGroup)) {
            return 0;
        }

        return this.alphabetIndexer.getSectionForPosition(index);
    }

    @Override
    public Object[] getSections() {
        if (this.alphabetIndexer == null) {
            return null;
        }

        return this.alphabetIndexer.getSections();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor != null) {
            // Positions from the previous cursor do not apply to the new one.
            hiddenPositions = null;

            if (alphabetIndexer == null) {
                // The leading space in the alphabet gives a section for name_for_sort values that
                // sort before 'A'.
                alphabetIndexer =
                    new AlphabetIndexer(newCursor, newCursor
                        .getColumnIndex("name_for_sort"),
                        " ABCDEFGHIJKLMNOPQRSTUVWXYZ#");
            } else {
                alphabetIndexer.setCursor(newCursor);
            }

            if (this.preselectedContacts != null && this.preselectedContacts.size() > 0) {
                // The scan moves the cursor, so its starting position is saved and restored in
                // finally, even when reading fails.
                int currentCursorPosition = newCursor.getPosition();
                try {
                    while (newCursor.moveToNext()) {
                        String contactId = newCursor.getString(0);
                        if (this.preselectedContacts.contains(contactId)) {
                            // Adds to the selections already held; a new cursor deselects nothing.
                            setSelected(contactId, true);
                        }
                    }
                } finally {
                    newCursor.moveToPosition(currentCursorPosition);
                    // Posted from finally, after the position is restored, for every non-null
                    // cursor that arrives while preselected contacts exist.
                    BusProvider.getBus().post(new ContactsResult(preselectedContacts, newCursor));
                }
            }
        }

        // Runs before the base class takes the cursor. A fresh cursor starts before its first row,
        // so every row is scanned.
        if (filtering) {
            collectDuplicatePositions(newCursor);
        }

        // Returns the old cursor without closing it, as SimpleCursorAdapter.swapCursor does.
        return super.swapCursor(newCursor);
    }
}
