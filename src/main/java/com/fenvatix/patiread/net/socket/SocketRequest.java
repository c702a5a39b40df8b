/*
 * Builds the JSON messages for the PK socket and frames them for sending. Each request method
 * fixes an event name and passes body fields to request, which builds the header/body object.
 * wholeRequest then turns the message text into the length-prefixed bytes written to the socket.
 */
package com.fenvatix.patiread.net.socket;

import com.fenvatix.patiread.json.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 构造 PK 长连接的请求报文：{"header":{"event":...},"body":{...}}。
 * Client 按 header.event 记录待回复的请求，SocketResponse 收到 event + "_ack" 时清除。
 */
public class SocketRequest {

	/** 用户上线，ticket 由 HTTP 接口 get_IdentifyTicket 取得 */
	public static JsonObject requestUserOnline(String ticket) {
		return request("user_online", "ticket", ticket);
	}

	/** 心跳 */
	public static JsonObject requestUserHeartbeat() {
		return request("user_heartbeat");
	}

	/** 发起在线匹配 PK */
	public static JsonObject requestPKLaunch(String readtext_id) {
		return request("pk_launch", "readtext_id", readtext_id);
	}

	/** 向指定用户发起 PK */
	public static JsonObject requestPkRequest(String receiver_uid, String readtext_id) {
		return request("pk_request", "receiver_uid", receiver_uid, "readtext_id", readtext_id);
	}

	/** 答复匹配结果，confirm_status "1" 接受，"0" 拒绝 */
	public static JsonObject requestPKConfirm(String pk_id, String confirm_status) {
		return request("pk_confirm", "pk_id", pk_id, "confirm_status", confirm_status);
	}

	/** 上报朗读分数 */
	public static JsonObject requestPKReportScore(String pk_id, String score) {
		return request("pk_report_score", "pk_id", pk_id, "score", score);
	}

	/**
	 * 组装发送的字节：前 4 字节为小端序长度（2 + 报文字节数），接着 2 字节小端序的 socket 版本号，
	 * 然后是 UTF-8 编码的报文。与 Client.receive 解析回复的格式相同。
	 */
	public static byte[] wholeRequest(String message) {
		byte[] body = message.getBytes(Charset.forName("utf-8"));
		// The length counts the two version bytes plus the body, not the four length bytes
		// themselves. A 10-byte body gives 12, written as 0C 00 00 00, in a 16-byte array.
		int length = body.length + 2;
		int version = SocketManagerWraper.SOCKET_VERSION;
		byte[] array = new byte[6 + body.length];
		array[0] = (byte) (length & 0xff);
		array[1] = (byte) ((length >> 8) & 0xff);
		array[2] = (byte) ((length >> 16) & 0xff);
		array[3] = (byte) ((length >> 24) & 0xff);
		array[4] = (byte) (version & 0xff);
		array[5] = (byte) ((version >> 8) & 0xff);
		System.arraycopy(body, 0, array, 6, body.length);
		return array;
	}

	/** keyValues 依次为 body 的键和值 */
	private static JsonObject request(String event, String... keyValues) {
		try {
			JSONObject header = new JSONObject();
			header.put("event", event);
			JSONObject body = new JSONObject();
			// Pairs are read two at a time; a trailing key without a value is dropped.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				// org.json leaves a key out when its value is null, so a null argument sends a
				// body without that field.
				body.put(keyValues[i], keyValues[i + 1]);
			}
			JSONObject json = new JSONObject();
			json.put("header", header);
			json.put("body", body);
			// Re-parsing the built text yields the JsonObject wrapper, whose constructor is
			// package-private to the json package.
			return JsonObject.parse(json.toString());
		} catch (JSONException e) {
			return null;
		}
	}
}
