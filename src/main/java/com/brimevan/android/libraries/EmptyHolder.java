/*
 * Package-private class with no fields, methods or behavior of its own.
 */
package com.brimevan.android.libraries;

class EmptyHolder
{
}
