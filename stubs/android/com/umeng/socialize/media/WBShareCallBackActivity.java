/*
 * Stand-in for UMeng's share SDK class WBShareCallBackActivity, the screen the Weibo app returns
 * to after a share. Without the Weibo app there is nothing to hand back, so it closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
