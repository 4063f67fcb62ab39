/*
 * A NetworkErrorListener subtype that declares no members of its own.
 */
package com.norvanor.ads;

import com.norvanor.net.error.NetworkErrorListener;

public abstract interface PromotionTag
  extends NetworkErrorListener
{}
