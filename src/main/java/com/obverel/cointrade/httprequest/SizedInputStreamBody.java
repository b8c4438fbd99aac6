/*
 * Input-stream part that reports the stream's available() byte count as its length, read once at
 * construction; the length stays zero if that read fails.
 */
package com.obverel.cointrade.httprequest;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class SizedInputStreamBody extends InputStreamBody {
	private int contentLength;

	public SizedInputStreamBody(InputStream in, String mimeType, String filename) {
		super(in, mimeType, filename);
		// 得到流的大小(好像只能得到小于2G)
		try {
			contentLength = in.available();
		} catch (IOException e) {

		}
	}

	@Override
	public long getContentLength() {
		return contentLength;
	}
}
