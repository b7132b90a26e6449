/*
 * Stateless string helpers for the clip and banner data classes: clock strings become
 * milliseconds, search lists become one regex for replacement, URLs are tested as relative or
 * RTMP, substrings are searched with optional case folding, and commas and semicolons in URLs swap
 * with placeholder tokens. findDuration reads a clip's raw dur through timeToMillis, and the
 * contains overloads chain to the four-argument form.
 */
package com.calbeto.pdk.renderer.util;

import com.calbeto.pdk.smil.api.shared.data.BaseClip;

public class StringUtil 
{
	public StringUtil()
	{
	}
		
	/**
	 * A value with "ms" after its first character is whole milliseconds; otherwise colon parts
	 * read right to left as seconds (fractions allowed), minutes, hours, so "1:02:03.5" gives
	 * 3600000 + 120000 + 3500 = 3723500 and "90" gives 90000. Null gives 0, more than three parts
	 * give 0, and unparsable parts throw NumberFormatException.
	 */
	public int timeToMillis(String time)
	{
		int millis = 0;
		if (time != null)
		{
			
			// if we have ms notation, then use only that
			if (time.indexOf("ms") > 0)
			{
				millis = Integer.parseInt(time.substring(0,time.indexOf("ms")));
			}
			else {
				String[] times = time.split(":");
				//	#hours:#min:#s.#ms
				int len = times.length;
				for (int i = 0;i<len;i++)
				{
					String timeStr = times[i];
					
					if (len == 3 && i == 0) millis += (Integer.parseInt(timeStr))*(1000*60*60);
					
					if ((len == 3 && i == 1) || (len == 2 && i == 0)) millis += (Integer.parseInt(timeStr))*(1000*60);
					
					if ((len == 3 && i == 2) || (len == 2 && i == 1) || (len == 1 && i == 0)) millis += (int)(Double.parseDouble(timeStr)*1000);
				} 
			}
		}
		
		return millis;
	}
	
	public String replaceStr(String baseStr, String search, String replace)
	{
		return baseStr.replace(search, replace);
	}
	
	/**
	 * Search strings are joined with "|" into one unquoted regex, so {"<break>", "&lt;break&gt;"}
	 * becomes "<break>|&lt;break&gt;", and regex metacharacters in them or "$" and "\" in
	 * replaceStr keep their regex meaning. Null or empty inputs return baseStr unchanged.
	 */
	public String replaceStrs(String baseStr, String[] searchStrs, String replaceStr)
	{
		if (baseStr == null || searchStrs == null || searchStrs.length == 0 || replaceStr == null) return baseStr;
		
		String retStr = baseStr;
		int searchLen = searchStrs.length;
		String regex = "";
		
		for (int i = 0;i<searchLen;i++)
		{
			if (!"".equals(regex)) regex += "|";
			
			regex += searchStrs[i];
		}
		
		retStr = retStr.replaceAll(regex, replaceStr);
		
		return retStr;
	}
	
public String replace(String baseStr, String[] searchStrs, String replaceStr)
{
	if (baseStr == null || searchStrs == null || searchStrs.length == 0 || replaceStr == null) return baseStr;
	
	String retStr = baseStr;
	int searchLen = searchStrs.length;
	String regex = "";
	
	for (int i = 0;i<searchLen;i++)
	{
		if (!"".equals(regex)) regex += "|";
		
		regex += searchStrs[i];
	}
	
	retStr = retStr.replaceAll(regex, replaceStr);
	
	return retStr;
}

	public boolean isRelative(String url)
	{
		if (url == null || url.isEmpty()) return false;
		if (url.indexOf("urn:") == 0) return false;
		
		int separatorIndex = url.indexOf("://");
		return (separatorIndex > 6 || separatorIndex < 0);
	}
	
	public boolean isRTMP(String url)
	{
		if (url == null || url.isEmpty()) return false;
		return url.indexOf("rtmp") == 0;
	}
	
	public boolean contains(String source, String[] containStrings)
	{
		return contains(source, containStrings, 0);
	}
	
	public boolean contains(String source, String[] containStrings, int firstIndex)
	{
		return contains(source, containStrings, firstIndex, true);
	}
	
	/**
	 * Returns true at the first candidate found from firstIndex on, lowercasing source and
	 * candidates when ignoreCase is set; the shorter overloads use index 0 and ignore case.
	 */
	public boolean contains(String source, String[] containStrings, int firstIndex, boolean ignoreCase)
	{
		if (source == null || containStrings == null || containStrings.length == 0) return false;
		
		String searchStr = ignoreCase ? source.toLowerCase() : source;
		boolean retContains = false;
		
		for (int i = 0;i<containStrings.length;i++)
		{
			String containStr = ignoreCase ? containStrings[i].toLowerCase() : containStrings[i];
			
			if (searchStr.indexOf(containStr, firstIndex) >= 0)
			{
				retContains = true;
				break;
			}
		}
		
		return retContains;
	}
	
	/**
	 * The clip's raw duration in milliseconds, or null when the clip gives none.
	 */
	public Integer findDuration(BaseClip bc)
	{
		String dur = bc.getRawData().dur;
		if (dur == null || dur.isEmpty()) return null;
		return timeToMillis(dur);
	}
	
	private final String tmpComma = "{comma}";
	private final String tmpSemiC = "{semiC}";
	
	public String unescapeUrl(String url) {
		if (url != null) {
			return url.replace(tmpComma, ",").replace(tmpSemiC, ";");
		}
		return url;
	}
	
	public String escapeUrl(String url) {
		if (url != null) {
			return url.replace(",", tmpComma).replace(";", tmpSemiC);
		}
		return url;
	}
}
