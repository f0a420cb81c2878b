/*
 * A Volley Request whose multipart body is built once in the constructor with Apache's
 * MultipartEntityBuilder. Volley then reads the content type and the body bytes from that one
 * entity. Each param becomes a text/plain UTF-8 part, and each file becomes an octet-stream part
 * under filePartName that carries its own file name. parseNetworkResponse turns the reply into a
 * String for mListener; failures reach errorListener through Volley.
 */
package com.evdatix.zhufenshenqi.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley的multipart/form-data上传请求：params每项一个文本段，files每个文件一个名为filePartName的文件段。
 * 返回的字符串按响应的字符集解码，没有声明时按UTF-8。
 */
public class MultipartRequest extends Request<String> {
	private static final String TAG = "MultipartRequest";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final Response.Listener<String> mListener;
	/**
	 * Built once, so getBodyContentType and getBody share the same boundary. The files themselves
	 * are read only when the body is written.
	 */
	private final HttpEntity mEntity;

	public MultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String filePartName,
			List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		// The UTF-8 charset also covers field names and file names in the part headers.
		builder.setCharset(UTF_8);
		ContentType textType = ContentType.create("text/plain", UTF_8);
		// A null params or files adds no parts of that kind.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.addTextBody(entry.getKey(), entry.getValue(), textType);
			}
		}
		if (files != null) {
			for (File file : files) {
				// Every file shares the same part name, so the server receives that field repeated
				// once per file.
				builder.addBinaryBody(filePartName, file,
						ContentType.APPLICATION_OCTET_STREAM, file.getName());
			}
		}
		mEntity = builder.build();
	}

	@Override
	public String getBodyContentType() {
		// Includes the boundary that the builder generated, which must match the one written in
		// getBody.
		return mEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Serialises the whole entity into memory, reading each file from disk at this point.
			mEntity.writeTo(bos);
		} catch (IOException e) {
			Log.e(TAG, "写入上传数据失败：" + e.getMessage());
			// AuthFailureError is the only checked exception that getBody may throw, so write
			// failures are reported through it.
			throw new AuthFailureError("写入上传数据失败", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset from the Content-Type header, falling back to UTF-8 when none is
			// declared.
			String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
			String parsed = new String(response.data, charset);
			// parseCacheHeaders lets Volley's cache follow the response's caching headers.
			return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name becomes a ParseError for errorListener instead of a crash.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
