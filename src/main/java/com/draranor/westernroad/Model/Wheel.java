/*
 * Gamification entry with id, title, description, link and image, optionally with type, action and
 * expiry; there are no setters, so values are fixed at construction.
 */
package com.draranor.westernroad.Model;

public class Wheel {

    private String gamificationID;
    private String title;
    private String description;
    private String url;
    private String image;
    private String type;
    private String action;
    /**
     * Expiry is a string; any date comparison needs parsing by the caller.
     */
    private String expiryDate;

    /**
     * Argument order matches field order: id, title, description, url, image, type, action,
     * expiryDate.
     */
    public Wheel(String gamificationID, String title, String description, String url, String image, String type, String action, String expiryDate) {
        this.gamificationID = gamificationID;
        this.title = title;
        this.description = description;
        this.url = url;
        this.image = image;
        this.type = type;
        this.action = action;
        this.expiryDate = expiryDate;
    }

    /**
     * Leaves type, action and expiryDate null, so callers of those getters must handle null.
     */
    public Wheel(String gamificationID, String title, String description, String url, String image) {
        this.gamificationID = gamificationID;
        this.title = title;
        this.description = description;
        this.url = url;
        this.image = image;
    }

    public String getgamificationID() {
        return gamificationID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
