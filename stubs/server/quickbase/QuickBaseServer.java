/*
 * Stand-in for QuickBase, the hosted database the app talks to, which can't be had here: a small server of
 * the three calls of its XML API that the app makes (API_Authenticate, API_DoQuery, API_EditRecord), on
 * 127.0.0.1, over the bartender table held in memory. Answers are computed from the request and the table,
 * in QuickBase's reply shapes. The tests start it and point Constants' URLs at it (see the README).
 */
package quickbase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class QuickBaseServer {
	/** The bartender table's fields: fid and label. */
	private static final Map<Integer, String> LABELS = new LinkedHashMap<>();
	static {
		LABELS.put(3, "Record ID#");
		LABELS.put(6, "Name");
		LABELS.put(7, "First Name");
		LABELS.put(8, "Last Name");
		LABELS.put(12, "Email");
		LABELS.put(32, "Weekend Period");
		LABELS.put(36, "Weekend 1 UID");
		LABELS.put(39, "Weekend 2 UID");
		LABELS.put(40, "In Use");
		LABELS.put(41, "Done");
	}
	private static final Pattern QUERY_TERM = Pattern.compile("\\{(\\d+)\\.EX\\.'([^']*)'\\}");

	private final String username;
	private final String password;
	private final Set<String> tickets = new HashSet<>();
	private final Map<Integer, Map<Integer, String>> records = new TreeMap<>();
	private final Map<Integer, Long> updateIds = new HashMap<>();
	private long lastUpdateId = 1000;
	private HttpServer server;

	public QuickBaseServer(String username, String password){
		this.username = username;
		this.password = password;
	}

	/** Starts on a free port of 127.0.0.1 and returns its base URL, http://127.0.0.1:port/db/. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/db/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/db/";
	}

	public void stop(){ server.stop(0); }

	/** Adds a record with these field values; returns its record id (field 3). */
	public synchronized int addRecord(Map<Integer, String> fields){
		int rid = records.size() + 1;
		records.put(rid, new HashMap<>(fields));
		records.get(rid).put(3, String.valueOf(rid));
		updateIds.put(rid, ++lastUpdateId);
		return rid;
	}

	public synchronized Map<Integer, String> record(int rid){ return new HashMap<>(records.get(rid)); }

	/** Sets fields of a record as any user would, giving it a new update_id; returns how many changed. */
	public synchronized int edit(int rid, Map<Integer, String> fields){
		int changed = 0;
		for (Map.Entry<Integer, String> field : fields.entrySet()){
			if (!field.getValue().equals(records.get(rid).put(field.getKey(), field.getValue()))){ changed++; }
		}
		updateIds.put(rid, ++lastUpdateId);
		return changed;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		Map<Integer, String> fields = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")){
			String[] kv = pair.split("=", 2);
			params.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
		}
		String action = exchange.getRequestHeaders().containsKey("QUICKBASE-ACTION")
				? exchange.getRequestHeaders().getFirst("QUICKBASE-ACTION") : params.get("a");
		byte[] body = exchange.getRequestBody().readAllBytes();
		StringBuilder reply = new StringBuilder();
		String error = null;
		try {
			if (body.length > 0){ readXml(body, params, fields); }
			if ("API_Authenticate".equals(action)){
				error = authenticate(params, reply);
			} else if (!tickets.contains(params.get("ticket"))){
				// Tickets never expire in this stub and API_Authenticate's hours parameter is
				// ignored, unlike QuickBase, which rejects a ticket once those hours have passed.
				error = "4 Bad or expired authentication ticket";
			} else if ("API_DoQuery".equals(action)){
				error = doQuery(params, reply);
			} else if ("API_EditRecord".equals(action)){
				error = editRecord(params, fields, reply);
			} else {
				error = "2 Invalid input: unknown action " + action;
			}
		} catch (Exception e){
			error = "2 Invalid input: " + e.getMessage();
		}
		String[] code = error == null ? new String[]{"0", "No error"} : error.split(" ", 2);
		if (error != null){ reply.setLength(0); }
		byte[] out = ("<?xml version=\"1.0\" ?>\n<qdbapi><action>" + escape(String.valueOf(action)) + "</action><errcode>"
				+ code[0] + "</errcode><errtext>" + escape(code[1]) + "</errtext>" + reply + "</qdbapi>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream stream = exchange.getResponseBody()){ stream.write(out); }
	}

	/** Each child of qdbapi: a field element by its fid, any other by its name. */
	private static void readXml(byte[] body, Map<String, String> params, Map<Integer, String> fields) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body)).getDocumentElement();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()){
			if (!(node instanceof Element)){ continue; }
			Element element = (Element) node;
			if (element.getTagName().equals("field")){
				fields.put(Integer.parseInt(element.getAttribute("fid")), element.getTextContent());
			} else {
				params.put(element.getTagName(), element.getTextContent());
			}
		}
	}

	private String authenticate(Map<String, String> params, StringBuilder reply){
		if (!username.equals(params.get("username")) || !password.equals(params.get("password"))){
			return "20 Unknown username/password";
		}
		String ticket = UUID.randomUUID().toString().replace("-", "");
		tickets.add(ticket);
		reply.append("<ticket>").append(ticket).append("</ticket><userid>").append(Math.abs(username.hashCode()))
				.append("</userid>");
		return null;
	}

	/** The query: {fid.EX.'value'} terms joined by AND; clist: the fids to return; options: num-n. */
	private String doQuery(Map<String, String> params, StringBuilder reply){
		Map<Integer, String> terms = new HashMap<>();
		// Only EX terms joined by AND are understood here; another operator, an OR or an absent
		// query fails as invalid input, whereas QuickBase accepts them and returns every record
		// when no query is given.
		for (String term : params.getOrDefault("query", "").split("AND")){
			Matcher matcher = QUERY_TERM.matcher(term.trim());
			if (!matcher.matches()){ return "2 Invalid input: query " + term; }
			terms.put(Integer.parseInt(matcher.group(1)), matcher.group(2));
		}
		Matcher num = Pattern.compile("num-(\\d+)").matcher(params.getOrDefault("options", ""));
		// Only num-n is read from options in this stub; QuickBase's other options, such as
		// sortorder and skp-n, are ignored.
		int max = num.find() ? Integer.parseInt(num.group(1)) : Integer.MAX_VALUE;
		for (Map.Entry<Integer, Map<Integer, String>> record : records.entrySet()){
			if (max == 0){ break; }
			boolean matches = true;
			for (Map.Entry<Integer, String> term : terms.entrySet()){
				matches &= term.getValue().equalsIgnoreCase(record.getValue().getOrDefault(term.getKey(), ""));
			}
			if (!matches){ continue; }
			max--;
			reply.append("<record>");
			// A missing clist throws here and comes back as errcode 2, whereas QuickBase falls
			// back to the table's default columns.
			for (String fid : params.get("clist").split("\\.")){
				String tag = LABELS.get(Integer.parseInt(fid)).toLowerCase().replaceAll("[^a-z0-9]", "_");
				reply.append('<').append(tag).append('>')
						.append(escape(record.getValue().getOrDefault(Integer.parseInt(fid), "")))
						.append("</").append(tag).append('>');
			}
			reply.append("<update_id>").append(updateIds.get(record.getKey())).append("</update_id></record>");
		}
		return null;
	}

	/** A stale update_id (another edit came between) is refused with errcode 60. */
	private String editRecord(Map<String, String> params, Map<Integer, String> fields, StringBuilder reply){
		int rid = Integer.parseInt(params.get("rid"));
		if (!records.containsKey(rid)){ return "30 No such record"; }
		if (params.containsKey("update_id") && !params.get("update_id").equals(String.valueOf(updateIds.get(rid)))){
			return "60 Update conflict detected";
		}
		int changed = edit(rid, fields);
		reply.append("<rid>").append(rid).append("</rid><num_fields_changed>").append(changed)
				.append("</num_fields_changed><update_id>").append(updateIds.get(rid)).append("</update_id>");
		return null;
	}

	private static String escape(String text){
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
