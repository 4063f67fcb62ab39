/*
 * Holds no members; UI factories receive an instance and store it without reading it.
 */
package com.norvanor.injection;

public final class UiModule
{
}
