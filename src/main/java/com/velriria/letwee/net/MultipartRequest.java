/*
 * Builds a multipart body from the same parameter map that FastJsonRequest would send as a form,
 * and FastJsonRequest still parses the reply into a ServerResponse. getBodyContentType announces
 * the boundary that getBody writes between parts, so both read the one boundary field. getBody
 * writes the text parts first, then the file part, then the closing delimiter.
 */
package com.velriria.letwee.net;

import com.android.volley.Response;
import com.velriria.letwee.vo.ServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Sends params as multipart/form-data. The entry under FILE is a local file path: that file is
 * sent as the part of the same name, every other entry as a text part.
 */
public class MultipartRequest extends FastJsonRequest<ServerResponse> {

	public static final String FILE = "file";

	/**
	 * Fixed when the request is built, so the header from getBodyContentType and every delimiter
	 * in getBody agree.
	 */
	private final String boundary = "----letwee" + System.currentTimeMillis();
	private final Map<String, String> params;

	/** Always a POST: the callers pass Request.Method.POST. */
	public MultipartRequest(int method, String url, Map<String, String> params,
			Response.Listener<ServerResponse> listener, Response.ErrorListener errorListener) {
		super(url, ServerResponse.class, params, listener, errorListener);
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The file's path is skipped here so it is not also sent as a text part; it is
				// written once, after this loop.
				if (FILE.equals(e.getKey())) {
					continue;
				}
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
				write(out, (e.getValue() == null ? "" : e.getValue()) + "\r\n");
			}
			String path = params.get(FILE);
			if (path != null) {
				File file = new File(path);
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + FILE
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
						+ contentType(file.getName()) + "\r\n\r\n");
				// Copied in 8 KB chunks into the in-memory body, so the whole file ends up in the
				// returned array.
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				write(out, "\r\n");
			}
			// The closing delimiter ends in two dashes, e.g. ------letwee123--, and is written
			// even when there is no file part.
			write(out, "--" + boundary + "--\r\n");
		} catch (IOException e) {
			// Volley turns this into a VolleyError for the error listener.
			throw new IllegalStateException("cannot read " + params.get(FILE), e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".gif")) {
			return "image/gif";
		}
		// Matched on the lower-cased name, so photo.JPEG gives image/jpeg, and any other ending
		// gives application/octet-stream.
		return n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}

}
