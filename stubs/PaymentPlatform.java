// A stand-in for the payment platform that the app talks to (client.payment.example and
// client.citypay.example): one HTTPS server on port 8091 of this machine, path /MEPF_INF2/httppost.
// It answers from platform-data.txt beside it. Run: java stubs/PaymentPlatform.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the payment platform's form-post endpoint over HTTPS on loopback port 8091, answering
 * from lines of platform-data.txt that main loads before the server starts. handle URL-decodes
 * each posted form into a map, logs it, and sends answer's JSON with status 200. answer picks its
 * reply by METHOD: the city and partner lists need an eleven-digit PRODUCTNO starting with 1.
 * selectpartner builds an XML form from the FORM, LINE, INPUT and SELECT rows for COMPC. Any other
 * method must match that FORM row, and its bill is found by ACCOUNT from the caret-separated
 * SENDDATA.
 */
public class PaymentPlatform {

	static final String ACTION = "https://client.citypay.example:8091/MEPF_INF2/httppost";
	static final Path DIR = Path.of(System.getProperty("stub.dir", "stubs"));
	/** Each data line by its first word, split into at most four fields. */
	static final Map<String, List<String[]>> data = new HashMap<>();

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(DIR.resolve("platform-data.txt"), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] f = line.split(" ", 4);
				data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
			}
		}
		char[] pass = "stubpass".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(DIR.resolve("server.p12").toFile()), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8091), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/MEPF_INF2/httppost", PaymentPlatform::handle);
		server.start();
		System.out.println("payment platform stand-in on port 8091");
	}

	static void handle(HttpExchange exchange) {
		try (exchange) {
			Map<String, String> req = pairs(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&");
			System.out.println(req);
			byte[] body = answer(req).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String answer(Map<String, String> req) {
		String method = req.getOrDefault("METHOD", "");
		String version = rows("LATESTUPDATE").get(0)[1];
		if (method.equals("Getopencitylist") || method.equals("getpartnerlist")) {
			if (!req.getOrDefault("PRODUCTNO", "").matches("1\\d{10}")) {
				return error("100001", "手机号码格式错误");
			}
			if (method.equals("Getopencitylist")) {
				StringBuilder list = new StringBuilder();
				for (String[] open : rows("OPEN")) {
					list.append(list.length() == 0 ? "" : ",").append("{\"CITYCODE\":").append(q(open[1])).append('}');
				}
				return ok("\"LATESTUPDATE\":" + q(version) + ",\"RECORDAMOUNT\":" + q("" + rows("OPEN").size())
						+ ",\"CITYLIST\":[" + list + "]");
			}
			String city = req.getOrDefault("CITY", "");
			StringBuilder xml = new StringBuilder("<ROOT><MODE>LIST</MODE><ITEMLIST>");
			for (String[] partner : rows("PARTNER")) {
				if (city.equals(pairs(partner[1], "\\^").get("CITY"))) {
					xml.append("<ITEM>").append(x(partner[1])).append("</ITEM>");
				}
			}
			String[] msg = find("MSG", city);
			return ok("\"LATESTUPDATE\":" + q(version) + ",\"MSG\":" + q(msg == null ? "" : msg[2]) + ",\"RESERVED\":"
					+ q(xml + "</ITEMLIST></ROOT>"));
		}
		if (method.equals("selectpartner")) {
			String compc = req.getOrDefault("COMPC", "");
			String[] form = find("FORM", compc);
			if (form == null) {
				return error("100003", "缴费单位不存在");
			}
			String title = form[3];
			StringBuilder xml = new StringBuilder("<ROOT><MODE>FORM</MODE><TITLE>" + x(title) + "</TITLE>");
			for (String[] line : rows("LINE")) {
				if (line[1].equals(compc)) {
					xml.append("<TEXT>").append(x(line[2])).append("</TEXT>");
				}
			}
			xml.append("<FORM ACTION=\"" + ACTION + "\" METHOD=\"" + x(form[2]) + "\">");
			for (String[] input : rows("INPUT")) {
				if (input[1].equals(compc)) {
					xml.append(input("", input[2], input[3]));
				}
			}
			for (String[] select : rows("SELECT")) {
				if (select[1].equals(compc)) {
					xml.append("<SELECT NAME=\"").append(x(select[2])).append("\">");
					for (String option : select[3].split(",")) {
						String[] o = option.split("=", 2);
						xml.append("<OPTION VALUE=\"").append(x(o[0])).append("\">").append(x(o[1])).append("</OPTION>");
					}
					xml.append("</SELECT>");
				}
			}
			xml.append(input(compc, "HIDDEN", "COMPC")).append(input("查询", "SUBMIT", "SUBMIT"));
			return ok("\"RESERVED\":" + q(xml + "</FORM></ROOT>"));
		}
		Map<String, String> sent = pairs(req.getOrDefault("SENDDATA", ""), "\\^");
		String compc = sent.getOrDefault("COMPC", "");
		String[] form = find("FORM", compc);
		if (form == null || !form[2].equals(method)) {
			return error("100002", "不支持的请求：" + method);
		}
		String account = sent.getOrDefault("ACCOUNT", "");
		for (String[] bill : rows("BILL")) {
			if (bill[1].equals(compc) && bill[2].equals(account)) {
				String[] holder = bill[3].split(" ", 2);
				return ok("\"RESERVED\":" + q("<ROOT><TITLE>" + x(form[3].replace("查询", "账单")) + "</TITLE>"
						+ "<TEXT>户名：" + x(holder[0]) + "</TEXT><TEXT>用户编号：" + x(account) + "</TEXT>"
						+ (sent.containsKey("MONTH") ? "<TEXT>账期：" + x(sent.get("MONTH")) + "</TEXT>" : "")
						+ "<TEXT>应缴金额：" + x(holder[1]) + "元</TEXT></ROOT>"));
			}
		}
		return error("200001", "用户编号不存在");
	}

	static List<String[]> rows(String kind) {
		return data.getOrDefault(kind, List.of());
	}

	static String[] find(String kind, String key) {
		for (String[] row : rows(kind)) {
			if (row[1].equals(key)) {
				return row;
			}
		}
		return null;
	}

	static String input(String value, String type, String name) {
		return "<INPUT TYPE=\"" + type + "\" NAME=\"" + x(name) + "\" VALUE=\"" + x(value) + "\"/>";
	}

	/** NAME=VALUE pairs split by sep; form fields are URL-decoded. */
	static Map<String, String> pairs(String text, String sep) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : text.split(sep)) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				map.put(kv[0], sep.equals("&") ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : kv[1]);
			}
		}
		return map;
	}

	static String ok(String fields) {
		return "{\"ERRORCODE\":\"000000\"," + fields + "}";
	}

	static String error(String code, String msg) {
		return "{\"ERRORCODE\":" + q(code) + ",\"ERRORMSG\":" + q(msg) + "}";
	}

	static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String x(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
