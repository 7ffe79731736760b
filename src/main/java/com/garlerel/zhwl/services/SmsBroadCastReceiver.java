package com.garlerel.zhwl.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.garlerel.mobile.enums.BiddingMessageType;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.model.MessageData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 接受短信的相关信息内容
 * */
public class SmsBroadCastReceiver extends BroadcastReceiver {

	private final String Prefix = "陕西导航通知：";
	private final String MessageTypePrefix = "【";
	private final String MessageTypeSuffix = "】";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		if(bundle != null){
			// A long SMS arrives as several PDUs, and their bodies are joined in arrival order.
			Object[] pdus = (Object[]) bundle.get("pdus"); 
			
			SmsMessage message = null;
			String smsContent = "";
			String noticeTime = null;
			String phoneNumber = null;
			
			for (Object pdu : pdus) {  
	            message = SmsMessage.createFromPdu((byte[]) pdu); 
	            String content = message.getMessageBody();  
	            phoneNumber =  message.getOriginatingAddress();
	            Date date = new Date(message.getTimestampMillis());
	            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            String time = dateFormat.format(date);
	            // A part without Prefix is kept only if its timestamp, to the second, equals that
	            // of the first prefixed part. Parts arriving before any prefixed part are dropped.
	            if(!content.startsWith(Prefix)){
	            	if(noticeTime != null && time.equals(noticeTime))
	            		smsContent += content;
	            }else{
	            	if(noticeTime == null)
	            		noticeTime = time;
	            	smsContent += content;
	            }
			}
	        // The broadcast is aborted only when a prefixed message was found. All other SMS pass
	        // through.
	        if(StringUtil.isNotEmpty(smsContent)){
	        	abortBroadcast();//取消广播，让系统不收到该短信
	        	sendNotify(context,smsContent);
	        	Logger.d(noticeTime+" 接收到来自 "+phoneNumber+" 发送的短信，内容为:"+smsContent);
	        }
		}
    }
	
	private void sendNotify(Context context,String smsContent){
		MessageData message = smsConvertToNotifyMessage(smsContent);
		if(message != null){
			Intent intent_warn = new Intent("org.androidpn.client.SHOW_NOTIFICATION");
			intent_warn.putExtra("notificationMessage", message);
			context.sendBroadcast(intent_warn);
		}
	}
	
	private MessageData smsConvertToNotifyMessage(String smsContent){
		//陕西导航通知：【提醒】余量低预警
		MessageData message = new MessageData();
		// smsContent always starts with Prefix here, because only a prefixed part can begin it.
		String content = smsContent.substring(Prefix.length());
		message.setInfo(content);
		int type_start = content.lastIndexOf(MessageTypePrefix);
		int type_end = content.lastIndexOf(MessageTypeSuffix);
		
		// For "【提醒】余量低预警" the type is "提醒". Without both brackets in that order the type is "".
		String type = type_start < type_end ? content.substring(type_start+1, type_end) : "";
		BiddingMessageType.getObjectByName(type);
		return message;
	}

}
