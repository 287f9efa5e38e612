/*
 * Gives HTTPS requests a DefaultHttpClient whose "http" scheme uses plain sockets on port 80 and
 * whose "https" scheme goes through TlsSocketFactory on port 443. For each HTTPS connection,
 * TlsSocketFactory first opens and connects a plain socket. It then wraps that socket in TLS with
 * the platform's default SSLSocketFactory, turns on host name checking and completes the handshake
 * before HttpClient gets the socket.
 */
package com.landalin.jntv.tool;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * https请求用的HttpClient(JNTV.sdoPost)<br>
 * 证书和主机名按平台的规则校验：服务器的证书须被系统信任(javax.net.ssl.trustStore等系统属性)，并包含所访问的主机名。
 * TLS由平台的SSLSocketFactory直接建立，不经过HttpClient自带的SSL类(平台里同名的旧版类会遮住它们)
 */
public class HttpsClient {

	public static HttpClient getHttpsClient() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new TlsSocketFactory()));
		return new DefaultHttpClient(new BasicClientConnectionManager(registry));
	}

	private static class TlsSocketFactory implements SchemeLayeredSocketFactory {

		@Override
		public Socket createSocket(HttpParams params) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(Socket sock, InetSocketAddress remote, InetSocketAddress local,
				HttpParams params) throws IOException {
			// Prefer the requested HttpHost name over the resolved address, so the certificate is
			// checked against the name the caller asked for.
			String host = remote instanceof HttpInetSocketAddress
					? ((HttpInetSocketAddress) remote).getHttpHost().getHostName() : remote.getHostName();
			if (local != null) {
				sock.bind(local);
			}
			// With no CONNECTION_TIMEOUT set, the value is 0, which waits without limit.
			sock.connect(remote, params.getIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 0));
			return createLayeredSocket(sock, host, remote.getPort(), params);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params)
				throws IOException {
			// autoClose true: closing the TLS socket also closes the plain socket it wraps.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
					host, port, true);
			SSLParameters p = ssl.getSSLParameters();
			// "HTTPS" makes the handshake reject a certificate that does not name host, not just
			// one outside the trusted chain.
			p.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(p);
			// Handshaking here makes certificate and name failures surface as an IOException from
			// connectSocket rather than on the first read.
			ssl.startHandshake();
			return ssl;
		}

		@Override
		public boolean isSecure(Socket sock) {
			return true;
		}
	}
}
