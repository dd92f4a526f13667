package com.drasalio.client;

import cn.drasalio.android.log.Log;

import java.io.IOException;

import okhttp3.r;
import okhttp3.w;

import okio.c;
import okio.d;
import okio.g;
import okio.l;
import okio.q;

/**
 * Wraps another request body and forwards its content type and length, reporting upload progress
 * as the body is written.
 */
public class ProgressRequestBody extends w {
	protected w delegate;
	protected ProgressListener listener;
	protected ProgressSink sink;


	public interface ProgressListener {
		void onRequestProgress(long bytesWritten, long contentLength);
	}

	public ProgressRequestBody(w delegate, ProgressListener listener) {
		this.delegate = delegate;
		this.listener = listener;
	}

	@Override
	public r a() {
		return delegate.a();
	}

	@Override
	public void a(d sink) throws IOException {
		Log.d("ScRequestBody", "writeTo() called with: " + "sink.buffer().size() = [" + sink.c().b() + "]");
		this.sink = new ProgressSink(sink);

		// Wraps the counting sink in a buffered sink. The final flush pushes the buffered tail
		// through the counter before the method returns.
		d sink2 = l.a(this.sink);
		Log.d("ScRequestBody", "BufferedSink.buffer().size() = [" + sink2.c().b() + "]");
		delegate.a(sink2);

		sink2.flush();
	}

	@Override
	public long b() {
		try {
			return delegate.b();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	protected final class ProgressSink extends g {
		private final int segmentSize;
		private long bytesWritten = 0;

		public ProgressSink(q delegate) {
			super(delegate);

			segmentSize = 4096;
		}

		@Override
		public void a_(c source, long byteCount) throws IOException {

			Log.d("ScRequestBody", "write() called with: " + "source.size() = [" + source.b() + "], byteCount = [" + byteCount + "]");

			// Ignores the requested byteCount and drains the whole source buffer.
			if (byteCount != source.b()) {
				byteCount = source.b();
			}

			// Recomputed on every write call, which asks the delegate for its length each time.
			long contentLength = ProgressRequestBody.this.b();
			byte[] buffer = new byte[segmentSize];
			c chunk = new c();
			int read;

			// bytesWritten is cumulative across write calls, while byteCount is per call. A later
			// call that is not larger than the running total writes nothing.
			while (bytesWritten < byteCount) {
				read = source.a(buffer, 0, buffer.length);

				// Copies at most 4096 bytes per pass, so the listener fires once per chunk. For
				// example, 10000 bytes give reports at 4096, 8192 and 10000.
				chunk.b(buffer, 0, read);

				super.a_(chunk, read);
				bytesWritten += read;
				if (listener != null) {
					listener.onRequestProgress(bytesWritten, contentLength);
				}
				// Clears the scratch chunk so the next pass starts from an empty buffer.
				chunk.s();
			}

		}

	}
}
