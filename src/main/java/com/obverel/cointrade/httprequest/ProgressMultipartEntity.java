/*
 * Multipart entity that reports upload progress: during writeTo it wraps the output stream and
 * counts every byte the parts write through it.
 */
package com.obverel.cointrade.httprequest;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public ProgressMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }

    public static class ProgressOutputStream extends
            FilterOutputStream {
        private final ProgressListener listener;
        /**
         * Running total for this stream; writeTo makes a new stream for each call, so every send
         * counts from zero.
         */
        private long bytesWritten;

        public ProgressOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
        }

        @Override
        public void write(final byte[] buffer, final int offset, final int length)
                throws IOException {
            // Overriding the array form passes the whole buffer on in one call, where
            // FilterOutputStream's default would write it byte by byte. The listener gets the
            // running total, not the size of this chunk.
            out.write(buffer, offset, length);
            bytesWritten += length;
            listener.onProgress(bytesWritten);
        }

        @Override
        public void write(final int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten++;
            listener.onProgress(bytesWritten);
        }
    }

    public interface ProgressListener {
        public void onProgress(long transferredBytes);
    }
}
