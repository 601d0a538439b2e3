/*
 * Holds an immutable set of SDK settings: application id, sandbox mode, log printing and cache
 * expiry. They are built through Builder, which checks the id and supplies a default expiry.
 */
package com.melvolor.sdk;

import android.text.TextUtils;

public class CConfiguration {

	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	public static final long DEFAULT_CACHE_EXPIRATION = 60 * 60 * 1000;

	public static class Builder {
		private String appId;
		private boolean sandboxMode;
		private boolean printLogs;
		private long cacheExpiration;

		public Builder(String appId) {
			this.appId = appId;
		}

		public Builder setSandboxMode(boolean sandboxMode) {
			this.sandboxMode = sandboxMode;
			return this;
		}

		public Builder printLogs(boolean printLogs) {
			this.printLogs = printLogs;
			return this;
		}

		public Builder setCacheExpiration(long cacheExpiration) {
			this.cacheExpiration = cacheExpiration;
			return this;
		}

		public CConfiguration build() throws IllegalArgumentException {
			// A null or empty application id fails with IllegalArgumentException.
			if (TextUtils.isEmpty(appId)) {
				throw new IllegalArgumentException();
			}

			// An expiry of zero or less falls back to the default; for example, both 0 and -5 give
			// 3,600,000 ms.
			return new CConfiguration(appId, sandboxMode, printLogs, cacheExpiration > 0 ? cacheExpiration
					: DEFAULT_CACHE_EXPIRATION);
		}
	}

	private boolean sandboxMode;
	private boolean printLogs;
	private long cacheExpiration;
	private String applicationId;

	private CConfiguration(String applicationId, boolean sandboxMode, boolean printLogs, long cacheExpiration) {
		this.applicationId = applicationId;
		this.sandboxMode = sandboxMode;
		this.printLogs = printLogs;
		this.cacheExpiration = cacheExpiration;
	}

	public boolean isSandboxMode() {
		return sandboxMode;
	}

	public boolean printLogs() {
		return printLogs;
	}

	public long getCacheExpiration() {
		return cacheExpiration;
	}

	public String getApplicationId() {
		return applicationId;
	}

}
