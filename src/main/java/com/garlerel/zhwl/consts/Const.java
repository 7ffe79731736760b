/*
 * Shared constants and HTML helpers: small integer constants, a date format, event IDs, keys for
 * passing strings between screens, keys for the show state of help screens, and swipe thresholds.
 * The color helpers read resources through the application context, so they can only run once that
 * context is available. The string-ID overload resolves its text and then goes through the String
 * overload.
 */
package com.garlerel.zhwl.consts;

import android.content.res.Resources;
import android.text.Html;

import com.garlerel.zhwl.tools.VoisApplication;

import java.text.SimpleDateFormat;

public class Const {
	
	public static final int Zero = 0;
	public static final int One = 1;
	public static final int Two = 2;
	public static final int Three = 3;
	public static final int Four = 4;
	public static final int Five = 5;
	// 日期格式
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd");

	public static CharSequence getHtmlStr(String source) {
		return Html.fromHtml(source);
	}
	
	//根据颜色的Id将字符串转换成带颜色的字符串
		public static CharSequence getHtmlStrByColor(String source, int colorId) {
			Resources resources = VoisApplication.getAppContext()
					.getResources();
			int color = resources.getColor(colorId);
			// The alpha byte is dropped and six digits are kept; for example 0xFF3366CC becomes
			// "3366cc", and 0x0A3366CC too.
			String hexColorStr = String.format("%06x", color & 0xFFFFFF);
			// Source is inserted without escaping, so any markup in it is parsed as well; for
			// source "Hi" and color 0xFF3366CC the markup is <font color=#3366cc>Hi</font>.
			String sourceColor = "<font color=#" + hexColorStr + ">" + source
					+ "</font>";
			return Html.fromHtml(sourceColor);
		}

		// 根据颜色的Id将字符串转换成带颜色的字符串
		public static CharSequence getHtmlStrByColor(int sourceId, int colorId) {
			// Resolves the string resource first, then delegates the coloring to the String
			// overload.
			String source = VoisApplication.getAppContext().getResources()
					.getString(sourceId);
			return getHtmlStrByColor(source, colorId);
		}

	// Action_ID开始
	public static final int RegisterEvent = 0;
	public static final int BiddingEvent = 1;
	public static final int LoadEvent = 2;
	public static final int UnloadEvent = 3;
	public static final int NormalEvent = 4;
	public static final int NotifyEvent = 5;
	// Action_ID结束

	// 页面间传递字符串数据参数key值 开始
	public static final String PhoneNumber = "phoneNumber";
	public static final String WebUrl = "webUrl";
	public static final String DRIVER_NAME = "driver_name";
	public static final String START_LOCATION = "start_location";
	public static final String END_LOCATION = "end_location";
	public static final String ORDER_ID = "order_id";
	public static final String SHIPPER_NAME = "shipper_name";
	public static final String EARLY_PICKUP_DATE = "early_pickup_date";
	public static final String BIDDING_PROCESS_ID = "bidding_process_id";
	public static final String BIDDING_ID = "bidding_id";
	public static final String SHIPMENT_ID = "shipment_id";
	public static final String GOODS_NAME = "goods_name";
	// 页面间传递字符串数据参数key值 结束
	
	//指引界面的显示状态
	public static final String HelpMainShow = "helpMainShow";
	public static final String HelpBiddingShow = "helpBiddingShow";
	public static final String HelpTransportRegisterShow = "helpTransportRegisterShow";
	public static final String HelpTransportGuideShow = "helpTransportGuideShow";
	

	public static final int SWIPE_MIN_DISTANCE = 120;
	public static final int SWIPE_THRESHOLD_VELOCITY = 200;
}
