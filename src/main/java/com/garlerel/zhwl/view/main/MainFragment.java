/*
 * Shows the driver's home screen. It has a header with vehicle data, one action button whose label
 * and click both follow the vehicle status, and one list that mixes current shipments, visible
 * goods and notices read from the local DAOs. loadData fills messageList, which the adapter and
 * the click handlers index by row position. The fragment registers itself with the message,
 * shipment and goods DAOs, and their change callbacks go through a Handler that reruns loadData
 * and initButton; onDestroy removes these registrations. Setting the vehicle empty on the server
 * starts a per-minute countdown that puts the vehicle back to the unknown status once the stored
 * no-trouble length is passed.
 */
package com.garlerel.zhwl.view.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelsatec.phone.enums.FunctionType;
import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.DriverAndVehicleVo;
import cn.pelsatec.phone.model.ShipmentVo;
import cn.pelsatec.phone.model.message.FunctionTouchMessageVo;
import cn.pelsatec.phone.model.message.ShipmentStateChangeMessageVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.http.HttpRequestUtils;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.EnvironmentImage;
import com.garlerel.mobile.tools.JsonUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.ExtrasConst;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.consts.VehicleStatus;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.database.GoodsDao;
import com.garlerel.zhwl.database.MessageDao;
import com.garlerel.zhwl.database.ShipmentDao;
import com.garlerel.zhwl.interfaces.IGoodsDataChangeListener;
import com.garlerel.zhwl.interfaces.IMessageChangeListener;
import com.garlerel.zhwl.interfaces.IShipmentDataChangeListener;
import com.garlerel.zhwl.model.Goods;
import com.garlerel.zhwl.model.MessageData;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.AlertDialogDisplayer;
import com.garlerel.zhwl.tools.AppToast;
import com.garlerel.zhwl.view.GoodsDetailActivity;
import com.garlerel.zhwl.view.NewAccountActivity;
import com.garlerel.zhwl.view.ShipmentDetailActivity;
import com.garlerel.zhwl.view.TextDetailsActivity;
import com.garlerel.zhwl.view.WebViewActivity;
import com.garlerel.zhwl.view.freight.FreightActivity;
import com.garlerel.zhwl.view.locate.LocateListActivity;
import com.garlerel.zhwl.view.shipment.CurrentShipmentDetailsActivity;
import com.garlerel.zhwl.view.shipment.ShipmentHistoryDetailsActivity;
import com.garlerel.zhwl.view.shipment.ShipmentTabActivity;
import com.garlerel.zhwl.view.userinfo.ChooseIntentionCitiesActivity;
import com.garlerel.zhwl.widget.CircularImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click, long-click and data-change listener, so one onClick serves both the
 * header views and the buttons of the deploy dialog, told apart by view id.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener,
		IMessageChangeListener, IShipmentDataChangeListener,IGoodsDataChangeListener
{
	private ListView messageLv;

	/**
	 * Created in onCreate, before any view exists, and set on the list in initUI; it reads
	 * messageList directly rather than holding its own copy.
	 */
	private MessageAdapter adapter;

	/**
	 * Built on first use by showChooseEndCityDialog and kept for later calls; null until then.
	 */
	private AlertDialog intentionCitiesDialog;

	private TextView shipmentTips;

	private Button shipmentEventIbn;

	/**
	 * Simple class name passed as the key when registering with the DAOs.
	 */
	private final String Tag = getClass().getSimpleName();

	public MainFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		adapter = new MessageAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The views are looked up through the activity, not the fragment root, so this must run
		// once the view is attached; initUI must come before initButton, which uses shipmentTips
		// and shipmentEventIbn.
		this.initUI();
		this.initButton();
		// A countdown saved before a restart goes on from here, once per fragment (the view is
		// made again each time the home tab comes back).
		if (replyOverMinutes == -1)
			this.startUpdateOverTime();

		// loadData runs last so the adapter is already set on the list when notifyDataSetChanged
		// is first called.
		this.loadData();
	}

	private void initUI()
	{
		DriverAndVehicleVo driverAndVehicleVo = UserConst.getDriverAndVehicle();

		shipmentTips = (TextView) getActivity().findViewById(R.id.shipmentTips);
		shipmentEventIbn = (Button) getActivity().findViewById(R.id.shipmentEventIbn);
		// The real-name flag wins: a driver with both flags gets only the real-name badge, and
		// with neither flag the layout's own image stays.
		if (driverAndVehicleVo.isRealName())
			((ImageView) getActivity().findViewById(R.id.authIv)).setImageResource(R.drawable.flag_pelsatec_auth);
		else if (driverAndVehicleVo.isBd())
		{
			((ImageView) getActivity().findViewById(R.id.authIv))
					.setImageResource(R.drawable.flag_bd_locate);
		}
		TextView shipmentCountTv = (TextView) getActivity().findViewById(R.id.shipmentCountTv);
		shipmentCountTv.setText(String.valueOf(driverAndVehicleVo.getShipmentTotal()));

		messageLv = (ListView) getActivity().findViewById(R.id.messageLv);
		messageLv.setAdapter(adapter);
		messageLv.setOnItemClickListener(this);
		messageLv.setOnItemLongClickListener(this);

		this.addListener();
	}

	/**
	 * Starts the countdown only while the vehicle status is empty; otherwise replyOverMinutes
	 * stays -1 and the next onActivityCreated tries again.
	 */
	private void startUpdateOverTime()
	{
		if (UserConst.getDriverAndVehicle().getVehiceleStatus() == VehicleStatus.empty.getFlag())
		{
			// Seeds the minute counter with the minutes already spent; the handler seeds it again
			// from the same value before the first tick.
			replyOverMinutes = UserConst.getDriverAndVehicle().getOverTime();
			replyOverTimeHandler.sendEmptyMessage(StartUpdateOverTime);
		}
	}

	private void addListener()
	{
		getActivity().findViewById(R.id.accountLv).setOnClickListener(this);
		getActivity().findViewById(R.id.distanceLv).setOnClickListener(this);
		getActivity().findViewById(R.id.locateLv).setOnClickListener(this);	
		
		// The header rows and the action button are all handled by onClick, by view id.
		shipmentEventIbn.setOnClickListener(this);
				
		// Each of these registrations is removed again in onDestroy.
		MessageDao.addDataChangeListener(this, Tag);
		ShipmentDao.addDataChangeListener(this, Tag);
		GoodsDao.addDataChangeListener(this, Tag);
	}

	private void initAvatar()
	{
		DriverAndVehicleVo driverAndVehicleVo = UserConst.getDriverAndVehicle();

		TextView driverNameTv = (TextView) getActivity().findViewById(R.id.driverNameTv);
		driverNameTv.setText(driverAndVehicleVo.getDriverName());

		TextView intentionCitiesTv = (TextView) getActivity().findViewById(R.id.intentionCitiesTv);
		// Rebuilt on every onResume, so a city change made in another screen shows on return.
		intentionCitiesTv.setText("常运城市：" + PreferencesUtils.getIntentionCities());

		CircularImage avatarIv = (CircularImage) getActivity().findViewById(R.id.avatarIv);
		// A saved avatar file is used first; otherwise, when the profile has an image address,
		// GetImageTask fetches it, getting the local avatar path as its second argument.
		if (EnvironmentImage.driverAvatarImageIsExist())
		{
			if (!avatarIv.getDrawable().equals(getResources().getDrawable(R.drawable.avatar_default)))
			{
				Bitmap avatar = EnvironmentImage.getDriverAvatarBitmap();
				avatarIv.setImageBitmap(avatar);
			}
		} else if (StringUtil.isNotEmpty(driverAndVehicleVo.getDriverHeadImgUrl()))
		{
			new GetImageTask(getActivity(), null).execute(new String[] { driverAndVehicleVo.getDriverHeadImgUrl(),
					EnvironmentImage.getDriverAvatarPath() });
		}
	}

	/**
	 * Sets label and prompt of the action button from the vehicle status: loaded follows the first
	 * current shipment, while unknown and empty show deploy or matching, or matched when an
	 * agressing shipment exists.
	 */
	private void initButton()
	{
		int statusFlag = UserConst.getDriverAndVehicle().getVehiceleStatus();

		// Colours are reset first because the matched branches make the text green and the
		// background transparent; without this a later call would keep that look.
		this.shipmentEventIbn.setTextColor(this.getResources().getColor(R.color.white));
		this.shipmentEventIbn.setBackgroundResource(R.drawable.btn_green_large_selector);
        
		VehicleStatus status = VehicleStatus.getStatusByFlag(statusFlag);
		switch (status)
		{
		case loaded:
			{
				Shipment currentShipment = DaoFactory.getInstance().getShipmentDao().queryCurrentFristShipment();

				if (currentShipment != null)
				{
					ShipmentStatus shipmentStatus = currentShipment.getShipmentStatus();
					// Only these shipment statuses change the label; any other status falls out of
					// the switch and leaves the text set by an earlier call.
					switch (shipmentStatus)
					{
					case confirm:
					case atuoconfirm:
						shipmentEventIbn.setText(R.string.mainConfirmLoad);
						shipmentTips.setText(R.string.mainConfirmLoadPrompt);
						return;
					case onway:
						shipmentEventIbn.setText(R.string.mainOnway);
						shipmentTips.setText(R.string.mainOnwayPrompt);
						return;
					case arriveDesinationCity:
						shipmentEventIbn.setText(R.string.mainConfirmUnload);
						shipmentTips.setText(R.string.mainConfirmUnloadPrompt);
						return;
					}
				} else
				{
					// With no current shipment stored and no sync done yet, the shipments are
					// fetched from the server; the label is not changed here.
					if (!PreferencesUtils.isShipmentSynced())
					{
						new SyncCurrentShipments(getActivity(), "正在同步运单...").execute();
					}
				}
			}
			break;
		case unknown:
			// Unknown status: no agressing shipment means the driver can deploy, one means the
			// matched label replaces the deploy button.
			Shipment agressingShipments = DaoFactory.getInstance().getShipmentDao().queryAgressingFristShipment();
			if (agressingShipments == null)
			{
				shipmentEventIbn.setText(R.string.mainDeployTransport);
				shipmentTips.setText(R.string.mainDeployTransportPrompt);
			} else
			{
				shipmentEventIbn.setTextColor(this.getResources().getColor(R.color.appleGreen));
				shipmentEventIbn.setBackgroundColor(this.getResources().getColor(R.color.transparent));
				shipmentEventIbn.setText(R.string.mainMatched);
				shipmentTips.setText(R.string.mainMatchedPrompt);
			}
			break;
		case empty:
			// Empty differs from unknown only in the no-match case, which shows the matching
			// label; shipmentEventchange relies on these two labels.
			Shipment agressingShipment = DaoFactory.getInstance().getShipmentDao().queryAgressingFristShipment();
			if (agressingShipment == null)
			{
				shipmentEventIbn.setText(R.string.mainMatching);
				shipmentTips.setText(R.string.mainMatchingPrompt);
			} else
			{
				shipmentEventIbn.setTextColor(this.getResources().getColor(R.color.appleGreen));
				shipmentEventIbn.setBackgroundColor(this.getResources().getColor(R.color.transparent));
				shipmentEventIbn.setText(R.string.mainMatched);
				shipmentTips.setText(R.string.mainMatchedPrompt);
			}
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Avatar and name texts are refreshed on each resume, not only on creation.
		this.initAvatar();
	}

	/**
	 * Rows in display order: current shipments, then visible goods, then notices. List positions
	 * index this list directly, as no header view is added to messageLv here.
	 */
	private List<Object> messageList = new ArrayList<Object>();

	private void loadData()
	{
		// Cleared and refilled in place because the adapter holds no copy; a null or empty query
		// result just adds nothing.
		this.messageList.clear();

		List<Shipment> shipmentList = DaoFactory.getInstance().getShipmentDao().queryCurrentShipmentList();
		if (shipmentList != null && shipmentList.size() > 0)
			this.messageList.addAll(shipmentList);

		List<Goods> goodsList = DaoFactory.getInstance().getGoodsDao().queryVisibleGoods();
		if (goodsList != null && goodsList.size() > 0)
			this.messageList.addAll(goodsList);

		List<MessageData> messageDataList = DaoFactory.getInstance().getMessageDao().queryAllMessageWithBusiness();
		if (messageDataList != null && messageDataList.size() > 0)
			this.messageList.addAll(messageDataList);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Shipment and goods rows always get a target class; only the notice branch can end with
		// no target.
		Intent intent = new Intent();

		Object message = this.messageList.get(position);
		if (message instanceof Shipment)
		{
			Shipment shipment = (Shipment) message;
			// A shipment with the reply text tested here goes to history details when it is in any
			// of the three unload statuses, otherwise to current details; any other shipment opens
			// the plain detail screen. The row id is sent as shipmentMessageId in all three cases.
			if (shipment != null && "有意向".equals(shipment.getReplyResult()))
			{
				// 运单已结束,跳转运单历史详请,否则跳转运单当前详情
				if (ShipmentStatus.unload.equals(shipment.getShipmentStatus())
						|| ShipmentStatus.driverunload.equals(shipment.getShipmentStatus())
						|| ShipmentStatus.atuounload.equals(shipment.getShipmentStatus()))
				{
					intent.setClass(getActivity(), ShipmentHistoryDetailsActivity.class);
				} else
				{
					intent.setClass(getActivity(), CurrentShipmentDetailsActivity.class);

					intent.putExtra("pushMessageId", shipment.getSystemMessageId());
				}
			} else
				intent.setClass(getActivity(), ShipmentDetailActivity.class);

			intent.putExtra("shipmentMessageId", shipment.getId());
		} else if (message instanceof Goods)
		{
			Goods goods = (Goods) message;
			intent.setClass(getActivity(), GoodsDetailActivity.class);
			intent.putExtra("goodsMessageId", goods.getId());
		} else if (message instanceof MessageData)
		{
			MessageData messageData = (MessageData) message;
			// Each notice type picks its target: url and text open fixed screens, functionTouch
			// reads a flag from the JSON content and maps it to an action name, and
			// shipmentStatusChange picks a screen from the state in its content.
			switch (MessageType.getStatusByFlag(messageData.getMessageType()))
			{
			case url:
				intent.setClass(getActivity(), WebViewActivity.class);
				break;
			case text:
				intent.setClass(getActivity(), TextDetailsActivity.class);
				break;
			case functionTouch:
				FunctionTouchMessageVo fuctionMessage = JsonUtil.jsonToBean(messageData.getContent(),
						FunctionTouchMessageVo.class);
				String actionName = FunctionType.getActionNameByFlag(fuctionMessage.getFlag());
				// A flag with no mapped action gives an empty name, and the click then opens
				// nothing.
				if (StringUtil.isNotEmpty(actionName))
					intent.setAction(actionName);
				else
					return;

				break;
			case shipmentStatusChange:
				ShipmentStateChangeMessageVo shipmentStatusChange = JsonUtil.jsonToBean(messageData.getContent(),
						ShipmentStateChangeMessageVo.class);

				intent.putExtra("shipmentMessageId", messageData.getBusinessId());

				ShipmentStatus status = ShipmentStatus.getStatusByFlag(shipmentStatusChange.getState());
				// Cancelled or auto-confirmed shipments open the current-shipments tab and rated
				// or unloaded ones open history details; any other state sets no class and is
				// caught by the check below.
				if (ShipmentStatus.cancel.equals(status) || ShipmentStatus.atuoconfirm.equals(status))
				{
					intent.setClass(getActivity(), ShipmentTabActivity.class);
					intent.putExtra("shipmentTabIndex", ExtrasConst.ExtraShipmentTabCurrentShipmentIndex);
				} else if (ShipmentStatus.rating.equals(status) || ShipmentStatus.unload.equals(status)
						|| ShipmentStatus.atuounload.equals(status))
				{
					intent.setClass(getActivity(), ShipmentHistoryDetailsActivity.class);
				}
				break;
			}
			intent.putExtra("pushMessageId", messageData.getSystemMessageId());
			// A notice with no screen of its own opens nothing.
			if (intent.getComponent() == null && intent.getAction() == null)
				return;
		}

		startActivity(intent);
	}
	
	private void updateShipmentStatusForTest(Shipment shipment)
	{
		if (ShipmentStatus.confirm.equals(shipment.getShipmentStatus()))
			DaoFactory.getInstance().getShipmentDao()
					.updateStatusByshipmentNo(shipment.getShipmentNo(), ShipmentStatus.onway.getFlag());
		else if (ShipmentStatus.onway.equals(shipment.getShipmentStatus()))
			DaoFactory.getInstance()
					.getShipmentDao().updateStatusByshipmentNo(shipment.getShipmentNo(), ShipmentStatus.arriveDesinationCity.getFlag());
	}

	@Override
	public void onClick(View v)
	{
		// Besides the header rows and the action button, this also handles the three deploy dialog
		// buttons, which register this fragment as their listener in showChooseEndCityDialog.
		switch (v.getId())
		{
		case R.id.accountLv:
			startActivity(new Intent(getActivity(), NewAccountActivity.class));
			break;
		case R.id.rightButton:
			this.closeChooseEndCityDialog();
			break;
		case R.id.resetBtn:
			// The result comes back in onActivityResult under this request code.
			startActivityForResult(new Intent(getActivity(), ChooseIntentionCitiesActivity.class),
					this.requestCodeChooseIntentionCities);
			break;
		case R.id.deployBtn:
			// Deploying needs intention cities; without them a toast is shown and no request is
			// sent.
			if (StringUtil.isEmpty(PreferencesUtils.getIntentionCities()))
			{
				AppToast.showCenterShort("请先设置常运城市!");

				return;
			}
			// On success SetVehicleEmpty closes the dialog, marks the vehicle empty and starts the
			// countdown.
			new SetVehicleEmpty(getActivity(), "正在处理，请稍后").execute();
			break;
		case R.id.shipmentEventIbn:
			this.shipmentEventchange();
			break;
		case R.id.distanceLv:
			startActivity(new Intent(getActivity(),FreightActivity.class));
			break;
		case R.id.locateLv:
			startActivity(new Intent(getActivity(),LocateListActivity.class));
			break;
		}
	}

	private void shipmentEventchange()
	{
		// Branches on the same vehicle status as initButton, so the click matches what the button
		// currently shows.
		int statusFlag = UserConst.getDriverAndVehicle().getVehiceleStatus();
		VehicleStatus status = VehicleStatus.getStatusByFlag(statusFlag);
		Intent intent;
		switch (status)
		{
		case loaded:
			{
				intent = new Intent();
				// Exactly one current shipment opens its details directly; zero or several open
				// the tab view instead. For example, a count of 2 goes to ShipmentTabActivity at
				// the current-shipment tab index.
				if (DaoFactory.getInstance().getShipmentDao().queryCurrentShipmentCount() == 1)
				{
					intent.setClass(getActivity(), CurrentShipmentDetailsActivity.class);
					Shipment shipment = DaoFactory.getInstance().getShipmentDao().queryCurrentFirstShipment();
					if (shipment != null)
						intent.putExtra("pushMessageId", shipment.getSystemMessageId());
				} else
				{
					intent.setClass(getActivity(), ShipmentTabActivity.class);
					intent.putExtra("shipmentTabIndex", ExtrasConst.ExtraShipmentTabCurrentShipmentIndex);
				}
				startActivity(intent);
			}

			return;
		case unknown:
			// Unknown status always opens the deploy dialog.
			this.showChooseEndCityDialog();
			return;
		case empty:
			String text = this.shipmentEventIbn.getText().toString();
			// In the empty state the action depends on the button's current text rather than on
			// stored state. This works only while initButton keeps setting these same string
			// resources: a matched shipment opens the current shipments.
			if (this.getString(R.string.mainMatched).equals(text))
			{
				Intent shipmentIntent = new Intent(getActivity(), ShipmentTabActivity.class);
				shipmentIntent.putExtra("shipmentTabIndex", ExtrasConst.ExtraShipmentTabCurrentShipmentIndex);
				startActivity(shipmentIntent);
			} else if (this.getString(R.string.mainMatching).equals(text))
				this.showChooseEndCityDialog();

			return;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only message rows can be deleted. The position is kept for the delete dialog. For them,
		// returning true keeps the long press from going on to the normal click handling.
		Object message = this.messageList.get(position);
		if (message instanceof MessageData)
		{
			this.selectedMessagePosition = position;
			AlertDialogDisplayer.userDefinedShowDialogWithCustomClicker(getActivity(), null, "删除此条消息？", "删除", "取消",
					this.deleteOnClickListener, this.deleteOnClickListener, true);
		}
		return message instanceof MessageData;
	}

	/**
	 * Row index saved on long press and read by deleteOnClickListener when the delete is
	 * confirmed.
	 */
	private int selectedMessagePosition;

	private void showChooseEndCityDialog()
	{
		// The dialog ignores back presses and outside touches, so it closes only through
		// rightButton or a successful deploy.
		if (intentionCitiesDialog == null)
		{
			intentionCitiesDialog = new AlertDialog.Builder(getActivity()).create();
			intentionCitiesDialog.setCanceledOnTouchOutside(false);
			intentionCitiesDialog.setCancelable(false);
		}

		// AlertDialog installs its own layout when first shown, so the custom content is set after
		// show() to replace it.
		intentionCitiesDialog.show();

		// A fresh layout is inflated on every call so the destination text follows the current
		// preference, for example after returning from the city chooser.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_deploy_transport, null);

		if (StringUtil.isEmpty(PreferencesUtils.getIntentionCities()))
		{
			((TextView) view.findViewById(R.id.endCityTv)).setText("暂未设置目的地");
			((TextView) view.findViewById(R.id.resetBtn)).setText("设置");
		} else
		{
			((TextView) view.findViewById(R.id.endCityTv)).setText("目的地：" + PreferencesUtils.getIntentionCities());
			((TextView) view.findViewById(R.id.resetBtn)).setText("重新设置");
		}

		view.findViewById(R.id.resetBtn).setOnClickListener(this);
		view.findViewById(R.id.deployBtn).setOnClickListener(this);
		view.findViewById(R.id.rightButton).setOnClickListener(this);

		// Width comes from a dimension resource; height wraps the content.
		int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		intentionCitiesDialog.setContentView(view, params);
	}

	private void closeChooseEndCityDialog()
	{
		// Does nothing when the dialog was never built or is already hidden.
		if (intentionCitiesDialog != null && intentionCitiesDialog.isShowing())
			intentionCitiesDialog.dismiss();
	}

	/**
	 * Serves both buttons of the delete dialog; only confirmBtn deletes, and every click closes
	 * the dialog afterwards.
	 */
	private View.OnClickListener deleteOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.confirmBtn:
				MessageData message = (MessageData) messageList.get(selectedMessagePosition);
				// Goods notices are deleted together with their business id, other notices by
				// message id alone; either success reloads the list, which shifts the positions of
				// later rows.
				if (MessageType.goods.getFlag().equals(message.getMessageType()))
				{
					if (DaoFactory.getInstance().getMessageDao()
							.deleteGoodsMessageById(message.getId(), message.getBusinessId()))
					{
						AppToast.showCenterShort("该消息已删除");

						loadData();
					} else
						AppToast.showCenterShort("该消息删除失败");
				} else
				{
					if (DaoFactory.getInstance().getMessageDao().deleteMessageById(message.getId()))
					{
						AppToast.showCenterShort("该消息已删除");

						loadData();
					} else
						AppToast.showCenterShort("该消息删除失败");
				}
				break;
			}

			AlertDialogDisplayer.userDefinedCloseAlterDialog();
		}
	};

	/**
	 * Request code for the city chooser, compared in onActivityResult.
	 */
	private final int requestCodeChooseIntentionCities = 96;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// After cities were chosen the deploy dialog is rebuilt so it shows the new destination
		// and the reset label; a cancelled chooser leaves it as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == requestCodeChooseIntentionCities)
			this.showChooseEndCityDialog();

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps a shipment status to the status text of a row; statuses not listed, such as unload,
	 * keep the description of unknown.
	 */
	private String getShimentStatus(ShipmentStatus status)
	{
		String shipmentStatus = ShipmentStatus.unknown.getDescrption();
		switch (status)
		{
		case wait:
			shipmentStatus = "待确认";
			break;
		case confirm:
		case atuoconfirm:
			shipmentStatus = "待装货";
			break;
		case onway:
			shipmentStatus = "在途中";
			break;
		case arriveDesinationCity:
			shipmentStatus = "待卸货";
			break;
		}
		return shipmentStatus;
	}

	/**
	 * Draws rows from messageList with one shared row layout; the row type decides which parts are
	 * visible and which icon and label colour are used.
	 */
	class MessageAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return messageList != null ? messageList.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The id is just the position, since rows of three types have no shared key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MessageViewHolder holder;
			// New rows look up their views once and keep them in a MessageViewHolder tag; recycled
			// rows reuse it.
			if (convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.main_item, null);
				holder = new MessageViewHolder();
				holder.shipmentInfoTv = convertView.findViewById(R.id.shipmentInfoTv);
				holder.shipmentDateTv = convertView.findViewById(R.id.shipmentDateTv);
				holder.shipmentNoTv = convertView.findViewById(R.id.shipmentNoTv);
				holder.shipmentStatusTv = convertView.findViewById(R.id.shipmentStatusTv);
				holder.messgeNoticeTv = convertView.findViewById(R.id.messgeNoticeTv);
				holder.unreadFlagIv = convertView.findViewById(R.id.unreadFlagIv);
				holder.typeIv = convertView.findViewById(R.id.typeIv);
				holder.typeTv = convertView.findViewById(R.id.typeTv);
				holder.shipmentLyt = convertView.findViewById(R.id.shipmentLyt);

				convertView.setTag(holder);
			} else
			{
				holder = (MessageViewHolder) convertView.getTag();
			}

			// Every part is reset first because a recycled row may come from another type; a
			// notice row reused for a shipment would otherwise keep shipmentNoTv hidden.
			holder.shipmentLyt.setVisibility(View.GONE);
			holder.messgeNoticeTv.setVisibility(View.GONE);
			holder.unreadFlagIv.setVisibility(View.INVISIBLE);
			
			holder.shipmentStatusTv.setVisibility(View.VISIBLE);
			holder.shipmentNoTv.setVisibility(View.VISIBLE);
			
			Object message = messageList.get(position);
			if (message instanceof Shipment)
			{
				holder.shipmentLyt.setVisibility(View.VISIBLE);
				Shipment shipment = (Shipment) message;

				String shipmentWeight = "";
				// A missing weight or volume is formatted as empty text.
				if (StringUtil.isNotEmpty(shipment.getWeight()))
					shipmentWeight = shipment.getWeight();

				String shipmentVolume = "";
				if (StringUtil.isNotEmpty(shipment.getVolume()))
					shipmentVolume = shipment.getVolume();

				String shipmentInfo = String.format(getString(R.string.main_messageList_shipmentInfo),
						shipment.getSourceCity(), shipment.getDestinationCity(), shipment.getGoodsName(),
						shipmentWeight, shipmentVolume);
				holder.shipmentInfoTv.setText(shipmentInfo);

				String shipmentDate = String.format(getString(R.string.main_messageList_shipmentDate),
						shipment.getSourceTime());
				holder.shipmentDateTv.setText(shipmentDate);

				holder.shipmentNoTv.setText("单号：" + shipment.getShipmentNo());

				holder.shipmentStatusTv.setText("  |  " + getShimentStatus(shipment.getShipmentStatus()));

				holder.typeIv.setImageResource(R.drawable.message_shipment);
				holder.typeTv.setTextColor(getResources().getColor(R.color.lightPurple));
				holder.typeTv.setText("运单");
			}else if (message instanceof Goods)
			{
				holder.shipmentLyt.setVisibility(View.VISIBLE);
				
				Goods goods = (Goods) message;
				
				String weight = "";
				if (StringUtil.isNotEmpty(goods.getWeight()))
					weight = goods.getWeight();
				
				String volume = "";
				if (StringUtil.isNotEmpty(goods.getVolume()))
					volume = goods.getVolume();
				
				String goodsInfo = String.format(getString(R.string.main_messageList_goodsInfo),goods.getSourceCity(),
						goods.getDestinationCity(),goods.getType(),weight,volume);
				holder.shipmentInfoTv.setText(goodsInfo);
				
				// Distance shows the fixed unknown text when empty, else the value with the
				// kilometre unit; the operate result appears only when present, behind the same
				// separator as a shipment status.
				String distance = "未知";
				if (StringUtil.isNotEmpty(goods.getDistance()))
					distance = goods.getDistance() + getString(R.string.unitKilometer);
				
				String operateText = "";
				if (StringUtil.isNotEmpty(goods.getOperateResult()))
					operateText = "  |  " + goods.getOperateResult();

				String goodsDate = String.format(getString(R.string.main_messageList_goodsDate),goods.getSourceTime());
				holder.shipmentDateTv.setText(goodsDate);
				
				holder.shipmentNoTv.setText("相距：" + distance);
				holder.shipmentStatusTv.setText(operateText);
				holder.typeIv.setImageResource(R.drawable.message_goods);
				holder.typeTv.setTextColor(getResources().getColor(R.color.royalBlue));
				holder.typeTv.setText("业务");
			} 

			if (message instanceof MessageData)
			{
				// Notice rows hide the number and status lines and show the notice text; the
				// unread mark, made invisible above, comes back only for unread notices.
				holder.shipmentStatusTv.setVisibility(View.GONE);
				holder.shipmentNoTv.setVisibility(View.GONE);
				
				MessageData msg = (MessageData) message;
				holder.messgeNoticeTv.setVisibility(View.VISIBLE);
				holder.messgeNoticeTv.setText(msg.getInfo());

				if (!msg.isRead())
					holder.unreadFlagIv.setVisibility(View.VISIBLE);

				holder.typeIv.setImageResource(R.drawable.message_notice);
				holder.typeTv.setTextColor(getResources().getColor(R.color.orangeColor));
				holder.typeTv.setText("通知");
			}

			return convertView;
		}
	}

	/**
	 * Holds the row views found once per inflated row.
	 */
	class MessageViewHolder
	{
		private TextView shipmentInfoTv;

		private TextView shipmentDateTv;

		private TextView shipmentNoTv;

		private TextView shipmentStatusTv;

		private TextView messgeNoticeTv;

		private ImageView unreadFlagIv;

		private ImageView typeIv;

		private TextView typeTv;

		private LinearLayout shipmentLyt;
	}
	
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// 自动恢复计时相关
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	private final int StartUpdateOverTime = 59;

	/**
	 * Message codes of replyOverTimeHandler: StartUpdateOverTime begins the minute ticks and this
	 * one ends them; they only need to differ from each other.
	 */
	private final int InitOverTime = 79;

	private final long UpdateOverTimeInterval = 60 * 1000;

	/**
	 * Minutes counted since the vehicle was set empty; -1 means this fragment has started no
	 * countdown.
	 */
	private int replyOverMinutes = -1;

	/**
	 * Runs on the thread that created the fragment, so the InitOverTime branch updates the button
	 * texts from that thread.
	 */
	private Handler replyOverTimeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case StartUpdateOverTime:
				// Restarts the counter from the stored overtime and runs the first tick at once.
				replyOverMinutes = UserConst.getDriverAndVehicle().getOverTime();
				replyOverTimeHandler.post(updateOverTime);
				break;
			case InitOverTime:
				// Stops pending ticks; then, only if the vehicle is still empty, stores the
				// unknown status and shows the deploy label again.
				replyOverTimeHandler.removeCallbacks(updateOverTime);

				if (UserConst.getDriverAndVehicle().getVehiceleStatus() == VehicleStatus.empty.getFlag())
				{
					DriverAndVehicleVo vo = UserConst.getDriverAndVehicle();
					vo.setVehiceleStatus(VehicleStatus.unknown.getFlag());
					UserConst.setDriverAndVehicle(vo);

					shipmentEventIbn.setText(R.string.mainDeployTransport);
					shipmentTips.setText(R.string.mainDeployTransportPrompt);
				}
				break;
			}

		}
	};

	/**
	 * One tick per minute: adds a minute and reschedules while the counter is at most the stored
	 * no-trouble length. With counter 0 and length 2, ticks at 0, 60 and 120 seconds bring it to
	 * 1, 2 and 3; the third is past 2 and sends InitOverTime.
	 */
	private Runnable updateOverTime = new Runnable()
	{

		@Override
		public void run()
		{
			replyOverMinutes++;

			if (PreferencesUtils.getNoTroubleLength() >= replyOverMinutes)
				replyOverTimeHandler.postDelayed(updateOverTime, UpdateOverTimeInterval);
			else
				replyOverTimeHandler.sendEmptyMessage(InitOverTime);
		}
	};

	// //////////////////////////////////////////////////////////////////////////////////////
	// 通过接口同步当前申请的运单
	// //////////////////////////////////////////////////////////////////////////////////////
	class SyncCurrentShipments extends TmsAsyncTask<Void, Void, ShipmentVo[]>
	{
		public SyncCurrentShipments(Context context, String title)
		{
			super(context, title, false);
		}
	
		@Override
		protected ShipmentVo[] run(Void... params) throws Exception
		{
			SpringServicesImpl<ShipmentVo[]> services = new SpringServicesImpl<ShipmentVo[]>();
			String driverId = String.valueOf(UserConst.getDriverAndVehicle().getDriverId());
			// Asks the getCurrentShipment service for the driver's current shipments, passing the
			// driver id as text.
			return services.HttpGetJsonForList("getCurrentShipment", ShipmentVo[].class, new Parameter("driverId", driverId));
		}
	
		@Override
		protected void post(ShipmentVo[] shipments)
		{
			// Null and empty answers are both reported as a failed sync; a non-empty answer that
			// the DAO fails to store gets its own toast.
			if (shipments != null && shipments.length > 0)
			{
				List<ShipmentVo> shipmentList=Arrays.asList(shipments);
				if(!DaoFactory.getInstance().getShipmentDao().includeShipmentList(shipmentList))
					AppToast.showCenterShort("抱歉,同步后的运单保存失败!");
			} else
				AppToast.showCenterShort("抱歉,运单同步失败!");
		}
	
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// 通过HttpRequestUtils获取图片
	// //////////////////////////////////////////////////////////////////////////////////////
	class GetImageTask extends TmsAsyncTask<String, Void, Bitmap>
	{

		public GetImageTask(Context context, String title)
		{
			super(context, title, false);
		}

		@Override
		protected Bitmap run(String... params) throws Exception
		{
			// The first argument is the image address and the second the local avatar path, as
			// passed in initAvatar.
			return new HttpRequestUtils().getResultByGet(params[0], params[1]);
		}

		@Override
		protected void post(Bitmap bitmap)
		{
			// A null result leaves the current avatar image.
			if (bitmap != null)
				((ImageView) getActivity().findViewById(R.id.avatarIv)).setImageBitmap(bitmap);
		}

	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// 设置车辆空车
	// /////////////////////////////////////////////////////////////////////////////////////////////////
	class SetVehicleEmpty extends TmsAsyncTask<Void, Void, Integer>
	{
		public SetVehicleEmpty(Context context, String title)
		{
			super(context, title);
		}

		@Override
		protected Integer run(Void... params) throws Exception
		{
			SpringServicesImpl<Integer> service = new SpringServicesImpl<Integer>();
			Parameter vehicleId = new Parameter("vehicleId",
					String.valueOf(UserConst.getDriverAndVehicle().getVehicleId()));
			// Sends the vehicle id to setVehicleEmpty_V3; post treats -1 as failure and otherwise
			// uses the answer as the no-trouble length.
			return service.HttpGetJsonForInteger("setVehicleEmpty_V3", vehicleId);

		}

		@Override
		protected void post(Integer outResult)
		{
			// An answer of 30 closes the dialog, stores status empty with overtime 0, saves 30 as
			// the length and restarts the count from 0, so the status returns to unknown after
			// about 30 minutes. removeCallbacks first keeps an earlier tick chain from running
			// beside the new one.
			if (outResult != -1)
			{
				closeChooseEndCityDialog();

				DriverAndVehicleVo vo = UserConst.getDriverAndVehicle();
				vo.setVehiceleStatus(VehicleStatus.empty.getFlag());
				vo.setNoTrouble(false);
				vo.setOverTime(0);
				UserConst.setDriverAndVehicle(vo);
				PreferencesUtils.setNoTroubleLenght(outResult);
				replyOverTimeHandler.removeCallbacks(updateOverTime);
				replyOverTimeHandler.sendEmptyMessage(StartUpdateOverTime);
				initButton();
			} else
				AppToast.showCenterShort("设置失败，请稍后重试！");
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// 数据更改监听
	// //////////////////////////////////////////////////////////////////////////////////////
	private final int Flag_LoadData = 69;

	/**
	 * Message codes for the data-change handler below.
	 */
	private final int Flag_InitButton = 96;

	/**
	 * Data-change callbacks only post messages here, so loadData and initButton run on the
	 * handler's thread, the one that created the fragment.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case Flag_LoadData:
				loadData();
				break;
			case Flag_InitButton:
				initButton();
				break;
			}

		}
	};

	@Override
	public void notifyMessageChange()
	{
		handler.sendEmptyMessage(Flag_LoadData);
	}

	@Override
	public void notifyGoodsChange()
	{	
		handler.sendEmptyMessage(Flag_LoadData);
	}

	@Override
	public void notifyShipmentChange()
	{
		// A shipment change refreshes both the list and the action button; the two messages are
		// handled in this order.
		handler.sendEmptyMessage(Flag_LoadData);
		handler.sendEmptyMessage(Flag_InitButton);
	}

	@Override
	public void notifyShipmentChange(String shipmentNo)
	{		
	}	

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Undoes the three registrations made in addListener.
		GoodsDao.removeDataChangeListener(this);
		ShipmentDao.removeDataChangeListener(this);
		MessageDao.removeDataChangeListener(this);
	}
}
