package com.garlerel.zhwl.services;

import android.content.Context;

import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.mobile.business.SpringServicesImpl;
import com.garlerel.mobile.model.Parameter;
import com.garlerel.mobile.task.TmsAsyncTask;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.AppToast;

//设置车辆免打扰状态
public class SetNoTroubleTask extends TmsAsyncTask<Void, Void, Boolean> {
	
	/**构造相关的内容**/
	public SetNoTroubleTask(Context context, String strMessage) {
		super(context, strMessage);
	}
	
	/**构造相关的内容**/
	public SetNoTroubleTask(Context context) {
		// This constructor shows a fixed progress message while the request runs.
		super(context, "正在设置免打扰状态，请稍后...");
	}

	/**执行相关的内容(尽量不要在里面写入提示相关的内容信息)**/
	@Override
    protected Boolean run(Void... params) throws Exception {
		SpringServicesImpl<Boolean> service = new SpringServicesImpl<Boolean>();
		Parameter vehicleId = new Parameter("vehicleId", String.valueOf(UserConst.getDriverAndVehicle().getVehicleId()));
		// The duration is read from preferences when the task runs, not when it is created.
		Parameter length = new Parameter("length", String.valueOf(PreferencesUtils.getNoTroubleLength()));
    	return service.HttpGetJsonForBoolean("setNoTrouble",vehicleId,length);
    }

	/**更新UI界面的内容(本地方法**/
    @Override
    protected void post(Boolean success) {
		// On success only the cached vehicle's flag is set and written back. On failure the cache
		// is unchanged and a toast is shown.
		if (success) {
			DriverAndVehicleVo vo = UserConst.getDriverAndVehicle();
			vo.setNoTrouble(true);
			UserConst.setDriverAndVehicle(vo);
		} else
			AppToast.showCenter("操作失败,请稍后重试!", false);
    }
}
