/*
 * Keeps one TCP link to the server open over a non-blocking NIO channel, writes framed JSON
 * requests and passes each decoded JSON reply to SocketResponse. connect starts a guard thread
 * that reconnects through singelConnect when the socket is down, and a heartbeat thread that pings
 * while it is up. singelConnect runs its selector loop on the guard thread, which stays there
 * until close ends that loop. The static CONNECT_STATUS, CONNECT and IS_SEND flags are shared by
 * these threads and by the one-off writer threads that sendMessage starts; close resets them and
 * exit stops both loops.
 */
package com.fenvatix.patiread.net.socket;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.utils.MyLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

public class Client {
	
	/**发送消息超时时间, 单位ms**/
	public static final int COUNTDOWN_TIME = 30000;
	/**Socket超时时间, 单位ms**/
	private static final int SOCKET_TIMEOUT = 1000 * 30;
	public static final boolean NEED_SOCKRT = false;
	private static final int CONNECT_CLOSE = 0;
	private static final int CONNECTING = 1;
	private static final int CONNECTED = 2;
	/**
	 * Starts at 0, which is CONNECT_CLOSE; the guard thread sets CONNECTING, the connect event
	 * sets CONNECTED, and close sets it back.
	 */
	private static int CONNECT_STATUS;

	private static Client client;
	/**存储已发送的消息, key : event, value : json**/
	public static HashMap<String, String> methodMap = new HashMap<String, String>();
	/**需要保持心跳标志位**/
	public static boolean NEED_HEART_THREAD = false;
	/**需要通讯守护标志位**/
	public static boolean NEED_CONNECT_GUARD_THREAD = false;
	/**单次连接标志位**/
	private static boolean CONNECT = false;
	/**user_online是否调用成功标志位**/
	public static boolean IS_SEND = false;
	
	private Charset charset = Charset.forName("utf-8");
	private SocketChannel socketChannel = null;
	private Selector selector = null;
	/**服务器端响应**/
	private SocketResponse response = null;
	private ByteBuffer receiveBuffer = null;
	private ByteBuffer sendBuffer = null;
	
	private Client() {
		init();
	}

	/**
	 * Lazily creates the one instance; both worker threads are fields of it, and a Thread can be
	 * started only once, so connect may run once per instance.
	 */
	public static Client getInstance() {
		if (client == null) {
			client = new Client();
		}
		return client;
	}
	
	private void init() {
		if (response == null) {
			response = SocketResponse.getInstance();
		}
		if (receiveBuffer == null) {
			// 10 KiB caps one reply frame: receive rejects any body longer than 10240 - 6 bytes.
			receiveBuffer = ByteBuffer.allocate(10 * 1024);
		}
		if (sendBuffer == null) {
			sendBuffer = ByteBuffer.allocate(10 * 1024);
		}
		// methodMap is static, so entries from an earlier instance are dropped here.
		if (methodMap != null) {
			methodMap.clear();
		}
	}
	
	public void connect() {
		MyLog.i("SocketClient", "-------------------connect...");
		//开启长连接守护线程
		NEED_CONNECT_GUARD_THREAD = true;
		socketConnectGuardThread.start();
		
		//开启心跳上报
		NEED_HEART_THREAD = true;
		heartThread.start();
	}

