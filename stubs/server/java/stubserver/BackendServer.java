/*
 * Stand-in for the app's backend server, which cannot be had (stubs/server). It answers every
 * endpoint the app calls under http://127.0.0.1:<port>/vois/ (R.string.webServicePath) and serves
 * the files whose URLs it hands out (pictures, the driver's QR code, the upgrade's APK) under
 * /files/. Transport as the app's SpringServicesImpl reads it: Boolean, Integer, Long and String
 * answers are bare text with charset=UTF-8; objects and lists are application/json;charset=UTF-8
 * written from the app's own value objects; never 401. State is in memory (Backend), seeded from
 * stubs/server/seed.json.
 *
 * Start: java -cp <test classpath> stubserver.BackendServer [--port 18080]
 * [--seed stubs/server/seed.json] [--newer-version]
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.codehaus.jackson.map.ObjectMapper;

import cn.pelsatec.phone.model.CheckVo;
import cn.pelsatec.phone.model.CitySetingVo;
import cn.pelsatec.phone.model.DriverAndVehicleVo;
import cn.pelsatec.phone.model.DriverFeedBackVo;
import cn.pelsatec.phone.model.GpsInfoVo;
import cn.pelsatec.phone.model.LocatePoiVo;
import cn.pelsatec.phone.model.RegisterVo;
import cn.pelsatec.phone.model.ShipmentRatingVo;
import cn.pelsatec.phone.model.ShipmentVo;
import cn.pelsatec.phone.model.SigleDriverAndVehicle;
import cn.pelsatec.phone.model.SimpleErrorLog;
import cn.pelsatec.phone.model.SinglePropertyVo;
import cn.pelsatec.phone.model.message.PhoneMessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {

	public static final int DEFAULT_PORT = 18080;
	public static final String DEFAULT_SEED = "stubs/server/seed.json";

	private static final String ENDPOINT_PREFIX = "/vois/";
	private static final String FILE_PREFIX = "/files/";
	private static final String TEXT = "text/plain;charset=UTF-8";
	private static final String JSON = "application/json;charset=UTF-8";

	/** One answer: status, content type and body. */
	private static final class Answer {
		final int status;
		final String contentType;
		final byte[] body;

		Answer(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	/** One request as the endpoints see it. */
	private static final class Request {
		final Map<String, String> query;
		final String contentType;
		final byte[] body;

		Request(Map<String, String> query, String contentType, byte[] body) {
			this.query = query;
			this.contentType = contentType;
			this.body = body;
		}

		String q(String name) {
			return query.get(name);
		}
	}

	private interface Endpoint {
		Answer answer(Request request) throws IOException, BadRequest;
	}

	/** A request the endpoint cannot read (no JSON value object, no multipart body): answered 400. */
	@SuppressWarnings("serial")
	private static final class BadRequest extends Exception {
		BadRequest(String message) {
			super(message);
		}
	}

	private final int port;
	private final Backend backend;
	private final ObjectMapper wire;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, Endpoint> gets = new HashMap<String, Endpoint>();
	private final Map<String, Endpoint> posts = new HashMap<String, Endpoint>();

	private BackendServer(int port, String seedPath, boolean newerVersion) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// the bound port, which differs from the asked one when that is 0
		this.port = http.getAddress().getPort();
		try {
			this.backend = new Backend(new File(seedPath), "http://127.0.0.1:" + this.port + "/", newerVersion);
		} catch (IOException | RuntimeException e) {
			http.stop(0);
			throw e;
		}
		this.wire = backend.wire;
		defineEndpoints();
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "stub-server-" + BackendServer.this.port);
				thread.setDaemon(true);
				return thread;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/**
	 * Starts a server on 127.0.0.1:port (0 for any free port) with fresh state read from the seed
	 * file.
	 *
	 * @param newerVersion
	 *            checkVersion then offers the seed's newer version, so that the upgrade can be tried
	 */
	public static BackendServer start(int port, String seedPath, boolean newerVersion) throws IOException {
		return new BackendServer(port, seedPath, newerVersion);
	}

	/** Stops the server at once; the port is free again afterwards. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The base URL of the endpoints, as R.string.webServicePath gives it: http://127.0.0.1:port/vois/ */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + port + ENDPOINT_PREFIX;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// State for tests
	// ////////////////////////////////////////////////////////////////////////////////////////

	/** The last verification code "sent by SMS" (also printed to standard output), or null. */
	public String lastSmsCode() {
		return backend.lastSmsCode();
	}

	/** The driver record bound to the SIM, as login would hand it out now, or null. */
	public DriverAndVehicleVo driverByImsi(String imsi) {
		return backend.driverByImsi(imsi);
	}

	/** The shipment as getCurrentShipment would carry it (state, times), or null. */
	public ShipmentVo shipment(String shipmentNo) {
		return backend.shipment(shipmentNo);
	}

	/** The driver's rating stored with the shipment, or null. */
	public ShipmentRatingVo rating(String shipmentNo) {
		return backend.rating(shipmentNo);
	}

	/**
	 * The push message of a seeded shipment offer (type 109) or goods offer (type 99), for a test
	 * or a try that plays the push service; null for an unknown id.
	 */
	public PhoneMessage pushMessage(int systemMessageId) {
		return backend.pushMessage(systemMessageId);
	}

	/**
	 * What the app sent to an endpoint, oldest first: the value object of a JSON body (an array for
	 * gpsReportList_V3), the query parameters of a GET as a Map, the text fields of a multipart
	 * post as a Map (with "file" set to the file's name and size).
	 */
	public List<Object> received(String endpoint) {
		return backend.received(endpoint);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Endpoints
	// ////////////////////////////////////////////////////////////////////////////////////////

	private void defineEndpoints() {
		// start and registration
		gets.put("checkVersion", r -> json(backend.checkVersion(r.q("appVersion"))));
		posts.put("login", r -> json(backend.login(body(r, "login", CheckVo.class))));
		gets.put("checkIsOwnerForDriver", r -> text(backend.checkIsOwnerForDriver(r.q("phoneNo"))));
		gets.put("getrandomcode", r -> text(backend.getRandomCode(r.q("phoneNo"))));
		gets.put("checkrandomcode", r -> text(backend.checkRandomCode(r.q("phoneNo"), r.q("code"), r.q("imsi"))));
		posts.put("checkLicensePlateNo",
				r -> text(backend.checkLicensePlateNo(body(r, "checkLicensePlateNo", SinglePropertyVo.class))));
		// register answers an Integer that the app reads through Jackson: a JSON number
		posts.put("register", r -> json(backend.register(body(r, "register", RegisterVo.class))));
		posts.put("registerUploadImg", r -> text(backend.registerUploadImg(multipart(r, "registerUploadImg"))));
		posts.put("registerAuthstrUploadImg",
				r -> text(backend.registerAuthstrUploadImg(multipart(r, "registerAuthstrUploadImg"))));
		posts.put("errorlog", r -> text(backend.errorLog(body(r, "errorlog", SimpleErrorLog.class))));

		// home, shipments and background
		gets.put("getCurrentShipment", r -> json(backend.getCurrentShipment(r.q("driverId"))));
		gets.put("setVehicleEmpty_V3", r -> text(backend.setVehicleEmpty(r.q("vehicleId"))));
		gets.put("replyShipmentsMsg_V3", r -> text(backend.replyShipment(r.q("shipmentNo"), r.q("status"))));
		gets.put("replyGoodsMsg", r -> text(backend.replyGoods(r.q("systmemessageId"), r.q("status"))));
		gets.put("noTroubleGoodsMsg",
				r -> text(backend.noTroubleGoods(r.q("systmemessageId"), r.q("vehicleId"), r.q("length"))));
		gets.put("setNoTrouble", r -> text(backend.setNoTrouble(r.q("vehicleId"), r.q("length"))));
		gets.put("readMsg", r -> text(backend.readMsg(r.q("msgId"))));
		gets.put("registerclientId", r -> text(backend.registerClientId(r.q("imsi"), r.q("clientId"))));
		posts.put("gpsReportList_V3", r -> json(backend.gpsReport(body(r, "gpsReportList_V3", GpsInfoVo[].class))));
		gets.put("loadAffirm_V3", r -> text(backend.loadAffirm(r.q("shipmentNo"))));
		gets.put("unloading", r -> text(backend.unloading(r.q("shipmentNo"))));
		posts.put("shipmentRating", r -> text(backend.shipmentRating(body(r, "shipmentRating", ShipmentRatingVo.class))));
		// querydistance answers an Integer read through Jackson: a JSON number, or null
		posts.put("querydistance", r -> json(backend.queryDistance(body(r, "querydistance", SinglePropertyVo.class))));

		// about me
		gets.put("getQRCodeUrl", r -> text(backend.getQRCodeUrl(r.q("imsi"))));
		posts.put("updateDriver", r -> text(backend.updateDriver(body(r, "updateDriver", SigleDriverAndVehicle.class))));
		posts.put("updateVehicle",
				r -> text(backend.updateVehicle(body(r, "updateVehicle", SigleDriverAndVehicle.class))));
		gets.put("deletePictureBySubId",
				r -> text(backend.deletePicture(r.q("imgType"), r.q("driverId"), r.q("vehicleId"))));
		posts.put("updateDriverImg", r -> text(backend.updateDriverImg(multipart(r, "updateDriverImg"))));
		posts.put("setDistrict", r -> text(backend.setDistrict(body(r, "setDistrict", CitySetingVo.class))));

		// tools and more
		posts.put("queryoilPrice", r -> json(backend.queryOilPrice(body(r, "queryoilPrice", SinglePropertyVo.class))));
		posts.put("getPoiList", r -> json(backend.getPoiList(body(r, "getPoiList", LocatePoiVo.class))));
		posts.put("feedBack", r -> text(backend.feedBack(body(r, "feedBack", DriverFeedBackVo.class))));
	}

	/** The JSON body as the app's value object; kept as received. */
	private <T> T body(Request request, String endpoint, Class<T> type) throws BadRequest {
		T value;
		try {
			value = wire.readValue(request.body, type);
		} catch (IOException e) {
			throw new BadRequest(endpoint + " wants a JSON " + type.getSimpleName() + ": " + e.getMessage());
		}
		if (value == null) {
			throw new BadRequest(endpoint + " wants a JSON " + type.getSimpleName() + ", not null");
		}
		backend.record(endpoint, value);
		return value;
	}

	/** The multipart/form-data body; its text fields (and the file's name and size) are kept. */
	private MultipartForm multipart(Request request, String endpoint) throws BadRequest {
		MultipartForm form = MultipartForm.parse(request.contentType, request.body);
		if (form == null) {
			throw new BadRequest(endpoint + " wants a multipart/form-data body");
		}
		Map<String, Object> kept = new LinkedHashMap<String, Object>(form.fields);
		for (Map.Entry<String, MultipartForm.FilePart> file : form.files.entrySet()) {
			kept.put(file.getKey(), file.getValue().fileName + " (" + file.getValue().bytes.length + " bytes)");
		}
		backend.record(endpoint, kept);
		return form;
	}

	/** Boolean, Integer, Long and String answers: the bare text, no quotes, no newline. */
	private static Answer text(Object value) {
		return new Answer(200, TEXT, String.valueOf(value).getBytes(StandardCharsets.UTF_8));
	}

	/** Objects, lists and the Integers that the app reads through Jackson. */
	private Answer json(Object value) throws IOException {
		return new Answer(200, JSON, wire.writeValueAsBytes(value));
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// HTTP
	// ////////////////////////////////////////////////////////////////////////////////////////

	private void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			answer = route(exchange);
		} catch (BadRequest e) {
			answer = new Answer(400, TEXT, e.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.err.println("[stub-server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed:");
			e.printStackTrace();
			answer = new Answer(500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", answer.contentType);
			// No keep-alive: a test may stop this server and start a fresh one on the same port.
			exchange.getResponseHeaders().set("Connection", "close");
			exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
			if (answer.body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(answer.body);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	private Answer route(HttpExchange exchange) throws IOException, BadRequest {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath();
		byte[] body = readAll(exchange.getRequestBody());
		if (path.startsWith(FILE_PREFIX)) {
			if (!method.equals("GET")) {
				return new Answer(405, TEXT, "files are read with GET".getBytes(StandardCharsets.UTF_8));
			}
			Backend.StoredFile file = backend.file(decode(path.substring(1)));
			if (file == null) {
				return new Answer(404, TEXT, ("no file " + path).getBytes(StandardCharsets.UTF_8));
			}
			return new Answer(200, file.contentType, file.bytes);
		}
		if (!path.startsWith(ENDPOINT_PREFIX)) {
			return new Answer(404, TEXT, ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
		}
		String name = decode(path.substring(ENDPOINT_PREFIX.length()));
		Endpoint endpoint = method.equals("GET") ? gets.get(name) : method.equals("POST") ? posts.get(name) : null;
		if (endpoint == null) {
			boolean known = gets.containsKey(name) || posts.containsKey(name);
			return new Answer(known ? 405 : 404, TEXT,
					((known ? "wrong method for " : "no endpoint ") + name).getBytes(StandardCharsets.UTF_8));
		}
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		if (method.equals("GET")) {
			backend.record(name, query);
		}
		return endpoint.answer(new Request(query, exchange.getRequestHeaders().getFirst("Content-Type"), body));
	}

	/** k=v pairs joined by &amp;; values are %-decoded as UTF-8 ('+' stays '+'). */
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery == null || rawQuery.isEmpty()) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			query.put(key, value);
		}
		return query;
	}

	private static String decode(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] own = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(own, 0, own.length);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Command line
	// ////////////////////////////////////////////////////////////////////////////////////////

	/** Options: --port N (18080), --seed PATH (stubs/server/seed.json), --newer-version. */
	public static void main(String[] args) throws IOException {
		int port = DEFAULT_PORT;
		String seed = DEFAULT_SEED;
		boolean newerVersion = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port") && i + 1 < args.length) {
				port = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--seed") && i + 1 < args.length) {
				seed = args[++i];
			} else if (args[i].equals("--newer-version")) {
				newerVersion = true;
			} else {
				System.err.println("usage: stubserver.BackendServer [--port N] [--seed PATH] [--newer-version]");
				System.exit(2);
				return;
			}
		}
		BackendServer server = start(port, seed, newerVersion);
		System.out.println("[stub-server] serving " + server.getBaseUrl() + " from " + seed
				+ (newerVersion ? ", offering a newer version" : "") + "; Ctrl-C stops it");
		System.out.flush();
	}
}
