/*
 * Builds a Store<PickerState, ViewAction> on each get() from three parts: an initial PickerState
 * made by a default builder, a new ChannelChatsReducer, and the Executor from executorProvider.
 * Nothing is cached, so two calls to this get() construct two separate Store objects, each with
 * its own starting state.
 */
package com.norvanor.injection;

import com.norvanor.ui.action.ViewAction;
import com.norvanor.ui.state.PickerState;
import com.norvanor.ui.reducer.ChannelChatsReducer;
import com.norvanor.ui.flux.Store;
import java.util.concurrent.Executor;

public final class DispatcherFactory
  implements dagger.internal.Factory<Store<PickerState, ViewAction>>
{
  private final javax.inject.Provider<Executor> executorProvider;
  private final UiModule module;
  
  private DispatcherFactory(UiModule module, javax.inject.Provider<Executor> executorProvider)
  {
    assert (module != null);
    this.module = module;
    assert (executorProvider != null);
    this.executorProvider = executorProvider;
  }
  
  public static dagger.internal.Factory<Store<PickerState, ViewAction>> create(UiModule module, javax.inject.Provider<Executor> executorProvider)
  {
    return new DispatcherFactory(module, executorProvider);
  }
  
  @Override
  public final Store<PickerState, ViewAction> get()
  {
    // The executor is resolved before the state and reducer are built, so a failing provider stops
    // construction before either is made.
    Executor executor = executorProvider.get();
    return dagger.internal.Preconditions.checkNotNull(new Store(new PickerState.PickerStateBuilder().build(), new ChannelChatsReducer(), executor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
