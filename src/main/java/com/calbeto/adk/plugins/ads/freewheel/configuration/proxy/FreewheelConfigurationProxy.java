package com.calbeto.adk.plugins.ads.freewheel.configuration.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows us to proxy the Freewheel Java API to help with ease of testing the freewheel integration.
 */
public interface FreewheelConfigurationProxy extends CanSetFreewheelAdContext {

	void setSiteSection(String siteSectionId, int pageViewRandom, int siteSectionNetworkId, int siteSectionIdType, int siteSectionFallbackId);

	//N.B. there are two different versions of setVideoAsset() in the Freewheel Java API:
	//one with an autoPlay boolean parameter and one with an autoPlayType int.
	void setVideoAsset(String videoAssetId, double duration, String location, boolean autoPlay, int videoPlayRandom,
					   int videoAssetNetworkId, int videoAssetIdType, int videoAssetFallbackId);

	void setVideoAsset(String videoAssetId, double duration, String location, int autoPlayType, int videoPlayRandom,
					   int videoAssetNetworkId, int videoAssetIdType, int videoAssetFallbackId, int durationType);

	void setProfile(String fwProfile, String option1, String option2, String option3);

	void addKeyValue(String key, String value);

	/**
	 * Asset id types, looked up by their int value.
	 */
	public static enum AssetIdType {
		ID_TYPE_CUSTOM(0),
		ID_TYPE_FW(1);

		private int value;

		private static Map<Integer, AssetIdType> idToAssetMap = new HashMap<>();

		static {
			// Runs once, after all constants exist; each value must be unique, or the later
			// constant replaces the earlier in the lookup.
			for (AssetIdType value : AssetIdType.values()) {
				idToAssetMap.put(value.getValue(), value);
			}
		}

		AssetIdType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static AssetIdType getForValue(int value) {
			// Returns null for any int with no matching constant, e.g. getForValue(2), so callers
			// must handle a missing type.
			return idToAssetMap.get(value);
		}
	}
}
