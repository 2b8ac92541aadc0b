/*
 * An empty public class with no fields, constructors or methods.
 */
package com.brimevan.android.libraries;

public class EmptyHolder2 {
}
