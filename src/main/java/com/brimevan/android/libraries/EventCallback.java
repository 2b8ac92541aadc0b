/*
 * Callback interface whose single method receives an event as a plain Object.
 */
package com.brimevan.android.libraries;

public interface EventCallback
{
    void onEvent(Object event);
}
