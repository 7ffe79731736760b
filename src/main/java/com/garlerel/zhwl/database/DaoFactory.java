/*
 * Hands out one lazily created, cached instance of each DAO through a single shared factory, so
 * all callers reuse the same objects. Only CodeDataDao and LocationDao are built with the
 * application context from TmsApplication; the others use no-argument constructors.
 */
package com.garlerel.zhwl.database;

import com.garlerel.mobile.tools.TmsApplication;

public class DaoFactory {

	private static DaoFactory instance = null;
	private CodeDataDao mCodeDataDao;
	private MessageDao messageDao;
	private LocationDao locationDao;
	private AccountDataDao accountDao;
	private GoodsDao goodsDao;
	private ShipmentDao shipmentDao;
	private FreightHistoryDao freightHistoryDao;
	private CityDataDao cityDataDao;

	/**
	 * Creates the factory on the first call and returns that same object on every later call.
	 */
	public static DaoFactory getInstance() {
		if (instance == null) {
			instance = new DaoFactory();
		}
		return instance;
	}

	/**
	 * Built on first request and then reused for all later requests.
	 */
	public CodeDataDao getCodeDataDao() {
		if (mCodeDataDao == null) {
			mCodeDataDao = new CodeDataDao(TmsApplication.getAppContext());
		}
		return mCodeDataDao;
	}

	public MessageDao getMessageDao() {
		if (messageDao == null) {
			messageDao = new MessageDao();
		}
		return messageDao;
	}

	public LocationDao getLocationDao() {
		if (locationDao == null) {
			locationDao = new LocationDao(TmsApplication.getAppContext());
		}
		return locationDao;
	}

	public AccountDataDao getAccountDao() {
		if (accountDao == null) {
			accountDao = new AccountDataDao();
		}
		return accountDao;
	}

	public GoodsDao getGoodsDao() {
		if (goodsDao == null) {
			goodsDao = new GoodsDao();
		}
		return goodsDao;
	}

	public ShipmentDao getShipmentDao() {
		if (shipmentDao == null) {
			shipmentDao = new ShipmentDao();
		}
		return shipmentDao;
	}

	public FreightHistoryDao getFreightHistoryDao() {
		if (freightHistoryDao == null) {
			freightHistoryDao = new FreightHistoryDao();
		}
		return freightHistoryDao;
	}

	public CityDataDao getCityDataDao() {
		if (cityDataDao == null) {
			cityDataDao = new CityDataDao();
		}
		return cityDataDao;
	}
}
