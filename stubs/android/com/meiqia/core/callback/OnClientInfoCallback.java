/*
 * Stand-in for the Meiqia customer-service SDK callback of MQManager.setClientInfo.
 */
package com.meiqia.core.callback;

public interface OnClientInfoCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
