/*
 * Holds one media item's descriptive metadata, file locations and selection flags, and carries
 * them across Android parcels. The getters and setters read and write fields directly, except
 * getId, which substitutes -1 for a missing id. writeToParcel and the Parcel constructor must list
 * values in the same order, and Android rebuilds instances through the CREATOR field. Only part of
 * the state crosses a parcel: localPath, thumbnailPath, mediaList and originalMrid come back null,
 * and selected and downloaded come back false.
 */
package com.brimevan.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Media implements Parcelable {

    protected Long id;

    protected String title;

    protected String artist;

    protected String album;

    protected String genre;

    protected String albumArt;

    protected Long durationMs;

    protected String thumbnailUrl;

    /**
     * No constructor argument or setter assigns this field; it is filled only when read back from
     * a parcel, and getMediaType returns it.
     */
    protected String mimeType;

    public String caption;

    /**
     * Written to the parcel as a nested Parcelable and read back using MessageInfo's class loader.
     */
    public MessageInfo messageInfo;

    protected String fileName;

    protected String localPath;

    protected String filePath;

    protected String thumbnailPath;

    protected String sourceUrl;

    protected String checksum;

    /**
     * Both flags start false and are not written to the parcel.
     */
    protected boolean selected = false;

    protected boolean downloaded = false;

    protected ArrayList mediaList;

    protected String originalMrid;

    /**
     * Sets eleven fields; thumbnailUrl, mimeType, caption, messageInfo, localPath, thumbnailPath,
     * mediaList and originalMrid stay null until they are assigned.
     */
    public Media(Long id, String title, String artist, String album, String genre, String albumArt, Long durationMs, String fileName, String filePath, String sourceUrl, String checksum) {

        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.albumArt = albumArt;
        this.durationMs = durationMs;
        this.fileName = fileName;
        this.filePath = filePath;
        this.sourceUrl = sourceUrl;
        this.checksum = checksum;
    }

    public Long getId() {
        // A null id reads as -1, so this method never returns null, although setId(null) still
        // stores null.
        return (id != null) ? id : -1L;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMediaList(ArrayList mediaList) {
        this.mediaList = mediaList;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setDurationMs(Long durationMs) {
        this.durationMs = durationMs;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getAlbum() {
        return album;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getGenre() {
        return genre;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getDurationMs() {
        return durationMs;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * File path "1" marks a YouTube video, "2" a SoundCloud track.
     */
    public boolean isYoutube() {
        // Calling equals on the literal tolerates null: a null filePath gives false.
        return "1".equals(filePath);
    }

    public String getMediaType() {
        return mimeType;
    }

    public void setOriginalMrid(String originalMrid) {
        this.originalMrid = originalMrid;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public ArrayList getMediaList() {
        return mediaList;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes fifteen values in a fixed order that the Parcel constructor reads back exactly,
        // so a new field must be added at the same position in both.
        dest.writeValue(id);
        dest.writeValue(title);
        dest.writeValue(artist);
        dest.writeValue(album);
        dest.writeValue(genre);
        dest.writeValue(albumArt);
        dest.writeValue(durationMs);
        dest.writeValue(thumbnailUrl);
        dest.writeValue(mimeType);
        dest.writeValue(caption);
        dest.writeValue(messageInfo);
        dest.writeValue(fileName);
        dest.writeValue(filePath);
        dest.writeValue(sourceUrl);
        dest.writeValue(checksum);
    }

    public static final Parcelable.Creator CREATOR = new MediaCreator();

    /**
     * Package-private; each cast must match the type written at the same position, or a
     * ClassCastException follows.
     */
    Media(Parcel in) {

        id = (Long) in.readValue(Long.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        artist = (String) in.readValue(String.class.getClassLoader());
        album = (String) in.readValue(String.class.getClassLoader());
        genre = (String) in.readValue(String.class.getClassLoader());
        albumArt = (String) in.readValue(String.class.getClassLoader());
        durationMs = (Long) in.readValue(Long.class.getClassLoader());
        thumbnailUrl = (String) in.readValue(String.class.getClassLoader());
        mimeType = (String) in.readValue(String.class.getClassLoader());
        caption = (String) in.readValue(String.class.getClassLoader());
        messageInfo = (MessageInfo) in.readValue(MessageInfo.class.getClassLoader());
        fileName = (String) in.readValue(String.class.getClassLoader());
        filePath = (String) in.readValue(String.class.getClassLoader());
        sourceUrl = (String) in.readValue(String.class.getClassLoader());
        checksum = (String) in.readValue(String.class.getClassLoader());
    }
}
