package com.fenvatix.patiread.net.socket;

/**
 * Address and port that singelConnect opens its non-blocking channel to; the system properties
 * patiread.socket.host and patiread.socket.port replace them.
 */
public class SocketManagerWraper {
	
	/**Socket服务器地址**/
	public static final String HOST = System.getProperty("patiread.socket.host", "203.0.113.10");
	/**Socket端口号**/
	public static final int PORT = Integer.getInteger("patiread.socket.port", 9701);
	/**socket版本号**/
	public static final int SOCKET_VERSION = 1;
	public static final int SUCCESS = 200;
	public static final int FAIL = 500;

}
