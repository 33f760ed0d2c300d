/*
 * Stand-in for UMeng's share SDK enum SHARE_MEDIA: the platforms the app shares to, each with the
 * word the share board shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博"), QQ("QQ"), QZONE("QQ空间");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String toString() {
        return showWord;
    }
}
