package com.prilavia.baiheyisheng.Bean;

/**
 * 病例页顶部轮播图：image 是 constant.Bannerpic 下的图片文件名
 */
public class BannerBean {
    private int id;
    private String image;

    public BannerBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
