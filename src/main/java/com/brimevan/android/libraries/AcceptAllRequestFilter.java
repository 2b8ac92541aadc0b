/*
 * Volley request filter that matches every request, so RequestQueue.cancelAll with it cancels
 * every queued request.
 */
package com.brimevan.android.libraries;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

final class AcceptAllRequestFilter implements RequestQueue.RequestFilter {
	@Override
	public boolean apply(final Request<?> request) {
		// Accept all requests
		return true;
	}
}
