/*
 * Inherits all behavior of the Umeng library's WBShareCallBackActivity, adding nothing.
 */
package com.prilavia.baiheyisheng;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
