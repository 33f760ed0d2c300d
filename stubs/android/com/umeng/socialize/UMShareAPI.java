/*
 * Stand-in for UMeng's share SDK class UMShareAPI. Shares here finish without a platform app, so
 * no result comes back through onActivityResult and it has nothing to pass on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
