/*
 * PlayerStateDefaultImpl switches to CONTENT when a chapter starts and to STANDBY when it unloads;
 * requests reach listeners through the returned handler.
 */
package com.calbeto.pdk.state.api;

import com.calbeto.event.HasValueChangeHandlers;

/**
 * Switches which control answers the customer's calls, and reports the customer's requests.
 */
public interface MediaPlayerControlProxy {

    enum PlayerType {
        CONTENT,
        AD,
        STANDBY
    }

    void switchPlayerType(PlayerType playerType);

    void setAdMediaControllerId(String id);

    HasValueChangeHandlers<CustomerMediaControllerRequest> getCustomerMediaControllerRequestHandler();
}
