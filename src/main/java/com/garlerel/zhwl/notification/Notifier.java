/*
 * Turns an incoming push PhoneMessage into database writes and a system notification.
 * notifyMessage maps the message type, parses the JSON content into the matching value object, and
 * saves or updates goods and shipment rows through DaoFactory DAOs. It also fills an Intent with
 * the target activity and extras. It then saves the message itself and posts a notification whose
 * tap opens that Intent; an unhandled type or a failed save returns early with nothing shown.
 * cancelNotification is static and clears every notification through the application context.
 */
package com.garlerel.zhwl.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.pelsatec.phone.enums.FunctionType;
import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.message.FunctionTouchMessageVo;
import cn.pelsatec.phone.model.message.GoodsMessageVo;
import cn.pelsatec.phone.model.message.PhoneMessage;
import cn.pelsatec.phone.model.message.ShipmentConfirmMessage2Vo;
import cn.pelsatec.phone.model.message.ShipmentStateChangeMessageVo;

import com.garlerel.mobile.exception.ExceptionUtil;
import com.garlerel.mobile.tools.JsonUtil;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.ExtrasConst;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.ShipmentDao;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.services.MessageStatusHandlerTask;
import com.garlerel.zhwl.tools.VoisApplication;
import com.garlerel.zhwl.view.GoodsDetailActivity;
import com.garlerel.zhwl.view.ShipmentDetailActivity;
import com.garlerel.zhwl.view.TextDetailsActivity;
import com.garlerel.zhwl.view.WebViewActivity;
import com.garlerel.zhwl.view.shipment.CurrentShipmentDetailsActivity;
import com.garlerel.zhwl.view.shipment.ShipmentHistoryDetailsActivity;
import com.garlerel.zhwl.view.shipment.ShipmentTabActivity;

public class Notifier {
	/**
	 * Class simple name, used as the tag for error logs.
	 */
	private final String Tag = getClass().getSimpleName();
	private Context context;
	private NotificationManager notificationManager;

