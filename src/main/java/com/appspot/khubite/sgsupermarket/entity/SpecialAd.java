package com.appspot.khubite.sgsupermarket.entity;

import java.io.Serializable;

/**
 * One chain's ad as the ads list gives it; Jackson fills the private fields through the getters.
 */
public class SpecialAd implements Serializable {

    private String store;
    private String title;
    private String dateRange;
    private String imgLink;
    private String pdfLink;

    /**
     * Jackson needs this empty constructor. store must match the adsMaps key the ad is filed
     * under, as the splash test checks.
     */
    public SpecialAd() {
    }

    public String getStore() {
        return store;
    }

    public String getTitle() {
        return title;
    }

    public String getDateRange() {
        return dateRange;
    }

    public String getImgLink() {
        return imgLink;
    }

    public String getPdfLink() {
        return pdfLink;
    }
}
