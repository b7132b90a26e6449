/*
 * Runs once the object graph exists. attach() first gives the kernel a DRM service built from the
 * customer's entitlements, and does this synchronously. It then schedules the kernel's view to be
 * inserted into the player view, on that view's message queue. All three collaborators come from
 * the injector, and the view is the one bound under the name playerView.
 */
package com.calbeto.adk.player.di;

import android.view.View;
import android.view.ViewGroup;

import com.calbeto.adk.drm.Entitlements;
import com.calbeto.adk.videokernel.api.VideoImplementation;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.DrmService;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.HasDrmService;
import com.calbeto.adk.videokernel.impl.android.exoplayer.player.drm.platform.PlatformDrmServiceDefaultImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The last step of building a player: hands the kernel the DRM service of the entitlements, when
 * there are some, and puts the kernel's view into the player view unless the kernel already did.
 */
public class CanAttachVideoImplementation {
    private final VideoImplementation videoImplementation;
    private final ViewGroup playerView;
    private final EntitlementsContainer entitlementsContainer;

    @Inject
    public CanAttachVideoImplementation(VideoImplementation videoImplementation,
                                        @Named("playerView") ViewGroup playerView,
                                        EntitlementsContainer entitlementsContainer) {
        this.videoImplementation = videoImplementation;
        this.playerView = playerView;
        this.entitlementsContainer = entitlementsContainer;
    }

    public void attach() {
        Entitlements entitlements = entitlementsContainer.getEntitlements();
        // Without entitlements the kernel keeps its own DRM service.
        if (entitlements != null) {
            // Built once per attach; the anonymous HasDrmService returns this same instance on
            // every call.
            final DrmService drmService = new PlatformDrmServiceDefaultImpl(entitlements);
            videoImplementation.setDrmService(new HasDrmService() {
                @Override
                public DrmService getDrmService() {
                    return drmService;
                }
            });
        }

        // Posted, so that it runs after a kernel that posts the adding of its own view (the debug
        // kernel does) and then finds that view already placed.
        playerView.post(new Runnable() {
            @Override
            public void run() {
                View view = videoImplementation.getView();
                // A null view means the kernel shows nothing here. A view that already has a
                // parent has been placed, and Android throws IllegalStateException when a child
                // that already has a parent is added again.
                if (view == null || view.getParent() != null) {
                    return;
                }
                // Index 0 keeps the video below the view that the ad implementations draw in.
                if (view.getLayoutParams() == null) {
                    // A kernel that set no layout params gets ones that fill the player view in
                    // both directions.
                    playerView.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    // Params the kernel set are kept as they are.
                    playerView.addView(view, 0);
                }
            }
        });
    }
}
