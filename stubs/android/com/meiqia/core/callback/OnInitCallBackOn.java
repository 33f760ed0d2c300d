/*
 * Stand-in for the Meiqia customer-service SDK callback of MQManager.init.
 */
package com.meiqia.core.callback;

public interface OnInitCallBackOn {
    void onSuccess();

    void onFailure(int code, String message);
}
