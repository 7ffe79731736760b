/*
 * Driver profile screen: the fragment inflates its layout, then in onActivityCreated looks up its
 * views through the host activity, wires click listeners and shows the QR code from a local image
 * or fetches it in the background. Every onResume runs initData, which refills name, totals,
 * rating, avatar, plate, cities and paperwork from the cached driver object, preferences, the
 * shipment DAO and local image files. The view fields set in initUI are shared by initData,
 * onActivityResult and both inner tasks, so initUI must run before any of them. Clicks open other
 * activities, and an avatar upload comes back through onActivityResult.
 */
package com.garlerel.zhwl.view.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pelsatec.phone.enums.PictureType;
import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.http.HttpRequestUtils;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.mobile.tools.EnvironmentImage;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.ExtrasConst;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.view.shipment.ShipmentTabActivity;
import com.garlerel.zhwl.widget.CircularImage;

public class UserInfoFragment extends Fragment implements OnClickListener {
	private TextView myLincenseTv, myVehicleTv, intentionCitiesTv;
	/**
	 * Request code that marks the avatar upload launch, so onActivityResult reacts only to that
	 * result.
	 */
	private final int requestCodeUploadLincense = 69;
	private CircularImage avatarIv;
	private ImageView barCodeIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.activity_userinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found with getActivity().findViewById, so the lookups need the inflated layout
		// to be part of the activity's view tree, which it is by this callback.
		initUI();
	}

	private void initUI() {
		myLincenseTv = (TextView) getActivity().findViewById(R.id.myLincenseTv);
		myVehicleTv = (TextView) getActivity().findViewById(R.id.myVehicleTv);
		intentionCitiesTv = (TextView) getActivity().findViewById(R.id.intentionCitiesTv);
		avatarIv = (CircularImage) getActivity().findViewById(R.id.avatarIv);
		barCodeIv = (ImageView) getActivity().findViewById(R.id.barCodeIv);

		avatarIv.setOnClickListener(this);

		// Only when no local QR image is found does a task go to the server for it.
		if (EnvironmentImage.driverBarCodeImageIsExist()) {
			// 本地二维码图片存在，显示本地二维码图片
			Bitmap driverBarCode = EnvironmentImage.getDriverBarCodeBitmap();
			barCodeIv.setImageBitmap(driverBarCode);
		} else {
			// 本地二维码图片不存在，到服务器下载并显示
			new GetQRCodeUrlTask(getActivity(), null).execute();
		}

		addListener();
	}

	private void addListener() {
		getActivity().findViewById(R.id.myInfoTv).setOnClickListener(this);
		getActivity().findViewById(R.id.myShipmentTv).setOnClickListener(this);
		getActivity().findViewById(R.id.myLincenseLlv).setOnClickListener(this);
		getActivity().findViewById(R.id.myVehicleLlv).setOnClickListener(this);
		getActivity().findViewById(R.id.intentionCitiesLlv).setOnClickListener(this);
		avatarIv.setOnClickListener(this);
	}

	/**
	 * Runs on every onResume, so edits made in the activities opened from onClick show up on
	 * return.
	 */
	private void initData() {
		DriverAndVehicleVo driverAndVehicleVo = UserConst.getDriverAndVehicle();
		TextView totalDistanceTv = (TextView) getActivity().findViewById(R.id.totalDistanceTv);
		TextView shipmentCountTv = (TextView) getActivity().findViewById(R.id.shipmentCountTv);
		TextView driverNameTv = (TextView) getActivity().findViewById(R.id.driverNameTv);

		// Real-name status wins over BD; with neither flag set, authIv keeps the image from the
		// layout.
		if (driverAndVehicleVo.isRealName()) {
			// 实名认证标识
			((ImageView) getActivity().findViewById(R.id.authIv)).setImageResource(R.drawable.flag_pelsatec_auth);
		} else if (driverAndVehicleVo.isBd()) {
			// BD 定位标识
			((ImageView) getActivity().findViewById(R.id.authIv)).setImageResource(R.drawable.flag_bd_locate);
		}

		// When no local avatar file exists, a download starts only if the driver has a non-empty
		// head-image URL.
		if (EnvironmentImage.driverAvatarImageIsExist()) {
			// 本地图片存在
			if (!avatarIv.getDrawable().equals(getResources().getDrawable(R.drawable.avatar_default))) {
				Bitmap avatar = EnvironmentImage.getDriverAvatarBitmap();
				avatarIv.setImageBitmap(avatar);
			}
		} else {
			// 本地图片不存在，调用接口获取
			if (StringUtil.isNotEmpty(driverAndVehicleVo.getDriverHeadImgUrl())) {
				// Argument order matters: GetImageTask.run reads the URL from params[0] and the
				// local path from params[1].
				new GetImageTask(getActivity(), null).execute(driverAndVehicleVo.getDriverHeadImgUrl(), EnvironmentImage
				        .getDriverAvatarPath());
			}
		}

		driverNameTv.setText(driverAndVehicleVo.getDriverName());
		totalDistanceTv.setText(String.valueOf(driverAndVehicleVo.getShipmentTotalDistance()));
		shipmentCountTv.setText(String.valueOf(driverAndVehicleVo.getShipmentTotal()));

		showAvgEvaluate();

		// The label prefix is kept even when no cities have been chosen yet.
		intentionCitiesTv.setText("常运城市：" + PreferencesUtils.getIntentionCities());
		myVehicleTv.setText(driverAndVehicleVo.getPlateNumber());

		// Example: with only the driving-licence and permit images present the text builds as
		// "，驾驶证，营运证", and the check below drops the first full-width comma to give "驾驶证，营运证"; with
		// no images it stays empty.
		String lincenses = "";
		if (EnvironmentImage.idImageIsExist()) {
			lincenses += "身份证";
		}
		if (EnvironmentImage.driverLicenseImageIsExist()) {
			lincenses += "，驾驶证";
		}
		if (EnvironmentImage.drivingLicenseImageIsExist()) {
			lincenses += "，行驶证";
		}
		if (EnvironmentImage.permitLicenseImageIsExist()) {
			lincenses += "，营运证";
		}
		if (lincenses.startsWith("，")) {
			lincenses = lincenses.substring(1);
		}
		myLincenseTv.setText(lincenses);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	private void showAvgEvaluate() {
		// The rating bar shows the average evaluation of historical shipments taken from the local
		// database.
		float avgEvaluate = DaoFactory.getInstance().getShipmentDao().queryHistoryAvgEvaluate();
		((RatingBar) getActivity().findViewById(R.id.avgEvaluateRatingBar)).setRating(avgEvaluate);
	}

	@Override
	public void onClick(View v) {
		// Only the avatar uses startActivityForResult; any other view id falls through and does
		// nothing.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.avatarIv:
			intent = new Intent(getActivity(), UploadLincenseActivity.class);
			// The extra key must match exactly what the upload screen reads; the headpicture flag
			// marks the upload as the avatar.
			intent.putExtra("linsenceType", PictureType.headpicture.getFlag());
			startActivityForResult(intent, requestCodeUploadLincense);
			break;
		case R.id.myShipmentTv:
			intent = new Intent(getActivity(), ShipmentTabActivity.class);
			// Opens the shipment screen on its current-shipment tab.
			intent.putExtra("shipmentTabIndex", ExtrasConst.ExtraShipmentTabCurrentShipmentIndex);
			startActivity(intent);
			break;
		case R.id.myInfoTv:
			startActivity(new Intent(getActivity(), MyInfoActivity.class));
			break;
		case R.id.myLincenseLlv:
			startActivity(new Intent(getActivity(), MyPaperWorkActivity.class));
			break;
		case R.id.myVehicleLlv:
			startActivity(new Intent(getActivity(), MyVehicleActivity.class));
			break;
		case R.id.intentionCitiesLlv:
			startActivity(new Intent(getActivity(), ChooseIntentionCitiesActivity.class));
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful upload the avatar is reloaded from the local file; a cancelled result
		// leaves the image as it was.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == requestCodeUploadLincense) {
				Bitmap bm = EnvironmentImage.getDriverAvatarBitmap();
				avatarIv.setImageBitmap(bm);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inner class so post can reach the fragment's avatarIv; it expects two parameters, the image
	 * URL and the local path.
	 */
	class GetImageTask extends TmsAsyncTask<String, Void, Bitmap> {

		public GetImageTask(Context context, String title) {
			super(context, title, false);
		}

		@Override
		protected Bitmap run(String... params) throws Exception {
			// Called with fewer than two parameters this throws ArrayIndexOutOfBoundsException.
			return new HttpRequestUtils().getResultByGet(params[0], params[1]);
		}

		@Override
		protected void post(Bitmap bitmap) {
			// 设置到界面上
			if (bitmap != null) {
				avatarIv.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 下载二维码
	 */
	class GetQRCodeUrlTask extends TmsAsyncTask<Void, Void, Bitmap> {

		public GetQRCodeUrlTask(Context context, String title) {
			super(context, title, false);
		}

		@Override
		protected Bitmap run(Void... params) throws Exception {
			// Two steps: ask the service for the QR image URL keyed by the device subscriber id,
			// then fetch that URL with the bar-code path as target.
			SpringServicesImpl<String> service = new SpringServicesImpl<String>();
			String url = service.HttpGetJsonForString("getQRCodeUrl",
			        new Parameter("imsi", EnvironmentShare.getSubscriberId()));
			if (StringUtil.isNotEmpty(url)) {
				return new HttpRequestUtils().getResultByGet(url, EnvironmentImage.getDriverBarCodePath());
			}else{
				// An empty URL yields null, so post leaves barCodeIv unchanged.
				return null;
			}
		}

		@Override
		protected void post(Bitmap bitmap) {
			// 设置到界面上
			if (bitmap != null) {
				barCodeIv.setImageBitmap(bitmap);
			}
		}
	}
}
