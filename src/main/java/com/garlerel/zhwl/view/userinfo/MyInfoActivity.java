/*
 * Shows the driver's profile from the cached record returned by UserConst.getDriverAndVehicle(),
 * and offers one of two edit entries depending on whether that record is synced (isBd) or
 * real-name verified. Text lines are filled in onResume, so they are re-read each time the screen
 * returns, including after MyInfoEditActivity finishes. Edit-entry visibility is set in onCreate,
 * and again when the edit screen returns RESULT_OK.
 */
package com.garlerel.zhwl.view.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.view.TmsBaseActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.Date;

public class MyInfoActivity extends TmsBaseActivity implements View.OnClickListener {
	/**
	 * Request code matched in onActivityResult to recognise the return from MyInfoEditActivity.
	 */
	private final int infoEditrequestCode = 0x00000045;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_info);
		super.onCreate(savedInstanceState);
		initUI();
	}

	/**
	 * Only chooses which edit entry is visible; the text lines are left to initData.
	 */
	private void initUI() {
		DriverAndVehicleVo driverAndVehicleVo = UserConst.getDriverAndVehicle();
		// Only one of the two edit entries is ever visible; the other is hidden, since this runs
		// again after an edit.
		if (driverAndVehicleVo.isBd() || driverAndVehicleVo.isRealName()) {
			//已同步或已实名的用户显示认证后的编辑入口
			findViewById(R.id.authInfoEditLlv).setVisibility(View.VISIBLE);
			findViewById(R.id.unAuthInfoEditBtn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.unAuthInfoEditBtn).setVisibility(View.VISIBLE);
			findViewById(R.id.authInfoEditLlv).setVisibility(View.GONE);
		}
	}

	/**
	 * Each line is a string-resource label followed by the value. An empty licence class or ID
	 * number, or a null first-licence date, shows the placeholder 暂无 instead; for example, a blank
	 * licence class gives the label plus 暂无. The driver name gets no such check.
	 */
	private void initData() {
		DriverAndVehicleVo driverAndVehicleVo = UserConst.getDriverAndVehicle();
		TextView myInfoUserNameTv = findViewById(R.id.myInfoUserNameTv);
		myInfoUserNameTv.setText(getString(R.string.myInfoUserName) + driverAndVehicleVo.getDriverName());

		TextView myInfoVehicleTypeTv = findViewById(R.id.myInfoVehicleTypeTv);
		String lincenseClass;
		if (StringUtil.isEmpty(driverAndVehicleVo.getLicenseClass())) {
			lincenseClass = "暂无";
		} else {
			lincenseClass = driverAndVehicleVo.getLicenseClass();
		}
		myInfoVehicleTypeTv.setText(getString(R.string.myInfoVehicleType) + lincenseClass);

		TextView myInfoIdNumberTv = findViewById(R.id.myInfoIdNumberTv);
		String idNumber = driverAndVehicleVo.getDriverIdNumber();
		if (StringUtil.isEmpty(idNumber)) {
			idNumber = "暂无";
		}
		myInfoIdNumberTv.setText(getString(R.string.myInfoIdNumber) + idNumber);

		TextView myInfoLicenseInitDateTv = findViewById(R.id.myInfoLicenseInitDateTv);
		Date licenseInitDate = driverAndVehicleVo.getLicenseInitDate();
		String licenseInitDateStr;
		if (licenseInitDate != null) {
			licenseInitDateStr = DateUtil.convertDateToString(licenseInitDate);
		} else {
			licenseInitDateStr = "暂无";
		}
		myInfoLicenseInitDateTv.setText(getString(R.string.myInfoLicenseInitDate) + licenseInitDateStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unAuthInfoEditBtn:
			startActivityForResult(new Intent(this, MyInfoEditActivity.class), infoEditrequestCode);
			break;
		case R.id.authInfoEditBtn:
			rightBtnClick();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// On RESULT_OK only the visibility is refreshed here; the new text appears through
		// initData in onResume, which runs after this callback.
		case infoEditrequestCode:
			if (Activity.RESULT_OK == resultCode) {
				initUI();
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		TCAgent.onResume(this); //统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this); //统计
	}
}