	/**
	 * The NotificationManager is fetched once here; the same context later supplies intent targets
	 * and the PendingIntent.
	 */
	public Notifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Order matters: the type-specific branch may set the message's business id, and only
	 * afterwards is the message saved, so the stored record carries that link.
	 */
	public void notifyMessage(PhoneMessage message) {
		int icon = R.drawable.ic_launcher;
		String tickerText = "您有新消息！";
		String notificationMessageContent = message.getInfo();
		Intent intent = new Intent();
		// Message types that are not handled below fall to default and return with nothing saved
		// or shown.
		MessageType type = MessageType.getStatusByFlag(message
				.getMessageType());
		switch (type) {
		case shipmentConfirm:
			intent.setClass(context, ShipmentDetailActivity.class);
			ShipmentConfirmMessage2Vo ship = JsonUtil.jsonToBean(
					message.getContent(),
					ShipmentConfirmMessage2Vo.class);
			// Returns the new row id or -1 on failure; that sentinel is checked below.
			int shipId = DaoFactory.getInstance().getShipmentDao()
					.saveShipment(ship, message.getSystemMessageId(),
							message.getOperateTime());
			// When the confirmed shipment has a non-empty source id, the goods entry with that
			// system id is hidden.
			if (StringUtil.isNotEmpty(ship.getSourceId())) {
				DaoFactory.getInstance().getGoodsDao()
						.invisibleGoodsBySystemGoodsId(ship.getSourceId());
			}
			// A failed save returns before the message itself is stored, so no notification is
			// posted.
			if (shipId != -1) {
				message.setBusinessId(shipId);
				intent.putExtra("shipmentMessageId", shipId);
			} else {
				Logger.e(Tag, "接收到推送消息时保存至运单信息时失败!");
				return;
			}
			break;
		case goods:
			intent.setClass(context, GoodsDetailActivity.class);
			GoodsMessageVo goodsMessage = JsonUtil.jsonToBean(
					message.getContent(), GoodsMessageVo.class);
			int goodsId = DaoFactory.getInstance().getGoodsDao()
					.saveMessage(goodsMessage, message.getSystemMessageId(),
							message.getOperateTime());
			if (goodsId != -1) {
				// The business id is the goodsId that was saved.
				message.setBusinessId(goodsId);
				intent.putExtra("goodsMessageId", goodsId);
			} else {
				Logger.e(Tag, "接收到推送消息时保存至货物信息时失败!");
				return;
			}
			break;
		// Routing here is by action only: the flag is mapped to an action name, which is set when
		// non-empty, and no activity class is set.
		case functionTouch:
			FunctionTouchMessageVo fuctionMessage = JsonUtil.jsonToBean(
					message.getContent(),
					FunctionTouchMessageVo.class);
			String actionName = FunctionType.getActionNameByFlag(fuctionMessage
					.getFlag());
			if (StringUtil.isNotEmpty(actionName)) {
				intent.setAction(actionName);
			}
			break;
		// Text and URL messages need no parsing or storage; only the target activity is chosen.
		case text:
			intent.setClass(context, TextDetailsActivity.class);
			break;
		case url:
			intent.setClass(context, WebViewActivity.class);
			break;
		// A state change updates the existing shipment row found by shipment number; the screen
		// opened depends on the new state.
		case shipmentStatusChange:
			ShipmentStateChangeMessageVo shipmentStatusChange = JsonUtil
					.jsonToBean(message.getContent(),
							ShipmentStateChangeMessageVo.class);
			String shipmentNo = shipmentStatusChange.getShipmentNo();
			String status = shipmentStatusChange.getState();
			ShipmentDao shipmentDao = DaoFactory.getInstance().getShipmentDao();
			switch (ShipmentStatus.getStatusByFlag(status)) {
			// Cancel stores a textual result and the cancel flag, then opens the tab activity on
			// the current-shipment index.
			case cancel:
				shipmentDao.updateOperateResult(shipmentNo, "已撤单");
				DaoFactory.getInstance().getShipmentDao().updateStatusByshipmentNo(
						shipmentNo, ShipmentStatus.cancel.getFlag());
				intent.setClass(context, ShipmentTabActivity.class);
				intent.putExtra("shipmentTabIndex", ExtrasConst.ExtraShipmentTabCurrentShipmentIndex);
				// 把相关同步消息设为已同步
				Shipment shipment = shipmentDao
						.queryShipmentByShipmentNumber(shipmentNo);
				if (shipment != null) {
					new MessageStatusHandlerTask(context, null).execute(shipment
							.getSystemMessageId());
				}
				break;
			// Auto-confirm stores the plain confirm flag and opens the current-shipment detail
			// screen; the row id extra is added only when the shipment is found.
			case atuoconfirm:
				shipmentDao.updateOperateResult(shipmentNo, "有意向");
				shipmentDao.updateStatusByshipmentNo(shipmentNo,
						ShipmentStatus.confirm.getFlag());
				intent.setClass(context, CurrentShipmentDetailsActivity.class);
				intent.putExtra("shipmentTabIndex", ExtrasConst.ExtraShipmentTabCurrentShipmentIndex);

				Shipment shipm = shipmentDao
						.queryShipmentByShipmentNumber(shipmentNo);
				if (shipm != null) {
					new MessageStatusHandlerTask(context, null).execute(shipm
							.getSystemMessageId());
					intent.putExtra("shipmentMessageId", shipm.getId());
				}
				break;
			// Unload stores its flag with the change time, then routes to the history tab.
			case unload:
				shipmentDao.updateUnloadStatusByshipmentNo(shipmentNo,
						ShipmentStatus.unload.getFlag(),
						shipmentStatusChange.getChangeTime());
				setIntentValue(intent, message, shipmentNo);
				break;
			// Auto-unload does the same with its own flag.
			case atuounload:
				shipmentDao.updateUnloadStatusByshipmentNo(shipmentNo,
						ShipmentStatus.atuounload.getFlag(),
						shipmentStatusChange.getChangeTime());
				setIntentValue(intent, message, shipmentNo);
				break;
			// Rating writes the shipper comment from the whole change object and opens the history
			// detail screen with the looked-up row id.
			case rating:
				shipmentDao.updateShipperCommentByshipmentNo(shipmentStatusChange);
				intent.setClass(context,
						ShipmentHistoryDetailsActivity.class);
				int id = shipmentDao
						.queryIdByShipmentNumber(shipmentNo);
				intent.putExtra("shipmentMessageId", id);
				message.setBusinessId(id);
				break;
			// Other states change no row and leave the intent without a class, yet the message is
			// still saved and notified.
			default:
				break;
			}
			break;
		default:
			return;
		}
	
		// A failed save ends the method here, so a notification is only posted for a stored
		// message.
		if (!DaoFactory.getInstance().getMessageDao().saveMessage(message)) {
			Logger.e("推送消息保存失败！");
			return;
		}else {
			// The system message id travels as pushMessageId alongside any case-specific extras.
			intent.putExtra("pushMessageId", message.getSystemMessageId());
		}
		
		try {
			// 设置Notification的各个步骤：
			long when = System.currentTimeMillis();
			Logger.i("Notifier.notifyMessage()...have a new Notification");
			// Keeps the launched activity out of the recents list.
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// The icon resource id doubles as request code; FLAG_UPDATE_CURRENT makes a matching
			// existing PendingIntent take this intent's extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					icon, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// setLatestEventInfo is gone from the SDK; the builder sets the same title, text and intent.
			Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText)
					.setWhen(when).setContentTitle(tickerText).setContentText(notificationMessageContent)
					.setContentIntent(contentIntent).build();
			// Default sound, vibration and lights are enabled, and auto-cancel removes the
			// notification once tapped.
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = tickerText;
			// The notification id is also the icon id, so each new notification replaces the
			// previous one instead of stacking.
			notificationManager.notify(icon, notification);
		} catch (Exception e) {
			// Errors while building or posting are only logged; by this point the message is
			// already saved.
			Logger.e("Notifier.notifyMessage()...exception"+ExceptionUtil.getExceptionStack(e));
		}
	}

	/**
	 * Shared by both unload states: targets the tab activity at the history index, looks up the
	 * row id by shipment number, and stores it both as an extra and as the message's business id.
	 */
	private void setIntentValue(Intent intent, PhoneMessage message,
			String shipmentNo) {
		intent.setClass(context, ShipmentTabActivity.class);
		intent.putExtra("shipmentTabIndex", ExtrasConst.ExtraShipmentTabShipmentHistoryIndex);
		int shipmentId = DaoFactory.getInstance().getShipmentDao()
				.queryIdByShipmentNumber(shipmentNo);
		intent.putExtra("shipmentMessageId", shipmentId);
		message.setBusinessId(shipmentId);
	}
	
	/**
	 * 删除所有通知
	 */
	public static void cancelNotification(){
		// Uses the application context, so it works without a Notifier instance, and does nothing
		// when no manager is returned.
		NotificationManager notificationManager = (NotificationManager) VoisApplication.getAppContext()
		.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();

		}
	}

}
