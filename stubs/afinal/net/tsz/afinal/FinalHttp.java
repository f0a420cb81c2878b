// A small stand-in for afinal's net.tsz.afinal.FinalHttp (the afinal library cannot be had): the
// app's HTTP client. Each request runs with java.net.HttpURLConnection on its own thread; the reply
// reaches the AjaxCallBack on the main thread: the body String to onSuccess for a 2xx status, else
// onFailure with the HTTP status (0 when the request failed with an IOException).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class FinalHttp {
	private static final int TIMEOUT = 10 * 1000;
	private static final String CHARSET = "UTF-8";

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Sent with every later request of this client. */
	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		send(url, null, callBack);
	}

	/** A form-urlencoded body, or multipart/form-data when the params hold files. */
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(url, params == null ? new AjaxParams() : params, callBack);
	}

	private void send(final String url, final AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
		// Each request here gets its own new thread, whereas afinal's FinalHttp runs its requests
		// on a shared thread pool, so this stub puts no limit on how many requests run at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						conn.setConnectTimeout(TIMEOUT);
						conn.setReadTimeout(TIMEOUT);
						for (Map.Entry<String, String> h : headers.entrySet()) {
							conn.setRequestProperty(h.getKey(), h.getValue());
						}
						if (params != null) {
							conn.setRequestMethod("POST");
							conn.setDoOutput(true);
							writeBody(conn, params);
						}
						int status = conn.getResponseCode();
						boolean ok = status >= 200 && status < 300;
						String body = read(ok ? conn.getInputStream() : conn.getErrorStream());
						if (ok) {
							deliverSuccess(callBack, body);
						} else {
							deliverFailure(callBack, new IOException("HTTP " + status + " " + url), status,
									body.length() > 0 ? body : conn.getResponseMessage());
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					deliverFailure(callBack, e, 0, e.toString());
				}
			}
		}, "FinalHttp").start();
	}

	private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
		if (params.getFileParams().isEmpty()) {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> p : params.getUrlParams().entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), CHARSET));
			}
			byte[] bytes = form.toString().getBytes(CHARSET);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return;
		}
		String boundary = "----FinalHttp" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(0);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> p : params.getUrlParams().entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
				out.write((p.getValue() == null ? "" : p.getValue()).getBytes(CHARSET));
				out.write("\r\n".getBytes(CHARSET));
			}
			for (Map.Entry<String, File> f : params.getFileParams().entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
						+ "\"; filename=\"" + f.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
				InputStream in = new FileInputStream(f.getValue());
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(CHARSET));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		} finally {
			out.close();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		return bytes.toString(CHARSET);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	@SuppressWarnings("unchecked")
	private void deliverSuccess(final AjaxCallBack<? extends Object> callBack, final String body) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				((AjaxCallBack<Object>) callBack).onSuccess(body);
			}
		});
	}

	private void deliverFailure(final AjaxCallBack<? extends Object> callBack, final Throwable t,
			final int errorNo, final String strMsg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
