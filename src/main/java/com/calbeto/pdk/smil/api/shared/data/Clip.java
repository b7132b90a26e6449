/*
 * Holds the playback state of one occurrence of a media clip (timing, stream details, playback
 * statistics, chapter and ad pattern) layered over a shared BaseClip. Several members delegate to
 * that BaseClip: banners, ad status, URL computation and the base clip's length played. So
 * setBaseClip must be called before getBanners, isAd, setMediaTime, setURL or transferValues, or
 * those throw NullPointerException. Each clip gets a generated id at construction. transferValues
 * uses that id to decide whether another clip's values may be copied in.
 */
package com.calbeto.pdk.smil.api.shared.data;

import java.util.List;

/**
 * Basic data for a media clip
 *
 */
public class Clip {

    protected int clipIndex;
    protected int endTime = 0;
    protected boolean hasOverlayLayer;
    protected boolean hasPlayed;
    /**
     * Defaults to a freshly generated SmilDataId string, so a clip has an id before setId is ever
     * called; transferValues matches clips on it.
     */
    protected String id = new SmilDataId().toString();
    protected boolean isExternal;
    protected boolean isIncompatible;
    protected int length;
    protected int mediaLength;
    protected int mediaTime;
    /**
     * Written together with mediaTime by setMediaTime; getMediaTime prefers it only when it is
     * positive and differs from mediaTime.
     */
    protected int currentMediaTime;
    protected Clip linkedClip;
    protected int offset;
    protected String pid;
    protected String releasePid;
    protected int startTime = 0;
    protected String streamType;
    protected String URL;
    protected boolean wasWrapped;
    protected boolean switchingStream;
    protected Chapter chapter;
    protected AdPattern adPattern;
    protected int connectionBitrate;
    protected int lengthPlayed;
    protected int loadTime;
    protected int rebufferingTime;
    protected int trueBitrate;
    protected int trueLength;
    protected String title;

    /**
     * Shared underlying clip data; the delegating members below dereference it without a null
     * check.
     */
    protected BaseClip baseClip;

    public BaseClip getBaseClip() {
        return baseClip;
    }

    public void setBaseClip(BaseClip baseClip) {
        this.baseClip = baseClip;
    }

    /**
     * Returns the base clip's banners list object itself, so changes made through it are seen by
     * the base clip.
     */
    public List<Banner> getBanners() {
        return baseClip.banners;
    }

    public int getClipIndex() {
        return clipIndex;
    }

