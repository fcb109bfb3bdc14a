/*
 * Immutable brand summary with an image, a link, a name and a branch count, all held as strings.
 */
package com.draranor.westernroad.Model;

public class OurBrand {

    private String BrandImage;
    private String BrandsURL;
    private String NoOfBranches;
    private String BrandName;

    /**
     * Takes the name third and the branch count last, not in field order; swapping them still
     * compiles but mixes the values.
     */
    public OurBrand(String brandImage, String brandsURL, String BrandName, String noOfBranches) {
        BrandImage = brandImage;
        BrandsURL = brandsURL;
        this.BrandName = BrandName;
        NoOfBranches = noOfBranches;
    }

    public String getBrandsURL() {
        return BrandsURL;
    }

    public String getBrandImage() {
        return BrandImage;
    }

    public String getNoOfBranches() {
        return NoOfBranches;
    }

    public String getBrandName() {
        return BrandName;
    }
}
