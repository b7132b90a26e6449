/*
 * Answers each key request by reading the licence URL from the entitlements at call time, fetching
 * it with the HttpTool and returning the body as UTF-8 bytes.
 */
package com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.platform;

import com.calbeto.adk.drm.Entitlements;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.DrmService;
import com.calbeto.service.json.impl.JSONLoader;
import com.calbeto.util.log.debug.Debug;

import java.io.IOException;
import java.net.URL;

/**
 * The platform DRM service: each licence call is a GET of the entitlements' licence URL, made
 * through the HttpTool (a real HTTP GET unless setHttpTool replaces it).
 */
public class PlatformDrmServiceDefaultImpl implements DrmService
{
    /**
     * Fetches a URL and returns the body, or null when there is none.
     */
    public interface HttpTool
    {
        String get(URL url) throws IOException;
    }

    private final Entitlements entitlements;
    /**
     * Volatile so that a tool set by setHttpTool on one thread is seen by the next licence call on
     * another. The default loads the URL with JSONLoader.
     */
    private volatile HttpTool httpTool = new HttpTool()
    {
        @Override
        public String get(URL url) throws IOException
        {
            return new JSONLoader().loadJSON(url);
        }
    };

    public PlatformDrmServiceDefaultImpl(Entitlements entitlements)
    {
        this.entitlements = entitlements;
    }

    public void setHttpTool(HttpTool httpTool)
    {
        this.httpTool = httpTool;
    }

    @Override
    public byte[] callLicenseServer(byte[] data) throws Exception
    {
        // Read on every call, so a licence URL changed in the entitlements takes effect on the
        // next request.
        URL url = entitlements.getLicenseUrl();
        Debug.get().log("PlatformDrmServiceDefaultImpl, callLicenseServer: " + url);
        String response = httpTool.get(url);
        // A null body becomes an empty array, never null.
        return response == null ? new byte[0] : response.getBytes("UTF-8");
    }
}