    public void setClipIndex(int clipIndex) {
        this.clipIndex = clipIndex;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean isHasOverlayLayer() {
        return hasOverlayLayer;
    }

    public void setHasOverlayLayer(boolean hasOverlayLayer) {
        this.hasOverlayLayer = hasOverlayLayer;
    }

    public boolean hasPlayed() {
        return hasPlayed;
    }

    public void setHasPlayed(boolean hasPlayed) {
        this.hasPlayed = hasPlayed;
    }

    public String getId() {
        return id;
    }

    /**
     * Stores the string form of a SmilDataId built from the argument rather than the argument
     * itself; compare ids through getId, as transferValues does.
     */
    public void setId(String id) {
        this.id = new SmilDataId(id).toString();
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    public boolean isIncompatible() {
        return isIncompatible;
    }

    public void setIncompatible(boolean incompatible) {
        isIncompatible = incompatible;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getMediaLength() {
        return mediaLength;
    }

    public void setMediaLength(int mediaLength) {
        this.mediaLength = mediaLength;
    }

    public int getMediaTime() {
        // Prefers currentMediaTime when it is positive and differs from mediaTime, otherwise
        // mediaTime. For example mediaTime 5000 with currentMediaTime 7000 gives 7000, while
        // currentMediaTime 0 gives 5000. setMediaTime sets both to the same value, so they only
        // diverge when currentMediaTime is written elsewhere.
        return mediaTime != currentMediaTime && currentMediaTime > 0 ? currentMediaTime : mediaTime;
    }

    public void setMediaTime(int mediaTime) {
        // Sets both time fields so getMediaTime reports the new value, then records it as the base
        // clip's length played; this clip's own lengthPlayed field is left unchanged.
        currentMediaTime = mediaTime;
        this.mediaTime = mediaTime;
        baseClip.setLengthPlayed(mediaTime);
    }

    public Clip getLinkedClip() {
        return linkedClip;
    }

    public void setLinkedClip(Clip linkedClip) {
        this.linkedClip = linkedClip;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getReleasePid() {
        return releasePid;
    }

    public boolean isSwitchingStream() {
        return switchingStream;
    }

    public void setSwitchingStream(boolean switchingStream) {
        this.switchingStream = switchingStream;
    }

    public void setReleasePid(String releasePid) {
        this.releasePid = releasePid;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        // Keeps the base clip's computeUrl result for the given value, not the raw argument, so
        // getURL can return something other than what was passed.
        this.URL = baseClip.computeUrl(URL);
    }

    public boolean getWasWrapped() {
        return wasWrapped;
    }

    public void setWasWrapped(boolean wasWrapped) {
        this.wasWrapped = wasWrapped;
    }

    public int getConnectionBitrate() {
        return connectionBitrate;
    }

    public void setConnectionBitrate(int connectionBitrate) {
        this.connectionBitrate = connectionBitrate;
    }

    public int getLengthPlayed() {
        return lengthPlayed;
    }

    public void setLengthPlayed(int lengthPlayed) {
        this.lengthPlayed = lengthPlayed;
    }

    public int getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(int loadTime) {
        this.loadTime = loadTime;
    }

    public int getRebufferingTime() {
        return rebufferingTime;
    }

    public void setRebufferingTime(int rebufferingTime) {
        this.rebufferingTime = rebufferingTime;
    }

    public int getTrueBitrate() {
        return trueBitrate;
    }

    public void setTrueBitrate(int trueBitrate) {
        this.trueBitrate = trueBitrate;
    }

    public int getTrueLength() {
        return trueLength;
    }

    public void setTrueLength(int trueLength) {
        this.trueLength = trueLength;
    }

    /**
     * Ad status lives only on the base clip; this clip keeps no flag of its own.
     */
    public boolean isAd() {
        return baseClip.isAd();
    }

    public AdPattern getAdPattern() {
        return adPattern;
    }

    public void setAdPattern(AdPattern adPattern) {
        this.adPattern = adPattern;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public TextTrack[] getAvailableTextTracks() {
        return availableTextTracks;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setAvailableTextTracks(TextTrack[] availableTextTracks) {
        this.availableTextTracks = availableTextTracks;
    }

    /**
     * Uses the raw mediaTime field, not getMediaTime, so a diverging currentMediaTime is ignored;
     * mediaTime 12000 and startTime 10000 give offset 2000.
     */
    public void markOffset() {
        offset = mediaTime - startTime;
    }

    /**
     * Copies another clip's values into this one only when both carry the same id and the base
     * clip accepts the other clip's base clip. Otherwise it returns false without touching this
     * clip's own fields. clipIndex, linkedClip, chapter, adPattern, switchingStream, text tracks
     * and expression are never copied.
     */
    public Boolean transferValues(Clip inClip) {
        if (inClip.getId().equals(getId())) {
            // The base clip transfer runs first, and its result gates every per-clip copy below.
            if (getBaseClip().transferValues(inClip.getBaseClip())) {

                setConnectionBitrate(inClip.getConnectionBitrate());
                setEndTime(inClip.getEndTime());
                setExternal(inClip.isExternal());
                setHasOverlayLayer(inClip.isHasOverlayLayer());
                setHasPlayed(inClip.hasPlayed());
                setIncompatible(inClip.isIncompatible());
                setLength(inClip.getLength());
                setLengthPlayed(inClip.getLengthPlayed());
                setLoadTime(inClip.getLoadTime());
                setMediaLength(inClip.getMediaLength());
                // Runs after the base clip transfer, so it also overwrites the base clip's length
                // played with the copied media time. The value comes from the other clip's
                // getMediaTime, which may be its currentMediaTime.
                setMediaTime(inClip.getMediaTime());
                setOffset(inClip.getOffset());
                setPid(inClip.getPid());
                setReleasePid(inClip.getReleasePid());
                setRebufferingTime(inClip.getRebufferingTime());
                setStartTime(inClip.getStartTime());
                setStreamType(inClip.getStreamType());
                setTitle(inClip.getTitle());
                setTrueBitrate(inClip.getTrueBitrate());
                setTrueLength(inClip.getTrueLength());
                // Passes the other clip's already stored URL through this clip's base clip
                // computeUrl again.
                setURL(inClip.getURL());
                setWasWrapped(inClip.getWasWrapped());
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Set only through their setters and not carried over by transferValues.
     */
    private TextTrack[] availableTextTracks;
    private String expression;

}
