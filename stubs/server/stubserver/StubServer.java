// Stand-in for every server the app calls (cloud API, OSS info and object storage, version check and
// update file, SDK key check, protocol page, logo images). JDK only; state in memory, seeded from
// stubs/data/seed.json. Hosts are mapped to 127.0.0.1 by stubs/hosts (-Djdk.net.hosts.file).
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class StubServer {
	/** Every fixed host the app names and the object-storage domain; all are in stubs/hosts and in the certificate. */
	static final String[] HOSTS = {"cloud.streaming.example", "cloud.livehost.example", "version.streaming.example",
			"test.videohost.example", "api.example", "server2.stream.example", "live-api.example", "www.example", "oss.livehost.example"};
	private static final String STORE_PASSWORD = "changeit";
	private static final String JSON_TYPE = "application/json;charset=UTF-8";
	private static final String XML_TYPE = "application/xml";
	/** The query parameters that belong to an OSS resource and so to its signature. */
	private static final List<String> OSS_SUB_RESOURCES = List.of("acl", "uploads", "location", "cors", "logging", "website",
			"referer", "lifecycle", "delete", "append", "tagging", "objectMeta", "uploadId", "partNumber", "security-token",
			"position", "img", "style", "styleName", "replication", "replicationProgress", "replicationLocation", "cname",
			"bucketInfo", "comp", "qos", "live", "status", "vod", "startTime", "endTime", "symlink", "x-oss-process",
			"response-content-type", "response-content-language", "response-expires", "response-cache-control",
			"response-content-disposition", "response-content-encoding", "restore", "sequential");
	private static final int PAGE_SIZE = 10;
	private static final int[] HTTP_PORTS = {80, 8080};
	/** The loopback address the hosts file maps the app's hosts to (127.0.0.1 unless a run sets another). */
	private static final String ADDRESS = System.getProperty("stubserver.address", "127.0.0.1");
	private static final int HTTPS_PORT = 443;
	/** The object storage's HTTPS port (seed.json ossEndpoint). */
	private static final int OSS_PORT = 8443;
	private static final Pattern IMAGE = Pattern.compile("([A-Za-z0-9]+)_(\\d{1,3})\\.png");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static StubServer instance;

	/** The live state when this class loader runs the server; null when another loader or process does. */
	private final Map<String, Object> state;
	private final File seedFile;

	private StubServer(Map<String, Object> state, File seedFile) {
		this.state = state;
		this.seedFile = seedFile;
	}

	/**
	 * Starts the server once per JVM. A second class loader (or a test run while a separate server
	 * process is up) gets an instance that reaches the running server through /stub/state and /stub/reset.
	 */
	public static synchronized StubServer start() {
		if (instance != null) {
			return instance;
		}
		File seed = new File(System.getProperty("stubserver.seed", "stubs/data/seed.json"));
		if (System.getProperty("stubserver.running") != null) {
			instance = new StubServer(null, seed);
			return instance;
		}
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		File target = trustStore != null ? new File(trustStore).getAbsoluteFile().getParentFile() : new File("target");
		ensureKeystores(target);
		StubServer server = new StubServer(new LinkedHashMap<>(), seed);
		server.reset();
		try {
			server.listen(new File(target, "stub-server.jks"));
		} catch (BindException e) {
			if (!reachable()) {
				throw new IllegalStateException("ports 80, 443, 8080 and 8443 on 127.0.0.1 are needed", e);
			}
			server = new StubServer(null, seed);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("stubserver.running", "true");
		instance = server;
		return server;
	}

	public static void main(String[] args) throws InterruptedException {
		if (args.length == 2 && args[0].equals("--keystores")) {
			ensureKeystores(new File(args[1]));
			return;
		}
		start();
		System.out.println("stub server on 127.0.0.1 ports 80, 443 (TLS), 8080, 8443 (TLS, object storage)");
		Thread.currentThread().join();
	}

	/**
	 * Creates targetDir/stub-server.jks (a key pair whose certificate names every host) and
	 * targetDir/stub-trust.jks (that certificate only), password changeit, unless both exist and the
	 * certificate names every host.
	 */
	public static synchronized void ensureKeystores(File targetDir) {
		File keyStore = new File(targetDir, "stub-server.jks");
		File trustStore = new File(targetDir, "stub-trust.jks");
		if (keyStore.isFile() && trustStore.isFile() && namesEveryHost(keyStore)) {
			return;
		}
		targetDir.mkdirs();
		keyStore.delete();
		trustStore.delete();
		File certificate = new File(targetDir, "stub-server.cer");
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String host : HOSTS) {
			san.append(",dns:").append(host);
		}
		keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-keystore", keyStore.getPath(), "-storetype", "JKS",
				"-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
		keytool("-exportcert", "-alias", "stub", "-keystore", keyStore.getPath(), "-storetype", "JKS",
				"-storepass", STORE_PASSWORD, "-file", certificate.getPath());
		keytool("-importcert", "-noprompt", "-alias", "stub", "-file", certificate.getPath(),
				"-keystore", trustStore.getPath(), "-storetype", "JKS", "-storepass", STORE_PASSWORD);
	}

	/** Whether the key store's certificate names every host (one made before a host was added does not). */
	private static boolean namesEveryHost(File keyStoreFile) {
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			KeyStore store = KeyStore.getInstance("JKS");
			store.load(in, STORE_PASSWORD.toCharArray());
			List<Object> names = new ArrayList<>();
			for (List<?> name : ((X509Certificate) store.getCertificate("stub")).getSubjectAlternativeNames()) {
				names.add(name.get(1));
			}
			return names.containsAll(List.of(HOSTS));
		} catch (Exception e) {
			return false;
		}
	}

	private static void keytool(String... args) {
		File javaHomeTool = new File(System.getProperty("java.home"), "bin/keytool");
		String envHome = System.getenv("JAVA_HOME");
		String tool = javaHomeTool.canExecute() ? javaHomeTool.getPath()
				: envHome != null && new File(envHome, "bin/keytool").canExecute() ? new File(envHome, "bin/keytool").getPath() : "keytool";
		List<String> command = new ArrayList<>();
		command.add(tool);
		command.addAll(List.of(args));
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new IllegalStateException("keytool failed: " + output);
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("keytool could not run", e);
		}
	}

	/** Puts the state back to the seed: seeded accounts, activities, comments; no sessions, objects or uploads. */
	public void reset() {
		if (state == null) {
			admin("POST", "/stub/reset");
			return;
		}
		synchronized (state) {
			Map<String, Object> seed;
			try {
				seed = map(Json.parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)));
			} catch (IOException e) {
				throw new IllegalStateException("seed file " + seedFile.getAbsolutePath(), e);
			}
			long now = System.currentTimeMillis();
			for (Object item : (List<?>) seed.get("activities")) {
				Map<String, Object> activity = map(item);
				activity.put("startTime", now + num(activity.remove("startOffsetMinutes")) * 60000L);
				activity.put("endTime", now + num(activity.remove("endOffsetMinutes")) * 60000L);
			}
			state.clear();
			state.putAll(seed);
			state.put("sessions", new ArrayList<>());
			state.put("sts", new LinkedHashMap<>());
			state.put("objects", new LinkedHashMap<>());
			state.put("uploads", new LinkedHashMap<>());
			state.put("videos", new ArrayList<>());
		}
	}

	/**
	 * The whole state: accounts, activities (startTime/endTime in ms), comments, versions, pages,
	 * sessions, sts (issued keys), objects ("bucket/key" to bytes), uploads (unfinished), videos
	 * (confirmed uploads). Live (synchronize on it while requests run) when this loader runs the
	 * server, otherwise a copy.
	 */
	public Map<String, Object> state() {
		return state != null ? state : map(Json.parse(admin("GET", "/stub/state")));
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> activities() {
		return (List<Map<String, Object>>) state().get("activities");
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> sessions() {
		return (List<Map<String, Object>>) state().get("sessions");
	}

	/** Stored objects under "bucket/key". */
	@SuppressWarnings("unchecked")
	public Map<String, byte[]> objects() {
		if (state != null) {
			return (Map<String, byte[]>) state.get("objects");
		}
		Map<String, byte[]> objects = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : map(state().get("objects")).entrySet()) {
			objects.put(entry.getKey(), Base64.getDecoder().decode((String) entry.getValue()));
		}
		return objects;
	}

	private static boolean reachable() {
		try {
			admin("GET", "/stub/state");
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private static String admin(String method, String path) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ADDRESS + ":8080" + path).openConnection(Proxy.NO_PROXY);
			connection.setRequestMethod(method);
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub server not reachable", e);
		}
	}

	private void listen(File keyStoreFile) throws Exception {
		List<HttpServer> servers = new ArrayList<>();
		ServerSocket ossListener;
		try {
			for (int port : HTTP_PORTS) {
				servers.add(HttpServer.create(new InetSocketAddress(ADDRESS, port), 0));
			}
			HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, HTTPS_PORT), 0);
			KeyStore keyStore = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keyStoreFile)) {
				keyStore.load(in, STORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
			keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(keyManagers.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			servers.add(https);
			ossListener = ssl.getServerSocketFactory().createServerSocket(OSS_PORT, 50, InetAddress.getByName(ADDRESS));
		} catch (Exception e) {
			for (HttpServer server : servers) {
				server.stop(0);
			}
			throw e;
		}
		ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		});
		for (HttpServer server : servers) {
			server.createContext("/", this::handle);
			server.setExecutor(pool);
			server.start();
		}
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket connection = ossListener.accept();
					pool.execute(() -> serveOss(connection));
				} catch (IOException e) {
					return;
				}
			}
		}, "stub-server-oss");
		accept.setDaemon(true);
		accept.start();
	}

	/** One object-storage request: method, target, request headers, body, and the answer's headers by their exact names. */
	private record OssExchange(String method, URI uri, Headers request, byte[] body, Map<String, String> reply) {
	}

	/**
	 * One connection to the object storage (HTTPS on OSS_PORT), served as bare HTTP/1.1: the JDK server
	 * rewrites header names ("ETag" to "Etag", "Content-Type" to "Content-type"), and the OSS SDK reads
	 * ETag and Content-Type by the names OSS sends.
	 */
	private void serveOss(Socket connection) {
		try (connection) {
			InputStream in = new BufferedInputStream(connection.getInputStream());
			OutputStream out = new BufferedOutputStream(connection.getOutputStream());
			for (String requestLine = line(in); requestLine != null && !requestLine.isEmpty(); requestLine = line(in)) {
				Headers headers = new Headers();
				for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
					headers.add(header.substring(0, header.indexOf(':')).trim(), header.substring(header.indexOf(':') + 1).trim());
				}
				String[] request = requestLine.split(" ");
				OssExchange exchange = new OssExchange(request[0], URI.create(request[1]), headers,
						in.readNBytes((int) num(headers.getFirst("Content-Length"))), new LinkedHashMap<>());
				Reply reply;
				synchronized (state) {
					if (state.containsKey("down")) { // an outage: the connection ends unanswered
						return;
					}
					try {
						reply = oss(exchange);
					} catch (RuntimeException e) {
						e.printStackTrace();
						reply = ossError(exchange, 500, "InternalError", String.valueOf(e));
					}
				}
				System.out.println("stub-server " + requestLine.substring(0, requestLine.lastIndexOf(' ')).replace(" /", " " + headers.getFirst("Host") + "/")
						+ " -> " + reply.status());
				StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status()).append(" \r\nDate: ").append(rfc822().format(new Date()))
						.append("\r\nContent-Type: ").append(reply.type()).append("\r\nContent-Length: ").append(reply.body().length).append("\r\n");
				exchange.reply().forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
				out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
				out.write(reply.body());
				out.flush();
			}
		} catch (IOException e) {
			// the client closed the connection
		}
	}

	/** The RFC 822 date form of HTTP and of the OSS signature's Date header, in GMT. */
	private static SimpleDateFormat rfc822() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	/** A header line of a request without its CRLF; null at the end of the stream. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				return null;
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	private record Reply(int status, String type, byte[] body) {
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			synchronized (state) {
				reply = state.containsKey("down") ? null : route(exchange, body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = json(500, code("RESULT_INNER_EXCEPTION", String.valueOf(e), null));
		}
		if (reply == null) { // an outage ("down" in the state): the connection ends unanswered
			exchange.close();
			return;
		}
		System.out.println("stub-server " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
				+ exchange.getRequestURI() + " -> " + reply.status());
		exchange.getResponseHeaders().set("Content-Type", reply.type());
		// "chunked" in the state: bodies go out chunked, without a Content-Length (a test's update file)
		exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : state.containsKey("chunked") ? 0 : reply.body().length);
		exchange.getResponseBody().write(reply.body());
		exchange.close();
	}

	private Reply route(HttpExchange exchange, byte[] body) {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			return image(path.substring("/img/".length()));
		}
		if (path.startsWith("/UpdateServer/download/")) {
			return download(path.substring("/UpdateServer/download/".length()));
		}
		if (path.equals("/stub/state")) {
			return json(200, state);
		}
		if (path.equals("/stub/reset")) {
			reset();
			return json(200, code("0", "reset", null));
		}
		Object page = map(state.get("pages")).get(path);
		if (page != null) {
			return new Reply(200, "text/html;charset=UTF-8", page.toString().getBytes(StandardCharsets.UTF_8));
		}
		Map<String, Object> params;
		try {
			params = body.length == 0 ? new HashMap<>() : map(Json.parse(new String(body, StandardCharsets.UTF_8)));
		} catch (RuntimeException e) {
			return json(200, code("RESULT_PARAM_ERR", "参数错误", null));
		}
		Object answer = api(path, params, exchange.getRequestHeaders().getFirst("Host"));
		return answer == null ? json(404, code("RESULT_INTERFACE_UNIMPLEMENTED", "no such endpoint: " + path, null)) : json(200, answer);
	}

	private Object api(String path, Map<String, Object> params, String host) {
		switch (path) {
			case "/cloud/services/client/auth/loginByApp":
				return login(params);
			case "/cloud/services/client/auth/keepalive":
				return keepalive(params);
			case "/cloud/services/activity/code/query":
				return liveCode(str(params.get("code")));
			case "/cloud/services/activity/checkLiveTime":
				return checkLiveTime(num(params.get("id")));
			case "/cloud/services/client/liveData/getLatest":
				return latestLiveData(params);
			case "/cloud/services/client/liveData/getCommentsBefore":
				return commentsBefore(params);
			case "/cloud/services/upload/getOssInfoByAppKey": {
				Map<String, Object> account = find(list("accounts"), "appKey", str(params.get("appKey")));
				return account == null ? code("RESULT_OBJECT_NOT_EXIST", "appKey无效", null) : code("0", "成功", ossInfo(account));
			}
			case "/cloud/services/upload/videoUploadedByAppKey":
				return videoUploaded(params);
			case "/cloud/sdk/pushList":
				// The SDK's licence check: no key is licensed here, so it always refuses.
				return mapOf("code", 10003, "msg", "appKey未授权: " + str(params.get("appKey")), "value", null);
			case "/UpdateServer/services/version/get_latest":
				return version(params, host);
			default:
				break;
		}
		if (!path.startsWith("/cloud/services/")) {
			return null;
		}
		Map<String, Object> account = accountOf(str(params.get("token")));
		if (account == null) {
			return code("RESULT_NO_LOGIN", "用户会话失效或用户已在其他地方登录", null);
		}
		switch (path) {
			case "/cloud/services/activity/readyList":
				return readyList(account, (int) Math.max(1, num(params.get("page"))));
			case "/cloud/services/activity/create":
				return saveActivity(account, null, params);
			case "/cloud/services/activity/update": {
				Map<String, Object> activity = ownActivity(account, num(params.get("id")));
				return activity == null ? code("RESULT_OBJECT_NOT_EXIST", "活动不存在", null) : saveActivity(account, activity, params);
			}
			case "/cloud/services/activity/delete":
				return deleteActivity(account, num(params.get("id")));
			case "/cloud/services/function/logo":
				return code("0", "成功", logo(account));
			case "/cloud/services/upload/getOssInfo":
				return code("0", "成功", ossInfo(account));
			default:
				return null;
		}
	}

	// ---- accounts and sessions

	private Object login(Map<String, Object> params) {
		Map<String, Object> account = find(list("accounts"), "userName", str(params.get("userName")));
		if (account == null || !str(account.get("password")).equals(str(params.get("password")))) {
			return code("30000", "用户名或密码错误", null);
		}
		for (Map<String, Object> session : list("sessions")) {
			if (session.get("userName").equals(account.get("userName"))) {
				session.put("current", false);
			}
		}
		Object clientInfo = params.get("clientInfo");
		Map<String, Object> session = mapOf("userName", account.get("userName"), "token", randomHex(16), "session", randomHex(16),
				"clientInfo", clientInfo instanceof String ? Json.parse((String) clientInfo) : clientInfo,
				"loginTime", System.currentTimeMillis(), "current", true);
		list("sessions").add(session);
		return code("0", "成功", mapOf("id", account.get("id"), "token", session.get("token"), "session", session.get("session"),
				"keepaliveInterval", account.get("keepaliveInterval"), "appKey", account.get("appKey"),
				"pushList", account.get("pushList")));
	}

	/** "0" while the session is its account's latest; otherwise RESULT_NO_LOGIN with the newer device's ClientInfo as a JSON string. */
	private Object keepalive(Map<String, Object> params) {
		Map<String, Object> session = find(list("sessions"), "session", str(params.get("session")));
		if (session == null) {
			return code("RESULT_NO_LOGIN", "用户会话失效", null);
		}
		if (Boolean.TRUE.equals(session.get("current"))) {
			session.put("keepaliveTime", System.currentTimeMillis());
			return code("0", "成功", null);
		}
		Map<String, Object> latest = null;
		for (Map<String, Object> other : list("sessions")) {
			if (other.get("userName").equals(session.get("userName")) && Boolean.TRUE.equals(other.get("current"))) {
				latest = other;
			}
		}
		return code("RESULT_NO_LOGIN", "账户已在其他设备登录", latest == null ? null : Json.write(latest.get("clientInfo")));
	}

	private Map<String, Object> accountOf(String token) {
		Map<String, Object> session = find(list("sessions"), "token", token);
		if (session == null || !Boolean.TRUE.equals(session.get("current"))) {
			return null;
		}
		return find(list("accounts"), "userName", str(session.get("userName")));
	}

	// ---- activities

	private Object readyList(Map<String, Object> account, int page) {
		long now = System.currentTimeMillis();
		List<Map<String, Object>> ready = new ArrayList<>();
		for (Map<String, Object> activity : list("activities")) {
			if (num(activity.get("userId")) == num(account.get("id")) && num(activity.get("endTime")) > now) {
				ready.add(activity);
			}
		}
		ready.sort(Comparator.comparingLong(activity -> num(activity.get("startTime"))));
		List<Object> data = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(ready.size(), page * PAGE_SIZE); i++) {
			data.add(activityResponse(ready.get(i), now));
		}
		return code("0", "成功", mapOf("pageIndex", page, "pageSize", PAGE_SIZE,
				"pageTotal", Math.max(1, (ready.size() + PAGE_SIZE - 1) / PAGE_SIZE), "amount", ready.size(), "data", data));
	}

	private Map<String, Object> activityResponse(Map<String, Object> activity, long now) {
		long id = num(activity.get("id"));
		return mapOf("id", id, "name", activity.get("name"), "startTime", activity.get("startTime"),
				"endTime", activity.get("endTime"), "capture", state.get("imageBase") + "/capture" + id + "_128.png",
				"urlGroup", urlGroup(id), "isLive", num(activity.get("isLive")), "hasMultiList", num(activity.get("hasMultiList")),
				"showLiveLogo", activity.containsKey("showLiveLogo") ? num(activity.get("showLiveLogo")) : 1,
				"startRemain", Math.max(0, (num(activity.get("startTime")) - now) / 1000), "userId", activity.get("userId"));
	}

	private Map<String, Object> urlGroup(long id) {
		String host = str(state.get("streamHost"));
		String name = "act" + id;
		return mapOf("pushUrl", "rtmp://" + host + "/live/" + name, "rtmpUrl", "rtmp://" + host + "/live/" + name,
				"hlsUrl", "https://" + host + "/hls/" + name + ".m3u8", "hdlUrl", "https://" + host + "/live/" + name + ".flv",
				"recordUrl", "https://" + host + "/record/" + name + ".mp4", "playUrl", "https://" + host + "/play/" + name,
				"iframeUrl", "https://www.example/live/" + name);
	}

	/** Creates (activity null) or updates an activity, refusing bad times and overlaps with the account's other activities. */
	private Object saveActivity(Map<String, Object> account, Map<String, Object> activity, Map<String, Object> params) {
		String name = str(params.get("name")).trim();
		long start;
		long end;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setLenient(false);
			start = format.parse(str(params.get("startTime"))).getTime();
			end = format.parse(str(params.get("endTime"))).getTime();
		} catch (ParseException e) {
			return code("RESULT_PARAM_ERR", "时间格式错误", null);
		}
		if (name.isEmpty()) {
			return code("RESULT_PARAM_ERR", "请输入标题", null);
		}
		if (activity == null && start < System.currentTimeMillis() - 60000) {
			return code("RESULT_ACTIVITY_TIME_BEFORE_NOW", "开始时间必须大于当前时间", null);
		}
		if (end <= start) {
			return code("RESULT_PARAM_ERR", "结束时间必须大于开始时间", null);
		}
		long maxId = 0;
		for (Map<String, Object> other : list("activities")) {
			maxId = Math.max(maxId, num(other.get("id")));
			if (other != activity && num(other.get("userId")) == num(account.get("id"))
					&& num(other.get("startTime")) < end && start < num(other.get("endTime"))) {
				return code("RESULT_ACTIVITY_TIME_CONFLICT", "活动时间冲突: 与「" + other.get("name") + "」时间重叠", null);
			}
		}
		if (activity == null) {
			activity = mapOf("id", maxId + 1, "userId", account.get("id"), "memberName", str(params.get("memberName")),
					"isLive", 0L, "showLiveLogo", 1L, "online", 0L, "praise", 0L, "reward", 0.0);
			list("activities").add(activity);
		}
		activity.put("name", name);
		activity.put("startTime", start);
		activity.put("endTime", end);
		activity.put("expireTime", str(params.get("expireTime")));
		return code("0", "成功", null);
	}

	private Object deleteActivity(Map<String, Object> account, long id) {
		Map<String, Object> activity = ownActivity(account, id);
		if (activity == null) {
			return code("RESULT_OBJECT_NOT_EXIST", "活动不存在", null);
		}
		long now = System.currentTimeMillis();
		if (num(activity.get("isLive")) == 1 || (num(activity.get("startTime")) <= now && now < num(activity.get("endTime")))) {
			return code("RESULT_DEL_LIVING_FAIL", "直播进行中，请在活动结束后删除", null);
		}
		list("activities").remove(activity);
		list("comments").removeIf(comment -> num(comment.get("liveId")) == id);
		return code("0", "成功", null);
	}

	private Map<String, Object> ownActivity(Map<String, Object> account, long id) {
		Map<String, Object> activity = find(list("activities"), "id", id);
		return activity != null && num(activity.get("userId")) == num(account.get("id")) ? activity : null;
	}

	/** -1 not started, 0 running, 1 ended. */
	private Object checkLiveTime(long id) {
		Map<String, Object> activity = find(list("activities"), "id", id);
		if (activity == null) {
			return code("RESULT_OBJECT_NOT_EXIST", "活动不存在", null);
		}
		long now = System.currentTimeMillis();
		return code("0", "成功", now < num(activity.get("startTime")) ? -1 : now < num(activity.get("endTime")) ? 0 : 1);
	}

	private Object liveCode(String liveCode) {
		Map<String, Object> activity = liveCode.isEmpty() ? null : find(list("activities"), "liveCode", liveCode);
		if (activity == null || num(activity.get("endTime")) <= System.currentTimeMillis()) {
			return code("RESULT_OBJECT_NOT_EXIST", "直播码无效或直播已结束", null);
		}
		Map<String, Object> owner = find(list("accounts"), "id", num(activity.get("userId")));
		Map<String, Object> response = activityResponse(activity, System.currentTimeMillis());
		return code("0", "成功", mapOf("id", response.get("id"), "memberId", response.get("userId"), "isLive", response.get("isLive"),
				"showLiveLogo", response.get("showLiveLogo"), "name", response.get("name"), "startTime", response.get("startTime"),
				"endTime", response.get("endTime"), "urlGroup", response.get("urlGroup"), "logoInfo", owner == null ? null : logo(owner)));
	}

	private Map<String, Object> logo(Map<String, Object> account) {
		Map<String, Object> logo = new LinkedHashMap<>();
		Object names = account.get("logo");
		for (String side : new String[]{"left", "right"}) {
			Object name = names == null ? null : map(names).get(side);
			if (name != null) {
				Map<String, Object> sizes = new LinkedHashMap<>();
				for (int size : new int[]{32, 64, 100, 128}) {
					sizes.put("logo" + size, state.get("imageBase") + "/" + name + "_" + size + ".png");
				}
				logo.put(side, sizes);
			}
		}
		return logo;
	}

	// ---- live data: comments (commentId is a cursor, 0 for none) and counters

	private Object latestLiveData(Map<String, Object> params) {
		Map<String, Object> activity = find(list("activities"), "id", num(params.get("liveId")));
		if (activity == null) {
			return code("RESULT_OBJECT_NOT_EXIST", "活动不存在", null);
		}
		long cursor = num(params.get("commentId"));
		List<Object> comments = num(params.get("showComment")) == 1
				? comments(activity, cursor, Long.MAX_VALUE, count(params)) : new ArrayList<>();
		return code("0", "成功", mapOf("commentList", comments,
				"praiseCount", num(params.get("showPraise")) == 1 ? num(activity.get("praise")) : 0,
				"onlineCount", num(params.get("showOnline")) == 1 ? num(activity.get("online")) : 0,
				"rewardCash", num(params.get("showReward")) == 1 ? ((Number) activity.getOrDefault("reward", 0.0)).doubleValue() : 0.0));
	}

	private Object commentsBefore(Map<String, Object> params) {
		Map<String, Object> activity = find(list("activities"), "id", num(params.get("liveId")));
		if (activity == null) {
			return code("RESULT_OBJECT_NOT_EXIST", "活动不存在", null);
		}
		long cursor = num(params.get("commentId"));
		return code("0", "成功", comments(activity, 0, cursor > 0 ? cursor : Long.MAX_VALUE, count(params)));
	}

	/** The newest count comments with after < id < before, oldest first. */
	private List<Object> comments(Map<String, Object> activity, long after, long before, int count) {
		List<Map<String, Object>> matching = new ArrayList<>();
		for (Map<String, Object> comment : list("comments")) {
			long id = num(comment.get("id"));
			if (num(comment.get("liveId")) == num(activity.get("id")) && id > after && id < before) {
				matching.add(comment);
			}
		}
		matching.sort(Comparator.comparingLong(comment -> num(comment.get("id"))));
		List<Object> result = new ArrayList<>();
		for (Map<String, Object> comment : matching.subList(Math.max(0, matching.size() - count), matching.size())) {
			result.add(mapOf("id", comment.get("id"), "userName", comment.get("userName"), "msg", comment.get("msg")));
		}
		return result;
	}

	private static int count(Map<String, Object> params) {
		long count = num(params.get("count"));
		return count > 0 ? (int) count : PAGE_SIZE;
	}

	// ---- object storage: OSS info with STS keys, stored objects, upload confirmation

	private Map<String, Object> ossInfo(Map<String, Object> account) {
		String accessKeyId = "STS." + randomHex(8);
		Map<String, Object> credentials = mapOf("accessKeySecret", randomHex(16), "securityToken", randomHex(24),
				"expiration", System.currentTimeMillis() / 1000 + 3600, "bucket", account.get("bucket"));
		map(state.get("sts")).put(accessKeyId, credentials);
		String user = str(account.get("userName"));
		return mapOf("expiration", credentials.get("expiration"), "accessKeyId", accessKeyId,
				"accessKeySecret", credentials.get("accessKeySecret"), "securityToken", credentials.get("securityToken"),
				"ossUploadLivePath", "live/" + user + "/", "ossUploadRecordPath", "record/" + user + "/",
				"ossUploadPicturePath", "picture/" + user + "/", "bucket", account.get("bucket"), "endpoint", state.get("ossEndpoint"));
	}

	/** Confirms an upload when the stored object (uploadPath, or the record path plus fileName) has fileSize bytes. */
	private Object videoUploaded(Map<String, Object> params) {
		Map<String, Object> account = find(list("accounts"), "appKey", str(params.get("appKey")));
		if (account == null) {
			return code("RESULT_OBJECT_NOT_EXIST", "appKey无效", null);
		}
		String uploadPath = str(params.get("uploadPath"));
		String key = uploadPath.isEmpty() ? "record/" + account.get("userName") + "/" + str(params.get("fileName")) : uploadPath;
		byte[] object = (byte[]) map(state.get("objects")).get(account.get("bucket") + "/" + key);
		if (object == null) {
			return code("RESULT_NOT_FOUND_FILE", "文件不存在: " + key, null);
		}
		if (object.length != num(params.get("fileSize"))) {
			return code("RESULT_PARAM_ERR", "文件大小不一致: " + object.length + " != " + num(params.get("fileSize")), null);
		}
		list("videos").removeIf(video -> video.get("uploadPath").equals(account.get("bucket") + "/" + key));
		list("videos").add(mapOf("uploadPath", account.get("bucket") + "/" + key, "fileName", str(params.get("fileName")),
				"fileSize", (long) object.length, "type", str(params.get("type")), "memberName", str(params.get("memberName"))));
		return code("0", "成功", key);
	}

	/**
	 * Object storage: the OSS REST API as far as the Alibaba Cloud OSS Android SDK uses it for the app.
	 * A host in "ossDomains" is a custom domain bound to a bucket, so the SDK sends /{key} there and
	 * signs /{bucket}/{key}. POST ?uploads InitiateMultipartUpload, PUT ?partNumber=&uploadId=
	 * UploadPart, GET ?uploadId= ListParts, POST ?uploadId= CompleteMultipartUpload (its XML part
	 * list), DELETE ?uploadId= AbortMultipartUpload, DELETE DeleteObject. Answers are XML, errors OSS
	 * error documents. A request needs an issued STS key id (unexpired, for this bucket) with its
	 * x-oss-security-token, a Date within 15 minutes and the V1 signature of its key secret.
	 */
	private Reply oss(OssExchange exchange) {
		Headers headers = exchange.request();
		String method = exchange.method();
		byte[] body = exchange.body();
		exchange.reply().put("x-oss-request-id", randomHex(12).toUpperCase(Locale.ROOT));
		// The bucket is looked up only by the Host header in the seeded ossDomains map. A request
		// sent to a bucket's own virtual host (bucket name before the endpoint) therefore finds no
		// bucket here and gets NoSuchBucket. OSS resolves the bucket from that host form as well.
		String bucket = str(map(state.get("ossDomains")).get(str(headers.getFirst("Host")).replaceFirst(":\\d+$", "")));
		String key = exchange.uri().getPath().substring(1);
		Map<String, String> query = query(exchange.uri().getRawQuery());
		if (find(list("accounts"), "bucket", bucket) == null) {
			return ossError(exchange, 404, "NoSuchBucket", "The specified bucket does not exist.");
		}
		// Only the Authorization header is read. A signed URL, which carries OSSAccessKeyId,
		// Expires and Signature as query parameters, has no such header and fails here as
		// InvalidAccessKeyId. OSS accepts those URLs.
		String authorization = str(headers.getFirst("Authorization"));
		int colon = authorization.lastIndexOf(':');
		Map<String, Object> credentials = authorization.startsWith("OSS ") && colon > 4
				? map(map(state.get("sts")).get(authorization.substring(4, colon))) : null;
		// Only STS key ids handed out by ossInfo are known, and each must come with its matching
		// x-oss-security-token. OSS also accepts a long-term AccessKey pair signed without any
		// security token. Here such a request always ends as InvalidAccessKeyId.
		if (credentials == null || !credentials.get("securityToken").equals(headers.getFirst("x-oss-security-token"))) {
			return ossError(exchange, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
		}
		if (num(credentials.get("expiration")) < System.currentTimeMillis() / 1000) {
			return ossError(exchange, 403, "SecurityTokenExpired", "The security token you provided has expired.");
		}
		if (!bucket.equals(credentials.get("bucket"))) {
			return ossError(exchange, 403, "AccessDenied", "The bucket you access does not belong to you.");
		}
		try {
			if (Math.abs(rfc822().parse(str(headers.getFirst("Date"))).getTime() - System.currentTimeMillis()) > 15 * 60000) {
				return ossError(exchange, 403, "RequestTimeTooSkewed", "The difference between the request time and the current time is too large.");
			}
		} catch (ParseException e) {
			return ossError(exchange, 403, "AccessDenied", "The Date header is missing or not in RFC 822 form.");
		}
		if (!authorization.substring(colon + 1).equals(sign(str(credentials.get("accessKeySecret")), stringToSign(method, headers, bucket, key, query)))) {
			return ossError(exchange, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
		}
		// An empty key always ends here with InvalidObjectName. In OSS, requests to the bucket
		// root are bucket operations, such as GET for ListObjects.
		if (key.isEmpty()) {
			return ossError(exchange, 400, "InvalidObjectName", "The object key is needed.");
		}
		Map<String, Object> objects = map(state.get("objects"));
		Map<String, Object> uploads = map(state.get("uploads"));
		String uploadId = query.get("uploadId");
		if (method.equals("POST") && query.containsKey("uploads")) {
			uploadId = randomHex(16).toUpperCase(Locale.ROOT);
			uploads.put(uploadId, mapOf("bucket", bucket, "key", key, "parts", new TreeMap<Integer, byte[]>()));
			return xml(200, "InitiateMultipartUploadResult", "Bucket", bucket, "Key", key, "UploadId", uploadId);
		}
		// Without an uploadId only DELETE (DeleteObject) is served. A plain PUT or GET of an
		// object gets MethodNotAllowed here, while OSS answers them as PutObject and GetObject.
		// Objects therefore enter the state only through CompleteMultipartUpload.
		if (uploadId == null) {
			if (method.equals("DELETE")) {
				objects.remove(bucket + "/" + key);
				return new Reply(204, XML_TYPE, new byte[0]);
			}
			return ossError(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
		}
		Map<String, Object> upload = uploads.containsKey(uploadId) ? map(uploads.get(uploadId)) : null;
		if (upload == null || !bucket.equals(upload.get("bucket")) || !key.equals(upload.get("key"))) {
			return ossError(exchange, 404, "NoSuchUpload", "The specified upload does not exist. The upload ID may be invalid, or the upload may have been aborted or completed.");
		}
		@SuppressWarnings("unchecked")
		TreeMap<Integer, byte[]> parts = (TreeMap<Integer, byte[]>) upload.get("parts");
		switch (method) {
			case "PUT": {
				long partNumber = num(query.get("partNumber"));
				if (partNumber < 1 || partNumber > 10000) {
					return ossError(exchange, 400, "InvalidArgument", "Part number must be an integer between 1 and 10000, inclusive.");
				}
				String contentMd5 = headers.getFirst("Content-MD5");
				if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5(body)))) {
					return ossError(exchange, 400, "InvalidDigest", "The Content-MD5 you specified is not valid.");
				}
				parts.put((int) partNumber, body);
				exchange.reply().put("ETag", etag(md5(body), ""));
				return new Reply(200, XML_TYPE, new byte[0]);
			}
			case "GET": {
				long marker = num(query.get("part-number-marker"));
				long max = query.containsKey("max-parts") ? num(query.get("max-parts")) : 1000;
				StringBuilder listed = new StringBuilder();
				int last = (int) marker;
				int count = 0;
				for (Map.Entry<Integer, byte[]> part : parts.tailMap((int) marker, false).entrySet()) {
					if (count++ == max) {
						break;
					}
					last = part.getKey();
					listed.append(element("Part", "PartNumber", part.getKey(), "ETag", etag(md5(part.getValue()), ""), "Size", part.getValue().length));
				}
				return xml(200, "ListPartsResult", "Bucket", bucket, "Key", key, "UploadId", uploadId, "PartNumberMarker", marker,
						"NextPartNumberMarker", last, "MaxParts", max, "IsTruncated", parts.tailMap(last, false).size() > 0, null, listed);
			}
			case "POST": {
				NodeList listed;
				try {
					listed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getElementsByTagName("Part");
				} catch (Exception e) {
					listed = null;
				}
				if (listed == null || listed.getLength() == 0) {
					return ossError(exchange, 400, "MalformedXML", "The XML you provided was not well-formed or did not validate against our published schema.");
				}
				ByteArrayOutputStream object = new ByteArrayOutputStream();
				ByteArrayOutputStream digests = new ByteArrayOutputStream();
				int previous = 0;
				for (int i = 0; i < listed.getLength(); i++) {
					Element part = (Element) listed.item(i);
					int number = (int) num(part.getElementsByTagName("PartNumber").item(0).getTextContent());
					byte[] data = parts.get(number);
					if (number <= previous) {
						return ossError(exchange, 400, "InvalidPartOrder", "The list of parts was not in ascending order. Parts must be ordered by part number.");
					}
					if (data == null || !etag(md5(data), "").equals("\"" + part.getElementsByTagName("ETag").item(0).getTextContent().replace("\"", "") + "\"")) {
						return ossError(exchange, 400, "InvalidPart", "One or more of the specified parts could not be found or the specified entity tag might not have matched the part's entity tag.");
					}
					if (i < listed.getLength() - 1 && data.length < 100 * 1024) {
						return ossError(exchange, 400, "EntityTooSmall", "Your proposed upload is smaller than the minimum allowed size.");
					}
					object.writeBytes(data);
					digests.writeBytes(md5(data));
					previous = number;
				}
				objects.put(bucket + "/" + key, object.toByteArray());
				uploads.remove(uploadId);
				return xml(200, "CompleteMultipartUploadResult", "Location", "https://" + headers.getFirst("Host") + "/" + key, "Bucket", bucket,
						"Key", key, "ETag", etag(md5(digests.toByteArray()), "-" + listed.getLength()));
			}
			case "DELETE":
				uploads.remove(uploadId);
				return new Reply(204, XML_TYPE, new byte[0]);
			default:
				return ossError(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
		}
	}

	/**
	 * The OSS V1 string to sign: VERB, Content-MD5, Content-Type and Date lines, the x-oss- headers
	 * (lower case, sorted, "name:value" lines), then /bucket/key with its sub-resources, sorted.
	 */
	private static String stringToSign(String method, Headers headers, String bucket, String key, Map<String, String> query) {
		StringBuilder text = new StringBuilder(method).append('\n');
		for (String name : new String[] {"Content-MD5", "Content-Type", "Date"}) {
			text.append(str(headers.getFirst(name))).append('\n');
		}
		Map<String, String> ossHeaders = new TreeMap<>();
		headers.forEach((name, values) -> {
			if (name.toLowerCase(Locale.ROOT).startsWith("x-oss-")) {
				ossHeaders.put(name.toLowerCase(Locale.ROOT), String.join(",", values).trim());
			}
		});
		ossHeaders.forEach((name, value) -> text.append(name).append(':').append(value).append('\n'));
		text.append('/').append(bucket).append('/').append(key);
		char separator = '?';
		for (Map.Entry<String, String> parameter : new TreeMap<>(query).entrySet()) {
			if (OSS_SUB_RESOURCES.contains(parameter.getKey())) {
				text.append(separator).append(parameter.getKey()).append(parameter.getValue().isEmpty() ? "" : "=" + parameter.getValue());
				separator = '&';
			}
		}
		return text.toString();
	}

	private static Reply ossError(OssExchange exchange, int status, String errorCode, String message) {
		return xml(status, "Error", "Code", errorCode, "Message", message, "RequestId",
				exchange.reply().get("x-oss-request-id"), "HostId", exchange.request().getFirst("Host"));
	}

	/** An XML answer: root holding one element per name and value (a null name adds the value as it is). */
	private static Reply xml(int status, String root, Object... namesAndValues) {
		return new Reply(status, XML_TYPE, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + element(root, namesAndValues)).getBytes(StandardCharsets.UTF_8));
	}

	private static String element(String name, Object... namesAndValues) {
		StringBuilder xml = new StringBuilder("<").append(name).append('>');
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String text = String.valueOf(namesAndValues[i + 1]);
			if (namesAndValues[i] == null) {
				xml.append(text);
			} else {
				xml.append('<').append(namesAndValues[i]).append('>')
						.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
						.append("</").append(namesAndValues[i]).append('>');
			}
		}
		return xml.append("</").append(name).append('>').toString();
	}

	/** An OSS entity tag: the MD5 in upper-case hex, quoted (a multipart object's ends in -{parts}). */
	private static String etag(byte[] md5, String suffix) {
		StringBuilder hex = new StringBuilder("\"");
		for (byte b : md5) {
			hex.append(String.format("%02X", b));
		}
		return hex.append(suffix).append('"').toString();
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String sign(String secret, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- version check, update file, images

	private Object version(Map<String, Object> params, String host) {
		Map<String, Object> latest = find(list("versions"), "app_name", str(params.get("app_name")));
		if (latest == null) {
			return mapOf("result", "RESULT_OBJECT_NOT_EXIST");
		}
		boolean current = compareVersions(str(params.get("version")).split(" \\(")[0], str(latest.get("version_string"))) >= 0;
		return mapOf("result", "RESULT_OK", "value", mapOf("is_current", current ? 1 : 0,
				"update_force", current ? 0 : num(latest.get("update_force")), "server_url", "http://" + host + "/UpdateServer",
				"download_url", "http://" + host + "/UpdateServer/download/" + latest.get("file"),
				"version_string", latest.get("version_string"), "remark", latest.get("remark")));
	}

	private static int compareVersions(String left, String right) {
		String[] a = left.split("\\D+");
		String[] b = right.split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return Long.compare(x, y);
			}
		}
		return 0;
	}

	private Reply download(String file) {
		Map<String, Object> version = find(list("versions"), "file", file);
		if (version == null) {
			return new Reply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		}
		byte[] bytes = new byte[(int) num(version.get("size"))];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i % 251);
		}
		return new Reply(200, "application/vnd.android.package-archive", bytes);
	}

	/** /img/{name}_{size}.png: a size x size PNG in a colour taken from the name, with a white border. */
	private static Reply image(String file) {
		Matcher matcher = IMAGE.matcher(file);
		int size = matcher.matches() ? Integer.parseInt(matcher.group(2)) : 0;
		if (size < 1 || size > 512) {
			return new Reply(404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
		}
		int rgb = matcher.group(1).hashCode() & 0xffffff;
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < size; y++) {
					deflater.write(0);
					for (int x = 0; x < size; x++) {
						boolean border = x < 2 || y < 2 || x >= size - 2 || y >= size - 2;
						int colour = border ? 0xffffff : rgb;
						deflater.write(new byte[]{(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour});
					}
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream headerData = new DataOutputStream(header);
			headerData.writeInt(size);
			headerData.writeInt(size);
			headerData.write(new byte[]{8, 2, 0, 0, 0});
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", pixels.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return new Reply(200, "image/png", png.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	// ---- helpers

	private static Reply json(int status, Object body) {
		return new Reply(status, JSON_TYPE, Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	/** The app's Code wrapper: code "0" is success, anything else a failure with msg. */
	private static Map<String, Object> code(String code, String msg, Object value) {
		return mapOf("code", code, "msg", msg, "value", value);
	}

	private static Map<String, Object> mapOf(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) state.get(name);
	}

	/** The first map whose field equals value (numbers compared as long). */
	private static Map<String, Object> find(List<Map<String, Object>> items, String field, Object value) {
		for (Map<String, Object> item : items) {
			Object own = item.get(field);
			if (value instanceof Number ? own != null && num(own) == ((Number) value).longValue() : value.equals(own)) {
				return item;
			}
		}
		return null;
	}

	private static String str(Object value) {
		return value == null ? "" : value.toString();
	}

	/** A number sent as a JSON number or as text; 0 when absent or not a number. */
	private static long num(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? 0 : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
				query.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String randomHex(int bytes) {
		byte[] random = new byte[bytes];
		RANDOM.nextBytes(random);
		StringBuilder hex = new StringBuilder();
		for (byte b : random) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
