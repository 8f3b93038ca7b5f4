/*
 * Describes one recommended material item used when quoting: its name, series, sizes, brand,
 * images, shop, unit, SKU, pricing method, class, audit and disable flags, and material. Every
 * field is a String, including those documented as numeric codes, and each is read and written
 * through a plain accessor with no parsing or validation. The class is not Serializable and has
 * only the default constructor, so instances start with every field null.
 */
package com.fenlazo.bean;

/**
 * 报价时使用的需要的材料
 */
public class OrderGoodInfo {
    
    /**
     * 系统推荐商品名称
     */
    private String productName;

    /**
     * 系统推荐商品系列
     */
    private String productModelNo;

    /**
     * 系统推荐商品型号<br/>
     * 多个规格用英文逗号隔开
     */
    private String productSize;

    /**
     * 品牌
     */
    private String brandNames;

    /**
     * 图片地址
     */
    private String imgUrl;
    
    /**
     * 缩略图图片地址
     */
    private String smallImgUrl;

    /**
     * 商铺名称
     */
    private String BusinessName;

    /**
     * 收货单位
     */
    private String productBulk;

    /**
     *  SKUID
     */
    private String productNumber;

    /**
     * 货品计费方式<br/>
     * 1:按数量 2:按重量 3:按面积 4:按立方
     */
    private String pricingMethod;
    
    /**
     * 货品结构分类
     */
    private String productStructure;

    /**
     * 类别编号
     */
    private String classID;

    /**
     * 类别中文名称
     */
    private String classCName;

    /**
     * 添加时间
     */
    private String addDate;

    /**
     * 货品描述信息
     */
    private String info;

    /**
     * 添加用户名称
     */
    private String addUser;

    /**
     * 是否禁用
     */
    private String isDelete;

    /**
     * 是否审核<br/>
     * 0: 正常待审核,1:审核通过,2:审批不通过
     */
    private String isAudit;

    /**
     * 商铺用户唯一标识
     */
    private String userType;

    /**
     * 货物材质
     */
    private String productMeterial;

    /**
     * The pricing code is a String, so callers must compare it with text such as "1" rather than
     * the int 1. Any other text is stored as is.
     */
    public String getPricingMethod() {
        return pricingMethod;
    }

    public void setPricingMethod(String pricingMethod) {
        this.pricingMethod = pricingMethod;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public String getClassCName() {
        return classCName;
    }

    public void setClassCName(String classCName) {
        this.classCName = classCName;
    }

    public String getAddUser() {
        return addUser;
    }

    public void setAddUser(String addUser) {
        this.addUser = addUser;
    }

    /**
     * Audit codes are strings as well. An unset instance returns null rather than "0", so writing
     * the literal first, as "0".equals(getIsAudit()), avoids a NullPointerException.
     */
    public String getIsAudit() {
        return isAudit;
    }

    public void setIsAudit(String isAudit) {
        this.isAudit = isAudit;
    }

    public String getProductMeterial() {
        return productMeterial;
    }

    public void setProductMeterial(String productMeterial) {
        this.productMeterial = productMeterial;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * The disable flag is free text with no documented values, and it is returned exactly as set.
     */
    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Holds the SKU identifier as text, so leading zeros and non-digit characters are preserved.
     */
    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getProductStructure() {
        return productStructure;
    }

    public void setProductStructure(String productStructure) {
        this.productStructure = productStructure;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getProductBulk() {
        return productBulk;
    }

    public void setProductBulk(String productBulk) {
        this.productBulk = productBulk;
    }

    public String getBusinessName() {
        return BusinessName;
    }

    /**
     * The field is spelled BusinessName with a capital B, so it differs from the parameter
     * businessName and the assignment needs no this prefix. Renaming either one to match the other
     * would make this line assign the parameter to itself without any error.
     */
    public void setBusinessName(String businessName) {
        BusinessName = businessName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public String getProductSize() {
        return productSize;
    }

    /**
     * Several sizes arrive as one comma-separated string and are not split here. Callers splitting
     * on ',' get one entry per size; for example, "60x60,80x80" gives two.
     */
    public void setProductSize(String productSize) {
        this.productSize = productSize;
    }

    public String getBrandNames() {
        return brandNames;
    }

    public void setBrandNames(String brandNames) {
        this.brandNames = brandNames;
    }

    public String getProductModelNo() {
        return productModelNo;
    }

    public void setProductModelNo(String productModelNo) {
        this.productModelNo = productModelNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
