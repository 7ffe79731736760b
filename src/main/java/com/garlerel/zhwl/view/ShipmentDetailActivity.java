/*
 * Shows one stored shipment message, loaded by the integer id in the "shipmentMessageId" extra,
 * and lets the driver reply to it, delete it or phone the provider. initData loads the record and
 * then calls initUI, which calls resetReplyView to pick the panel for any reply already stored. A
 * reply goes to the server through ReplyShipmentMessage, whose post writes the outcome to
 * ShipmentDao and then reloads or closes the screen. Change notifications from ShipmentDao for the
 * same shipment number are routed through a Handler message so the record is re-read and redrawn.
 */
package com.garlerel.zhwl.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.ExtrasConst;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.ShipmentDao;
import com.garlerel.zhwl.interfaces.IShipmentDataChangeListener;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.services.MessageStatusHandlerTask;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.shipment.ShipmentTabActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.Date;

public class ShipmentDetailActivity extends TmsBaseActivity implements
		View.OnClickListener, IShipmentDataChangeListener {
	private Shipment shipment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout exists before initData
		// looks up views.
		setContentView(R.layout.activity_shipment_details);
		super.onCreate(savedInstanceState);
		initData();
		// Registered under the simple class name and removed again in onDestroy.
		ShipmentDao.addDataChangeListener(this, this.getClass()
				.getSimpleName());
	}

	private void initUI() {
		// Runs first so the reply panel is chosen before the text fields are filled.
		resetReplyView();

		findViewById(R.id.callPelsatecCenter).setOnClickListener(this);
		findViewById(R.id.callProviderTv).setOnClickListener(this);

		// 货物信息
		TextView shipmentInfoTv = findViewById(R.id.shipmentInfoTv);
		TextView sourceCityTv = findViewById(R.id.sourceCityTv);
		TextView destinationCityTv = findViewById(R.id.destinationCityTv);
		TextView distanceTv = findViewById(R.id.distanceTv);
		TextView shipmentSourceTimeTv = findViewById(R.id.shipmentSourceTimeTv);
		TextView shipmentArriveTimeTv = findViewById(R.id.shipmentArriveTimeTv);
		TextView shipmentRemarkTv = findViewById(R.id.shipmentRemarkTv);
		/* 申请货主 */
		TextView shipmentProviderTv = findViewById(R.id.shipmentProviderTv);
		/* 接收时间 */
		TextView receiveTimeTv = findViewById(R.id.receiveTimeTv);
		// 运单号
		TextView shipmentNumberTv = findViewById(R.id.shipmentNumberTv);

		shipmentNumberTv.setText("运单号： " + shipment.getShipmentNo());

		shipmentProviderTv.setText("货主【" + shipment.getProviderName()
				+ "】 发来运单申请");

		receiveTimeTv.setText(shipment.getReceiveTime());
		// A missing weight or volume becomes an empty string in the formatted goods line rather
		// than being passed in as null.
		String weight = "";
		if (StringUtil.isNotEmpty(shipment.getWeight())) {
			weight = shipment.getWeight();
		}
		String volume = "";
		if (StringUtil.isNotEmpty(shipment.getVolume())) {
			volume = shipment.getVolume();
		}
		String shipmentInfo = String.format(
				getString(R.string.shipment_details_Info),
				shipment.getGoodsName(), weight, volume);
		shipmentInfoTv.setText("货物信息： " + shipmentInfo);

		sourceCityTv.setText("起运地： " + shipment.getSourceCity());

		destinationCityTv.setText("卸货地： " + shipment.getDestinationCity());

		String distance = null;
		if (StringUtil.isNotEmpty(shipment.getDistance())) {
			distance = shipment.getDistance() + getString(R.string.unitKilometer);
		} else {
			distance = "未知";
		}
		distanceTv.setText("相距约： " + distance);

		shipmentSourceTimeTv.setText("起运时间 ： " + shipment.getSourceTime()
				+ getLastDay());

		shipmentArriveTimeTv
				.setText("卸货时间 ： " + shipment.getArriveTime());

		shipmentRemarkTv.setText(shipment.getRemark());

		String costs = shipment.getCosts();
		if (StringUtil.isNotEmpty(costs)) {
			costs = costs + "元";
		} else {
			costs = "";
		}
		// 运费标题
		TextView shipmentCostsTv = findViewById(R.id.shipmentCostsTv);
		shipmentCostsTv.setText("运费 ： " + costs);
	}

	private String getLastDay() {
		String lastDay = "";
		// Renders the day gap returned by DateUtil.diffDate as a suffix. For example, 1 gives "
		// (明天)", 3 gives " (3天后)" and -5 gives " (5天前)". A gap of 0 leaves the suffix empty.
		Date sourceDate = DateUtil.convertStringToDate(shipment.getSourceTime());
		long last = DateUtil.diffDate(sourceDate);
		if (last > 0) {
			if (last == 1) {
				lastDay = " (明天)";
			} else if (last == 2) {
				lastDay = " (后天)";
			} else {
				lastDay = " (" + last + "天后)";
			}
		} else if (last < 0) {
			if (last == -1) {
				lastDay = " (昨天)";
			} else if (last == -2) {
				lastDay = " (前天)";
			} else {
				lastDay = " (" + (-last) + "天前)";
			}
		}
		return lastDay;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Defaults to 0 when the extra is absent, and 0 is treated as no shipment.
		int shipmentId = getIntent().getIntExtra("shipmentMessageId", 0);
		if (shipmentId != 0) {
			shipment = DaoFactory.getInstance().getShipmentDao()
					.queryShipmentById(shipmentId);
			if (shipment != null) {
				// Also runs on every reload triggered from post, not only on first open.
				new MessageStatusHandlerTask(this, null)
						.execute(shipment.getSystemMessageId());
				initUI();
				return;
			}
		}
		// Reached when the id is 0 or the query finds nothing, so the screen closes and opens the
		// shipment tab list instead.
		AppToast.showCenter("未查询到此运单详情，进入到运单列表", false);
		Intent intent = new Intent(this, ShipmentTabActivity.class);
		intent.putExtra("shipmentTabIndex", ExtrasConst.ExtraShipmentTabCurrentShipmentIndex);
		startActivity(intent);
		this.finish();
	}

	/**
	 * 重置回复UI
	 */
	private void resetReplyView() {
		// An empty result leaves the layout's default operate panel showing. Any non-empty value
		// hides that panel and shows the reply panel, and only the three known values also restyle
		// the status flag.
		String operateRsult = shipment.getReplyResult();// 获得回复结果
		if (StringUtil.isNotEmpty(operateRsult)) {
			findViewById(R.id.shipmentOperateLlt).setVisibility(View.GONE);
			findViewById(R.id.replyShipmentLlt).setVisibility(View.VISIBLE);

			// 回复状态
			TextView replyStatusTv = findViewById(R.id.replyStatusTv);

			if ("有意向".equals(operateRsult)) {
				// 回复时间
				TextView replyTimeTv = findViewById(R.id.replyTimeTv);
				replyTimeTv.setText(shipment.getReplyTime());

				findViewById(R.id.callProviderTipsLv).setVisibility(View.VISIBLE);
				replyStatusTv.setBackgroundResource(R.drawable.flag_blue);
				replyStatusTv.setText("同意");
			} else if ("没兴趣".equals(operateRsult)) {
				replyStatusTv.setBackgroundResource(R.drawable.flag_red);
				replyStatusTv.setText("拒绝");
				findViewById(R.id.callProviderTv).setVisibility(View.GONE);
				findViewById(R.id.callProviderTipsLv).setVisibility(View.GONE);
			} else if ("已撤单".equals(operateRsult)) {
				replyStatusTv.setBackgroundResource(R.drawable.flag_gray);
				replyStatusTv.setText(operateRsult);
				findViewById(R.id.callProviderTv).setVisibility(View.GONE);
				findViewById(R.id.callProviderTipsLv).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Serves as both the confirm and the cancel listener of the delete dialog. Only confirmBtn
	 * deletes the shipment, and the dialog is closed on every click.
	 */
	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirmBtn:
				boolean success = DaoFactory.getInstance().getShipmentDao()
						.deleteShipmentById(shipment.getId());
				if (success) {
					AppToast.showCenter("该运单消息已删除", false);
					finish();
				} else {
					AppToast.showCenter("删除失败", false);
				}
				break;
			}
			AlertDialogDisplayer.userDefinedCloseAlterDialog();
		}
	};

	private View.OnClickListener rejectOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirmBtn:
				// Status 1 marks a rejection; the agree button sends 0.
				reply = new ReplyShipmentMessage(ShipmentDetailActivity.this,
						"正在操作，请稍后...");
				reply.execute(1);
				break;
			}
			AlertDialogDisplayer.userDefinedCloseAlterDialog();
		}
	};

	/**
	 * Sends the reply status and the shipment number to "replyShipmentsMsg_V3" and keeps the
	 * status so post can tell which answer was sent.
	 */
	class ReplyShipmentMessage extends TmsAsyncTask<Integer, Void, Integer> {
		private Integer status;

		public ReplyShipmentMessage(Context context, String title) {
			super(context, title);
		}

		@Override
		protected Integer run(Integer... params) throws Exception {
			status = params[0];
			SpringServicesImpl<Integer> service = new SpringServicesImpl<Integer>();
			Parameter shipmentNoParam = new Parameter("shipmentNo",
					shipment.getShipmentNo());
			Parameter statusParam = new Parameter("status", String.valueOf(params[0]));
			String methodName = "replyShipmentsMsg_V3";
			return service.HttpGetJsonForInteger(methodName,
					shipmentNoParam, statusParam);
		}

		@Override
		protected void post(Integer outResult) {
			// -1 is a failure that changes nothing locally. 0 stores "有意向" for status 0 and "没兴趣"
			// otherwise, then reloads. 1 deletes the local record and closes the screen. 2 stores
			// "有意向" and reloads. Any other code is ignored.
			switch (outResult) {
			case -1:
				AppToast.showCenter("操作失败", false);
				break;
			case 0:
				if (status == 0) {
					DaoFactory.getInstance().getShipmentDao()
							.updateOperateResult(shipment.getShipmentNo(), "有意向");
				} else {
					DaoFactory.getInstance().getShipmentDao()
							.updateOperateResult(shipment.getShipmentNo(), "没兴趣");
				}
				initData();
				break;
			case 1: // 无效运单消息
				AppToast.showCenterShort("该运单已被货主取消");
				DaoFactory.getInstance().getShipmentDao()
						.deleteShipmentById(shipment.getId());
				finish();
				break;
			case 2: // 自动已回复
				AppToast.showCenterShort("该运单已自动达成");
				DaoFactory.getInstance().getShipmentDao()
						.updateOperateResult(shipment.getShipmentNo(), "有意向");
				initData();
				break;
			}
		}
	}

	/**
	 * Created during activity construction, so it handles messages on the thread that built the
	 * activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case InitUi:
				// Re-reads the record by its id, so the new stored state is shown.
				shipment = DaoFactory.getInstance().getShipmentDao()
						.queryShipmentById(shipment.getId());
				initUI();
				break;
			}
		};
	};
	/**
	 * Message code used both to post and to handle the reload.
	 */
	private final int InitUi = 0x60;
	private ReplyShipmentMessage reply;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteBtn:
			// The same listener handles both buttons; see deleteOnClickListener.
			AlertDialogDisplayer.userDefinedShowDialogWithCustomClicker(this, null,
					"删除此条运单消息？", "删除", "取消", deleteOnClickListener,
					deleteOnClickListener, true);
			break;
		case R.id.agreeBtn:
			reply = new ReplyShipmentMessage(ShipmentDetailActivity.this,
					"正在操作，请稍后...");
			// Agreeing sends status 0 at once, with no confirmation dialog.
			reply.execute(0);
			break;
		case R.id.unAgreeBtn:
			AlertDialogDisplayer.userDefinedShowDialogWithCustomClicker(this, null,
					"是否拒绝此条运单消息？", "确定", "取消", rejectOnClickListener,
					rejectOnClickListener, true);
			break;
		case R.id.callProviderTv:
			callProvider();
			break;
		case R.id.callPelsatecCenter:
			rightBtnClick();
			break;
		}
	}

	private void callProvider() {
		// ACTION_VIEW with a tel: URI opens the dialer with the provider's number filled in,
		// without placing the call.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
				+ shipment.getProviderNumber())));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the left title button and returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leftBtnClick();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void leftBtnClick() {
		// Opens the shipment list on its current-shipment tab before closing this screen.
		Intent intent = new Intent(this, ShipmentTabActivity.class);
		intent.putExtra("shipmentTabIndex", ExtrasConst.ExtraShipmentTabCurrentShipmentIndex);
		startActivity(intent);
		finish();
	}

	@Override
	public void notifyShipmentChange() {
	}

	@Override
	public void notifyShipmentChange(String shipmentNo) {
		// Only changes to the shipment on screen trigger a reload.
		if (shipmentNo.equals(shipment.getShipmentNo())) {
			handler.sendEmptyMessage(InitUi);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the listener registration in onCreate.
		ShipmentDao.removeDataChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume and pause to TCAgent alongside the normal lifecycle calls.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
