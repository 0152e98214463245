package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the app's API server, which can't be had here: a small working replacement on
 * 127.0.0.1 that keeps its users, notes, likes, comments and push IDs in memory. It answers the
 * endpoints under /api/ that the app calls, with form parameters in and the JSON replies that
 * AsyncResponse parses out ("code" 0 for success, else non-zero with a "message").
 *
 * Run: java stubs/server/apiserver/ApiServer.java [port]   (default port 8080)
 */
public class ApiServer {

	static final int PAGE_SIZE = 20;

	private final HttpServer mServer;
	private final Map<String, Integer> mDevices = new HashMap<>();
	private final List<Map<String, Object>> mNotes = new ArrayList<>();
	private final Map<Integer, Set<Integer>> mLikes = new HashMap<>();
	private final List<Map<String, Object>> mComments = new ArrayList<>();
	private final Map<Integer, String> mPushIds = new HashMap<>();
	private int mLastUserIdx = 0;

	public ApiServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/api/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** Forgets all data (for tests that each start from an empty server). */
	public synchronized void clear() {
		mDevices.clear();
		mNotes.clear();
		mLikes.clear();
		mComments.clear();
		mPushIds.clear();
		mLastUserIdx = 0;
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API server stand-in on http://127.0.0.1:" + server.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String strEndpoint = exchange.getRequestURI().getPath().substring("/api/".length());
		Map<String, String> params = parseForm(exchange.getRequestBody());
		String strReply;
		synchronized (this) {
			strReply = reply(strEndpoint, params);
		}
		byte[] body = (strReply == null ? "" : strReply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(strReply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String reply(String strEndpoint, Map<String, String> p) {
		switch (strEndpoint) {
			case "getMessageList": return getMessageList(p);
			case "addMessage": return addMessage(p);
			case "getMessageDetail": return getMessageDetail(p);
			case "setLikeMessage": return setLikeMessage(p);
			case "addComment": return addComment(p);
			case "getCommentList": return getCommentList(p);
			case "updatePushID": return updatePushID(p);
			case "importMessages": return importMessages(p);
			default: return null;
		}
	}

	/**
	 * A new device_id gets a new user index, a known one its own. is_refresh=1 gives the notes
	 * newer than last_idx. Otherwise pages go newest first, PAGE_SIZE notes older than last_idx
	 * (the newest when it is 0); note 1, the welcome note, is left out of the pages and ends the
	 * newest one, as the app reads a page that ends with note 1.
	 */
	private String getMessageList(Map<String, String> p) {
		int nUserIdx = toInt(p.get("user_idx"));
		String strDeviceId = p.getOrDefault("device_id", "");
		if (!strDeviceId.isEmpty()) {
			nUserIdx = mDevices.computeIfAbsent(strDeviceId, k -> ++mLastUserIdx);
		}
		if (!isUser(nUserIdx)) return failure("Unknown user.");

		int nLastIdx = toInt(p.get("last_idx"));
		List<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> welcome = null;
		for (int i = mNotes.size() - 1; i >= 0; i--) {
			Map<String, Object> note = mNotes.get(i);
			int nIdx = (Integer) note.get("idx");
			if ("1".equals(p.get("is_refresh"))) {
				if (nIdx > nLastIdx) list.add(note);
			} else if (nIdx == 1) {
				welcome = note;
			} else if ((nLastIdx == 0 || nIdx < nLastIdx) && list.size() < PAGE_SIZE) {
				list.add(note);
			}
		}
		if (welcome != null && nLastIdx == 0) list.add(welcome);

		StringBuilder json = new StringBuilder("{\"code\":0,\"user_idx\":").append(nUserIdx).append(",\"message_list\":[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) json.append(',');
			appendNote(json, list.get(i), nUserIdx);
		}
		return json.append("]}").toString();
	}

	private String addMessage(Map<String, String> p) {
		int nUserIdx = toInt(p.get("user_idx"));
		String strTitle = p.getOrDefault("message_title", "");
		if (!isUser(nUserIdx) || strTitle.isEmpty()) return failure("A note needs a user and a title.");

		Map<String, Object> note = new LinkedHashMap<>();
		note.put("idx", mNotes.isEmpty() ? 1 : (Integer) mNotes.get(mNotes.size() - 1).get("idx") + 1);
		note.put("user_idx", nUserIdx);
		note.put("message_title", strTitle);
		note.put("message_body", p.getOrDefault("message_body", ""));
		note.put("message_latitude", toDouble(p.get("message_latitude")));
		note.put("message_longitude", toDouble(p.get("message_longitude")));
		note.put("author_name", p.getOrDefault("author_name", ""));
		note.put("message_password", p.getOrDefault("message_password", ""));
		note.put("reg_date", now());
		note.put("system_message", toInt(p.getOrDefault("system_message", "0")));
		note.put("allow_comment", toInt(p.getOrDefault("allow_comment", "1")));
		mNotes.add(note);
		return "{\"code\":0,\"idx\":" + note.get("idx") + "}";
	}

	private String getMessageDetail(Map<String, String> p) {
		Map<String, Object> note = findNote(toInt(p.get("message_idx")));
		if (note == null) return failure("No such note.");

		StringBuilder json = new StringBuilder("{\"code\":0,\"message_info\":");
		appendNote(json, note, toInt(p.get("user_idx")));
		json.append(',');
		appendComments(json, (Integer) note.get("idx"));
		return json.append('}').toString();
	}

	private String setLikeMessage(Map<String, String> p) {
		int nUserIdx = toInt(p.get("user_idx"));
		Map<String, Object> note = findNote(toInt(p.get("message_idx")));
		if (note == null || !isUser(nUserIdx)) return failure("No such note.");

		Set<Integer> likes = mLikes.computeIfAbsent((Integer) note.get("idx"), k -> new HashSet<>());
		if (!likes.remove(nUserIdx)) likes.add(nUserIdx);
		return "{\"code\":0}";
	}

	private String addComment(Map<String, String> p) {
		int nUserIdx = toInt(p.get("user_idx"));
		String strComment = p.getOrDefault("comment", "");
		Map<String, Object> note = findNote(toInt(p.get("message_idx")));
		if (note == null || !isUser(nUserIdx) || strComment.isEmpty()) return failure("The comment can't be added.");

		Map<String, Object> comment = new LinkedHashMap<>();
		comment.put("idx", mComments.size() + 1);
		comment.put("message_idx", note.get("idx"));
		comment.put("user_idx", nUserIdx);
		comment.put("comment", strComment);
		comment.put("reg_date", now());
		mComments.add(comment);
		return "{\"code\":0}";
	}

	private String getCommentList(Map<String, String> p) {
		StringBuilder json = new StringBuilder("{\"code\":0,");
		appendComments(json, toInt(p.get("message_idx")));
		return json.append('}').toString();
	}

	private String updatePushID(Map<String, String> p) {
		int nUserIdx = toInt(p.get("user_idx"));
		String strPushId = p.getOrDefault("push_id", "");
		if (!isUser(nUserIdx) || strPushId.isEmpty()) return failure("A push ID needs a user.");

		mPushIds.put(nUserIdx, strPushId);
		return "{\"code\":0}";
	}

	/** The push ID saved for a user, or null (for tests). */
	public synchronized String getPushId(int nUserIdx) {
		return mPushIds.get(nUserIdx);
	}

	private String importMessages(Map<String, String> p) {
		int nOldUserIdx = toInt(p.get("old_user_idx"));
		int nNewUserIdx = toInt(p.get("new_user_idx"));
		if (!isUser(nOldUserIdx) || !isUser(nNewUserIdx)) return failure("Both users are needed.");

		for (Map<String, Object> note : mNotes) {
			if ((Integer) note.get("user_idx") == nOldUserIdx) note.put("user_idx", nNewUserIdx);
		}
		return "{\"code\":0}";
	}

	private boolean isUser(int nUserIdx) {
		return nUserIdx > 0 && nUserIdx <= mLastUserIdx;
	}

	private Map<String, Object> findNote(int nIdx) {
		for (Map<String, Object> note : mNotes) {
			if ((Integer) note.get("idx") == nIdx) return note;
		}
		return null;
	}

	private void appendNote(StringBuilder json, Map<String, Object> note, int nUserIdx) {
		int nIdx = (Integer) note.get("idx");
		Set<Integer> likes = mLikes.getOrDefault(nIdx, new HashSet<>());
		int nCommentCnt = 0;
		for (Map<String, Object> comment : mComments) {
			if ((Integer) comment.get("message_idx") == nIdx) nCommentCnt++;
		}
		Map<String, Object> fields = new LinkedHashMap<>(note);
		fields.put("comment_cnt", nCommentCnt);
		fields.put("like_cnt", likes.size());
		fields.put("is_exist", likes.contains(nUserIdx) ? 1 : 0);
		appendObject(json, fields);
	}

	private void appendComments(StringBuilder json, int nMessageIdx) {
		json.append("\"comment_list\":[");
		boolean bFirst = true;
		for (Map<String, Object> comment : mComments) {
			if ((Integer) comment.get("message_idx") != nMessageIdx) continue;
			if (!bFirst) json.append(',');
			appendObject(json, comment);
			bFirst = false;
		}
		json.append(']');
	}

	private static void appendObject(StringBuilder json, Map<String, Object> fields) {
		json.append('{');
		boolean bFirst = true;
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			if (!bFirst) json.append(',');
			appendString(json, field.getKey());
			json.append(':');
			if (field.getValue() instanceof String) appendString(json, (String) field.getValue());
			else json.append(field.getValue());
			bFirst = false;
		}
		json.append('}');
	}

	private static void appendString(StringBuilder json, String str) {
		json.append('"');
		for (char c : str.toCharArray()) {
			if (c == '"' || c == '\\') json.append('\\').append(c);
			else if (c < 0x20) json.append(String.format("\\u%04x", (int) c));
			else json.append(c);
		}
		json.append('"');
	}

	private static String failure(String strMessage) {
		StringBuilder json = new StringBuilder("{\"code\":1,\"message\":");
		appendString(json, strMessage);
		return json.append('}').toString();
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);

		Map<String, String> params = new HashMap<>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			if (pair.isEmpty()) continue;
			int nEq = pair.indexOf('=');
			String strKey = nEq < 0 ? pair : pair.substring(0, nEq);
			String strValue = nEq < 0 ? "" : pair.substring(nEq + 1);
			params.put(URLDecoder.decode(strKey, "UTF-8"), URLDecoder.decode(strValue, "UTF-8"));
		}
		return params;
	}

	private static String now() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter.format(new Date());
	}

	private static int toInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			return 0;
		}
	}

	private static double toDouble(String str) {
		try {
			return Double.parseDouble(str);
		} catch (Exception e) {
			return -10000;
		}
	}
}
