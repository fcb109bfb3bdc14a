package com.draranor.westernroad.Model;

/* One slide of a banner slider: the image's address. The callers leave the other two texts empty. */
public class PromotionSlider_Object {

    private final String image_drawable;

    public PromotionSlider_Object(String image_drawable, String title, String description) {
        this.image_drawable = image_drawable;
    }

    public String getImage_drawable() {
        return image_drawable;
    }
}
