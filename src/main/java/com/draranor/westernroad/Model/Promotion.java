/*
 * Banner promotion for a partner; the partner name is fixed at construction, while the banner
 * text, image and link can be replaced through setters.
 */
package com.draranor.westernroad.Model;

public class Promotion {

    private String partnerName;
    private String bannerString;
    private String bannerImage;
    private String bannerURL;

    public String getBannerURL() {
        return bannerURL;
    }

    public void setBannerURL(String bannerURL) {
        this.bannerURL = bannerURL;
    }

    /**
     * Argument order is partner, text, image, link; all four are strings, so a wrong order still
     * compiles and silently swaps values.
     */
    public Promotion(String partnerName, String bannerString, String bannerImage, String bannerURL) {
        this.partnerName = partnerName;
        this.bannerString = bannerString;
        this.bannerImage = bannerImage;
        this.bannerURL = bannerURL;
    }

    public void setBannerString(String bannerString) {

        this.bannerString = bannerString;

    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getBannerString() {
        return bannerString;
    }

    public void setBannerImage(String bannerImage) {

        this.bannerImage = bannerImage;
    }
}
