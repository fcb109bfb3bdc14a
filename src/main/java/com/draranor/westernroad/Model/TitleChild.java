package com.draranor.westernroad.Model;

/* A promotion's banner, the child row under its offer in the expandable promotions list. */
public class TitleChild {

    private final String imgURL;

    public TitleChild(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getImgURL() {
        return imgURL;
    }
}