	private Thread socketConnectGuardThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			MyLog.i("SocketClient", "通讯守护线程run...NEED_CONNECT_GUARD_THREAD = " + NEED_CONNECT_GUARD_THREAD);
			while (NEED_CONNECT_GUARD_THREAD) {
				MyLog.i("SocketClient", "长连接...isConnected() = " + isConnected() 
						+ "，userID = " + MyappInfo.get_LoginInfoData().get_userId() + "，" + (MyappInfo.isBind() ? "已经绑定手机号" : "未绑定手机号"));
				// Reconnects only when the socket is down, a user id is present and the phone is
				// bound; otherwise it just sleeps and checks again.
				if (!isConnected() && !TextUtils.isEmpty(MyappInfo.get_LoginInfoData().get_userId()) && MyappInfo.isBind()) {
					MyLog.i("SocketClient", "CONNECT_STATUS = " + (CONNECT_STATUS == 0 ? "关闭状态" : (CONNECT_STATUS == 1 ? "正在连接状态" : "连接成功状态")));
					switch (CONNECT_STATUS) {
					case CONNECT_CLOSE:
						MyLog.i("SocketClient", "需要建立通讯...");
						// close resets CONNECT_STATUS to CONNECT_CLOSE, so CONNECTING must be set
						// after it. Otherwise the next pass would open a second channel while this
						// one is still connecting.
						close();
						CONNECT_STATUS = CONNECTING;
						singelConnect();
						break;
					case CONNECTING:
						MyLog.i("SocketClient", "不要急，正在建立通讯...");
						break;
					case CONNECTED:
						MyLog.i("SocketClient", "通讯已经连接好...");
						break;
					default:
						break;
					}
				}
				try {
					// 30000 / 6 = 5000 ms between checks.
					Thread.sleep(COUNTDOWN_TIME / 6);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}, "patiGuardThread");
	
	private void singelConnect() {
		MyLog.i("SocketClient", "**********---------singelConnect...");
		try {
			socketChannel = SocketChannel.open();
			InetSocketAddress address = new InetSocketAddress(SocketManagerWraper.HOST, SocketManagerWraper.PORT);
			socketChannel.configureBlocking(false);
			selector = Selector.open();
			// OP_CONNECT is registered before connect so that the completion of the non-blocking
			// connect shows up as a selected key.
			socketChannel.register(selector, SelectionKey.OP_CONNECT);
			socketChannel.connect(address);
			// Clears any partial frame left from the previous connection, so it is not parsed as
			// the start of new data.
			receiveBuffer.clear();
			CONNECT = true;
			while (CONNECT) {
				selector.select();
				if (!selector.isOpen()) {
					MyLog.i("SocketClient", "selector已经关闭~");
					break;
				}
				Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
				while (keys.hasNext()) {
					try {
						SelectionKey key = keys.next();
						if (!key.isValid()) {
							MyLog.i("SocketClient", "该key已经失效~");
							break;
						}
						if (key.isConnectable()) {
							MyLog.i("SocketClient", "连接是否成功...finish = "+ socketChannel.finishConnect());
							CONNECT_STATUS = CONNECTED;
							// Re-registering replaces the interest set with OP_READ. Message what
							// = 1 then goes to the dialog handler.
							socketChannel.register(selector, SelectionKey.OP_READ);
							Message message = new Message();
							message.what = 1;
							response.dialogHandler.sendMessage(message);
						} else if (key.isReadable()) {
							receive(key);
						}
						// The selector never removes keys from its selected set itself; without
						// this, the same event would be handled again on the next select.
						keys.remove();
					} catch (Exception e) {
						MyLog.i("SocketClient", "处理key事件出错");
						// close sets CONNECT to false and closes the selector, so the outer loop
						// ends and the guard thread can reconnect later.
						close();
						e.printStackTrace();
					}
				}
			}
			close();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			close();
		}
	}
	
