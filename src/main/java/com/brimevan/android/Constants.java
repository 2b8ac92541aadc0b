/*
 * Final class with no members, so it defines no constants or behaviour.
 */
package com.brimevan.android;

public final class Constants {
}
