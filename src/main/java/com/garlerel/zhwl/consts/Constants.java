/*
 * String keys and action names used across the app: push-notification extra keys, keys for chosen
 * city, province and scope data and their history, and intent extra and action names for
 * verification codes. ACTION_SHOW_NOTIFICATION is a fully qualified action string, unlike the
 * other bare names.
 */
package com.garlerel.zhwl.consts;

/**
 * Defines app-wide constants
 */
public class Constants {

	/**
	 * PUSH MESSAGE NOTIFICATION
	 */
	public static final String NOTIFICATION_MESSAGE = "notificationMessage";
	public static final String NOTIFICATION_MESSAGE_TYPE = "NOTIFICATION_MESSAGE_TYPE";
	public static final String NOTIFICATION_MESSAGE_CONTENT = "NOTIFICATION_MESSAGE_CONTENT";
	public static final String NOTIFICATION_SHIPMENT_ID = "NOTIFICATION_SHIPMENT_ID";

	public static final String ChoosedCityData = "choosedCityData";
	public static final String CITY_CODE = "cityCode";
	public static final String CITY_NAME = "cityName";
	public static final String PROVINCE_CODE = "provinceCode";
	public static final String PROVINCE_NAME = "provinceName";
	public static final String SCOPE_CODE = "scopeCode";
	public static final String SCOPE_NAME = "scopeName";
	public static final String START_SITE = "startSite";
	public static final String START_SCOPE = "startScope";
	public static final String HISTORY_END_SPACE_SHOW_ADD_PAGE = "historyEndSpaceShowAddpage";
	public static final String HISTORY_END_SPACE_CODES="historyEndSpaceCodes";
	public static final String HISTORY_END_SPACE_NAME="historyEndSpaceName";
	public static final String TRANSPORT_DETAILS = "transportDetails";

	/**
	 * action intent string
	 */
	public static final String EXTRA_INTENT = "extraIntent";
	public static final String Extra_VerificationCode = "extraVerificationCode";
	public static final String Action_VerificationCode = "actionVerificationCode";

	/**
	 * Intent senders and filters must use this exact string for the action to match.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";
}
