/*
 * Contract for requests that can report readiness and attach an authorization header.
 */
package com.brimevan.android.request;

public interface AuthRequest {

  boolean isReady();
  void addAuthHeader();
}
