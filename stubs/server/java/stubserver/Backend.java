/*
 * Stand-in for the app's backend (stubs/server): the state that the real server kept (drivers and
 * their vehicles, SIM bindings, verification codes, shipments, goods offers, oil prices, city
 * coordinates, places, uploaded images) and the decision of every endpoint the app calls. The
 * HTTP side is BackendServer.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import cn.pelsatec.phone.enums.CheckRandomStatus;
import cn.pelsatec.phone.enums.LoginStatus;
import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.enums.PictureType;
import cn.pelsatec.phone.enums.RegisterStatus;
import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.CheckReturnVo;
import cn.pelsatec.phone.model.CheckVo;
import cn.pelsatec.phone.model.CitySetingVo;
import cn.pelsatec.phone.model.DriverAndVehicleVo;
import cn.pelsatec.phone.model.DriverFeedBackVo;
import cn.pelsatec.phone.model.GpsInfoVo;
import cn.pelsatec.phone.model.LocatePoiVo;
import cn.pelsatec.phone.model.OilPriceVo;
import cn.pelsatec.phone.model.RegisterVo;
import cn.pelsatec.phone.model.ShipmentRatingVo;
import cn.pelsatec.phone.model.ShipmentVo;
import cn.pelsatec.phone.model.SigleDriverAndVehicle;
import cn.pelsatec.phone.model.SimpleErrorLog;
import cn.pelsatec.phone.model.SinglePropertyVo;
import cn.pelsatec.phone.model.UpgradeInfo;
import cn.pelsatec.phone.model.message.GoodsMessageVo;
import cn.pelsatec.phone.model.message.PhoneMessage;
import cn.pelsatec.phone.model.message.ShipmentConfirmMessage2Vo;

/**
 * All state lives in memory and starts from the seed file; nothing is written back. Every endpoint
 * method is synchronized on this object.
 */
final class Backend {

	/** A registered driver with the one vehicle bound to them, and the SIM they log in with. */
	static final class Driver {
		/**
		 * Null after bindImsi has moved this SIM to another driver.
		 */
		String imsi;
		int loginStatus;
		DriverAndVehicleVo dv;
		String clientId;
		String district;
		/** When the vehicle was last set empty (setVehicleEmpty_V3), 0 if never. */
		long emptySince;
	}

	static final class Shipper {
		String phone;
		String imsi;
		String name;
	}

	/** A shipment offered to a driver; its state is vo.states (a ShipmentStatus flag). */
	static final class Shipment {
		int driverId;
		int systemMessageId;
		String info;
		ShipmentVo vo;
		ShipmentRatingVo rating;
	}

	/** A goods offer as pushed (message type 99), with the driver's reply once given. */
	static final class Goods {
		int systemMessageId;
		String info;
		GoodsMessageVo content;
		/** "0" interested, "1" not interested, "noTrouble" after noTroubleGoodsMsg; null before. */
		String reply;
	}

	static final class SmsCode {
		final String code;
		/**
		 * Epoch milliseconds, compared against smsCodeValidMillis.
		 */
		final long issuedAt;

		SmsCode(String code, long issuedAt) {
			this.code = code;
			this.issuedAt = issuedAt;
		}
	}

	static final class StoredFile {
		final byte[] bytes;
		final String contentType;

		StoredFile(byte[] bytes, String contentType) {
			this.bytes = bytes;
			this.contentType = contentType;
		}
	}

	/** The mapper for the wire: Jackson 1.9 defaults, as the app's converters use. */
	final ObjectMapper wire = new ObjectMapper();

	private final String fileBase;
	private final boolean newerVersion;

	private String versionName;
	private UpgradeInfo newer;
	private long smsCodeValidMillis;
	private int noTroubleMinutes;
	private double roadFactor;

	private final List<Driver> drivers = new ArrayList<Driver>();
	private final List<Shipper> shippers = new ArrayList<Shipper>();
	private final Map<String, Shipment> shipments = new LinkedHashMap<String, Shipment>();
	private final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
	private final Map<String, OilPriceVo> oilPrices = new LinkedHashMap<String, OilPriceVo>();
	private final Map<String, double[]> cities = new LinkedHashMap<String, double[]>();
	private final List<LocatePoiVo> places = new ArrayList<LocatePoiVo>();

	private final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	private String lastSmsCode;
	private final Set<Integer> readMessages = new HashSet<Integer>();
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final Map<String, List<Object>> received = new LinkedHashMap<String, List<Object>>();
	/**
	 * Grows with every upload, so a replaced picture always gets a new path and URL.
	 */
	private int fileSequence;
	private final Random random = new SecureRandom();

