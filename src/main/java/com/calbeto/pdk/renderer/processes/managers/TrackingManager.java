/*
 * Parses a base clip's raw tracking string into TrackingUrl records. The string is split into
 * comma-separated "trigger;url" pairs. Each pair becomes a record whose trigger is a percentage
 * (type 0), a plain number (type 1) or a named player event mapped to a numeric code (type 2). A
 * pair that cannot be parsed is dropped without failing the rest of the list.
 */
package com.calbeto.pdk.renderer.processes.managers;

import com.calbeto.pdk.renderer.util.StringUtil;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.BaseClipRaw;
import com.calbeto.pdk.smil.api.shared.data.TrackingUrl;
import com.calbeto.util.log.debug.Debug;

import java.util.ArrayList;
import java.util.List;

public class TrackingManager
{
    private final StringUtil stringUtil = new StringUtil();

    /**
     * With no raw tracking string, the clip's tracking URLs are left as they were.
     */
    public BaseClip processBaseClip(BaseClip baseClip)
    {
        BaseClipRaw raw = baseClip.getRawData();
        String urls = raw.trackingURLs;
        if (urls != null)
        {
            baseClip.setTrackingURLs(doProcessTracking(urls));
        }
        return baseClip;
    }

    private List<TrackingUrl> doProcessTracking(String urls)
    {
        TrackingUrl tu;
        List<TrackingUrl> trackingUrls = new ArrayList<TrackingUrl>();

        // Splitting happens before any decoding, so a comma inside a URL must arrive escaped as
        // %2c to survive.
        String[] trackingPairs = urls.split(",");

        for (String trackingPair : trackingPairs)
        {
            tu = getTrackingUrl(trackingPair );
            if (tu != null) trackingUrls.add(tu);
        }
        return trackingUrls;
    }

    private TrackingUrl getTrackingUrl(String trackingPair)
    {
        TrackingUrl trackingUrl = new TrackingUrl();
        boolean isPercentage;
        double pct;
        // Each pair has the form "trigger;url". A pair with no ';' is dropped.
        String parts[] = trackingPair.split(";");
        if (parts.length < 2) return null;
        String trigger = parts[0];
        // Only the second part is kept, so "start;a;b" yields the url "a".
        String url = stringUtil.unescapeUrl(parts[1]);


        // A '%' anywhere marks a percentage, and the last character is dropped before parsing. So
        // "25%" gives 25.0, while "2%5" fails to parse and the pair is dropped.
        isPercentage = trigger.indexOf("%") >= 0;
        if (isPercentage)
        {
            trackingUrl.triggerType = 0;
            try
            {
                trackingUrl.triggerValue = Double.parseDouble(trigger.substring(0, trigger.length() - 1));
            }
            catch (NumberFormatException nfe)
            {
                return null;
            }

            pct = trackingUrl.triggerValue.doubleValue();
            // Double.parseDouble accepts "NaN", so without this check "NaN%" would become a
            // percentage trigger.
            if (Double.isNaN(pct))
            {
                return null;
            }
        }
        else
        {
            trackingUrl.triggerType = 2;

            // map the named trigger to its player state code
            if ("start".equals(trigger))
            {
                trackingUrl.triggerValue = 5;
            }
            else if ("stop".equals(trigger))
            {
                trackingUrl.triggerValue = 4;
            }
            else if ("mute".equals(trigger))
            {
                trackingUrl.triggerValue = 0;
            }
            else if ("pause".equals(trigger))
            {
                trackingUrl.triggerValue = 1;
            }
            else if ("fullscreen".equals(trigger))
            {
                trackingUrl.triggerValue = 3;
            }
            else if ("unpause".equals(trigger))
            {
                trackingUrl.triggerValue = 6;
            }
            else if ("unmute".equals(trigger))
            {
                trackingUrl.triggerValue = 8;
            }
            else if ("close".equals(trigger))
            {
                trackingUrl.triggerValue = 7;
            }
            else if ("acceptInvitation".equals(trigger))
            {
                trackingUrl.triggerValue = 9;
            }
            else if ("click".equals(trigger))
            {
            	trackingUrl.triggerValue = 10;
            }
            else if ("complete".equals(trigger))
            {
            	trackingUrl.triggerValue = 11;
            }
            else
            {
                // Any other trigger is read as a number, so "15000" switches the type to 1 with
                // value 15000.0. Text such as "midpoint" is logged and dropped.
                try
                {
                    Double millis = Double.parseDouble(trigger);
                    trackingUrl.triggerType = 1;
                    trackingUrl.triggerValue = millis;
                }
                catch (NumberFormatException e)
                {
                    Debug.get().error("unable to parse trigger type: " + trigger, getClass().getSimpleName());
                    return null;
                }
            }
        }

        // Restores the commas and semicolons that had to stay escaped through the pair splitting,
        // in both letter cases.
        url = stringUtil.replaceStr(url, "%2c", ",");
        url = stringUtil.replaceStr(url, "%2C", ",");
        url = stringUtil.replaceStr(url, "%3b", ";");
        url = stringUtil.replaceStr(url, "%3B", ";");

        trackingUrl.URL = url;

        return trackingUrl;
    }
}
