/*
 * Shows the driver's profile screen: avatar, QR code, name, total distance, shipment count,
 * average rating, usual cities, plate number and which license images are stored on the device.
 * initUI runs once from onCreate to bind the views and load the QR code. It uses the stored bitmap
 * if one exists, and otherwise starts GetQRCodeUrlTask. initData runs on every onResume, so values
 * changed on the screens opened from onClick show up when the user comes back. The avatar comes
 * from its local file, or GetImageTask downloads it from the driver data's URL, and
 * onActivityResult reloads it after a successful upload.
 */
package com.garlerel.zhwl.view.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.garlerel.zhwl.view.shipment.ShipmentTabActivity;
import com.garlerel.zhwl.widget.CircularImage;

/**
 * 用户信息中心
 *
 */
public class UserInfoActivity extends TmsBaseActivity implements View.OnClickListener{

	private CircularImage avatarIv;
	/**
	 * Request code that links the avatar upload started in onClick to the check in
	 * onActivityResult; any other request code leaves the avatar alone.
	 */
	private final int requestCodeUploadLincense = 0x45;
	private TextView myLincenseTv;   //已上传证照显示
	private TextView myVehicleTv;   //我的车辆显示
	private TextView intentionCitiesTv;      //意向城市显示
	private ImageView barCodeIv;  //二维码图片显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_userinfo);
		super.onCreate(savedInstanceState);
		// Must run after setContentView, because every findViewById in initUI looks up views of
		// activity_userinfo.
		initUI();
	}

	private void initUI() {
        myLincenseTv = findViewById(R.id.myLincenseTv);
        myVehicleTv = findViewById(R.id.myVehicleTv);
        intentionCitiesTv = findViewById(R.id.intentionCitiesTv);
        avatarIv = findViewById(R.id.avatarIv);
        barCodeIv = findViewById(R.id.barCodeIv);
        avatarIv.setOnClickListener(this);

        // A stored QR code image is shown directly; only when none exists does the screen call the
        // server, so the network is used at most once per creation while the image is missing.
        if (EnvironmentImage.driverBarCodeImageIsExist()) {
            Bitmap driverBarCode = EnvironmentImage.getDriverBarCodeBitmap();
            barCodeIv.setImageBitmap(driverBarCode);
        } else {
            new GetQRCodeUrlTask(this, null).execute();
        }
	}

	/**
	 * UserConst.getDriverAndVehicle() is used without a null check, so driver data must be loaded
	 * before this screen resumes.
	 */
	private void initData() {
		DriverAndVehicleVo driverAndVehicleVo = UserConst.getDriverAndVehicle();
        TextView totalDistanceTv = findViewById(R.id.totalDistanceTv);
        TextView shipmentCountTv = findViewById(R.id.shipmentCountTv);
        TextView driverNameTv = findViewById(R.id.driverNameTv);

        //设置认证标志
        if (driverAndVehicleVo.isRealName()) {
            ((ImageView) findViewById(R.id.authIv)).setImageResource(R.drawable.flag_pelsatec_auth);
        } else if (driverAndVehicleVo.isBd()) {
            ((ImageView) findViewById(R.id.authIv)).setImageResource(R.drawable.flag_bd_locate);
        }

        // The avatar is taken from the local file when it exists; otherwise it is downloaded only
        // when the driver data carries a non-empty head image URL, and with no URL the current
        // image stays.
        if (EnvironmentImage.driverAvatarImageIsExist()) {
            if (!avatarIv.getDrawable().equals(getResources().getDrawable(R.drawable.avatar_default))) {
                Bitmap avatar = EnvironmentImage.getDriverAvatarBitmap();
                avatarIv.setImageBitmap(avatar);
            }
        } else {
            if (StringUtil.isNotEmpty(driverAndVehicleVo.getDriverHeadImgUrl())) {
                // Arguments go in the order GetImageTask.run reads them: the URL as params[0],
                // then the local avatar path as params[1].
                new GetImageTask(this, null).execute(driverAndVehicleVo.getDriverHeadImgUrl(), EnvironmentImage.getDriverAvatarPath());
            }
        }

        driverNameTv.setText(driverAndVehicleVo.getDriverName());   //姓名
        totalDistanceTv.setText(String.valueOf(driverAndVehicleVo.getShipmentTotalDistance())); //里程
        shipmentCountTv.setText(String.valueOf(driverAndVehicleVo.getShipmentTotal()));   //运单数
        // The rating comes from the local shipment database, not from the driver data object.
        showAvgEvaluate();
        intentionCitiesTv.setText("常跑城市：" + PreferencesUtils.getIntentionCities());
        myVehicleTv.setText(driverAndVehicleVo.getPlateNumber());   //车牌号

        //已上传证件
        String lincenses = "";
        // Each found image adds a comma-led name, so the list can start with a comma; for example,
        // with only the driver license and operating permit the text is ",驾驶证,营运证" before the
        // check below trims it. With no images the label shows an empty string.
        if (EnvironmentImage.idImageIsExist()) {
            lincenses += "身份证";
        }
        if (EnvironmentImage.driverLicenseImageIsExist()) {
            lincenses += ",驾驶证";
        }
        if (EnvironmentImage.drivingLicenseImageIsExist()) {
            lincenses += ",行驶证";
        }
        if (EnvironmentImage.permitLicenseImageIsExist()) {
            lincenses += ",营运证";
        }
        if (lincenses.startsWith(",")) {
            lincenses = lincenses.substring(1);
        }
        myLincenseTv.setText(lincenses);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Refreshing here rather than in onCreate lets edits made on the screens opened from
        // onClick appear when the user returns.
        initData();
	}

    /**
     * 显示平均评价
     */
    private void showAvgEvaluate() {
        float avgEvaluate = DaoFactory.getInstance().getShipmentDao().queryHistoryAvgEvaluate();
        RatingBar ratingBar = findViewById(R.id.avgEvaluateRatingBar);
        ratingBar.setRating(avgEvaluate);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatarIv:
			Intent uploadIntent = new Intent(this,
					UploadLincenseActivity.class);
			// The upload screen receives the head-picture flag under the key "linsenceType", so it
			// must read that exact spelling.
			uploadIntent.putExtra("linsenceType", PictureType.headpicture.getFlag());
			startActivityForResult(uploadIntent, requestCodeUploadLincense);
			break;

		case R.id.myShipmentTv:  //我的运单
			Intent intent = new Intent(this,ShipmentTabActivity.class);
            // The extra selects which tab ShipmentTabActivity opens on.
            intent.putExtra("shipmentTabIndex", ExtrasConst.ExtraShipmentTabCurrentShipmentIndex);
			startActivity(intent);
			break;

		case R.id.myInfoTv:   //我的资料
			Intent myInfoIntent = new Intent(this, MyInfoActivity.class);
			startActivity(myInfoIntent);
			break;
			
		case R.id.myLincenseLlv:  //我的证照
			Intent myLincenseIntent = new Intent(this, MyPaperWorkActivity.class);
			startActivity(myLincenseIntent);
			break;
			
		case R.id.myVehicleLlv:  //我的车辆
            Intent myVehicleIntent = new Intent(this, MyVehicleActivity.class);
            startActivity(myVehicleIntent);
            break;
            
		case R.id.intentionCitiesLlv:  //意向城市
			Intent intentionCitiesIntent = new Intent(this, ChooseIntentionCitiesActivity.class);
			startActivity(intentionCitiesIntent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the result code and the request code must match; a cancelled upload or any other
        // result keeps the old avatar. The new avatar is read back from its local file.
        if (resultCode == RESULT_OK && requestCode == requestCodeUploadLincense) {  //成功上传，显示新头像
            Bitmap bm = EnvironmentImage.getDriverAvatarBitmap();
            avatarIv.setImageBitmap(bm);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press goes to quitApp, so back-key behavior on this screen is decided there.
		return quitApp(keyCode, event, this);
	}
    /**
     * 获取二维码URl并下载二维码图片
     *
     */
    class GetQRCodeUrlTask extends TmsAsyncTask<Void, Void, Bitmap> {

        public GetQRCodeUrlTask(Context context, String processMessage) {
            super(context, processMessage, false);
        }

        @Override
        protected Bitmap run(Void... params) throws Exception {
            SpringServicesImpl<String> springServices = new SpringServicesImpl<String>();
            String url = springServices.HttpGetJsonForString("getQRCodeUrl", new Parameter("imsi", EnvironmentShare.getSubscriberId()));
            if (StringUtil.isNotEmpty(url)) {
                return new HttpRequestUtils().getResultByGet(url, EnvironmentImage.getDriverBarCodePath());
            }
            return null;
        }

        @Override
        protected void post(Bitmap bitmap) {
            if (bitmap != null) {
                barCodeIv.setImageBitmap(bitmap);
            }
        }
    }
    /**
     * 获取图片
     */
    class GetImageTask extends TmsAsyncTask<String, Void, Bitmap> {

        public GetImageTask(Context context, String processMessage) {
            super(context, processMessage, false);
        }

        @Override
        protected Bitmap run(String... params) throws Exception {
            // Expects exactly two parameters, the URL and a local path; fewer would throw
            // ArrayIndexOutOfBoundsException.
            return new HttpRequestUtils().getResultByGet(params[0], params[1]);
        }

        @Override
        protected void post(Bitmap bitmap) {
            if (bitmap != null) {
                avatarIv.setImageBitmap(bitmap);
            }
        }
    }
}
