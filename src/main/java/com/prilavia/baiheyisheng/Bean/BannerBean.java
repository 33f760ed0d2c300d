/*
 * Plain mutable holder with a public no-argument constructor and one getter and setter pair for
 * its single image field.
 */
package com.prilavia.baiheyisheng.Bean;

/**
 * 病例页顶部轮播图：image 是 constant.Bannerpic 下的图片文件名
 */
public class BannerBean {
    private String image;

    public BannerBean() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
