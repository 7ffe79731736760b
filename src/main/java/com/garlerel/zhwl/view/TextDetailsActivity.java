/*
 * Looks up a stored message by the system id passed as pushMessageId, starts a
 * MessageStatusHandlerTask for it, then shows its text and formatted operate time. The content is
 * parsed as JSON into a TextMessageVo. If that fails, JsonUtil returns null and the message's info
 * text is shown instead.
 */
package com.garlerel.zhwl.view;

import android.os.Bundle;
import android.widget.TextView;

import cn.pelsatec.phone.model.message.TextMessageVo;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.JsonUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.MessageData;
import com.garlerel.zhwl.services.MessageStatusHandlerTask;
import com.garlerel.zhwl.tools.AppToast;
import com.tendcloud.tenddata.TCAgent;

/**
 * 文本通知详情：按推送消息的系统主键显示消息的时间和文本内容，并设为已读
 */
public class TextDetailsActivity extends TmsBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_text_details);
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		// A missing extra gives 0, which then goes to the lookup like any other id.
		int systemMessageId = getIntent().getIntExtra("pushMessageId", 0);
		MessageData message = DaoFactory.getInstance().getMessageDao().getMessageBySystemId(systemMessageId);
		if (message == null) {
			AppToast.showCenterShort("未查询到此条通知");
			// finish does not end this method, so the return is what stops it from using the null
			// message.
			finish();
			return;
		}
		// 修改消息状态并发送已读回执
		new MessageStatusHandlerTask(this, null).execute(systemMessageId);

		TextMessageVo textMessage = JsonUtil.jsonToBean(message.getContent(), TextMessageVo.class);
		String content = textMessage != null ? textMessage.getContent() : message.getInfo();
		((TextView) findViewById(R.id.textContentTv)).setText(content);
		// Without an operate time, the date view keeps whatever text the layout gave it.
		if (message.getOperateTime() != null) {
			((TextView) findViewById(R.id.messageDateTv)).setText(DateUtil.getDate(message.getOperateTime(),
					"yyyy-MM-dd HH:mm"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
