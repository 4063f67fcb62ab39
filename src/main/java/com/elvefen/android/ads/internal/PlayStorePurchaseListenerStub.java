/*
 * Serving-side IPlayStorePurchaseListener backed by a public PlayStorePurchaseListener.
 * checkPurchase answers with listener.isValidPurchase(), and setResultCallback builds an
 * InAppPurchaseResultWrapper around the received result.
 */
package com.elvefen.android.ads.internal;

import com.elvefen.android.gms.ads2.purchase.PlayStorePurchaseListener;

@KeepAnnotation
public final class PlayStorePurchaseListenerStub extends IPlayStorePurchaseListener.Stub
{
  private final PlayStorePurchaseListener listener;

  public PlayStorePurchaseListenerStub(PlayStorePurchaseListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final boolean checkPurchase(String string)
  {
    return listener.isValidPurchase();
  }

  @Override
  public final void setResultCallback(IInAppPurchaseResult result)
  {
    new InAppPurchaseResultWrapper(result);
  }
}
