/*
 * Holds a service provider's location and service profile. This covers current and main-work
 * coordinates with their addresses, avatar path, service range, delivery state, service and work
 * type codes, tags, city range, area and boss flag. Every accessor reads or writes its field
 * directly, with no validation or derived values. Coordinates are boxed Doubles that stay null
 * until set, while the int codes default to 0.
 */
package com.fenlazo.bean;

import java.io.Serializable;

/**
 * 服务商所在位置
 */
public class UserLocation implements Serializable {
    /**
     * Fixed at 1L, so instances serialized before a field change still deserialize, and added
     * fields come back as null, 0 or false.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 当前地址的纬度
     */
    private Double thisLat;

    /**
     * 当前地址的精度
     */
    private Double thisLng;

    /**
     * 当前服务商所在的地址
     */
    private String thisAddress;

    /**
     * 服务商主要工作的纬度
     */
    private Double workLat;

    /**
     * 服务商主要工作的精度
     */
    private Double workLng;

    /**
     * 服务商主要工作的地址
     */
    private String workAddress;

    /**
     * 用户图标路径
     */
    private String gravaterUrl;

    /**
     * 服务范围
     */
    private String workRange;

    /**
     * 状态<br/>
     * 1:未开始 2:取货中 3:开始配送 4: 已送达
     */
    private int state;

    /**
     * 是否注册
     */
    private boolean ishaved;

    /**
     * 服务工作类型<br/>
     * 货品:0 安装:1 配送:2 全部:0
     */
    private String serviceType;

    /**
     * 标签需要时，用,分割
     */
    private String tag;

    /**
     * 本公司工作是 1.安装/配送,2.货品,3.3者都包含
     */
    private int workType;

    /**
     * 经营材料,自我介绍
     */
    private String summery;

    /**
     * 开通配送的市ID（包含:直辖市,省辖市） （ServiceUseCity）
     */
    private int startCityId;

    /**
     * 目前当前开通后的最后一次编辑的EndCityId
     */
    private int endCityId;

    /**
     * 目前开启三两个服务费 注册用
     */
    private String smallCate;

    /**
     * 区域类型 [0:配送区域,1:小区名称 2.主打商圈 ]
     */
    private int areaType;

    /**
     * 商圈或其他的地方
     */
    private String area;

    /**
     * 是否是店老板
     */
    private boolean isBoss;

    public String getThisAddress() {
        return thisAddress;
    }

    public void setThisAddress(String thisAddress) {
        this.thisAddress = thisAddress;
    }

    /**
     * Returns a boxed Double that is null until set, so assigning it to a primitive double throws
     * a NullPointerException on unboxing. The same holds for thisLng, workLat and workLng.
     */
    public Double getThisLat() {
        return thisLat;
    }

    public void setThisLat(Double thisLat) {
        this.thisLat = thisLat;
    }

    public Double getThisLng() {
        return thisLng;
    }

    public void setThisLng(Double thisLng) {
        this.thisLng = thisLng;
    }

    /**
     * An unset instance reads 0, which is outside the documented codes 1 to 4, and the setter
     * accepts any int.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public Double getWorkLat() {
        return workLat;
    }

    public void setWorkLat(Double workLat) {
        this.workLat = workLat;
    }

    public Double getWorkLng() {
        return workLng;
    }

    public void setWorkLng(Double workLng) {
        this.workLng = workLng;
    }

    public String getGravaterUrl() {
        return gravaterUrl;
    }

    public void setGravaterUrl(String gravaterUrl) {
        this.gravaterUrl = gravaterUrl;
    }

    public String getWorkRange() {
        return workRange;
    }

    public void setWorkRange(String workRange) {
        this.workRange = workRange;
    }

    /**
     * Boolean fields default to false, so an instance that was never filled in reports not
     * registered.
     */
    public boolean isIshaved() {
        return ishaved;
    }

    public void setIshaved(boolean ishaved) {
        this.ishaved = ishaved;
    }

    public String getServiceType() {
        return serviceType;
    }

    /**
     * The service type code is kept as text, so comparisons must use strings such as "1", not
     * ints.
     */
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Multiple tags are one comma-joined string and are not split here; for example, "a,b" stands
     * for two tags.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getWorkType() {
        return workType;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public String getSummery() {
        return summery;
    }

    public void setSummery(String summery) {
        this.summery = summery;
    }

    /**
     * startCityId and endCityId are set independently, and nothing here keeps them in any order.
     */
    public int getStartCityId() {
        return startCityId;
    }

    public void setStartCityId(int startCityId) {
        this.startCityId = startCityId;
    }

    public int getEndCityId() {
        return endCityId;
    }

    public void setEndCityId(int endCityId) {
        this.endCityId = endCityId;
    }

    public String getSmallCate() {
        return smallCate;
    }

    public void setSmallCate(String smallCate) {
        this.smallCate = smallCate;
    }

    public int getAreaType() {
        return areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * The accessors isBoss and setBoss make bean introspection report the property as boss.
     */
    public boolean isBoss() {
        return isBoss;
    }

    public void setBoss(boolean isBoss) {
        this.isBoss = isBoss;
    }
}