	/**
	 * @param fileBase
	 *            "http://127.0.0.1:&lt;port&gt;/", the prefix of every file URL handed out
	 */
	Backend(File seed, String fileBase, boolean newerVersion) throws IOException {
		// Must be set before load, because seededImage builds URLs from it.
		this.fileBase = fileBase;
		this.newerVersion = newerVersion;
		load(seed);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Seed
	// ////////////////////////////////////////////////////////////////////////////////////////

	/** Seed dates are local time, "yyyy-MM-dd HH:mm" or "yyyy-MM-dd". */
	@SuppressWarnings("serial")
	static final class SeedDateFormat extends SimpleDateFormat {
		SeedDateFormat() {
			super("yyyy-MM-dd HH:mm", Locale.ROOT);
			setLenient(false);
		}

		/**
		 * The minute form must consume the whole text. If it does not, the position and error
		 * index are reset so the day form starts clean. For example, "2014-05-01 08:30" is read by
		 * the first form, and "2014-05-01" by the second, as local midnight.
		 */
		@Override
		public Date parse(String text, ParsePosition pos) {
			int start = pos.getIndex();
			Date date = super.parse(text, pos);
			if (date != null && pos.getIndex() == text.length()) {
				return date;
			}
			pos.setIndex(start);
			pos.setErrorIndex(-1);
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
			day.setLenient(false);
			return day.parse(text, pos);
		}
	}

	private void load(File seedFile) throws IOException {
		ObjectMapper seedMapper = new ObjectMapper();
		// Every Date field read from the seed goes through SeedDateFormat.
		seedMapper.setDateFormat(new SeedDateFormat());
		// Keeps 12.50 as 12.50 in BigDecimal fields (weights, costs).
		seedMapper.configure(DeserializationConfig.Feature.USE_BIG_DECIMAL_FOR_FLOATS, true);
		JsonNode seed = seedMapper.readTree(seedFile);

		JsonNode app = seed.path("app");
		versionName = app.path("versionName").getTextValue();
		JsonNode newerNode = app.path("newerVersion");
		newer = new UpgradeInfo();
		newer.setVersion(newerNode.path("version").getTextValue());
		newer.setNewFeatureInfo(newerNode.path("newFeatureInfo").getTextValue());
		newer.setEnforceUpgrade(newerNode.path("enforceUpgrade").getBooleanValue());
		// Multiplies as long; for example, 300 seconds gives 300000 ms.
		smsCodeValidMillis = seed.path("smsCodeValidSeconds").getIntValue() * 1000L;
		noTroubleMinutes = seed.path("noTroubleMinutes").getIntValue();
		roadFactor = seed.path("roadFactor").getDoubleValue();

		for (JsonNode node : seed.path("drivers")) {
			Driver driver = new Driver();
			driver.imsi = node.path("imsi").getTextValue();
			driver.loginStatus = node.path("loginStatus").getIntValue();
			driver.district = node.path("district").getTextValue();
			driver.dv = seedMapper.readValue(node.path("dv"), DriverAndVehicleVo.class);
			// Runs after dv is read, so the relative URLs in the seed become served files.
			driver.dv.setDriverHeadImgUrl(seededImage(driver.dv.getDriverHeadImgUrl()));
			driver.dv.setDriverIdNumberUrl(seededImage(driver.dv.getDriverIdNumberUrl()));
			driver.dv.setLicenseNumberUrl(seededImage(driver.dv.getLicenseNumberUrl()));
			driver.dv.setPermitNoUrl(seededImage(driver.dv.getPermitNoUrl()));
			driver.dv.setDrivingNoUrl(seededImage(driver.dv.getDrivingNoUrl()));
			drivers.add(driver);
		}
		for (JsonNode node : seed.path("shippers")) {
			Shipper shipper = new Shipper();
			shipper.phone = node.path("phone").getTextValue();
			shipper.imsi = node.path("imsi").getTextValue();
			shipper.name = node.path("name").getTextValue();
			shippers.add(shipper);
		}
		for (JsonNode node : seed.path("shipments")) {
			Shipment shipment = new Shipment();
			shipment.driverId = node.path("driverId").getIntValue();
			shipment.systemMessageId = node.path("systemMessageId").getIntValue();
			shipment.info = node.path("info").getTextValue();
			shipment.vo = seedMapper.readValue(node.path("vo"), ShipmentVo.class);
			shipments.put(shipment.vo.getShipmentNo(), shipment);
		}
		for (JsonNode node : seed.path("goods")) {
			Goods offer = new Goods();
			offer.systemMessageId = node.path("systemMessageId").getIntValue();
			offer.info = node.path("info").getTextValue();
			offer.content = seedMapper.readValue(node.path("content"), GoodsMessageVo.class);
			goods.put(offer.systemMessageId, offer);
		}
		Iterator<Map.Entry<String, JsonNode>> prices = seed.path("oilPrices").getFields();
		while (prices.hasNext()) {
			Map.Entry<String, JsonNode> entry = prices.next();
			oilPrices.put(entry.getKey(), seedMapper.readValue(entry.getValue(), OilPriceVo.class));
		}
		Iterator<Map.Entry<String, JsonNode>> cityNodes = seed.path("cities").getFields();
		while (cityNodes.hasNext()) {
			Map.Entry<String, JsonNode> entry = cityNodes.next();
			// Index 0 is latitude and index 1 is longitude, as queryDistance passes them to
			// greatCircleMetres.
			cities.put(entry.getKey(), new double[] { entry.getValue().get(0).getDoubleValue(),
					entry.getValue().get(1).getDoubleValue() });
		}
		for (JsonNode node : seed.path("places")) {
			places.add(seedMapper.readValue(node, LocatePoiVo.class));
		}

		// Only the offered version's APK is stored; checkVersion's downLoadUrl points at this
		// path.
		String offered = offeredVersion();
		files.put(apkPath(offered), new StoredFile(FileMaker.placeholderApk(offered),
				"application/vnd.android.package-archive"));
	}

	/** A relative seed URL becomes an absolute URL of this server, with a placeholder picture. */
	private String seededImage(String url) {
		// Empty and absolute URLs are left as they are; no file is stored for them.
		if (url == null || url.isEmpty() || url.startsWith("http:") || url.startsWith("https:")) {
			return url;
		}
		// "/img/a.png" and "img/a.png" both become fileBase + "img/a.png".
		String path = url.startsWith("/") ? url.substring(1) : url;
		files.put(path, new StoredFile(FileMaker.placeholderPng(files.size()), "image/png"));
		return fileBase + path;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// What the app sent
	// ////////////////////////////////////////////////////////////////////////////////////////

	synchronized void record(String endpoint, Object sent) {
		List<Object> list = received.get(endpoint);
		if (list == null) {
			list = new ArrayList<Object>();
			received.put(endpoint, list);
		}
		list.add(sent);
	}

	synchronized List<Object> received(String endpoint) {
		List<Object> list = received.get(endpoint);
		// Returns a copy, so callers can read it while more requests are recorded; an unknown
		// endpoint gives an empty list.
		return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Start and registration
	// ////////////////////////////////////////////////////////////////////////////////////////

	private String offeredVersion() {
		return newerVersion ? newer.getVersion() : versionName;
	}

	private String apkPath(String version) {
		return "files/apk/Tms-android-" + version + ".apk";
	}

	/** checkVersion: an UpgradeInfo; downLoadUrl is set only when the offered version is newer. */
	synchronized UpgradeInfo checkVersion(String appVersion) {
		String offered = offeredVersion();
		UpgradeInfo info = new UpgradeInfo();
		info.setVersion(offered);
		// A missing version counts as the seeded one. Without newerVersion, no download is offered
		// then.
		String installed = isEmpty(appVersion) ? versionName : appVersion;
		if (compareVersions(offered, installed) > 0) {
			info.setDownLoadUrl(fileBase + apkPath(offered));
			info.setNewFeatureInfo(newer.getNewFeatureInfo());
			info.setEnforceUpgrade(newer.isEnforceUpgrade());
		}
		return info;
	}

	/** login: finds the driver by the SIM subscriber id the app sends as imei. */
	synchronized CheckReturnVo login(CheckVo check) {
		UpgradeInfo upgrade = checkVersion(check.getAppVersion());
		CheckReturnVo result = new CheckReturnVo();
		// The upgrade fields go out with every status, failures included.
		result.setVersion(upgrade.getVersion());
		result.setDownLoadUrl(upgrade.getDownLoadUrl());
		result.setNewFeatureInfo(upgrade.getNewFeatureInfo());
		result.setEnforceUpgrade(upgrade.isEnforceUpgrade());
		String imsi = check.getImei();
		if (isEmpty(imsi)) {
			result.setLoginStatus(LoginStatus.systemerror.getFlag());
			return result;
		}
		// Drivers are matched before shippers, so a SIM held by both logs in as a driver.
		Driver driver = driverByImsiInternal(imsi);
		if (driver != null) {
			// A driver seeded as success but without a vehicle is told notvehicle. Only a success
			// carries the record.
			if (driver.loginStatus == LoginStatus.success.getFlag() && driver.dv.getVehicleId() == null) {
				result.setLoginStatus(LoginStatus.notvehicle.getFlag());
			} else {
				result.setLoginStatus(driver.loginStatus);
			}
			if (result.getLoginStatus() == LoginStatus.success.getFlag()) {
				result.setDv(loginView(driver));
			}
			return result;
		}
		for (Shipper shipper : shippers) {
			if (imsi.equals(shipper.imsi)) {
				result.setLoginStatus(LoginStatus.isshipper.getFlag());
				return result;
			}
		}
		result.setLoginStatus(LoginStatus.notexist.getFlag());
		return result;
	}

	/** The driver record as login hands it out: overTime counts the minutes since set empty. */
	private DriverAndVehicleVo loginView(Driver driver) {
		// Works on a copy, so overTime never touches the stored record. For example, set empty 150
		// s ago gives overTime 2, by integer division.
		DriverAndVehicleVo dv = copy(driver.dv, DriverAndVehicleVo.class);
		Integer status = dv.getVehiceleStatus();
		if (status != null && status.intValue() == 0 && driver.emptySince > 0) {
			dv.setOverTime((int) ((System.currentTimeMillis() - driver.emptySince) / 60000L));
		}
		return dv;
	}

	/** checkIsOwnerForDriver: 0 the number is a driver's already, 2 not a mobile number, 1 code sent. */
	synchronized int checkIsOwnerForDriver(String phoneNo) {
		// The format is checked first, and a code goes out only to a number that no driver has.
		if (!isMobileNumber(phoneNo)) {
			return 2;
		}
		if (driverByPhone(phoneNo) != null) {
			return 0;
		}
		sendSmsCode(phoneNo);
		return 1;
	}

	/** getrandomcode: sends a new code to a mobile number. */
	synchronized boolean getRandomCode(String phoneNo) {
		if (!isMobileNumber(phoneNo)) {
			return false;
		}
		sendSmsCode(phoneNo);
		return true;
	}

	private void sendSmsCode(String phoneNo) {
		// %06d keeps leading zeros, so 4217 is sent as "004217".
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		// A new code replaces the number's earlier one, which then no longer matches.
		smsCodes.put(phoneNo, new SmsCode(code, System.currentTimeMillis()));
		lastSmsCode = code;
		System.out.println("[stub-server] SMS to " + phoneNo + ": verification code " + code);
		System.out.flush();
	}

	/**
	 * checkrandomcode: CheckRandomStatus. On success the SIM is bound to the number when a driver
	 * has it (a driver on a new SIM); a new number goes on to registration.
	 */
	synchronized int checkRandomCode(String phoneNo, String code, String imsi) {
		if (isEmpty(phoneNo) || isEmpty(code)) {
			return CheckRandomStatus.systemerror.getFlag();
		}
		SmsCode sent = smsCodes.get(phoneNo);
		// A wrong code is reported as error even when stale; outtime is only for a right code. The
		// code is not removed on success.
		if (sent == null || !sent.code.equals(code.trim())) {
			return CheckRandomStatus.error.getFlag();
		}
		if (System.currentTimeMillis() - sent.issuedAt > smsCodeValidMillis) {
			return CheckRandomStatus.outtime.getFlag();
		}
		Driver driver = driverByPhone(phoneNo);
		if (driver != null && !isEmpty(imsi)) {
			bindImsi(driver, imsi);
		}
		return CheckRandomStatus.success.getFlag();
	}

	/** checkLicensePlateNo: true when no vehicle carries the plate. */
	synchronized boolean checkLicensePlateNo(SinglePropertyVo plate) {
		String value = plate == null ? null : plate.getValue();
		// Plates are compared trimmed and without regard to case, as in vehicleByPlate.
		return !isEmpty(value) && vehicleByPlate(value) == null;
	}

	/** register: RegisterStatus; on success a driver with their vehicle, bound to the SIM. */
	synchronized int register(RegisterVo vo) {
		if (isEmpty(vo.getPhoneNo()) || isEmpty(vo.getName()) || isEmpty(vo.getLicensePlateNo())) {
			return RegisterStatus.systemerror.getFlag();
		}
		// Check order decides the status: shipper's number, then plate taken, then number already
		// a driver's.
		if (shipperByPhone(vo.getPhoneNo()) != null) {
			return RegisterStatus.isshipper.getFlag();
		}
		if (vehicleByPlate(vo.getLicensePlateNo()) != null) {
			return RegisterStatus.lpnexist.getFlag();
		}
		if (driverByPhone(vo.getPhoneNo()) != null) {
			return RegisterStatus.systemerror.getFlag();
		}
		// Length and weight must be finite numbers above 0.
		Float length = parseFloat(vo.getLength());
		Float weight = parseFloat(vo.getEffectiveWeight());
		if (length == null || weight == null) {
			return RegisterStatus.systemerror.getFlag();
		}
		int driverId = 0;
		int userId = 0;
		int vehicleId = 0;
		// New ids are one above the largest among drivers. For example, a largest driverId of 7
		// gives 8. A null id counts as 0.
		for (Driver d : drivers) {
			driverId = Math.max(driverId, valueOf(d.dv.getDriverId()));
			userId = Math.max(userId, valueOf(d.dv.getUserId()));
			vehicleId = Math.max(vehicleId, valueOf(d.dv.getVehicleId()));
		}
		Driver driver = new Driver();
		driver.loginStatus = LoginStatus.success.getFlag();
		driver.district = "";
		DriverAndVehicleVo dv = new DriverAndVehicleVo();
		dv.setDriverId(driverId + 1);
		dv.setUserId(userId + 1);
		dv.setVehicleId(vehicleId + 1);
		dv.setDriverName(vo.getName().trim());
		dv.setPhoneNumber(vo.getPhoneNo().trim());
		dv.setPlateNumber(vo.getLicensePlateNo().trim());
		dv.setLength(length);
		dv.setEffectiveWeight(weight);
		dv.setVehicleType(vo.getVehicleType());
		dv.setVehiceleStatus(2);
		driver.dv = dv;
		drivers.add(driver);
		if (!isEmpty(vo.getImei())) {
			bindImsi(driver, vo.getImei());
		}
		return RegisterStatus.success.getFlag();
	}

	/**
	 * registerUploadImg: the picture of a just registered driver (the part "description" names its
	 * PictureType, "3" the operating permit).
	 */
	synchronized boolean registerUploadImg(MultipartForm form) {
		MultipartForm.FilePart file = form.files.get("file");
		Driver driver = driverByPhone(form.fields.get("phoneNo"));
		PictureType type = PictureType.getStatusByFlag(form.fields.get("description"));
		if (file == null || file.bytes.length == 0 || driver == null || type == null) {
			return false;
		}
		storeDriverImage(driver, type, file);
		return true;
	}

	/**
	 * registerAuthstrUploadImg: the proof sent by someone whose plate is registered already; kept
	 * and served, not attached to any driver.
	 */
	synchronized boolean registerAuthstrUploadImg(MultipartForm form) {
		MultipartForm.FilePart file = form.files.get("file");
		String phoneNo = form.fields.get("phoneNo");
		if (file == null || file.bytes.length == 0 || isEmpty(phoneNo)) {
			return false;
		}
		// The sequence keeps repeated claims from one number apart.
		storeFile("files/img/claim-" + phoneNo.trim() + "-" + (++fileSequence), file.bytes);
		return true;
	}

	/** errorlog: kept; its first line is written to the error output. */
	synchronized boolean errorLog(SimpleErrorLog log) {
		String text = log.getErrorLog() == null ? "" : log.getErrorLog();
		int newline = text.indexOf('\n');
		System.err.println("[stub-server] error log from " + log.getDeviceName() + " (" + log.getSubscriberid() + "): "
				+ (newline < 0 ? text : text.substring(0, newline)));
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Home, shipments and background
	// ////////////////////////////////////////////////////////////////////////////////////////

	/** getCurrentShipment: the driver's shipments that are confirmed, on the way or arriving. */
	synchronized ShipmentVo[] getCurrentShipment(String driverId) {
		Integer id = parseInt(driverId);
		List<ShipmentVo> current = new ArrayList<ShipmentVo>();
		// Seed order is kept (LinkedHashMap). An unparsable driverId gives an empty array, not
		// null.
		for (Shipment shipment : shipments.values()) {
			if (id != null && shipment.driverId == id.intValue() && isCurrent(shipment.vo.getStates())) {
				current.add(shipment.vo);
			}
		}
		return current.toArray(new ShipmentVo[current.size()]);
	}

	private static boolean isCurrent(String state) {
		ShipmentStatus status = ShipmentStatus.getStatusByFlag(state);
		return status == ShipmentStatus.confirm || status == ShipmentStatus.atuoconfirm
				|| status == ShipmentStatus.onway || status == ShipmentStatus.arriveDesinationCity;
	}

	/** setVehicleEmpty_V3: -1 for an unknown vehicle, else the no-trouble length in minutes. */
	synchronized int setVehicleEmpty(String vehicleId) {
		Driver driver = driverByVehicleId(vehicleId);
		if (driver == null) {
			return -1;
		}
		// Clears the no-trouble state of the last empty period; emptySince feeds overTime in
		// loginView.
		driver.dv.setVehiceleStatus(0);
		driver.dv.setNoTrouble(false);
		driver.dv.setOverTime(0);
		driver.emptySince = System.currentTimeMillis();
		return noTroubleMinutes;
	}

	/**
	 * replyShipmentsMsg_V3: -1 failed, 0 replied (status 0 agrees, 1 refuses), 1 cancelled by the
	 * shipper, 2 confirmed automatically already.
	 */
	synchronized int replyShipment(String shipmentNo, String status) {
		Shipment shipment = shipmentNo == null ? null : shipments.get(shipmentNo);
		if (shipment == null || !("0".equals(status) || "1".equals(status))) {
			return -1;
		}
		ShipmentStatus state = ShipmentStatus.getStatusByFlag(shipment.vo.getStates());
		switch (state) {
		case cancel:
			return 1;
		case atuoconfirm:
			return 2;
		case wait:
			shipment.vo.setStates("0".equals(status) ? ShipmentStatus.confirm.getFlag() : ShipmentStatus.reject.getFlag());
			return 0;
		case confirm:
			// the same answer again (a retried request) stands
			return "0".equals(status) ? 0 : -1;
		case reject:
			return "1".equals(status) ? 0 : -1;
		default:
			return -1;
		}
	}

	/** replyGoodsMsg: true for a known goods offer and a status of 0 or 1. */
	synchronized boolean replyGoods(String systemMessageId, String status) {
		Goods offer = goodsById(systemMessageId);
		if (offer == null || !("0".equals(status) || "1".equals(status))) {
			return false;
		}
		offer.reply = status;
		return true;
	}

	/** noTroubleGoodsMsg: the vehicle takes no offers for a while; the offer is marked. */
	synchronized boolean noTroubleGoods(String systemMessageId, String vehicleId, String length) {
		Goods offer = goodsById(systemMessageId);
		Driver driver = driverByVehicleId(vehicleId);
		// length must parse as an integer but is not kept.
		if (offer == null || driver == null || parseInt(length) == null) {
			return false;
		}
		offer.reply = "noTrouble";
		driver.dv.setNoTrouble(true);
		return true;
	}

	/** setNoTrouble: the vehicle takes no offers for a while. */
	synchronized boolean setNoTrouble(String vehicleId, String length) {
		Driver driver = driverByVehicleId(vehicleId);
		if (driver == null || parseInt(length) == null) {
			return false;
		}
		driver.dv.setNoTrouble(true);
		return true;
	}

	/** readMsg: the receipt of a pushed message; true for a message id above 0. */
	synchronized boolean readMsg(String msgId) {
		Integer id = parseInt(msgId);
		if (id == null || id.intValue() <= 0) {
			return false;
		}
		// A receipt repeated for the same id still succeeds.
		readMessages.add(id);
		return true;
	}

	/** registerclientId: the push client id of the driver on that SIM. */
	synchronized boolean registerClientId(String imsi, String clientId) {
		Driver driver = isEmpty(imsi) ? null : driverByImsiInternal(imsi);
		if (driver == null || isEmpty(clientId)) {
			return false;
		}
		driver.clientId = clientId;
		return true;
	}

	/** gpsReportList_V3: the ids of the points refused (no time, or coordinates out of range). */
	synchronized int[] gpsReport(GpsInfoVo[] points) {
		List<Integer> failed = new ArrayList<Integer>();
		for (GpsInfoVo point : points) {
			if (point == null) {
				continue;
			}
			boolean valid = point.getUpdateTime() != null && Math.abs(point.getLatitude()) <= 90
					&& Math.abs(point.getLongitude()) <= 180 && !(point.getLatitude() == 0 && point.getLongitude() == 0);
			if (!valid) {
				failed.add(point.getId());
			}
		}
		int[] ids = new int[failed.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = failed.get(i);
		}
		return ids;
	}

	/**
	 * loadAffirm_V3: -1 failed, 0 loaded (the shipment goes on the way), 1 cancelled by the
	 * shipper, 2 loaded already.
	 */
	synchronized int loadAffirm(String shipmentNo) {
		Shipment shipment = shipmentNo == null ? null : shipments.get(shipmentNo);
		if (shipment == null) {
			return -1;
		}
		switch (ShipmentStatus.getStatusByFlag(shipment.vo.getStates())) {
		case confirm:
		case atuoconfirm:
			shipment.vo.setStates(ShipmentStatus.onway.getFlag());
			return 0;
		case onway:
		case arriveDesinationCity:
			// A retried load returns 2 without changing the state.
			return 2;
		case cancel:
			return 1;
		default:
			return -1;
		}
	}

	/**
	 * unloading: a shipment confirmed, on the way or arrived becomes unloaded by the driver; the app
	 * moves a confirmed shipment on by its location, which the stand-in does not follow.
	 */
	synchronized boolean unloading(String shipmentNo) {
		Shipment shipment = shipmentNo == null ? null : shipments.get(shipmentNo);
		if (shipment == null) {
			return false;
		}
		ShipmentStatus state = ShipmentStatus.getStatusByFlag(shipment.vo.getStates());
		// A repeated call succeeds without counting the shipment again.
		if (state == ShipmentStatus.driverunload) {
			return true;
		}
		if (!isCurrent(shipment.vo.getStates())) {
			return false;
		}
		shipment.vo.setStates(ShipmentStatus.driverunload.getFlag());
		if (shipment.vo.getArriveDestCityTime() == null) {
			shipment.vo.setArriveDestCityTime(new Date());
		}
		Driver driver = driverById(shipment.driverId);
		if (driver != null) {
			// Totals grow once per shipment, by its distance (0 when unknown).
			driver.dv.setShipmentTotal(driver.dv.getShipmentTotal() + 1);
			driver.dv.setShipmentTotalDistance(driver.dv.getShipmentTotalDistance() + valueOf(shipment.vo.getDistance()));
		}
		return true;
	}

	/** shipmentRating: the driver's rating of an unloaded shipment, once. */
	synchronized boolean shipmentRating(ShipmentRatingVo rating) {
		Shipment shipment = rating.getShipmentNo() == null ? null : shipments.get(rating.getShipmentNo());
		// A second rating for the same shipment is refused.
		if (shipment == null || shipment.rating != null) {
			return false;
		}
		ShipmentStatus state = ShipmentStatus.getStatusByFlag(shipment.vo.getStates());
		if (state != ShipmentStatus.unload && state != ShipmentStatus.rating && state != ShipmentStatus.driverunload
				&& state != ShipmentStatus.atuounload) {
			return false;
		}
		if (!inStars(rating.getEva1()) || !inStars(rating.getEva2()) || !inStars(rating.getEva3())) {
			return false;
		}
		shipment.rating = rating;
		shipment.vo.setDriverEvaTime(new Date());
		return true;
	}

	private static boolean inStars(int eva) {
		return eva >= 1 && eva <= 5;
	}

	/**
	 * querydistance: the road distance in km between two places whose names come joined without a
	 * separator; null when the value does not split into two known names.
	 */
	synchronized Integer queryDistance(SinglePropertyVo joined) {
		String value = joined == null || joined.getValue() == null ? "" : joined.getValue().trim();
		for (Map.Entry<String, double[]> first : cities.entrySet()) {
			// Each name is tried bare and with 市, so "北京市上海" first tries "北京", leaves "市上海"
			// unmatched, then tries "北京市" and finds "上海".
			for (String firstForm : nameForms(first.getKey())) {
				if (!value.startsWith(firstForm)) {
					continue;
				}
				double[] second = city(value.substring(firstForm.length()));
				if (second != null) {
					double km = greatCircleMetres(first.getValue()[0], first.getValue()[1], second[0], second[1]) / 1000;
					// Scales the straight-line distance; for example, 1000 km at a roadFactor of
					// 1.2 gives 1200.
					return (int) Math.round(km * roadFactor);
				}
			}
		}
		return null;
	}

	private double[] city(String name) {
		for (Map.Entry<String, double[]> entry : cities.entrySet()) {
			for (String form : nameForms(entry.getKey())) {
				if (form.equals(name)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

	private static String[] nameForms(String name) {
		return new String[] { name, name + "市" };
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// About me
	// ////////////////////////////////////////////////////////////////////////////////////////

	/** getQRCodeUrl: the URL of the QR code of the driver on that SIM, "" for an unknown SIM. */
	synchronized String getQRCodeUrl(String imsi) {
		Driver driver = isEmpty(imsi) ? null : driverByImsiInternal(imsi);
		// The picture itself is made when file() serves this path.
		return driver == null ? "" : fileBase + qrCodePath(driver);
	}

	private static String qrCodePath(Driver driver) {
		return "files/qrcode/driver" + driver.dv.getDriverId() + ".png";
	}

	/** updateDriver: the driver's own fields (name, id number, licence class and date). */
	synchronized boolean updateDriver(SigleDriverAndVehicle vo) {
		Driver driver = vo.getDriverId() == null ? null : driverById(vo.getDriverId());
		if (driver == null) {
			return false;
		}
		// Null fields in the request overwrite the stored ones.
		driver.dv.setDriverName(vo.getDriverName());
		driver.dv.setDriverIdNumber(vo.getDriverIdNumber());
		driver.dv.setLicenseClass(vo.getLicenseClass());
		driver.dv.setLicenseInitDate(vo.getLicenseInitDate());
		return true;
	}

	/**
	 * updateVehicle: 0 failed, 1 saved, 2 the plate is another vehicle's (the other fields are
	 * saved, the plate is kept).
	 */
	synchronized long updateVehicle(SigleDriverAndVehicle vo) {
		Driver driver = vo.getVehicleId() == null ? null : driverByVehicleId(String.valueOf(vo.getVehicleId()));
		if (driver == null || isEmpty(vo.getLicensePlateNo())) {
			return 0;
		}
		DriverAndVehicleVo dv = driver.dv;
		// These fields are saved before the plate check, so a result of 2 still changes them.
		dv.setVehicleType(vo.getVehicleType());
		dv.setLength(vo.getLength());
		dv.setEffectiveWeight(vo.getEffectiveWeight());
		dv.setTrailerNo(vo.getTrailerNo());
		dv.setRegisterCompany(vo.getRegisterCompany());
		dv.setPermitNo(vo.getPermitNo());
		dv.setDrivingNo(vo.getDrivingNo());
		dv.setPurchaseDate(vo.getPurchaseDate());
		Driver owner = vehicleByPlate(vo.getLicensePlateNo());
		// The driver's own plate, in any case, does not count as taken.
		if (owner != null && owner != driver) {
			return 2;
		}
		dv.setPlateNumber(vo.getLicensePlateNo().trim());
		return 1;
	}

	/** deletePictureBySubId: the picture of that PictureType goes, and its URL with it. */
	synchronized boolean deletePicture(String imgType, String driverId, String vehicleId) {
		PictureType type = PictureType.getStatusByFlag(imgType);
		Integer id = parseInt(driverId);
		Driver driver = id == null ? null : driverById(id);
		if (type == null || driver == null || !sameVehicle(driver, vehicleId)) {
			return false;
		}
		// Only files this server stored are removed; an outside URL is just cleared.
		removeOwnFile(imageUrl(driver.dv, type));
		setImageUrl(driver.dv, type, null);
		return true;
	}

	/** updateDriverImg: a picture (part "type" names its PictureType) replaces the driver's one. */
	synchronized boolean updateDriverImg(MultipartForm form) {
		MultipartForm.FilePart file = form.files.get("file");
		PictureType type = PictureType.getStatusByFlag(form.fields.get("type"));
		Integer id = parseInt(form.fields.get("driverId"));
		Driver driver = id == null ? null : driverById(id);
		if (file == null || file.bytes.length == 0 || type == null || driver == null
				|| !sameVehicle(driver, form.fields.get("vehicleId"))) {
			return false;
		}
		storeDriverImage(driver, type, file);
		return true;
	}

	/** setDistrict: the vehicle's intention cities, "" for the whole country. */
	synchronized boolean setDistrict(CitySetingVo vo) {
		Driver driver = vo.getVehicleId() == null ? null : driverByVehicleId(String.valueOf(vo.getVehicleId()));
		// "" is accepted and means the whole country; only null is refused.
		if (driver == null || vo.getDistrict() == null) {
			return false;
		}
		driver.district = vo.getDistrict();
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Tools and more
	// ////////////////////////////////////////////////////////////////////////////////////////

	/** queryoilPrice: the prices of a seeded province (its name with or without 省/市), else null. */
	synchronized OilPriceVo queryOilPrice(SinglePropertyVo province) {
		String name = province == null || province.getValue() == null ? "" : province.getValue().trim();
		// The exact name is tried first, so a seed key with its suffix still matches. For example,
		// "广东省" falls back to "广东".
		OilPriceVo price = oilPrices.get(name);
		if (price == null) {
			price = oilPrices.get(name.replaceAll("(省|市|自治区|特别行政区)$", ""));
		}
		return price;
	}

	/**
	 * getPoiList: the places of the asked type whose name or address holds the keyword, within the
	 * radius (metres; 0 for any) of the point, nearest first. The app sends the point in
	 * micro-degrees; plain degrees are taken too.
	 */
	synchronized LocatePoiVo[] getPoiList(LocatePoiVo query) {
		double lat = query.getLatitude();
		double lon = query.getLongitude();
		// Values out of degree range are read as micro-degrees; for example, 39915000 and
		// 116404000 become 39.915 and 116.404.
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
			lat = lat / 1E6;
			lon = lon / 1E6;
		}
		String keyWord = query.getKeyWord() == null ? "" : query.getKeyWord().trim();
		List<LocatePoiVo> found = new ArrayList<LocatePoiVo>();
		for (LocatePoiVo place : places) {
			// A null type matches every place.
			if (query.getType() != null && query.getType() != place.getType()) {
				continue;
			}
			if (!keyWord.isEmpty() && !(contains(place.getName(), keyWord) || contains(place.getAddress(), keyWord))) {
				continue;
			}
			int metres = (int) Math.round(greatCircleMetres(lat, lon, place.getLatitude(), place.getLongitude()));
			// A distance of 0 or below sets no limit.
			if (query.getDistance() > 0 && metres > query.getDistance()) {
				continue;
			}
			LocatePoiVo answer = copy(place, LocatePoiVo.class);
			answer.setDistance(metres);
			answer.setKeyWord(query.getKeyWord());
			int at = 0;
			// Inserts after equal distances, so ties keep seed order.
			while (at < found.size() && found.get(at).getDistance() <= metres) {
				at++;
			}
			found.add(at, answer);
		}
		return found.toArray(new LocatePoiVo[found.size()]);
	}

	/** feedBack: kept when it has content. */
	synchronized boolean feedBack(DriverFeedBackVo vo) {
		return !isEmpty(vo.getContent());
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Files
	// ////////////////////////////////////////////////////////////////////////////////////////

	/** A served file by its path ("files/..."), null when there is none. */
	synchronized StoredFile file(String path) {
		// QR codes are made on each request, not stored; a qrcode path of no driver gives null.
		if (path.startsWith("files/qrcode/")) {
			for (Driver driver : drivers) {
				if (path.equals(qrCodePath(driver))) {
					return new StoredFile(FileMaker.qrCodePng(qrText(driver.dv), 300), "image/png");
				}
			}
			return null;
		}
		return files.get(path);
	}

	/** What the driver's QR code says: name, mobile number and plate. */
	private static String qrText(DriverAndVehicleVo dv) {
		return "司机:" + nullToEmpty(dv.getDriverName()) + "\n手机:" + nullToEmpty(dv.getPhoneNumber()) + "\n车牌:"
				+ nullToEmpty(dv.getPlateNumber());
	}

	private void storeDriverImage(Driver driver, PictureType type, MultipartForm.FilePart file) {
		// The old picture goes first; the new path is unique through fileSequence.
		removeOwnFile(imageUrl(driver.dv, type));
		String path = "files/img/driver" + driver.dv.getDriverId() + "-" + type.name() + "-" + (++fileSequence);
		setImageUrl(driver.dv, type, storeFile(path, file.bytes));
	}

	/** Keeps the bytes under the path plus the extension of their type; returns the file's URL. */
	private String storeFile(String pathWithoutExtension, byte[] bytes) {
		String type = FileMaker.imageType(bytes);
		// Any type other than PNG or GIF is stored as .jpg.
		String extension = type.equals("image/png") ? ".png" : type.equals("image/gif") ? ".gif" : ".jpg";
		String path = pathWithoutExtension + extension;
		files.put(path, new StoredFile(bytes, type));
		return fileBase + path;
	}

	private void removeOwnFile(String url) {
		if (url != null && url.startsWith(fileBase)) {
			files.remove(url.substring(fileBase.length()));
		}
	}

	private static String imageUrl(DriverAndVehicleVo dv, PictureType type) {
		// imageUrl and setImageUrl must map the same types to the same fields; every other type
		// means the head picture.
		switch (type) {
		case vehicleLicense:
			return dv.getDrivingNoUrl();
		case driverNumber:
			return dv.getDriverIdNumberUrl();
		case driverLicense:
			return dv.getLicenseNumberUrl();
		case license:
			return dv.getPermitNoUrl();
		default:
			return dv.getDriverHeadImgUrl();
		}
	}

	private static void setImageUrl(DriverAndVehicleVo dv, PictureType type, String url) {
		switch (type) {
		case vehicleLicense:
			dv.setDrivingNoUrl(url);
			break;
		case driverNumber:
			dv.setDriverIdNumberUrl(url);
			break;
		case driverLicense:
			dv.setLicenseNumberUrl(url);
			break;
		case license:
			dv.setPermitNoUrl(url);
			break;
		default:
			dv.setDriverHeadImgUrl(url);
			break;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// For tests
	// ////////////////////////////////////////////////////////////////////////////////////////

	synchronized String lastSmsCode() {
		return lastSmsCode;
	}

	synchronized DriverAndVehicleVo driverByImsi(String imsi) {
		Driver driver = driverByImsiInternal(imsi);
		return driver == null ? null : loginView(driver);
	}

	synchronized ShipmentVo shipment(String shipmentNo) {
		Shipment shipment = shipments.get(shipmentNo);
		return shipment == null ? null : copy(shipment.vo, ShipmentVo.class);
	}

	synchronized ShipmentRatingVo rating(String shipmentNo) {
		Shipment shipment = shipments.get(shipmentNo);
		return shipment == null || shipment.rating == null ? null : copy(shipment.rating, ShipmentRatingVo.class);
	}

	/**
	 * The push message (PhoneMessage) of a seeded shipment offer (type 109) or goods offer (type
	 * 99) with that system message id, as the push service would deliver it; null when there is
	 * none.
	 */
	synchronized PhoneMessage pushMessage(int systemMessageId) {
		PhoneMessage message = new PhoneMessage();
		message.setSystemMessageId(systemMessageId);
		message.setOperateTime(new Date());
		// Goods offers are looked up first, so a goods id equal to a shipment's systemMessageId
		// gives the goods message.
		Goods offer = goods.get(systemMessageId);
		if (offer != null) {
			message.setMessageType(MessageType.goods.getFlag());
			message.setInfo(offer.info);
			message.setContent(toJson(offer.content));
			return message;
		}
		for (Shipment shipment : shipments.values()) {
			if (shipment.systemMessageId == systemMessageId) {
				message.setMessageType(MessageType.shipmentConfirm.getFlag());
				message.setInfo(shipment.info);
				message.setContent(toJson(confirmMessage(shipment.vo)));
				return message;
			}
		}
		return null;
	}

	/** A shipment as the offer push carries it: strings, dates as yyyy-MM-dd HH:mm. */
	private static ShipmentConfirmMessage2Vo confirmMessage(ShipmentVo vo) {
		ShipmentConfirmMessage2Vo message = new ShipmentConfirmMessage2Vo();
		message.setShipmentNo(vo.getShipmentNo());
		message.setSourceCity(vo.getSourceCity());
		message.setDestinationCity(vo.getDestinationCity());
		message.setDistance(vo.getDistance() == null ? null : String.valueOf(vo.getDistance()));
		message.setSourceTime(minutes(vo.getSourceTime()));
		message.setArriveTime(minutes(vo.getArriveTime()));
		message.setWeight(plain(vo.getWeight()));
		message.setVolume(plain(vo.getVolume()));
		message.setGoodsName(vo.getGoodsVar());
		message.setPacking(vo.getPackType());
		message.setContext(vo.getContext());
		message.setProviderName(vo.getProviderName());
		message.setProviderNumber(vo.getProviderPhone());
		message.setCreateTime(minutes(vo.getCreatetime()));
		// Rounded to whole units, half up; for example, 12.50 becomes "13".
		message.setCosts(vo.getOutcomeCost() == null ? null : vo.getOutcomeCost().setScale(0, RoundingMode.HALF_UP).toPlainString());
		message.setSourceId(vo.getShipmentNo());
		return message;
	}

	private static String minutes(Date date) {
		// Formats in the JVM's default time zone.
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(date);
	}

	private static String plain(BigDecimal number) {
		if (number == null) {
			return null;
		}
		BigDecimal stripped = number.stripTrailingZeros();
		// stripTrailingZeros turns 100 into 1E+2, so a negative scale is reset. For example,
		// 12.500 gives "12.5" and 100 gives "100".
		return stripped.scale() < 0 ? stripped.setScale(0).toPlainString() : stripped.toPlainString();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Look-ups and helpers
	// ////////////////////////////////////////////////////////////////////////////////////////

	private Driver driverByImsiInternal(String imsi) {
		for (Driver driver : drivers) {
			if (imsi != null && imsi.equals(driver.imsi)) {
				return driver;
			}
		}
		return null;
	}

	private Driver driverByPhone(String phoneNo) {
		for (Driver driver : drivers) {
			// Only the query is trimmed; stored numbers are compared as seeded.
			if (phoneNo != null && phoneNo.trim().equals(driver.dv.getPhoneNumber())) {
				return driver;
			}
		}
		return null;
	}

	private Driver driverById(int driverId) {
		for (Driver driver : drivers) {
			if (driver.dv.getDriverId() != null && driver.dv.getDriverId().intValue() == driverId) {
				return driver;
			}
		}
		return null;
	}

	private Driver driverByVehicleId(String vehicleId) {
		Integer id = parseInt(vehicleId);
		for (Driver driver : drivers) {
			if (id != null && driver.dv.getVehicleId() != null && driver.dv.getVehicleId().intValue() == id.intValue()) {
				return driver;
			}
		}
		return null;
	}

	private Driver vehicleByPlate(String plate) {
		// plate must not be null; callers check it with isEmpty first.
		String wanted = plate.trim().toUpperCase(Locale.ROOT);
		for (Driver driver : drivers) {
			String own = driver.dv.getPlateNumber();
			if (own != null && own.trim().toUpperCase(Locale.ROOT).equals(wanted)) {
				return driver;
			}
		}
		return null;
	}

	private Shipper shipperByPhone(String phoneNo) {
		for (Shipper shipper : shippers) {
			// phoneNo must not be null; register checks it first.
			if (phoneNo.trim().equals(shipper.phone)) {
				return shipper;
			}
		}
		return null;
	}

	private Goods goodsById(String systemMessageId) {
		Integer id = parseInt(systemMessageId);
		return id == null ? null : goods.get(id);
	}

	/** A vehicle id sent with a driver id must be that driver's; an absent one is not checked. */
	private static boolean sameVehicle(Driver driver, String vehicleId) {
		// The text "null" counts as no vehicle id.
		if (isEmpty(vehicleId) || "null".equals(vehicleId)) {
			return true;
		}
		Integer id = parseInt(vehicleId);
		return id != null && driver.dv.getVehicleId() != null && driver.dv.getVehicleId().intValue() == id.intValue();
	}

	/** The SIM belongs to this driver only from now on. */
	private void bindImsi(Driver driver, String imsi) {
		// The earlier holder loses the SIM, so one SIM logs in as one driver only.
		for (Driver other : drivers) {
			if (other != driver && imsi.equals(other.imsi)) {
				other.imsi = null;
			}
		}
		driver.imsi = imsi;
	}

	private <T> T copy(Object value, Class<T> type) {
		try {
			// The JSON round trip gives an object that shares nothing with the stored state.
			return wire.readValue(wire.writeValueAsBytes(value), type);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private String toJson(Object value) {
		try {
			return wire.writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static int compareVersions(String a, String b) {
		String[] left = a.split("\\.");
		String[] right = b.split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			// Missing or non-numeric parts count as 0: "1.10" is above "1.9", and "1.2" equals
			// "1.2.0".
			int l = i < left.length ? numberOrZero(left[i]) : 0;
			int r = i < right.length ? numberOrZero(right[i]) : 0;
			if (l != r) {
				return l < r ? -1 : 1;
			}
		}
		return 0;
	}

	private static int numberOrZero(String text) {
		Integer value = parseInt(text);
		return value == null ? 0 : value.intValue();
	}

	static double greatCircleMetres(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		// Haversine with a mean Earth radius in metres; one degree of latitude gives about 111195
		// m. The min keeps rounding from pushing asin past 1.
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static boolean isMobileNumber(String phoneNo) {
		// Eleven digits starting with 1, after trimming.
		return phoneNo != null && phoneNo.trim().matches("1\\d{10}");
	}

	static Integer parseInt(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Float parseFloat(String text) {
		if (text == null) {
			return null;
		}
		try {
			float value = Float.parseFloat(text.trim());
			// NaN, infinite, zero and negative values all give null.
			return Float.isNaN(value) || Float.isInfinite(value) || value <= 0 ? null : Float.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int valueOf(Integer value) {
		return value == null ? 0 : value.intValue();
	}

	private static boolean contains(String text, String part) {
		return text != null && text.contains(part);
	}

	static boolean isEmpty(String text) {
		// Whitespace-only text counts as empty.
		return text == null || text.trim().isEmpty();
	}

	private static String nullToEmpty(String text) {
		return text == null ? "" : text;
	}
}
