// Stand-in for the DianJin ad server (an ad service, not rebuilt): a small HTTP server on loopback
// that registers SDK sessions, hands out the wall's config, answers channel and activation
// requests from the offers it holds, serves app files to download and the wall's pages.
package dianjin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DianJinServer {
	private static class App {
		String name;
		String packageName;
		int version;
		int reward;
		boolean expired;
	}

	private final HttpServer server;
	private final String decryptKey = UUID.randomUUID().toString().substring(0, 16);
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<Integer, App> apps = new HashMap<Integer, App>();
	private final Set<String> disabledChannels = new HashSet<String>();
	private final Set<String> activated = new HashSet<String>();
	private final Map<String, Integer> starts = new HashMap<String, Integer>();

	public DianJinServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addApp(int id, String name, String packageName, int version, int reward) {
		App app = new App();
		app.name = name;
		app.packageName = packageName;
		app.version = version;
		app.reward = reward;
		apps.put(id, app);
	}

	public synchronized void expire(int id) {
		apps.get(id).expired = true;
	}

	public synchronized void disableChannel(int channel) {
		disabledChannels.add(String.valueOf(channel));
	}

	public synchronized int starts(int channel) {
		Integer count = starts.get(String.valueOf(channel));
		return count == null ? 0 : count;
	}

	/**
	 * Encodes action params the way the wall's pages put them in http://middle/?params=
	 */
	public String encode(String params) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(decryptKey.getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.getUrlEncoder().encodeToString(cipher.doFinal(params.getBytes(StandardCharsets.UTF_8)));
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String body;
		if (path.equals("/register")) {
			body = UUID.randomUUID().toString();
			sessions.put(body, query.get("app"));
		} else if (path.equals("/config")) {
			body = "[{\"name\":\"dianjin_url\",\"value\":\"" + url() + "/wall\"},"
					+ "{\"name\":\"dianjin_key\",\"value\":\"" + decryptKey + "\"},"
					+ "{\"name\":\"dianjin_js\",\"value\":\"onAppStatus\"},"
					+ "{\"name\":\"dianjin_param\",\"value\":\"app" + query.get("app") + "\"}]";
		} else if (path.equals("/channel")) {
			body = String.valueOf(!disabledChannels.contains(query.get("channel")));
		} else if (path.equals("/start")) {
			starts.put(query.get("channel"), starts(Integer.parseInt(query.get("channel"))) + 1);
			body = "ok";
		} else if (path.equals("/active")) {
			body = activate(query);
		} else if (path.startsWith("/apk/") && apps.containsKey(Integer.valueOf(path.substring(5)))) {
			body = "APK " + apps.get(Integer.valueOf(path.substring(5))).packageName;
		} else if (path.equals("/wall") || path.startsWith("/detail/")) {
			body = page(path);
		} else {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		if (!head) {
			out.write(bytes);
		}
		out.close();
	}

	/**
	 * 0 with the reward; 1 already activated; 2 unknown session or offer; 3 offer expired
	 */
	private String activate(Map<String, String> query) {
		App app = apps.get(Integer.valueOf(query.get("id")));
		int code;
		if (!sessions.containsKey(query.get("s")) || app == null || !app.packageName.equals(query.get("pkg"))) {
			code = 2;
		} else if (app.expired) {
			code = 3;
		} else if (!activated.add(query.get("app") + ":" + query.get("id"))) {
			code = 1;
		} else {
			return "{\"code\":0,\"reward\":" + app.reward + "}";
		}
		return "{\"code\":" + code + ",\"msg\":\"activation refused\"}";
	}

	private String page(String path) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>"
				+ "function act(a,args){window.open('http://middle2/?params='+encodeURIComponent("
				+ "JSON.stringify({act:a,callback:'onAppStatus',args:args})));}"
				+ "function onAppStatus(s){document.getElementById('status').textContent=s;}"
				+ "</script></head><body><h3>点金积分墙</h3><p id=\"status\"></p>");
		for (Map.Entry<Integer, App> entry : apps.entrySet()) {
			App app = entry.getValue();
			if (path.equals("/wall") || path.equals("/detail/" + entry.getKey())) {
				html.append("<p>").append(app.name).append(" +").append(app.reward).append(" <button onclick=\"act(5,{id:")
						.append(entry.getKey()).append(",name:'").append(app.name).append("',pkg:'")
						.append(app.packageName).append("',version:").append(app.version).append(",url:'")
						.append(url()).append("/apk/").append(entry.getKey()).append("'})\">下载</button></p>");
			}
		}
		return html.append("</body></html>").toString();
	}
}
