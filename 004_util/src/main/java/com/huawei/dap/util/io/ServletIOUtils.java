package com.huawei.dap.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;

/**
 * Servlet request and response body helpers.
 */
public class ServletIOUtils {
	
	/**
	 * Reads the request body and decodes it with the given charset.
	 */
	public static String readReq(ServletRequest request, String charsetName) throws IOException {
		byte[] reqBody = ServletIOUtils.readReq(request);
		return new String(reqBody, charsetName);
	}
	
	/**
	 * Reads the request body; returns an empty array when the length is unknown or the stream is at its end.
	 */
	public static byte[] readReq(ServletRequest servletRequest) throws IOException {
		int contentLength = servletRequest.getContentLength();
		// A length of -1 means the size is unknown. The body is then left unread and an empty
		// array is returned.
		if(-1 == contentLength) {
			return new byte[0];
		}

		InputStream inputStream = servletRequest.getInputStream();
		// Reads at most contentLength bytes, so any bytes past the declared length are not
		// returned.
		BoundedInputStream boundedInputStream = new BoundedInputStream(inputStream, contentLength);
		// Closing the bounded stream must not close the servlet input stream, which belongs to the
		// request.
		boundedInputStream.setPropagateClose(false);
		return IOUtils.toByteArray(boundedInputStream);
	}
	
	/**
	 * Encodes the text with the given charset and writes it to the response.
	 */
	public static void writeRes(ServletResponse servletResponse, String responseBody, String charsetName) throws IOException {
		// An unknown charset name throws before anything is written.
		byte[] buffer = responseBody.getBytes(charsetName);
		ServletIOUtils.writeRes(servletResponse, buffer);
	}
	
	/**
	 * Writes the bytes to the response.
	 */
	public static void writeRes(ServletResponse servletResponse, byte[] responseBody) throws IOException {
		OutputStream outputStream = servletResponse.getOutputStream();
		// The output stream is neither flushed nor closed here.
		IOUtils.write(responseBody, outputStream);
	}
}
