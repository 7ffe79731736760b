/*
 * Shows the signed-in driver's vehicle details from the shared DriverAndVehicleVo as labelled text
 * lines, with an edit control that depends on whether the driver is authorised. initUI fills every
 * field and runs on each onResume rather than in onCreate, so changes made on the edit screen show
 * up when the user returns. Empty text fields and a missing purchase date show the placeholder 暂无.
 */
package com.garlerel.zhwl.view.userinfo;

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

/**
 * 我的车辆
 */
public class MyVehicleActivity extends TmsBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_vehicle);
        super.onCreate(savedInstanceState);
    }

    /**
     * Exactly one edit control is made visible. Authorised drivers (bd or real-name) get the edit
     * row and the others get the plain edit button. The control that is not chosen is hidden, since
     * this runs on every resume.
     */
    private void initUI() {

        DriverAndVehicleVo driverAndVehicleVo = UserConst.getDriverAndVehicle();
        if (driverAndVehicleVo.isBd() || driverAndVehicleVo.isRealName()) {
            findViewById(R.id.authVehicleEditLlv).setVisibility(View.VISIBLE);
            findViewById(R.id.unAuthVehicleEditBtn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.unAuthVehicleEditBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.authVehicleEditLlv).setVisibility(View.GONE);
        }

        TextView plateNumberTv = findViewById(R.id.plateNumberTv);
        plateNumberTv.setText(getString(R.string.myVehicleNumber) + driverAndVehicleVo.getPlateNumber());

        TextView vehicleTypeTv = findViewById(R.id.vehicleTypeTv);
        vehicleTypeTv.setText(getString(R.string.myVehicleType) +
                UserConst.getVehicleTypeByCode(driverAndVehicleVo.getVehicleType()));

        TextView effectiveWeightTv = findViewById(R.id.effectiveWeightTv);
        // intValue drops any fraction, so an effective weight of 31.8 shows as 31吨.
        effectiveWeightTv.setText(getString(R.string.myVehicleWeight) + driverAndVehicleVo.getEffectiveWeight().intValue() + "吨");

        TextView lengthTv = findViewById(R.id.lengthTv);
        String length = String.valueOf(driverAndVehicleVo.getLength());
        // String.valueOf gives "13.0" for a whole length, and the regex strips only a trailing
        // ".0", so 13.0 shows as 13米 while 9.6 stays 9.6米.
        length = length.replaceAll("\\.0$", "");
        lengthTv.setText(getString(R.string.myVehicleLength) + length + "米");

        TextView trailerNoTv = findViewById(R.id.trailerNoTv);
        // When StringUtil.isNotEmpty rejects the value, the placeholder is shown instead; the
        // three fields below work the same way.
        String trailerNo = StringUtil.isNotEmpty(driverAndVehicleVo.getTrailerNo()) ? driverAndVehicleVo.getTrailerNo() : "暂无";
        trailerNoTv.setText(getString(R.string.myVehicleTrailerNo) + trailerNo);

        TextView registerCompanyrTv = findViewById(R.id.registerCompanyTv);
        String registerCompany = StringUtil.isNotEmpty(driverAndVehicleVo.getRegisterCompany()) ? driverAndVehicleVo.getRegisterCompany() : "暂无";
        registerCompanyrTv.setText(getString(R.string.myVehicleRegisterCompany) + registerCompany);

        TextView permitNoTv = findViewById(R.id.permitNoTv);
        String permitNo = StringUtil.isNotEmpty(driverAndVehicleVo.getPermitNo()) ? driverAndVehicleVo.getPermitNo() : "暂无";
        permitNoTv.setText(getString(R.string.myVehiclePermitNo) + permitNo);

        TextView drivingNoTv = findViewById(R.id.drivingNoTv);
        String drivingNo = StringUtil.isNotEmpty(driverAndVehicleVo.getDrivingNo()) ? driverAndVehicleVo.getDrivingNo() : "暂无";
        drivingNoTv.setText(getString(R.string.myVehicleDrivingNo) + drivingNo);

        TextView purchaseDateTv = findViewById(R.id.purchaseDateTv);
        String purchaseDate = "暂无";
        Date date = driverAndVehicleVo.getPurchaseDate();
        // Only a non-null date is formatted through DateUtil; otherwise the placeholder stays.
        if (date != null) {
            purchaseDate = DateUtil.convertDateToString(date);
        }
        purchaseDateTv.setText(getString(R.string.myVehiclePurchaseDate) + purchaseDate);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The edit button inside the authorised row hands off to rightBtnClick from the base
            // activity, while the unauthorised button opens MyVehicleEditActivity directly.
            case R.id.authVehicleEditBtn:
                rightBtnClick();
                break;

            case R.id.unAuthVehicleEditBtn:
                startActivity(new Intent(this, MyVehicleEditActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here reloads the shared record every time the screen comes back to the front,
        // for example after editing.
        initUI();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

}
