/*
 * Declares no fields or methods and only inherits from Object.
 */
package com.brimevan.android.libraries;

class EmptyMarker {
}
