/*
 * Inclusive bitrate window; a negative minimum falls back to 0 and a negative maximum to
 * Integer.MAX_VALUE.
 */
package com.calbeto.pdk.smil.api.shared.data;

public class BandwidthPreferences
{
	public int minBitrate = 0;
	public int maxBitrate=Integer.MAX_VALUE;

	public BandwidthPreferences()
	{
		initialize(0,Integer.MAX_VALUE);
	}

	public BandwidthPreferences(int inMinBitrate, int inMaxBitrate)
	{
		initialize(inMinBitrate,inMaxBitrate);
	}

	protected void initialize(int inMinBitrate, int inMaxBitrate)
	{
		minBitrate = (inMinBitrate >= 0) ? inMinBitrate : 0;
		maxBitrate = (inMaxBitrate >= 0) ? inMaxBitrate : Integer.MAX_VALUE;
	}

	/**
	 * Returns -1 below the window, 1 above, 0 inside; with 300 to 1500, 1500 gives 0 and 1501
	 * gives 1.
	 */
	public int checkInRange(int bw)
	{
		if (bw < minBitrate) return -1;
		if (bw > maxBitrate) return 1;
		return 0;
	}
}
