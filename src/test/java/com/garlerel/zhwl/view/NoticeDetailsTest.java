package com.garlerel.zhwl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.model.message.TextMessageVo;
import cn.pelsatec.phone.model.message.UrlMessageVo;

import com.garlerel.zhwl.MainAreaSupport;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.TestSupport;
import com.garlerel.zhwl.database.DaoFactory;

/** A text notice and a web page notice, opened from the list or the notification. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDetailsTest extends MainAreaSupport {

	private static Intent notice(Class<?> screen, int systemMessageId) {
		return new Intent().setClassName("com.garlerel.zhwl", screen.getName()).putExtra("pushMessageId",
				systemMessageId);
	}

	@Test
	public void textNoticeShowsItsTextAndIsRead() throws Exception {
		TextMessageVo text = new TextMessageVo();
		text.setContent("明日起京沪高速部分路段施工，请绕行。");
		push(message(MessageType.text.getFlag(), 3001, "路况通知", text));
		TextDetailsActivity activity = Robolectric.buildActivity(TextDetailsActivity.class,
				notice(TextDetailsActivity.class, 3001)).setup().get();
		TestSupport.idle();
		assertEquals("明日起京沪高速部分路段施工，请绕行。", text(activity, R.id.textContentTv));
		assertTrue(DaoFactory.getInstance().getMessageDao().getMessageBySystemId(3001).isRead());
		assertEquals(1, server.received("readMsg").size());
	}

	@Test
	public void unknownTextNoticeCloses() {
		TextDetailsActivity activity = Robolectric.buildActivity(TextDetailsActivity.class,
				notice(TextDetailsActivity.class, 3999)).setup().get();
		assertEquals("未查询到此条通知", toast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webNoticeLoadsItsPageAndIsRead() throws Exception {
		UrlMessageVo url = new UrlMessageVo();
		url.setUrl("http://127.0.0.1:18080/files/notice.html");
		push(message(MessageType.url.getFlag(), 3002, "平台公告", url));
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
				notice(WebViewActivity.class, 3002)).setup().get();
		TestSupport.idle();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1:18080/files/notice.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(DaoFactory.getInstance().getMessageDao().getMessageBySystemId(3002).isRead());
	}

	@Test
	public void unknownWebNoticeClosesWithoutLoading() {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
				notice(WebViewActivity.class, 3999)).setup().get();
		assertTrue(activity.isFinishing());
	}
}
