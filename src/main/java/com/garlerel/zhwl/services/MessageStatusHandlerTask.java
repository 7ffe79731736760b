package com.garlerel.zhwl.services;

import android.content.Context;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.MessageData;
import com.garlerel.zhwl.notification.Notifier;

//更新消息已读状态并发送已读回执
public class MessageStatusHandlerTask extends TmsAsyncTask<Integer, Void, Boolean> {
	
	private MessageData message;

	/**构造相关的内容**/
	public MessageStatusHandlerTask(Context context, String strMessage) {
		super(context, strMessage, false);
	}

	/**执行相关的内容(尽量不要在里面写入提示相关的内容信息)**/
	@Override
    protected Boolean run(Integer... params) throws Exception {
		// A system ID of 0 is not looked up and the task returns false.
		if(params[0] != 0){
			message =DaoFactory.getInstance().getMessageDao().getMessageBySystemId(params[0]);
			if (message != null) {
				//1.更新消息为已读
				if (!message.isRead()) {
					Notifier.cancelNotification();
					DaoFactory.getInstance().getMessageDao().updateMessageReaded(message.getId());
				}
				
				//2.未发送过已读回执时发送回执
				if(!message.isReceipt()){
					SpringServicesImpl<Boolean> service = new SpringServicesImpl<Boolean>();
					Parameter messageId = new Parameter("msgId", String.valueOf(params[0]));
					return service.HttpGetJsonForBoolean("readMsg", messageId);
				}
			}
		}
        return false;
    }

	/**更新UI界面的内容(本地方法**/
    @Override
    protected void post(Boolean success) {
    	if(success){
			// message is non-null here, since success can be true only after it was loaded.
			DaoFactory.getInstance().getMessageDao().updateMessageReceiptStatus(message.getId());
    	}
    }
}
