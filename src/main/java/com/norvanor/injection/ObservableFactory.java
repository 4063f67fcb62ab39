package com.norvanor.injection;

import b.b.f.b.Functions;
import b.b.f.b.ObjectHelper;
import com.norvanor.nativeservice.Message2;
import com.norvanor.messages2.MessageEvent;

/**
 * Builds a Message2 stream from the MessageEvent stream supplied by the provider, with
 * TokenSource$1 bound to this factory's module.
 */
public final class ObservableFactory
  implements dagger.internal.Factory<b.b.i_2<Message2>>
{
  private final TokenSource module;
  private final javax.inject.Provider<b.b.i_2<MessageEvent>> observableProvider;
  
  private ObservableFactory(TokenSource paramTokenSource, javax.inject.Provider<b.b.i_2<MessageEvent>> paramObservableProvider)
  {
    assert (paramTokenSource != null);
    module = paramTokenSource;
    assert (paramObservableProvider != null);
    observableProvider = paramObservableProvider;
  }
  
  public static dagger.internal.Factory<b.b.i_2<Message2>> create(TokenSource paramTokenSource, javax.inject.Provider<b.b.i_2<MessageEvent>> paramObservableProvider)
  {
    return new ObservableFactory(paramTokenSource, paramObservableProvider);
  }
  
  @Override
  public final b.b.i_2<Message2> get()
  {
    TokenSource localTokenSource = module;
    // The source stream is fetched anew on every get() call, so each result wraps whatever the
    // provider returns at that moment.
    b.b.i_2 localObservable = observableProvider.get();
    // keeps only incoming message events and casts them before mapping
    ObjectHelper.requireNonNull(MessageEvent.IncomingMessage.class, "clazz is null");
    b.b.i_2 localFiltered = localObservable.a(Functions.b(MessageEvent.IncomingMessage.class));
    ObjectHelper.requireNonNull(MessageEvent.IncomingMessage.class, "clazz is null");
    return dagger.internal.Preconditions.checkNotNull(localFiltered.a(Functions.a(MessageEvent.IncomingMessage.class)).a(new TokenSource$1(localTokenSource)).e(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
