/*
 * Keeps one TCP connection to a host and port on a background daemon thread and hands each text
 * line it reads to a Callback. connect() first calls close(), then starts a thread whose Runnable
 * opens the socket within the timeout, builds the line writer and reader, reports onConnected and
 * loops on readLine until the client is disabled, the stream ends or a read fails, reporting
 * failures through onError. send() and close() run on other threads; the isEnable flag, read and
 * written through synchronized accessors, is what tells the loop to stop. Callback methods run on
 * the reading thread.
 */
package com.dorratra.mpay2park.enforcement.utils.sockets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * Класс создает соединение с сервером
 * Для получения сообщений от сервера для обработки используется callback Callback Listener.
 * Создание соединения происходит в отдельном потоке.
 */
public class SocketClient {

	// 1000 ms
	private static final int TIMEOUT_DEFAULT = 1000;

	private Socket socket = null;

	private PrintWriter output = null;
	private BufferedReader input = null;

	private String remoteAddr;
	private int remotePort;

	private Thread thread;
	private Runnable runnable;

	private Callback callback;

	private boolean isEnable;
	private int timeout  = TIMEOUT_DEFAULT;

	public interface Callback {

		public abstract void onConnected();

		public abstract void onReceive(String response);

		public abstract void onError(ESocketError eError);
	}

	public static enum ESocketError {
		SUCCESS(0),
		CLOSE(1),
		CREATE_ERR(2),
		UNKNOW_HOST(3);

		private int code;

		ESocketError(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Maps a numeric code back to its constant; any code outside 0 to 3 yields SUCCESS, so
		 * getType(7) returns SUCCESS.
		 */
		public static ESocketError getType(int code) {
			ESocketError eReturn;
			switch (code) {
			case 0:
				eReturn = SUCCESS;
				break;
			case 1:
				eReturn = CLOSE;
				break;
			case 2:
				eReturn = CREATE_ERR;
				break;
			case 3:
				eReturn = UNKNOW_HOST;
				break;

			default:
				eReturn = SUCCESS;
				break;
			}
			return eReturn;
		}
	}

	/**
	 * Synchronized so the reading thread sees the value written by connect() and close() on
	 * another thread.
	 */
	private synchronized void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	private synchronized boolean isEnable() {
		return isEnable;
	}

	/**
	 * Returns null when the client was disabled before the thread got here, SUCCESS when the
	 * socket and both streams are ready, otherwise the kind of failure.
	 */
	private ESocketError initSocket() {
		ESocketError error = null;
		if (isEnable()) {
			try {
				socket = new Socket();
				SocketAddress socketAddress = new InetSocketAddress(remoteAddr, remotePort);
				// Blocks for at most timeout milliseconds; a timeout throws an IOException and is
				// reported as CREATE_ERR.
				socket.connect(socketAddress, timeout);

				error = ESocketError.SUCCESS;
			} catch (UnknownHostException e) {
				error = ESocketError.UNKNOW_HOST;
				e.printStackTrace();
			} catch (IOException e) {
				error = ESocketError.CREATE_ERR;
				e.printStackTrace();
			}
			if (error != null && error.getCode() == ESocketError.SUCCESS.getCode()) {
				try {
					// Auto-flush is on, so each println in send() goes out to the socket at once.
					output = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(socket.getOutputStream())),
							true);
					input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				} catch (IOException e) {
					error = ESocketError.CREATE_ERR;
					e.printStackTrace();
				}
			}
		}
		return error;
	}

	/**
	 * Built once and reused by later connect() calls; destroy() clears it so the next connect()
	 * builds it again.
	 */
	private void initRunnable() {
		if (runnable == null) {
			runnable = new Runnable() {

				@Override
				public void run() {
					ESocketError error = initSocket();

					if (error != null && error.getCode() == ESocketError.SUCCESS.getCode()) {
						String response = null;
						if (callback != null) {
							callback.onConnected();
						}
						while (isEnable()) {
							if (Thread.interrupted()) break;
							try {
								response = input.readLine();

							} catch (Exception e) {
								e.printStackTrace();
								// Once close() has cleared or closed the socket, a read broken by
								// that close reports nothing.
								if (null != socket && !socket.isClosed() && callback != null) {
									callback.onError(ESocketError.CLOSE);
								}
								// A failed read ends this connection; the last line is not
								// passed on again.
								break;
							}

							// A null line means the peer closed the stream; it is reported as
							// CLOSE and the loop ends.
							if (response != null && null != socket && socket.isConnected() &&
									!socket.isClosed()) {
								if (callback != null) {
									callback.onReceive(response);
								}
							} else {
								if (callback != null) {
									callback.onError(ESocketError.CLOSE);
								}
								// The end of the stream ends this connection
								break;
							}
						}
					} else {
						if (callback != null) {
							callback.onError(error);
						}
					}
				}
			};
		}
	}

	/**
	 * Closing the socket makes a blocked readLine throw, which ends the reading loop; the
	 * interrupt only stops a loop that is between reads. Every step is attempted even after one
	 * throws, and any such failure makes the result false.
	 */
	public synchronized boolean close() {
		// STOP THREAD AND CLOSE SOCKET
		boolean isSuccess = true;
		// Disabled first, so the reading loop stops at its next check even if a later step fails.
		setEnable(false);
		if (socket != null && !socket.isClosed()) {
			try {
				socket.shutdownOutput();
			} catch (IOException e) {
				isSuccess = false;
				e.printStackTrace();
			}
			try {
				socket.shutdownInput();
			} catch (IOException e) {
				isSuccess = false;
				e.printStackTrace();
			}
			try {
				socket.close();
			} catch (IOException e) {
				isSuccess = false;
				e.printStackTrace();
			}
		}
		socket = null;
		if (output != null) {
			output.flush();
			output.close();
		}
		output = null;
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				isSuccess = false;
				e.printStackTrace();
			}
		}
		input = null;

		if (thread != null) {
			if (thread.isAlive()) {
				thread.interrupt();
			}
		}

		return isSuccess;
	}

	/**
	 * Returns false and sends nothing before the thread has connected and built the writer, or
	 * after close(); checkError() also flushes and catches an earlier write failure. True only
	 * means the line was handed to the writer.
	 */
	public boolean send(String data) {
		// SEND DATA IF ALIVE
		boolean isSuccess = false;
		if (socket != null && socket.isConnected() && isEnable()
				&& output != null && !output.checkError()
				&& thread != null && thread.isAlive()) {
			output.println(data);
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Same checks as send() except the thread test.
	 */
	public boolean isSonnected() {
		boolean isConnected = false;
		if (null != socket && socket.isConnected() && isEnable()
				&& output != null && !output.checkError()) {
			isConnected = true;
		}
		return isConnected;
	}

	public synchronized void connect(String host, int port) {

		// Any earlier connection and thread are shut down before the new address is stored.
		close();
		
		this.remoteAddr = host;
		this.remotePort = port;
		initRunnable();
		thread = new Thread(runnable);
		thread.setDaemon(true);
		// Enabled before start(), because initSocket() does not connect while the flag is off.
		setEnable(true);
		thread.start();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * After this no callbacks are delivered, and a later connect() builds a fresh Runnable.
	 */
	public void destroy() {
		close();
		socket = null;
		remoteAddr = null;
		runnable = null;
		this.callback = null;
	}

	/***
	 * Default 1 000 ms
	 *
	 * @param timeout in ms
	 */
	public void setTimeout(int timeout) {
		// Read only when a connection is opened, so it takes effect at the next connect().
		this.timeout = timeout;
	}
}
