package com.calbeto.pdk.state.api.event;

/**
 * An ad group finished, including a group with no ads.
 */
public class AdGroupFinish {
}
