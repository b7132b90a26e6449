/*
 * Mutable description of one playlist clip: metadata, ad flags, media attachments, playback
 * counters, and the URL fields from which computeUrl builds the address to play. URL and baseURL
 * get break-marker normalization on every set, and computeUrl joins them when the chosen url is
 * relative. A clip keeps an ordered failover list; getNextFailover promotes the first entry and
 * hands it the rest, the playlist reference and the ad flag. transferValues copies a fixed set of
 * fields only between clips with matching ids, and getMetadata and getRawData create their objects
 * on demand so they never return null.
 */
package com.calbeto.pdk.smil.api.shared.data;

import com.calbeto.pdk.renderer.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseClip 
{
	/**
	 * Two separate helpers; StringUtil keeps only constant fields, so either gives the same
	 * results.
	 */
	private final StringUtil smilStringUtil = new StringUtil();
	private final StringUtil smilUriUtil = new StringUtil();
	
	public BaseClip()
	{
		initialize();
	}
	
	/**
	 * Runs from the constructor after BaseClip's field initializers; an override in a subclass
	 * runs before that subclass's own field initializers, so it cannot rely on them.
	 */
	protected void initialize()
	{
		rawData = new BaseClipRaw();
		availableSubtitles = new ArrayList<Subtitles>();
        categories = new ArrayList<CategoryInfo>();
	}
	
	/**
	 * Each new clip gets a fresh SmilDataId string, which transferValues compares to match clips.
	 */
	protected String id = new SmilDataId().toString();
	private boolean isFailover = false;
	protected boolean isAd = false;
	protected boolean isMid = false;
	protected boolean noSkip = false;
	protected boolean isOverlay = false;
	protected boolean skipNext = false;

	protected List<Banner> banners;
	protected List<Overlay> overlays;
	protected HyperLink moreInfo;
	protected List<Subtitles> availableSubtitles;
	protected List<ImageTrack> availableImageTracks;
	protected List<TrackingUrl> trackingURLs;
	
	protected Number height = 0.0;
	protected Number width = 0.0;
	
	protected AdPattern adPattern;
	
	protected CustomData contentCustomData;
	protected CustomData ownerCustomData;
	protected CustomData outletCustomData;	
	protected String keywords;
    protected Map<String,Object> metadata;
    protected String trackingData;
    
	/**
	 * Created on first call, so callers can add entries directly to the returned map.
	 */
	public Map<String,Object> getMetadata()
	{
		if ( metadata == null )
			metadata = new HashMap<String,Object>();
		return metadata;
	}

	protected String title = "";
	protected String author = "";	
	protected String provider = "";
	protected String description = "";
	protected String URL = "";
	protected String expression = "";
	
	public String getURL() {
		return URL;
	}
	
	// break markers, raw or HTML-escaped, are normalized to {break}
	public void setURL(String value)
	{
		// Example: "a&lt;break&gt;b" becomes "a{break}b". A null value is stored as null because
		// replace returns its null input.
		URL = smilStringUtil.replace(value, new String[]{"<break>", "&lt;break&gt;", "&lt;break>"}, "{break}");		
	}
	
	public String getBaseURL() {
		return baseURL;
	}
	public void setBaseURL(String value)
	{		
		// Same normalization as setURL; a null value stores null, which computeUrl then skips.
		baseURL = smilStringUtil.replace(value, new String[]{"<break>", "&lt;break&gt;", "&lt;break>"}, "{break}");		
	}

	protected String baseURL = "";
	protected String type;
	
	public List<CategoryInfo> categories;
	public List<Rating> ratings;
	
	protected String guid;
	protected String security = "";
	public int smilIndex = 0;
	
	protected int clipBegin = -1;
	protected int clipEnd = -1;
	
	public List<FileInfo> possibleFiles;
	
	public String profile = "default";
    
	public FileInfo currentFI;
	public FileInfo defaultFI;
	public FileInfo lastFI;
	
	public String copyright;
	public String contentID;
	public String releaseID;
	
	protected int releaseLength = 0;
	
	public long bitrate = 0;
    public Number frameRate = Double.NaN;
	
	public int trueLength;
	public int trueBitrate;
	public int connectionBitrate = 0;
	public Number loadTime = Double.NaN;
	
    protected int lengthPlayed = 0;
    
    public int getLengthPlayed()  {
    	return lengthPlayed;
    }

    // only ever grows
    public void setLengthPlayed(int value)  {
    	// Example: 5000 then 3000 leaves 5000; an equal value changes nothing either.
    	if (value > lengthPlayed) lengthPlayed =  value;
    }

    public Number rebufferingTime = Double.NaN;
    
    protected List<BaseClip> failOverClips;    
	/**
	 * Passed on to the promoted clip by getNextFailover.
	 */
	protected Playlist playlistRef;
	
	protected BaseClipRaw rawData;
	
	public List<String> impressionUrls;
	
    public List<BaseClip> getFailOverClips()
    {
            return failOverClips;
    }

    /**
     * Created on demand so findDuration and other readers never see null; setRawData(null) is
     * undone by the next call.
     */
    public BaseClipRaw getRawData()
    {
            if (rawData == null)
                    rawData = new BaseClipRaw();
            
            return rawData;
    }

	/**
	 * The list is created on first add; order is kept and duplicates are not filtered.
	 */
	public void addFailover(BaseClip bc)
	{
		if (failOverClips == null)
			failOverClips = new ArrayList<BaseClip>();
		
		failOverClips.add(bc);			
	}
	
	// the first failover becomes the next clip and carries the remaining ones
	public BaseClip getNextFailover()
	{
		if (failOverClips == null || failOverClips.size() == 0)
			return null;

		ArrayList<BaseClip> failOverCopy = new ArrayList<BaseClip>(failOverClips);
		
		BaseClip bc = failOverCopy.remove(0);
		
		// Example: with failovers [B, C, D] this returns B with C and D appended after any
		// failovers B already had; only the copy is shortened, so this clip still lists [B, C, D].
		for (int i = 0;i<failOverCopy.size();i++)
		{
			bc.addFailover(failOverCopy.get(i));
		}
		
		// Only playlistRef and isAd are inherited; other flags such as isMid and noSkip stay as
		// they were on the failover clip.
		bc.playlistRef = this.playlistRef;
		bc.isAd = this.isAd;
		
		return bc;
	}
	
	public void addPossibleFile(FileInfo fi, Boolean isDefault)
	{
	}
	
    public String switchBandwidth(Number bw, BandwidthPreferences bwPrefs)
    {
    	return null;
    }
    
    private boolean checkFIDups(FileInfo fi)
    {
    	return false;
    }  

    public void mergeFileInfo(FileInfo fi)
    {
    }
    
    public FileInfo findFileInfo(int bitrate)
    {
		return null;
    }
	
	/**
	 * A non-null addUrl is used in place of URL after its break markers are normalized. Only
	 * "<break>" and "&lt;break&gt;" are matched here. baseURL is prefixed when the chosen url is
	 * relative.
	 */
	public String computeUrl(String addUrl)
	{
		// Any non-null addUrl replaces URL; an empty one is not relative and comes back as an
		// empty string.
		if (addUrl != null) {
			addUrl = smilStringUtil.replace(addUrl, new String[] {"<break>", "&lt;break&gt;"}, "{break}");			
		}
		
		final String urlStr = (addUrl != null) ? addUrl : URL;
		String retStr;
		
		
		// With the default empty baseURL a relative url comes back unchanged; a null url is not
		// relative and is returned as null.
		if (baseURL != null && smilUriUtil.isRelative(urlStr))
		{
			// Both outcomes join baseURL and urlStr with no separator added, e.g. baseURL "B/" and
			// url "clip.mp4" give "B/clip.mp4".
			if (smilUriUtil.isRTMP(baseURL) && !smilStringUtil.contains(baseURL, new String[]{"{break}"}) && !smilStringUtil.contains(urlStr, new String[]{"{break}"}))
			{
				retStr = baseURL + urlStr;
			}
			else {
				retStr = baseURL + urlStr;
			}
		}
		else retStr = urlStr;
		
		return retStr;
	}
	
	public String computeUrl()
	{
		return computeUrl(null);
	}
	
	public void invalidateFileInfo(String path)
	{
	}
	
	public Subtitles getSubtitleFromLang(String lang)
	{
		return null;
	}
	
	public void trackImpression()
	{
	}
	
	public int getReleaseLength() {
		return releaseLength;
	}

	public HyperLink getMoreInfo() {
		return moreInfo;
	}

	public List<CategoryInfo> getCategories() {
		return categories;
	}

	public String getCopyright() {
		return copyright;
	}

	public int getSmilIndex() {
		return smilIndex;
	}

	public String getReleaseID() {
		return releaseID;
	}

	public String getContentID() {
		return contentID;
	}

	public long getBitrate() {
		return bitrate;
	}

	public void setBitrate(long bitrate) {
		this.bitrate = bitrate;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public void setReleaseID(String releaseID) {
		this.releaseID = releaseID;
	}

	public void setSmilIndex(int smilIndex) {
		this.smilIndex = smilIndex;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setCategories(List<CategoryInfo> categories) {
		this.categories = categories;
	}

	public void setRatings(List<Rating> ratings) {
		this.ratings = ratings;
	}

	public void setMoreInfo(HyperLink moreInfo) {
		this.moreInfo = moreInfo;
	}

	public void setReleaseLength(int releaseLength) {
		this.releaseLength = releaseLength;
	}

	public void setRawData(BaseClipRaw rawData) {
		this.rawData = rawData;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		// The value goes through SmilDataId before it is stored, and getId returns that form;
		// transferValues compares these forms.
		this.id = new SmilDataId(id).toString();
	}
	public boolean isFailover() {
		return isFailover;
	}
	public void setFailover(boolean failover) {
		this.isFailover = failover;
	}
	public boolean isAd() {
		return isAd;
	}
	public void setAd(boolean ad) {
		this.isAd = ad;
	}
	public boolean isMid() {
		return isMid;
	}
	public void setMid(boolean mid) {
		this.isMid = mid;
	}
	public boolean isNoSkip() {
		return noSkip;
	}
	public void setNoSkip(boolean noSkip) {
		this.noSkip = noSkip;
	}
	public boolean isOverlay() {
		return isOverlay;
	}
	public void setOverlay(boolean overlay) {
		this.isOverlay = overlay;
	}
	public boolean isSkipNext() {
		return skipNext;
	}
	public void setSkipNext(boolean skipNext) {
		this.skipNext = skipNext;
	}
	public AdPattern getAdPattern() {
		return adPattern;
	}
	public void setAdPattern(AdPattern adPattern) {
		this.adPattern = adPattern;
	}
	public CustomData getContentCustomData() {
		return contentCustomData;
	}
	public void setContentCustomData(CustomData contentCustomData) {
		this.contentCustomData = contentCustomData;
	}
	public CustomData getOwnerCustomData() {
		return ownerCustomData;
	}
	public void setOwnerCustomData(CustomData ownerCustomData) {
		this.ownerCustomData = ownerCustomData;
	}
	public CustomData getOutletCustomData() {
		return outletCustomData;
	}
	public void setOutletCustomData(CustomData outletCustomData) {
		this.outletCustomData = outletCustomData;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public Number getHeight() {
		return height;
	}
	public void setHeight(Number height) {
		this.height = height;
	}
	public Number getWidth() {
		return width;
	}
	public void setWidth(Number width) {
		this.width = width;
	}
	public int getClipEnd() {
		return clipEnd;
	}
	public void setClipEnd(int clipEnd) {
		this.clipEnd = clipEnd;
	}
	public int getClipBegin() {
		return clipBegin;
	}
	public void setClipBegin(int clipBegin) {
		this.clipBegin = clipBegin;
	}
	public List<Overlay> getOverlays() {
		return overlays;
	}
	public void setOverlays(List<Overlay> overlays) {
		this.overlays = overlays;
	}
	public List<Banner> getBanners() {
		return banners;
	}
	public void setBanners(List<Banner> banners) {
		this.banners = banners;
	}
	
	public List<Subtitles> getAvailableSubtitles() {
		return this.availableSubtitles;
	}
    
	public void setAvailableSubtitles(List<Subtitles> availableSubtitles) {
		this.availableSubtitles = availableSubtitles;
	}

	
	public List<ImageTrack> getAvailableImageTracks() {
		return availableImageTracks;
	}
	public void setAvailableImageTracks(List<ImageTrack> imageTracks) {
		this.availableImageTracks = imageTracks;
	}
	
	public List<TrackingUrl> getTrackingURLs() {
		return trackingURLs;
	}
	
	public void setTrackingURLs(List<TrackingUrl> trackingURLs) {
		this.trackingURLs = trackingURLs;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setTrackingData(String data) {
        trackingData = data;
    }

    public String getTrackingData() {
        return trackingData;
    }

    public int getTrueLength() {
        return this.trueLength;
    }

    public void setTrueLength(int trueLength) {
        this.trueLength = trueLength;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getAuthor() {
        return author;
    }

    public void setAuthor(final String author) {
        this.author = author;
    }
    
    public String getProvider() {
        return provider;
    }

    public void setProvider(final String provider) {
        this.provider = provider;
    }
    
    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }
    
    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    // copies values only when both clips share the same id
    public Boolean transferValues(final BaseClip baseClip) {
        // The id check runs first, so a mismatch leaves this clip untouched; a null baseClip
        // throws NullPointerException.
        if (!baseClip.getId().equals(this.getId())) {
            return false;
        }
        this.setAuthor(baseClip.getAuthor());
        // Banners, overlays, categories, moreInfo and the custom data are assigned by reference,
        // so both clips then share them.
        this.setBanners(baseClip.getBanners());   
        this.setBitrate(baseClip.getBitrate());        
        this.setCategories(baseClip.getCategories());
        this.setContentID(baseClip.getContentID());
        this.setContentCustomData(baseClip.getContentCustomData());
        this.setCopyright(baseClip.getCopyright());
        this.setDescription(baseClip.getDescription());
        this.setHeight(baseClip.getHeight());
        this.setKeywords(baseClip.getKeywords());
        this.setMoreInfo(baseClip.getMoreInfo());
        this.setOverlays(baseClip.getOverlays());
        this.setReleaseLength(baseClip.getReleaseLength());
        this.setSecurity(baseClip.getSecurity());
        this.setTitle(baseClip.getTitle());
        this.setTrueLength(baseClip.getTrueLength());
        // Going through setURL applies break normalization to the incoming URL again.
        this.setURL(baseClip.getURL());
        this.setWidth(baseClip.getWidth());
        // baseURL, guid, type, ratings, metadata and failover clips are not transferred.
        return true;
    }


}
