/*
 * Holds retry settings: the auto-retry, keep-alive and verbose flags and a retry count from the
 * constructor, and a min–max Range fixed at 0 and 100.
 */
package com.telleto.client;

public class RetryPolicy {
	private boolean autoRetry = false;
	private boolean keepAlive = false;
	private boolean verbose = false;
	private Range range = new Range();
	private int retryCount = 0;

	public RetryPolicy(boolean autoRetry, boolean keepAlive, boolean verbose, int retryCount) {
		this.autoRetry = autoRetry;
		this.keepAlive = keepAlive;
		this.verbose = verbose;
		this.range.min = 0;
		this.range.max = 100;
		this.retryCount = retryCount;
	}

	public class Range {
		int min;
		int max;

		public Range() {
		}
	}
}
