package com.garlerel.zhwl.view;

import static org.junit.Assert.assertTrue;




import cn.pelsatec.phone.model.DriverAndVehicleVo;

import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.consts.VehicleStatus;
import com.garlerel.zhwl.database.DaoFactory;
import com.garlerel.zhwl.model.AccountData;

/** What the account tests share: records put in as the new-expense screen does, toasts read back. */
public final class AccountTestSupport {

	private AccountTestSupport() {
	}

	/** The logged-in driver record, as the login stores it; ShipmentDao updates the vehicle status in it. */
	public static void logIn() {
		// A fixed driver whose ids are all 1, with the vehicle status starting as unknown so a
		// later status change can be seen.
		DriverAndVehicleVo driver = new DriverAndVehicleVo();
		driver.setDriverId(1);
		driver.setUserId(1);
		driver.setVehicleId(1);
		driver.setVehiceleStatus(VehicleStatus.unknown.getFlag());
		driver.setEffectiveWeight(30f);
		driver.setLength(13f);
		driver.setDriverName("张师傅");
		UserConst.setDriverAndVehicle(driver);
	}

	/** A record as NewAccountActivity stores it: ACCOUNT_DATE "yyyy/MM/dd HH:mm". */
	public static void insertAccount(String type, int expense, String accountDate, String remark) {
		AccountData account = new AccountData();
		account.setExpense(expense);
		account.setType(type);
		account.setAccountDate(accountDate);
		account.setRemark(remark);
		// A false return from the insert fails the calling test here, not at a later row count.
		assertTrue(DaoFactory.getInstance().getAccountDao().insertAccount(account));
	}

}
