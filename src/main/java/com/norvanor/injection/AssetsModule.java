/*
 * Holds no members; the asset factories receive and store an instance.
 */
package com.norvanor.injection;

public final class AssetsModule
{
}
