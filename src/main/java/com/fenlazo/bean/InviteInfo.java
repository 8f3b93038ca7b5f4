/*
 * Holds one work invitation as mutable state: who launched it, when, the related need, the
 * separate confirmations from the client and the service provider, its order status, and the
 * uploaded case images and form file. Fields are set and read through plain accessors with no
 * checks, and no field is derived from another. Unlike CUQuoteInfo, OrderInfo and UserLocation, it
 * does not implement Serializable.
 */
package com.fenlazo.bean;

public class InviteInfo {
    /**
     * 标题
     */
    private String title;
    /**
     * 是客户发布还是服务商发布的
     */
    private String launchUser;
    /**
     * 邀请时间
     */
    private String addDate;
    /**
     * 邀请工作的关联ID
     */
    private int needId;
    /**
     * id
     */
    private int id;
    /**
     * 是否客户已经确认邀请
     */
    private boolean launchConf;
    /**
     * 是否服务提供者已经确认邀请
     */
    private boolean requestConf;
    /**
     * 订单状态<br>
     * 0:未预约 1:预约待确认 2:已预约 3:完成 4:失败
     */
    private int orderStatus;
    /**
     * 是否接受邀请
     */
    private boolean isUpOrder;
    /**
     * 失败原因
     */
    private String checkNum;
    /**
     * form
     */
    private String formFile;
    /**
     * 上传的实景图片
     */
    private String caseImages;

    /**
     * 生成案例
     */
    private boolean isGenerateCase;

    /**
     * 图片地址
     */
    private String caseLogo;
    /**
     * 是否提交图片成功
     */
    private boolean isUpImgOver;

    /**
     * Stored and returned exactly as set; it is not derived from caseLogo or caseImages.
     */
    private String smallImgUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLaunchUser() {
        return launchUser;
    }

    public void setLaunchUser(String launchUser) {
        this.launchUser = launchUser;
    }

    public String getAddDate() {
        return addDate;
    }

    /**
     * The invitation time is kept as an unparsed string, so its format is whatever the caller
     * supplies.
     */
    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getCaseLogo() {
        return caseLogo;
    }

    public void setCaseLogo(String caseLogo) {
        this.caseLogo = caseLogo;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public int getNeedId() {
        return needId;
    }

    public void setNeedId(int needId) {
        this.needId = needId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * requestConf and launchConf are independent flags. Both start false, and each side's
     * confirmation must be set on its own.
     */
    public boolean isRequestConf() {
        return requestConf;
    }

    public void setRequestConf(boolean requestConf) {
        this.requestConf = requestConf;
    }

    public boolean isLaunchConf() {
        return launchConf;
    }

    public void setLaunchConf(boolean launchConf) {
        this.launchConf = launchConf;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Accepts any int, so values outside the documented 0 to 4 are kept unchanged, and an unset
     * instance reads 0.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * The field is isUpOrder but the accessors are isUpOrder and setUpOrder, so bean introspection
     * exposes the property as upOrder. The same pattern yields upImgOver and generateCase below.
     */
    public boolean isUpOrder() {
        return isUpOrder;
    }

    public void setUpOrder(boolean isUpOrder) {
        this.isUpOrder = isUpOrder;
    }

    public String getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(String checkNum) {
        this.checkNum = checkNum;
    }

    public String getFormFile() {
        return formFile;
    }

    public void setFormFile(String formFile) {
        this.formFile = formFile;
    }

    public String getCaseImages() {
        return caseImages;
    }

    public void setCaseImages(String caseImages) {
        this.caseImages = caseImages;
    }

    public boolean isUpImgOver() {
        return isUpImgOver;
    }

    public void setUpImgOver(boolean isUpImgOver) {
        this.isUpImgOver = isUpImgOver;
    }

    public boolean isGenerateCase() {
        return isGenerateCase;
    }

    public void setGenerateCase(boolean isGenerateCase) {
        this.isGenerateCase = isGenerateCase;
    }

}
