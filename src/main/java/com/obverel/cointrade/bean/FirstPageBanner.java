/*
 * Holds one banner's image, link URL, action type and correlation id. The class only stores
 * actionType and does not interpret it.
 */
package com.obverel.cointrade.bean;

/** 首页banner */
public class FirstPageBanner {
    private int actionType;
    private String imageUrl;
    /**
     * linkUrl and correlationId are plain strings with no checks, and either one is null when
     * unset.
     */
    private String linkUrl;
    private String correlationId;

    public int getActionType() { return actionType; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getLinkUrl() { return linkUrl; }
    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
    public String getCorrelationId() { return correlationId; }
    public void setCorrelationId(String correlationId) { this.correlationId = correlationId; }
}
