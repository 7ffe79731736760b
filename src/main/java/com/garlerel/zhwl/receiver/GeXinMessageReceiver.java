package com.garlerel.zhwl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.pelsatec.phone.model.message.PhoneMessage;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.exception.TmsException;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.JsonUtil;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.notification.Notifier;
import com.garlerel.zhwl.prefences.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles push broadcasts by their "action" code. 10001 carries a pass-through payload and 10002
 * carries the client ID. Any other code is ignored.
 */
public class GeXinMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		Log.i("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// The bytes are decoded with the platform default charset.
				String data = new String(payload);

				Log.i("GexinSdkDemo", "onReceive() data = " + data);
				PhoneMessage message = JsonUtil.jsonToBean(data, PhoneMessage.class);
				// Data that does not map to a PhoneMessage gives null, and no notification is
				// shown.
				if (message != null)
					new Notifier(context).notifyMessage(message);
			}

			break;

		case 10002:
			// 获取ClientID(CID)，并上传到服务器与当前用户关联
			String cid = bundle.getString("clientid");
			updateClientID(cid);
			break;

		default:
			break;
		}
	}

	/**
	 * Empty IDs and IDs already stored are skipped. The ID is stored only after the server accepts
	 * it, so a failed upload is tried again on the next 10002 broadcast.
	 */
	private synchronized void updateClientID(String cid) {
		if (StringUtil.isEmpty(cid) || cid.equals(PreferencesUtils.getClientId()))
			return;

		// The upload runs on its own thread because onReceive runs on the main thread.
		Thread updateClientIdThrad = new Thread() {
			@Override
			public void run() {
				super.run();
				SpringServicesImpl<Boolean> service = new SpringServicesImpl<Boolean>();
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("imsi", EnvironmentShare.getSubscriberId());
				paramsMap.put("clientId", cid);
				try {
					if (service.HttpGetJsonForBoolean("registerclientId", paramsMap)) {
						Logger.i("上传clientId成功：" + cid);
						PreferencesUtils.setClientID(cid);
					} else
						Logger.i("上传clientId失败！");
				} catch (TmsException e) {
					e.printStackTrace();
				}
			}
		};

		updateClientIdThrad.setName("updateClientIdThrad");
		updateClientIdThrad.start();
	}
}
