package com.belnovio.smarthome.module.camera.show;

/**
 * One saved aim position: its name and the picture taken there.
 */
public class AimList {
    private String title;
    private String imgUrl;

    public AimList(String title, String imgUrl) {
        this.title = title;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
