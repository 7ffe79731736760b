/*
 * Intent extra keys passed between screens, together with the int values that some of those extras
 * carry. The shipment screen's tab extra, stored under "shipmentTabIndex", takes 0 for current and
 * 1 for history shipments; the account details tab extra takes 0 for shipments, 1 for turnover and
 * 2 for date. The int constants are values, not keys, so they are not to be used as extra names.
 */
package com.garlerel.zhwl.consts;

public class ExtrasConst {
    //个人中心
    public static final String ExtraRegisterUser = "registerUser";
    
    // 用户是否注册成功
    public static final String ExtraUserRegisterSuccess = "userRegisterSuccess";
    
    //上传完照片之后如果是提示框，跳转到的intent
    public static final String ExtraUploadPhotoSucessPrompt = "uploadPhotoSucessPrompt";
    //上传完照片之后跳到指定的Intent
    public static final String ExtraUploadPhotoSucessForwardIntent = "uploadPhotoSucessForwardIntent";
    //登陆成功之后，是否显示用户欢迎信息
    public static final String ExtraWelcomeGuide = "extraWelcomeGuide";
    //反馈内容
    public static final String ExtraFeedbackContent = "feedbackContent";
    
    //货物消息详情
    public static final String ExtraGoodsMessageId = "goodsMessageId";
    
    //推送消息
    public static final String ExtraPushMessageId = "pushMessageId";
    
    //运单详情
    public static final String ExtraShipmentMessageId = "shipmentMessageId";
    
    //货物详情
    public static final String ExtraFreightDetails = "freightDetails";
    
    //行程规划当前定位的的Lat
    public static final String ExtraCurrentLatitude = "currentLatitude";
    
    //行程规划当前定位的Lng
    public static final String ExtraCurrentLongitude = "currentLongitude";
    
    //行程规划终点城市
    public static final String ExtraRoutePlanEndCity = "routePlanEndCity";
    
    //搜索Poi的类别的字符串
    public static final String ExtraPoiTypeStr = "poiTypeStr";
    
    //搜索Poi的区域的字符串
    public static final String ExtraPoiScopeStr = "poiScopeStr";
    
    //搜索Poi对象的列表
    public static final String ExtraPoiList = "poiList";
    
    //搜索选中的poi的位置
    public static final String ExtraSelectedPoiIndex = "selectedPoiIndex";
    
    /**
     * Its value "extraPhoneNumber" differs from Const.PhoneNumber ("phoneNumber"), so sender and
     * reader must take the key from the same class.
     */
    public static final String ExtraPhoneNumber = "extraPhoneNumber";
    
    //营业执照类型
    public static final String ExtraLinsenceType = "linsenceType";
    
    //账户信息
    public static final String ExtraAccountType = "acountType";
    
    //运单页面当前标签的值
    public static final String ExtraShipmentTabIndex = "shipmentTabIndex";
    
    //当前运单的索引
    public static final int ExtraShipmentTabCurrentShipmentIndex = 0;
    //历史运单的索引
    public static final int ExtraShipmentTabShipmentHistoryIndex = 1;
    
    //账户明细页面当前标签的值
    public static final String ExtraAccountDetailsTabIndex = "acountDetailsIndex";

    //账户明细页面运单标签的索引
    public static final int ExtraAccountDetailsTabShipmentIndex = 0;
    //账户明细页面流水标签的索引
    public static final int ExtraAccountDetailsTabTurnoverIndex = 1;
    // 运单号
    public static final String ExtraShipmentNumber = "shipmentNumber";
    
    //账户明细页面日期标签的索引
    public static final int ExtraAccountDetailsTabDateIndex = 2;
    /**
     * Key for the month shown on the account details screen, separate from that screen's tab-index
     * key.
     */
    public static final String ExtraAccountDetailsMonth = "acountDetailsMonth";
    
}
