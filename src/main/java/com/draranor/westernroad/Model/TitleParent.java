/*
 * Parent row for an expandable list with a title, a brand logo link and a promotion link, plus a
 * child list that the expandable-list library reads through ParentObject. Each instance gets a
 * random UUID when built.
 */
package com.draranor.westernroad.Model;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;

import java.util.List;
import java.util.UUID;

public class TitleParent implements ParentObject {


    /**
     * Null until setChildObjectList runs; TitleCreator builds parents without setting it.
     */
    private List<Object> mChildrenList;
    private String title;
    private String brandlogoUrl;
    private String promotionsUrl;

    public String getPromotionsUrl() {
        return promotionsUrl;
    }

    public void setPromotionsUrl(String promotionsUrl) {
        this.promotionsUrl = promotionsUrl;
    }

    public String getBrandlogoUrl() {
        return brandlogoUrl;
    }

    public void setBrandlogoUrl(String brandlogoUrl) {
        this.brandlogoUrl = brandlogoUrl;
    }

    private UUID id;
    public String getTitle() {
        return title;

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public TitleParent(String title, String brandlogoUrl, String promotionsUrl) {
        this.title = title;
        this.brandlogoUrl = brandlogoUrl;
        this.promotionsUrl = promotionsUrl;
        // Random, so two parents with identical text still get different ids; setId can replace
        // it.
        id = UUID.randomUUID();
    }


    public UUID getId() {
        return id;
    }

    @Override
    public List<Object> getChildObjectList() {
        return mChildrenList;
    }

    @Override
    public void setChildObjectList(List<Object> list) {
        mChildrenList = list;
    }

}
