package com.brimevan.android.models;

/**
 * A playlist row: id, title, cover url, song count (the index) and rank (its place in the user's
 * order). Items sort by rank.
 */
public class RankedItem implements Comparable {

    private int id;
    private String title;
    private String url;
    private int index;
    private int rank;

    public RankedItem(int id, String title, String url, int index, int rank) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.index = index;
        this.rank = rank;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Throws ClassCastException for anything but a RankedItem.
     */
    @Override
    public int compareTo(Object obj) {
        return Integer.compare(rank, ((RankedItem) obj).rank);
    }

    /**
     * The adapter uses this as the row id, so it depends on the playlist id alone and stays the
     * same when the rank changes.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
