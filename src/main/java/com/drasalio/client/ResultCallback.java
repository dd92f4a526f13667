package com.drasalio.client;

/**
 * 根据数据加载结果的相关处理
 */
public interface ResultCallback<T> {

	/**
	 * 完成数据的加载。
	 * 
	 * @param t 返回的结果
	 */
	void onSuccess(T t);

	/**
	 * 数据加载错误的处理
	 * 
	 * @param t 引起的异常
	 */
	void onFailed(Throwable t);
}
