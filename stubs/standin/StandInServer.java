/*
 * Stand-in for the app's two servers (http://api.edu-portal.example/app/*.ashx and
 * http://quizapi.example/api/*), which can't be had here: a small working server whose state is
 * seeded from data.json beside this file and kept in memory. The app reaches it through the JVM's
 * proxy setting: http.proxyHost=127.0.0.1, http.proxyPort=its port.
 */
package standin;

import cn.miteren.utils.Constants;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	static final Path DIR = Path.of("stubs", "standin");
	/** The server's state: users, bindings, carts, coupons, papers, history, tags and orders */
	public final JsonObject db;
	private final HttpServer http;

	public StandInServer(int port) throws IOException {
		db = JsonParser.parseString(Files.readString(DIR.resolve("data.json"))).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server on 127.0.0.1:" + server.port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] out;
		if (path.startsWith("/images/")) {
			out = Files.readAllBytes(DIR.resolve(Path.of(path).getFileName()));
		} else {
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			synchronized (this) {
				out = (path.startsWith("/api/")
						? quiz(path.substring(5), JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("Data"))
						: app(path.substring(5), form(body))).toString().getBytes(UTF_8);
			}
		}
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				fields.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8));
			}
		}
		return fields;
	}

	/** The .ashx pages: forms with t naming the call */
	private JsonObject app(String page, Map<String, String> f) {
		switch (page + " " + f.get("t")) {
		case "user.ashx login":
			return user(f.get("username"), f.get("password")) == null ? fail("用户名或密码错误")
					: ok(account(f.get("username"), "UserName"));
		case "third.ashx login": {
			JsonObject binding = find(db.getAsJsonArray("bindings"), "ThAccount", f.get("ThAccount"), "ThirdSign", f.get("ThirdSign"));
			JsonObject unbound = new JsonObject();
			unbound.addProperty("Username", "");
			return ok(binding == null ? unbound : account(binding.get("UserName").getAsString(), "Username"));
		}
		case "third.ashx bind": {
			if (user(f.get("Username"), f.get("Password")) == null) {
				return fail("用户名或密码错误");
			}
			JsonObject binding = new JsonObject();
			binding.addProperty("ThAccount", f.get("ThAccount"));
			binding.addProperty("ThirdSign", f.get("ThirdSign"));
			binding.addProperty("UserName", f.get("Username"));
			db.getAsJsonArray("bindings").add(binding);
			return ok(account(f.get("Username"), "UserName"));
		}
		case "JPushTags.ashx add":
			db.getAsJsonArray("tags").add(new Gson().toJsonTree(f));
			return ok(null);
		case "CreateOrder.ashx gets":
		case "CreateOrder.ashx add": {
			String name = f.containsKey("username") ? f.get("username") : f.get("Username");
			JsonArray cart = db.getAsJsonObject("carts").getAsJsonArray(name);
			if (cart == null || cart.size() == 0) {
				return fail("购物车里还没有商品");
			}
			JsonArray coupons = db.getAsJsonObject("coupons").getAsJsonArray(name);
			coupons = coupons == null ? new JsonArray() : coupons;
			double price = 0;
			for (JsonElement goods : cart) {
				price += goods.getAsJsonObject().get("CurrentPrice").getAsDouble();
			}
			JsonObject order = new JsonObject();
			order.add("OpList", cart);
			if ("gets".equals(f.get("t"))) {
				order.add("VyhList", coupons);
				order.addProperty("number", cart.size());
			} else {
				JsonObject coupon = find(coupons, "YhNumber", f.get("YhNumber"));
				price -= coupon == null ? 0 : coupon.get("Money").getAsDouble();
				int id = db.getAsJsonArray("orders").size() + 1;
				order.addProperty("OrderID", String.valueOf(id));
				order.addProperty("OrderNo", String.format("NO%08d", id));
				order.addProperty("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				JsonObject record = new Gson().toJsonTree(f).getAsJsonObject();
				record.add("Order", order);
				db.getAsJsonArray("orders").add(record);
			}
			order.addProperty("TradePrice", price);
			return ok(order);
		}
		default:
			return unreadable();
		}
	}

	/** The quiz api: JSON whose Data names the paper */
	private JsonObject quiz(String call, JsonObject d) {
		String id = d.has("PaperID") ? d.get("PaperID").getAsString() : d.get("ID").getAsString();
		JsonObject paper = find(db.getAsJsonArray("papers"), "ID", id);
		if (paper == null) {
			return fail("没有这套试卷");
		}
		switch (call) {
		case "TestPaper/GetPaperRules": {
			JsonArray rules = new JsonArray();
			for (JsonElement element : paper.getAsJsonArray("Rules")) {
				JsonObject rule = element.getAsJsonObject().deepCopy();
				rule.addProperty("Count", rule.remove("Questions").getAsJsonArray().size());
				rules.add(rule);
			}
			return ok(rules);
		}
		case "TestPaper/GetPaperRuleQuestions":
			return ok(paper.get("Rules"));
		case "TestPaper/TestCountAddOne":
			paper.addProperty("TestCount", paper.get("TestCount").getAsInt() + 1);
			return ok(paper.get("TestCount"));
		case "PaperHistory/GetLastDetail": {
			JsonArray history = db.getAsJsonArray("history");
			JsonObject last = find(history, "Username", d.get("Username").getAsString(), "PaperID", id);
			if (last != null && last.get("Status").getAsInt() == 0) {
				return ok(last);
			}
			d.addProperty("QuestionNum", 0);
			history.add(d);
			return ok(null);
		}
		default:
			return unreadable();
		}
	}

	private JsonObject user(String name, String password) {
		JsonObject user = name == null ? null : db.getAsJsonObject("users").getAsJsonObject(name);
		return user != null && user.get("Password").getAsString().equals(password) ? user : null;
	}

	/** The user's fields as a login answers them, the name under nameKey, with a new token */
	private JsonObject account(String name, String nameKey) {
		JsonObject account = db.getAsJsonObject("users").getAsJsonObject(name).deepCopy();
		account.remove("Password");
		account.addProperty(nameKey, name);
		account.addProperty("Token", UUID.randomUUID().toString());
		return account;
	}

	/** The last row whose fields hold the values: find(rows, key, value, key, value...) */
	private static JsonObject find(JsonArray rows, String... fields) {
		JsonObject found = null;
		for (JsonElement row : rows) {
			JsonObject object = row.getAsJsonObject();
			boolean match = true;
			for (int i = 0; i < fields.length; i += 2) {
				match &= object.has(fields[i]) && object.get(fields[i]).getAsString().equals(fields[i + 1]);
			}
			found = match ? object : found;
		}
		return found;
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("State", Constants.HTTP_SUCCESS);
		answer.add("Data", data);
		return answer;
	}

	/** The answer to a request that the server cannot read */
	private static JsonObject unreadable() {
		JsonObject error = fail("无法识别的请求");
		error.addProperty("Code", Constants.AGREEMENT_ERROR);
		return error;
	}

	private static JsonObject fail(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("State", Constants.HTTP_FAIL);
		answer.addProperty("Msg", message);
		return answer;
	}
}
