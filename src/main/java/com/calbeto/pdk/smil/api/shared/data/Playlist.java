/*
 * Collects what parsing produces for one release and what the renderer and player read back. Clips
 * are appended through addClip, which numbers them and copies each clip's chapter into the
 * ChapterList in the same order, so clip order and chapter order agree. The lists and the raw
 * holder are created empty here and handed out by reference, so callers fill them in place. The
 * tracking values are only written, through their setters.
 */
package com.calbeto.pdk.smil.api.shared.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A parsed release: its base clips in stream order, the clips rendered from them, the chapters of
 * the content, and the playlist-wide tracking values.
 */
public class Playlist {

    /**
     * Below 2.0 the renderer builds no clips, so a parser must set it.
     */
    public double selectorVersion;

    private boolean error;
    private String title;
    /**
     * Never null until setBaseClips replaces it; the player builds its chapters from this list,
     * and the SMIL service reads its first entry to describe an error playlist.
     */
    private List<BaseClip> baseClips = new ArrayList<BaseClip>();
    private List<Clip> clips = new ArrayList<Clip>();
    private List<Clip> unscheduledClips = new ArrayList<Clip>();
    /**
     * Filled only by addClip, one chapter per clip that has one.
     */
    private ChapterList chapters = new ChapterList();
    /**
     * Created here so a parser can fill its public fields through getRawData without a null check.
     */
    private PlaylistRaw rawData = new PlaylistRaw();

    /**
     * Null until a setter runs; nothing here creates them.
     */
    private List<Banner> unattachedBanners;
    private List<Overlay> unattachedOverlays;

    private long currentDate;
    private String playlistID;
    private String userName;
    private String countryCode;
    private String regionCode;
    private String feed;
    private String affiliate;
    private String player;
    private String browser;
    private String operatingSystem;
    private String cid;
    private String accountID;
    private String domain;
    private String ipAddress;
    private String mediaPID;
    private Date airdate;
    private String customerCode;
    private String releasePID;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live list, not a copy, so additions by the caller change this playlist.
     */
    public List<BaseClip> getBaseClips() {
        return baseClips;
    }

    public void setBaseClips(List<BaseClip> baseClips) {
        this.baseClips = baseClips;
    }

    public PlaylistRaw getRawData() {
        return rawData;
    }

    public List<Clip> getClips() {
        return clips;
    }

    /**
     * The clip's index becomes its position in getClips(), and its chapter, if any, is appended
     * to getChapters().
     */
    public void addClip(Clip clip) {
        // Numbered from the current size before the add: the first clip gets 0 and the third gets
        // 2, so the number matches its position while clips are only added here.
        clip.setClipIndex(clips.size());
        clips.add(clip);
        // Clips without a chapter still take an index, so the chapter list can be shorter than the
        // clip list.
        if (clip.getChapter() != null) {
            chapters.addChapter(clip.getChapter());
        }
    }

    public void addUnscheduledClip(Clip clip) {
        unscheduledClips.add(clip);
    }

    public ChapterList getChapters() {
        return chapters;
    }

    public void setUnattachedBanners(List<Banner> unattachedBanners) {
        this.unattachedBanners = unattachedBanners;
    }

    public void setUnattachedOverlays(List<Overlay> unattachedOverlays) {
        this.unattachedOverlays = unattachedOverlays;
    }

    public void setCurrentDate(long currentDate) {
        this.currentDate = currentDate;
    }

    public void setPlaylistID(String playlistID) {
        this.playlistID = playlistID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public void setAffiliate(String affiliate) {
        this.affiliate = affiliate;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMediaPID(String mediaPID) {
        this.mediaPID = mediaPID;
    }

    public void setAirdate(Date airdate) {
        this.airdate = airdate;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setReleasePID(String releasePID) {
        this.releasePID = releasePID;
    }
}
