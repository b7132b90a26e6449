/*
 * Records every value handed to the Freewheel ad context so tests can read it back, while still
 * passing each call through. setFreeWheelAdContext must come first: each setter copies its
 * arguments into fields and then forwards the same call to the stored IAdContext. The getters
 * return the latest recorded values, and key/value pairs accumulate as KVPair objects in call
 * order. Both setVideoAsset overloads write the shared asset fields, so the last call wins for
 * those.
 */
package com.calbeto.adk.plugins.ads.freewheel.configuration.proxy;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdContext;

/**
 * Records the values passed on to the Freewheel ad context so tests can read them back.
 */
public class FreewheelConfigurationProxyTestImpl implements FreewheelConfigurationProxy {
	/**
	 * Target of every forwarded call; it stays null until setFreeWheelAdContext, and a setter
	 * called before then throws NullPointerException after its fields are already recorded.
	 */
	private IAdContext fwContext;
	private String siteSectionId;
	private int pageViewRandom;
	private int siteSectionNetworkId;
	private int videoAssetNetworkId;

	private int siteSectionIdType;
	private int videoAssetIdType;

	private int siteSectionFallbackId;
	private int videoAssetFallbackId;

	private int durationType;
	private String videoAssetId;

	private double duration;
	private String location;
	/**
	 * autoPlayType and durationType are written only by the int overload of setVideoAsset and
	 * autoPlay only by the boolean one, so each keeps its earlier value, or 0/false, when the
	 * other overload is used.
	 */
	private int autoPlayType;
	private boolean autoPlay;

	private int videoPlayRandom;

	/**
	 * Only the first setProfile argument is recorded; the other three are forwarded but not kept.
	 */
	private String profile;
	/**
	 * Stays null until the first addKeyValue, so getKeyValues returns null when none were added;
	 * duplicates are kept in call order.
	 */
	private List<KVPair> keyValues;


	@Override
	public void setSiteSection(String siteSectionId, int pageViewRandom, int networkId, int idType, int fallbackId) {

		this.siteSectionId = siteSectionId;
		this.pageViewRandom = pageViewRandom;
		this.siteSectionNetworkId = networkId;
		this.siteSectionIdType = idType;
		this.siteSectionFallbackId = fallbackId;

		fwContext.setSiteSection(siteSectionId, pageViewRandom, networkId, idType, fallbackId);

	}

	@Override
	public void setVideoAsset(String videoAssetId, double duration, String location,
							  boolean autoPlay, int videoPlayRandom, int videoAssetNetworkId, int videoAssetIdType, int videoAssetFallbackId) {

		this.videoAssetId = videoAssetId;
		this.duration = duration;
		this.location = location;
		this.autoPlay = autoPlay;
		this.videoPlayRandom = videoPlayRandom;
		this.videoAssetNetworkId = videoAssetNetworkId;
		this.videoAssetIdType = videoAssetIdType;
		this.videoAssetFallbackId = videoAssetFallbackId;


		fwContext.setVideoAsset(videoAssetId, duration, location, autoPlay, videoPlayRandom,
				videoAssetNetworkId, videoAssetIdType, videoAssetFallbackId);

	}


	@Override
	public void setVideoAsset(String videoAssetId, double duration, String location,
							  int autoPlayType, int videoPlayRandom, int videoAssetNetworkId, int videoAssetIdType, int videoAssetFallbackId, int durationType) {


		this.videoAssetId = videoAssetId;
		this.duration = duration;
		this.location = location;
		this.autoPlayType = autoPlayType;
		this.videoPlayRandom = videoPlayRandom;
		this.videoAssetNetworkId = videoAssetNetworkId;
		this.videoAssetIdType = videoAssetIdType;
		this.videoAssetFallbackId = videoAssetFallbackId;
		this.durationType = durationType;


		fwContext.setVideoAsset(videoAssetId, duration, location, autoPlayType, videoPlayRandom,
				videoAssetNetworkId, videoAssetIdType, videoAssetFallbackId, durationType);

	}

	public IAdContext getFwContext() {
		return fwContext;
	}

	public String getSiteSectionId() {
		return siteSectionId;
	}

	public int getPageViewRandom() {
		return pageViewRandom;
	}

	public int getSiteSectionNetworkId() {
		return siteSectionNetworkId;
	}

	public int getSiteSectionIdType() {
		return siteSectionIdType;
	}

	public int getSiteSectionFallbackId() {
		return siteSectionFallbackId;
	}

	public int getDurationType() {
		return durationType;
	}

	public String getVideoAssetId() {
		return videoAssetId;
	}

	public double getDuration() {
		return duration;
	}

	public String getLocation() {
		return location;
	}

	public int getAutoPlayType() {
		return autoPlayType;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public int getVideoPlayRandom() {
		return videoPlayRandom;
	}

	public int getVideoAssetFallbackId() {
		return videoAssetFallbackId;
	}

	public int getVideoAssetNetworkId() {
		return videoAssetNetworkId;
	}

	public int getVideoAssetIdType() {
		return videoAssetIdType;
	}

	public List<KVPair> getKeyValues() {
		return keyValues;
	}

	@Override
	public void setFreeWheelAdContext(IAdContext fwContext) {
		this.fwContext = fwContext;
	}

	@Override
	public void setProfile(String fwProfile, String site, String adManagerNetworkId, String guid) {
		this.profile = fwProfile;

		fwContext.setProfile(fwProfile, site, adManagerNetworkId, guid);
	}

	@Override
	public void addKeyValue(String key, String value) {
		// Created on first use and never cleared, so pairs build up across the object's lifetime.
		if (keyValues == null) {
			keyValues = new ArrayList<>();
		}

		keyValues.add(new KVPair(key, value));

		fwContext.addKeyValue(key, value);
	}

	public String getProfile() {
		return profile;
	}

	/**
	 * A key/value pair passed to addKeyValue().
	 */
	public static class KVPair {
		private final String key;
		private final String value;

		public KVPair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getName() {
			return key;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return key + "=" + value;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			// Comparing classes rather than using instanceof means an instance of a subclass never
			// equals a plain KVPair.
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			KVPair kvPair = (KVPair) o;

			// Null-safe: two pairs with null keys match, while a null key and a non-null key do
			// not; the value check below works the same way.
			if (key != null ? !key.equals(kvPair.key) : kvPair.key != null) {
				return false;
			}
			if (value != null ? !value.equals(kvPair.value) : kvPair.value != null) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			// Nulls hash as 0; for key "a" and a null value the result is 31 * 97 + 0 = 3007,
			// consistent with equals.
			int result = key != null ? key.hashCode() : 0;
			result = 31 * result + (value != null ? value.hashCode() : 0);
			return result;
		}
	}
}
