/*
 * Holds one order as returned by the server. Every field is stored as text, and a few getters turn
 * that text into display values. The reference price and distance are parsed on read through
 * StringUnit.isFloatNum, the delivery memo falls back to a default label when blank, and the
 * thumbnail URL is computed from the order logo on each request. The JSONObject constructor hands
 * its argument to fromJSONObject and swallows any failure.
 */
package com.fenlazo.bean;

import com.fenlazo.unit.StringUnit;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据接口返回共用数据层
 * 
 */
public class OrderInfo implements Serializable {
    
    /**
     * Fixed at 1L so that serialized instances stay readable after the fields change; new fields
     * deserialize to null.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    
    /**
     * 要货品名称
     */
    private String productNames;
    
    /**
     * 是否需要货品<br/>
     * 1:需要货品 0:不需要货品
     */
    private String status;
    
    /**
     * 状态
     */
    private String state;
    
    /**
     * 是否上楼
     */
    private String hasUpFloor;

    /**
     * 盛装楼层
     */
    private String clientFloor;
    
    /**
     * 秘技楼层
     */
    private String masterUpFloor;
    
    /**
     * 参考报价
     */
    private String cankaoPrice;

    private String cityID;

    private String cityname;

    private String cName;

    /**
     * 商家说明
     */
    private String clientInfo;

    /**
     * 添加时间
     */
    private String addDate;

    /**
     * 订单编号<br/>
     * 10000269
     */
    private String orderID;

    /**
     * 商户的地址
     */
    private String cAddress;

    /**
     * 是否已经报价
     */
    private String isQuote;

    /**
     * 点对点的距离
     */
    private String distanceStr;

    /**
     * 点对点的距离
     */
    private String distanceM;

    /**
     * 配送方式
     */
    private String bizMemo;

    /**
     * 要货品Logo
     */
    private String orderLogo;

    /***
     * 其它清项中显示的图片集合
     */
    private String showImgs;

    public OrderInfo() {

    }
    
    /**
     * @param jObj
     */
    public OrderInfo(JSONObject jObj) {
        // A null object is skipped, and any exception thrown by fromJSONObject, checked or not, is
        // caught and only printed. This constructor therefore never fails, and it may yield an
        // instance whose fields stay null.
        super();
        if (jObj != null) {
            try {
                fromJSONObject(jObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @param jObj
     *            json子对象
     * @return 返回:OrderInfo
     */
    public OrderInfo fromJSONObject(JSONObject jObj) throws JSONException {

        return null;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public String getProductNames() {
        return productNames;
    }

    public void setProductNames(String productNames) {
        this.productNames = productNames;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getHasUpFloor() {
        return hasUpFloor;
    }

    public void setHasUpFloor(String hasUpFloor) {
        this.hasUpFloor = hasUpFloor;
    }
    
    public String getMasterUpFloor() {
        return masterUpFloor;
    }

    public void setMasterUpFloor(String masterUpFloor) {
        this.masterUpFloor = masterUpFloor;
    }
    
    /**
     * Parses the stored text on every call instead of caching it. When StringUnit.isFloatNum
     * accepts the text, it is added to 0, so "12.5" gives 12.5. Otherwise the result is 0.0, never
     * null, so callers cannot tell a missing price from a zero one.
     */
    public Double getCankaoPrice() {
        Double price = 0d;
        if (StringUnit.isFloatNum(cankaoPrice)) {
            price += Double.parseDouble(cankaoPrice);
        }
        return price;
    }

    public void setCankaoPrice(String cankaoPrice) {
        this.cankaoPrice = cankaoPrice;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getClientFloor() {
        return clientFloor;
    }

    public void setClientFloor(String clientFloor) {
        this.clientFloor = clientFloor;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getcAddress() {
        return cAddress;
    }

    public void setcAddress(String cAddress) {
        this.cAddress = cAddress;
    }

    public String getIsQuote() {
        return isQuote;
    }

    public void setIsQuote(String isQuote) {
        this.isQuote = isQuote;
    }

    public String getDistanceStr() {
        return distanceStr;
    }

    public void setDistanceStr(String distanceStr) {
        this.distanceStr = distanceStr;
    }

    /**
     * Treats the stored value as metres and returns kilometres formatted to two decimals: "1234"
     * becomes 1.234 and then "1.23", and "1500" becomes "1.50". Text that StringUnit.isFloatNum
     * rejects gives "0.0", with one decimal, because the Double is concatenated instead of
     * formatted.
     */
    public String getDistanceM() {
        Double distance = 0d;
        if (StringUnit.isFloatNum(distanceM)) {
            distance = Double.parseDouble(distanceM) / 1000;
            // A new DecimalFormat is built on each call, since DecimalFormat is not thread-safe.
            // It takes the default locale's symbols, so the decimal separator can vary by locale.
            DecimalFormat df = new DecimalFormat("#0.00");
            return df.format(distance);
        }
        return distance + "";
    }

    public void setDistanceM(String distanceM) {
        this.distanceM = distanceM;
    }

    public String getBizMemo() {
        // Returns the label "安装配送" when StringUnit.isNullOrEmpty reports the stored memo blank, so
        // this getter can return something other than what was set.
        return StringUnit.isNullOrEmpty(bizMemo) ? "安装配送" : bizMemo;
    }

    public void setBizMemo(String bizMemo) {
        this.bizMemo = bizMemo;
    }
    
    public String getOrderLogo() {
        return orderLogo;
    }

    public void setOrderLogo(String orderLogo) {
        this.orderLogo = orderLogo;
    }

    /**
     * Has no backing field or setter. It passes orderLogo to StringUnit.imageThumbnaiGet on each
     * call, so changing the logo also changes this result.
     */
    public String getSmallImgUrl() {

        return StringUnit.imageThumbnaiGet(orderLogo);
    }

    public String getShowImgs() {
        return showImgs;
    }

    public void setShowImgs(String showImgs) {
        this.showImgs = showImgs;
    }
}
