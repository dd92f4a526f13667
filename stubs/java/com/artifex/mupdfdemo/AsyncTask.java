// Stand-in for the MuPDF demo's AsyncTask copy: not the vendor's code; a thin working AsyncTask
// that runs doInBackground on android.os.AsyncTask's thread pool and the other steps on the main
// thread.
package com.artifex.mupdfdemo;

public abstract class AsyncTask<Params, Progress, Result> {

	private class Worker extends android.os.AsyncTask<Params, Progress, Result> {
		@Override
		protected void onPreExecute() {
			AsyncTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return AsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			AsyncTask.this.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled(Result result) {
			AsyncTask.this.onCancelled(result);
		}

		void progress(Progress[] values) {
			publishProgress(values);
		}
	}

	private final Worker worker = new Worker();

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		worker.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
		return this;
	}

	protected final void publishProgress(Progress... values) {
		worker.progress(values);
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return worker.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return worker.isCancelled();
	}
}
