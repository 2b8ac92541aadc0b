package com.brimevan.android.libraries;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Retry policy for requests. It implements an exponential backoff retry policy.
 */
public class BackoffRetryPolicy implements RetryPolicy {
	/**
	 * After each retry the timeout grows by this fraction of itself; 1 doubles it.
	 */
	private final float backoffMultiplier;
	private int currentRetryCount;
	private int currentTimeout;
	private final int maxNumRetries;
	
	/**
	 * Default constructor. Starts with a 20 second timeout and retries twice, with a backoff multiplier of 1.
	 */
	public BackoffRetryPolicy() {
		this(20000, 2, 1f);
	}
	
	/**
	 * Constructs a new policy to be used for a request.
	 * 
	 * @param initialTimeoutMs The initial timeout, specified in milliseconds
	 * @param maxNumRetries The maximum number of times to retry
	 * @param backoffMultiplier The multiplier by which the timeout is increased
	 */
	public BackoffRetryPolicy(final int initialTimeoutMs, final int maxNumRetries,
			final float backoffMultiplier) {
		this.currentTimeout = initialTimeoutMs;
		this.maxNumRetries = maxNumRetries;
		this.backoffMultiplier = backoffMultiplier;
	}
	
	protected boolean hasAttemptRemaining() {
		return (this.currentRetryCount <= this.maxNumRetries);
	}
	
	@Override
	public int getCurrentRetryCount() {
		return this.currentRetryCount;
	}
	
	@Override
	public int getCurrentTimeout() {
		return this.currentTimeout;
	}
	
	@Override
	public void retry(final VolleyError error) throws VolleyError {
		++this.currentRetryCount;
		// Adds timeout × multiplier, and the float result is truncated to int. With the defaults,
		// 20000 ms becomes 40000, then 80000.
		this.currentTimeout += (this.currentTimeout * this.backoffMultiplier);
		// The count is raised before the check. With maxNumRetries 2, the first two calls return
		// and the third throws the error.
		if (!hasAttemptRemaining()) {
			throw error;
		}
	}
}
