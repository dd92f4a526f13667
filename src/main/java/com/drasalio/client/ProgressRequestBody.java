/*
 * Wraps another okhttp RequestBody so a listener hears a running byte count while the body is
 * written to the network. writeTo sends the delegate's output through a ProgressSink. That sink
 * forwards the data in chunks of up to 4096 bytes and reports after each chunk. Content type and
 * length come straight from the delegate.
 */
package com.drasalio.client;

import cn.drasalio.android.log.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
	protected RequestBody delegate;
	protected ProgressListener listener;
	/**
	 * A new sink is created on each writeTo, so its count starts again at zero if the body is
	 * written more than once.
	 */
	protected ProgressSink sink;


	public interface ProgressListener {
		void onRequestProgress(long bytesWritten, long contentLength);
	}

	public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
		this.delegate = delegate;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return delegate.contentType();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		Log.d("ScRequestBody", "writeTo() called with: " + "sink.buffer().size() = [" + sink.buffer().size() + "]");
		this.sink = new ProgressSink(sink);

		BufferedSink bufferedSink = Okio.buffer(this.sink);
		Log.d("ScRequestBody", "BufferedSink.buffer().size() = [" + bufferedSink.buffer().size() + "]");
		delegate.writeTo(bufferedSink);

		// Without this flush, bytes still held in the buffer around ProgressSink would reach
		// neither the network sink nor the listener.
		bufferedSink.flush();
	}

	@Override
	public long contentLength() {
		try {
			return delegate.contentLength();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A value of -1 tells okhttp the length is unknown, and listeners then receive it as
		// contentLength.
		return -1;
	}

	protected final class ProgressSink extends ForwardingSink {
		private final int segmentSize;
		private long bytesWritten = 0;

		public ProgressSink(Sink delegate) {
			super(delegate);

			segmentSize = 4096;
		}

		@Override
		public void write(Buffer source, long byteCount) throws IOException {

			Log.d("ScRequestBody", "write() called with: " + "source.size() = [" + source.size() + "], byteCount = [" + byteCount + "]");

			// Everything in source is forwarded, whatever count was passed in.
			if (byteCount != source.size()) {
				byteCount = source.size();
			}

			// Fetched once per write call. For a 10000-byte delegate the listener sees 4096, 8192,
			// then 10000, each against 10000.
			long contentLength = ProgressRequestBody.this.contentLength();
			byte[] buffer = new byte[segmentSize];
			Buffer chunk = new Buffer();
			int read;
			long written = 0;

			// bytesWritten is cumulative across write calls, while byteCount and written are per call.
			while (written < byteCount) {
				read = source.read(buffer, 0, buffer.length);

				chunk.write(buffer, 0, read);

				// Moves exactly read bytes out of chunk to the wrapped sink; the clear below
				// leaves chunk empty for the next round.
				super.write(chunk, read);
				written += read;
				bytesWritten += read;
				if (listener != null) {
					listener.onRequestProgress(bytesWritten, contentLength);
				}
				chunk.clear();
			}

		}

	}
}
