/*
 * Stand-in for the Meiqia customer-service SDK class MQManager (the service can't be had): init
 * answers success, setClientInfo keeps the client's info for the conversation screen and answers
 * success.
 */
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.core.callback.OnInitCallBackOn;

import java.util.LinkedHashMap;
import java.util.Map;

public class MQManager {
    private static MQManager instance;
    private final Map<String, String> clientInfo = new LinkedHashMap<>();

    public static void init(Context context, String key, OnInitCallBackOn callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    public void setClientInfo(Map<String, String> info, OnClientInfoCallback callback) {
        synchronized (clientInfo) {
            clientInfo.clear();
            clientInfo.putAll(info);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The info last set, for the conversation screen. */
    public Map<String, String> getClientInfo() {
        synchronized (clientInfo) {
            return new LinkedHashMap<>(clientInfo);
        }
    }
}
