/*
 * Single-method contract for mapping one URL string to another.
 */
package com.brimevan.android.request;

public interface StringTransformer {
  String transform(String candidateUrl);
}
