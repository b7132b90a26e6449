package com.calbeto.pdk.renderer.processes.managers;

import com.calbeto.pdk.renderer.processes.managers.decoder.IUrlDecoder;
import com.calbeto.pdk.renderer.util.StringUtil;
import com.calbeto.pdk.smil.api.shared.data.BaseClip;
import com.calbeto.pdk.smil.api.shared.data.BaseClipRaw;
import com.calbeto.pdk.smil.api.shared.data.CategoryInfo;
import com.calbeto.pdk.smil.api.shared.data.CustomData;
import com.calbeto.pdk.smil.api.shared.data.HyperLink;
import com.calbeto.pdk.smil.api.shared.data.NameSpace;
import com.calbeto.pdk.smil.api.shared.data.Playlist;
import com.calbeto.pdk.smil.api.shared.data.Rating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ClipManager {
    /**
     * smilStringUtil is used only for findDuration; stringUtil does the unescaping and text
     * replacement.
     */
    StringUtil stringUtil;
    StringUtil smilStringUtil;

    /**
     * Set by injection rather than by the constructor, so it must be in place before ratings or
     * tracking text are parsed.
     */
    @Inject
    IUrlDecoder decoder;

    public ClipManager() {
        stringUtil = new StringUtil();
        smilStringUtil = new StringUtil();
    }

    public Playlist processPlayList(Playlist pl) {
        Map<String, Object> data;
        BaseClipRaw raw;
        boolean foundTrackingData = false;
        boolean foundTrackingDataInCopyright = false;
        BaseClip metaData = null;

        for (BaseClip baseClip : pl.getBaseClips()) {
            raw = baseClip.getRawData();
            if (raw.trackingData != null && !raw.trackingData.isEmpty()) {
                foundTrackingData = true;
            }
            if (raw.copyright != null && !raw.copyright.isEmpty()) {
                foundTrackingDataInCopyright = true;
            }
            if (foundTrackingData || foundTrackingDataInCopyright) {
                metaData = baseClip;
                break;
            }
        }

        if (metaData != null) {
            if (foundTrackingData) {
                data = parseTrackingData(metaData.getRawData().trackingData, false);
                metaData.setTrackingData(metaData.getRawData().trackingData);
            } else {
                data = parseTrackingData(metaData.getRawData().copyright, true);
            }
            // A key that is absent leaves its playlist field untouched. Each value is cast to
            // String, so these keys must hold single values with no commas, and the numeric ones
            // must parse as longs.
            if (data.containsKey("d"))
                pl.setCurrentDate(Long.parseLong((String) data.get("d")));

            if (data.containsKey("prid"))
                pl.setPlaylistID((String) data.get("prid"));

            if (data.containsKey("un"))
                pl.setUserName((String) data.get("un"));

            if (data.containsKey("cc"))
                pl.setCountryCode((String) data.get("cc"));

            if (data.containsKey("rc"))
                pl.setRegionCode((String) data.get("rc"));

            if (data.containsKey("p"))
                pl.setFeed((String) data.get("p"));

            if (data.containsKey("af"))
                pl.setAffiliate((String) data.get("af"));

            if (data.containsKey("pl"))
                pl.setPlayer((String) data.get("pl"));

            if (data.containsKey("br"))
                pl.setBrowser((String) data.get("br"));

            if (data.containsKey("os"))
                pl.setOperatingSystem((String) data.get("os"));

            if (data.containsKey("c"))
                pl.setCid((String) data.get("c"));

            if (data.containsKey("aid"))
                pl.setAccountID((String) data.get("aid"));

            if (data.containsKey("do"))
                pl.setDomain((String) data.get("do"));

            if (data.containsKey("ip"))
                pl.setIpAddress((String) data.get("ip"));

            if (data.containsKey("mediaPid"))
                pl.setMediaPID((String) data.get("mediaPid"));

            // pd is read as milliseconds since the epoch, which is what Date's long constructor
            // takes.
            if (data.containsKey("pd"))
                pl.setAirdate(new Date(Long.parseLong((String) data.get("pd"))));

            if (data.containsKey("bc"))
                pl.setCustomerCode((String) data.get("bc"));

            if (data.containsKey("pid"))
                pl.setReleasePID((String) data.get("pid"));
        }
        return pl;
    }

    public BaseClip processBaseClip(BaseClip bc) {

        BaseClipRaw raw = bc.getRawData();
        // A duration found here is overwritten later if the tracking data has an l value and a ci
        // index.
        Integer duration = smilStringUtil.findDuration(bc);

        if (duration != null) {
            bc.setReleaseLength(duration);
            bc.setTrueLength(bc.getReleaseLength());
        }

        // Only an exact tag of overlay, ignoring case, matches; a list such as overlay,mid does
        // not.
        if (raw.tags != null && "overlay".equals(raw.tags.toLowerCase())) {
            bc.setOverlay(true);
        }

        if (raw.moreInfo != null) {
            Map<String, String> mi = raw.moreInfo;
            // A link is built only when href is present. alt, target and tracking are optional,
            // and every value is URL-unescaped, including the clip's base URL.
            if (mi.get("href") != null) {
                HyperLink hl = new HyperLink();
                hl.href = stringUtil.unescapeUrl(mi.get("href"));

                if (mi.get("alt") != null) {
                    hl.alt = stringUtil.unescapeUrl(mi.get("alt"));
                }
                if (mi.get("target") != null) {
                    hl.target = stringUtil.unescapeUrl(mi.get("target"));
                }
                if (mi.get("tracking") != null) {
                    hl.clickTrackingUrls.add(stringUtil.unescapeUrl(mi.get("tracking")));
                }
                hl.baseURL = stringUtil.unescapeUrl(bc.getBaseURL());
                bc.setMoreInfo(hl);
            }
        }

        if (raw.categories != null && raw.categories.length() > 0) {
            List<CategoryInfo> categories = new ArrayList<CategoryInfo>();
            // Each comma-separated entry has the form scheme:label:name and is split at its last
            // two colons. For example, a:b:c gives scheme a, label b and name c; b:c gives label b
            // and name c with an empty scheme; a lone c is only a name. A scheme may contain
            // colons, because only the last two colons are used.
            String[] rawCats = raw.categories.split(",");
            String name;
            String label;
            String scheme;

            for (String rawCat : rawCats) {
                scheme = "";
                label = "";
                name = "";

                int split = rawCat.lastIndexOf(":");
                if (split >= 0) {
                    name = rawCat.substring(split + 1);
                    rawCat = rawCat.substring(0, split);
                    int index = rawCat.lastIndexOf(":");
                    if (index >= 0) {
                        label = rawCat.substring(index + 1);
                        scheme = rawCat.substring(0, index);
                    } else {
                        label = rawCat;
                    }
                } else {
                    name = rawCat;
                }
                CategoryInfo catInfo = new CategoryInfo();
                // Commas and colons inside the name and label arrive as %2C and %3A so that they
                // survive the splits above. The scheme is not unescaped.
                catInfo.setName(stringUtil.replaceStr(stringUtil.replaceStr(name, "%2C", ","), "%3A", ":"));
                catInfo.setLabel(stringUtil.replaceStr(stringUtil.replaceStr(label, "%2C", ","), "%3A", ":"));
                catInfo.setScheme(scheme);
                categories.add(catInfo);
            }
            bc.setCategories(categories);

        }

        if (raw.ratings != null && raw.ratings.length() > 0) {
            List<Rating> ratings = new ArrayList<Rating>();
            String[] rawRats = raw.ratings.split(",");
            String scheme;
            String rating;
            List<String> subRatings;

            for (String rawRat : rawRats) {
                // An entry with exactly two colon-separated parts gives a scheme and a rating. Any
                // other count leaves the scheme null and uses only the first part as the rating.
                String[] split = rawRat.split(":");
                scheme = "";
                rating = "";
                subRatings = null;

                if (split.length == 2) {
                    scheme = decoder.decodeComponent(split[0]);
                    rating = decoder.decodeComponent(split[1]);
                } else {
                    scheme = null;
                    rating = decoder.decodeComponent(split[0]);
                }
                // Sub-ratings follow the first space as a comma list: TV-14 D,L gives rating TV-14
                // and sub-ratings D and L. Raw commas were already split on above, so this case
                // occurs only when the decoded text contains a comma.
                if (rating.indexOf(" ") >= 0 && rating.indexOf(",") >= 0) {
                    String str = rating.substring(rating.indexOf(" ")).replaceAll(" ", "");
                    String[] subs = str.split(",");
                    subRatings = Arrays.asList(subs);
                    rating = rating.split(" ")[0];
                }
                Rating r = new Rating();
                r.setScheme(scheme);
                r.setRating(rating);
                r.setSubRatings(subRatings);
                ratings.add(r);
            }
            bc.setRatings(ratings);
        }

        if (raw.copyright != null || raw.trackingData != null) {

            Map<String, Object> data;
            if (raw.trackingData != null) {
                data = parseTrackingData(raw.trackingData, false);
                bc.setCopyright(raw.copyright);
            } else {
                data = parseTrackingData(raw.copyright, true);
                bc.setCopyright((String) data.get("copyright"));
            }

            String cr = bc.copyright;
            String crSymbol = Character.toString((char) 169);
            if (cr != null && cr.indexOf("(c)") == -1) {
                cr = crSymbol + " " + cr;
            } else if (cr != null) {
                cr = cr.replace("(c)", crSymbol);
            }

            if (cr != null && cr.length() < 3) {
                cr = "";
            }
            bc.setCopyright(cr);

            if (data.get("ci") != null) {
                // ci is 1-based in the data and stored 0-based. It selects this clip's entry from
                // the array values below: ci=2|l=1000,2000 gives smilIndex 1 and a release length
                // of 2000.
                bc.setSmilIndex(Integer.parseInt((String) data.get("ci")) - 1);

                Object l = data.get("l");

                // l, rid and cid may each be a single value shared by all clips, or an array
                // indexed by the clip's smilIndex.
                if (l != null) {
                    if (l instanceof String) {
                        bc.setReleaseLength(Integer.parseInt((String) l));
                        bc.setTrueLength(bc.getReleaseLength());
                    } else if (l instanceof String[]) {
                        bc.setReleaseLength(Integer.parseInt(((String[]) l)[bc.getSmilIndex()]));
                        bc.setTrueLength(bc.getReleaseLength());
                    }
                }
                Object rid = data.get("rid");
                if (rid != null) {
                    if (rid instanceof String) {
                        bc.setReleaseID((String) rid);
                    } else if (rid instanceof String[]) {
                        bc.setReleaseID(((String[]) rid)[bc.getSmilIndex()]);
                    }
                }

                Object cid = data.get("cid");
                if (cid != null) {
                    if (cid instanceof String) {
                        bc.setContentID((String) cid);
                    } else if (cid instanceof String[]) {
                        bc.setContentID(((String[]) cid)[bc.getSmilIndex()]);
                    }
                }

                // Bitrate is read only when ci is present.
                if (data.containsKey("b"))
                    bc.setBitrate(Long.parseLong((String) data.get("b")));

            }
        }

        if (raw.width != null) {
            // Integer.parseInt throws NumberFormatException for a non-numeric width or height, and
            // the exception reaches the caller.
            bc.setWidth(Integer.parseInt(raw.width));
        }

        if (raw.height != null) {
            bc.setHeight(Integer.parseInt(raw.height));
        }

        // The content, outlet and owner maps are each converted separately by the same
        // parseCustomData rules.
        if (raw.contentCustomData != null) {
            bc.setContentCustomData(parseCustomData(raw.contentCustomData));
        }

        if (raw.outletCustomData != null) {
            bc.setOutletCustomData(parseCustomData(raw.outletCustomData));
        }
        if (raw.ownerCustomData != null) {
            bc.setOwnerCustomData(parseCustomData(raw.ownerCustomData));
        }

        return bc;
    }

    private CustomData parseCustomData(Map<String, String> rawCustomData) {
        CustomData customData;
        // The ns entry is split on dollar signs, and its first two parts go to NameSpace; ns
        // itself is not stored as a value, while every other key is added with its string value.
        String nsStr = rawCustomData.get("ns");
        NameSpace ns = null;
        String[] nsArray;
        if (nsStr != null) {
            nsArray = nsStr.split("\\$");
            ns = new NameSpace(nsArray[0], nsArray[1]);
        }
        customData = new CustomData(ns);

        for (String prop : rawCustomData.keySet()) {
            if (!"ns".equals(prop)) {
                customData.addValue(prop, rawCustomData.get(prop));
            }
        }
        return customData;
    }


    private Map<String, Object> parseTrackingData(String trackingData, boolean fromCopyright) {
        String[] datas;
        String[] pair;
        Map<String, Object> ans;
        ans = new HashMap<String, Object>();


        if (trackingData != null && trackingData != "") {
            if (trackingData.indexOf("|") < 0) {
                if (fromCopyright) {
                    ans.put("copyright", trackingData);
                }
                return ans;
            }

            datas = trackingData.split("\\|");
            if (fromCopyright) {
                ans.put("copyright", datas[0]);
            }
            for (int i = 0; i < datas.length; ++i) {
                pair = datas[i].split("=");
                // Segments without an equals sign are skipped, and so is key=, because split drops
                // the empty trailing part. In a=b=c, only b becomes the value.
                if (pair.length == 1) continue;
                // indexOf > 0 means that a value starting with a comma stays a single string.
                if (pair[1].indexOf(",") > 0) {
                    // A comma-separated value becomes an array, one entry per clip index.
                    String[] values = pair[1].split(",");
                    for (int j = 0; j < values.length; j++) {
                        values[j] = decoder.decodeQueryString(values[j]);
                    }
                    ans.put(pair[0], values);
                } else {
                    ans.put(pair[0], decoder.decodeQueryString(pair[1]));
                }
            }
        }
        return ans;
    }
}
