/*
 * Dagger factory that turns the upstream MessageEvent Flowable into a ServiceLayerMessage Flowable
 * by filtering, mapping with a mapper tied to the module, then sharing. share() lets concurrent
 * subscribers reuse one upstream subscription while any remain subscribed, instead of each one
 * subscribing to the source separately.
 */
package com.norvanor.injection;

import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.messages2.MessageEvent;

/**
 * Builds a ServiceLayerMessage stream from the MessageEvent stream supplied by the provider, with
 * TokenSource.IncomingMessageMapper bound to this factory's module.
 */
public final class ObservableFactory
  implements dagger.internal.Factory<io.reactivex.Flowable<ServiceLayerMessage>>
{
  /**
   * Unlike most factories here, this module instance is actually used: it goes into the
   * IncomingMessageMapper built inside get().
   */
  private final TokenSource module;
  private final javax.inject.Provider<io.reactivex.Flowable<MessageEvent>> observableProvider;
  
  private ObservableFactory(TokenSource module, javax.inject.Provider<io.reactivex.Flowable<MessageEvent>> observableProvider)
  {
    assert (module != null);
    this.module = module;
    assert (observableProvider != null);
    this.observableProvider = observableProvider;
  }
  
  public static dagger.internal.Factory<io.reactivex.Flowable<ServiceLayerMessage>> create(TokenSource module, javax.inject.Provider<io.reactivex.Flowable<MessageEvent>> observableProvider)
  {
    return new ObservableFactory(module, observableProvider);
  }
  
  @Override
  public final io.reactivex.Flowable<ServiceLayerMessage> get()
  {
    // A new pipeline is built on each get(), so separate calls yield separately shared streams.
    io.reactivex.Flowable<MessageEvent> messageEvents = observableProvider.get();
    // keeps only incoming message events and casts them before mapping
    io.reactivex.Flowable<MessageEvent.IncomingMessage> incomingMessages = messageEvents.ofType(MessageEvent.IncomingMessage.class);
    // The cast through the raw Flowable changes the declared element type to ServiceLayerMessage
    // without a compile-time check of what the mapper emits.
    return dagger.internal.Preconditions.checkNotNull((io.reactivex.Flowable<ServiceLayerMessage>) (io.reactivex.Flowable) incomingMessages.map(new TokenSource.IncomingMessageMapper(module)).share(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