	/**心跳线程**/
	private Thread heartThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			MyLog.i("SocketClient", "心跳报文线程run...");
			while (NEED_HEART_THREAD) {
				if (isConnected()) {
					MyLog.i("SocketClient", "\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764-----------heartMessage-------\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764\u2764");
					// Heartbeats bypass the IS_SEND check in sendMessage and start no timeout.
					sendMessage(SocketRequest.requestUserHeartbeat().toString());
				}
				try {
					Thread.sleep(60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}, "patiHeartThread");
	
	/**
	 * Reads header.event from the JSON before sending. While not CONNECTED, it posts toast message
	 * 16 and returns, except that heartbeats return silently. Until IS_SEND is true, only
	 * user_heartbeat and user_online are let through.
	 */
	public void sendMessage(String message) {
		MyLog.i("SocketClient", ">>>>>>>>>>>>>>>>>>----sendMessage...");
		MyLog.i("SocketClient", "请求的数据, request = " + message);
		final JsonObject json = JsonObject.parse(message);
		final String event = json.getJsonObject("header").getString("event");
		if (CONNECT_STATUS != CONNECTED) {
			MyLog.i("SocketClient", "当前长连接处于断开状态...");
			if (!TextUtils.equals("user_heartbeat", event)) {
				Message msg = new Message();
				msg.what = 16;
				Bundle bundle = new Bundle();
				bundle.putString("toastMessage", "大王，当前网络好像有点小问题，请检查网络后重试...");
				msg.setData(bundle);
				response.dialogHandler.sendMessage(msg);
			}
			return;
		}
		if (!TextUtils.equals("user_heartbeat", event) && !IS_SEND && !TextUtils.equals("user_online", event)) {
			//当前用户还未调用user_online成功，无法做任何操作...
			MyLog.i("SocketClient", "当前用户还未调用user_online成功...");
			Message msg = new Message();
			msg.what = 16;
			Bundle bundle = new Bundle();
			bundle.putString("toastMessage", "大王，当前网络好像有点小问题，请检查网络后重试...");
			msg.setData(bundle);
			response.dialogHandler.sendMessage(msg);
			return;
		}
		if (TextUtils.isEmpty(MyappInfo.get_LoginInfoData().get_userId())) {
			//当前用户userID为空，无法做任何操作
			MyLog.i("SocketClient", "userID为空");
			return;
		}
		// Each send writes on its own thread. The sendBuffer monitor keeps writers in order,
		// because they share one buffer.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				MyLog.i("SocketClient", "run()..., threadId = " + Thread.currentThread().getId());
				synchronized (sendBuffer) {
					sendBuffer.clear();
					byte[] array = SocketRequest.wholeRequest(message);
					sendBuffer.put(array);
					try {
						// remaining() is 10240 minus the request length, so a request of exactly
						// 10240 bytes is not written.
						if (sendBuffer.remaining() == 0) {
							return;
						}
						synchronized (sendBuffer) {
							sendBuffer.flip();
							if (socketChannel != null && isConnected()) {
								while (sendBuffer.hasRemaining()) {
									// A non-blocking write may send only part of the buffer, so
									// this loops until all of it is out.
									socketChannel.write(sendBuffer);
								}
								if (!TextUtils.equals("user_heartbeat", event)) {
									// Keyed by event, so a second pending request with the same
									// event replaces the first. Message 15 with the event is
									// posted after 30000 ms for the handler to treat as a timeout.
									methodMap.put(event, message);
									Message msg = new Message();
									msg.what = 15;
									msg.obj = event;
									response.dialogHandler.sendMessageDelayed(msg, COUNTDOWN_TIME);
								}
							} else {
								MyLog.i("SocketClient", "socketChannel为" + (socketChannel == null ? "空" : "不空") + ", isConnected() = " + isConnected());
							}
						}
					} catch (IOException e) {
						close();
						e.printStackTrace();
					} catch (Exception e) {
						close();
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Called on the selector thread. New bytes go after any incomplete frame that compact kept at
	 * the front of receiveBuffer.
	 */
	private void receive(SelectionKey key) {
		MyLog.i("SocketClient", "<<<<<<<<<<<<<<--------receive...");
		SocketChannel socketChannel = (SocketChannel) key.channel();
		int flags;
		try {
			flags = socketChannel.read(receiveBuffer);
			// -1 means the server closed the stream.
			if (flags == -1) {
				MyLog.i("SocketClient", "receive...flags == -1");
				Message message = new Message();
				message.what = 16;
				Bundle bundle = new Bundle();
				bundle.putString("toastMessage", "大王，当前网络好像有点小问题，请检查网络后重试...");
				message.setData(bundle);
				response.dialogHandler.sendMessage(message);
				close();
			} else {
				receiveBuffer.flip();
				// A frame needs at least its 6 header bytes before the length can be read.
				while (receiveBuffer.remaining() >= 6) {
					int start = receiveBuffer.position();
					// 获取ByteBuffer关联的byte数组
					byte[] buf = receiveBuffer.array();
					// 头部前4个字节存储返回字符串数组长度
					byte[] indicateByteArray = new byte[4];
					System.arraycopy(buf, start, indicateByteArray, 0, indicateByteArray.length);
					// 高低位换算
					int arrayRealLength = (indicateByteArray[0] & 0xff) | ((indicateByteArray[1] & 0xff) << 8) | (((indicateByteArray[2] & 0xff) << 16) | (indicateByteArray[3] & 0xff) << 24);
					arrayRealLength -= 2;
					MyLog.i("SocketClient", "length = " + arrayRealLength);
					// A negative length or a body too large for the buffer cannot be framed, so
					// the connection is dropped.
					if (arrayRealLength < 0 || arrayRealLength > buf.length - 6) {
						MyLog.i("SocketClient", "receive...length out of range");
						close();
						return;
					}
					// The body is not all here yet. The bytes stay in the buffer and the next read
					// completes them.
					if (receiveBuffer.remaining() < 6 + arrayRealLength) {
						break;
					}
					byte[] realByteArray = new byte[arrayRealLength];
					// 数据从第6个字节开始
					System.arraycopy(buf, start + 6, realByteArray, 0, arrayRealLength);
					// Moves past this frame so the loop can parse the next frame in the same read.
					receiveBuffer.position(start + 6 + arrayRealLength);
					// 使用字符集解码
					String jsonString = charset.decode(ByteBuffer.wrap(realByteArray)).toString();
					if (!TextUtils.isEmpty(jsonString)) {
						JsonObject json = JsonObject.parse(jsonString);
						// 获取请求返回json
						MyLog.i("SocketClient", "返回的数据，result = " + json.toJsonString());
						response.responseProcess(json);
					}
				}
				// Moves unread bytes to the front and restores write mode for the next read.
				receiveBuffer.compact();
			}
		} catch (IOException e) {
			close();
			e.printStackTrace();
		}
	}
	
	/**
	 * Setting CONNECT false and closing the selector wakes a blocked select; the loop then sees
	 * the selector is closed and leaves.
	 */
	public void close() {
		MyLog.i("SocketClient", "\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7------close...");
		IS_SEND = false;
		CONNECT_STATUS = CONNECT_CLOSE;
		CONNECT = false;
		try {
			if (selector != null && selector.isOpen()) {
				selector.close();
				selector = null;
			}
			if (socketChannel != null) {
				socketChannel.socket().close();
				if (socketChannel != null) {
					socketChannel.close();
				}
			}
			socketChannel = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void exit() {
		MyLog.i("SocketClient", "oooooooooooooooooo---------exit...");
		IS_SEND = false;
		NEED_CONNECT_GUARD_THREAD = false;
		// interrupt cuts short the sleep in each thread, so the loops see their cleared flag
		// without waiting out 5 s or 60 s.
		socketConnectGuardThread.interrupt();
		NEED_HEART_THREAD = false;
		heartThread.interrupt();
		CONNECT = false;
		if (methodMap != null) {
			methodMap.clear();
		}
		try {
			if (selector != null && selector.isOpen()) {
				selector.close();
			}
			if (socketChannel != null) {
				socketChannel.socket().close();
				if (socketChannel != null) {
					socketChannel.close();
				}
			}
			socketChannel = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks the socket itself, not CONNECT_STATUS, so it returns false while a connect is still
	 * pending.
	 */
	public boolean isConnected() {
		try {
			if (socketChannel == null || socketChannel.socket() == null || !socketChannel.socket().isConnected() || socketChannel.socket().isClosed()) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
