/*
 * Runs user API calls off the main thread and reports the outcome through a ResultCallback; the
 * constructor rejects a null api.
 */
package com.drasalio.client;

import cn.drasalio.DrasalioAPI;

import com.drasalio.client.exception.DrasalioException;
import com.drasalio.client.model.UserInfo2;

/**
 * 用户相关接口。
 *
 */
public class UserService {
	private final DrasalioAPI api;

	public UserService(DrasalioAPI api) {
		if (api == null) {
			throw new IllegalArgumentException("Api instance cound not be null.");
		}
		this.api = api;
	}

	public void fetchUserInfo(ResultCallback<UserInfo2> callback) {
		// Priority 50 counts as heavy in PrioityAsyncTask, so the pool's core size rises to 6
		// while this runs.
		new CallbackTask<UserInfo2>(50, callback) {

			@Override
			protected UserInfo2 compute() throws DrasalioException {
				return queryUserInfo();
			}

			protected UserInfo2 queryUserInfo() throws DrasalioException {
				UserInfo2 user = api.upgradeUserInfo();
				return user;
			}
		}.execute();
	}
}
