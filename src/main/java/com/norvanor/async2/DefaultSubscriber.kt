package com.norvanor.async2

import b.b.d_2
import b.b.h.c_2

/**
 * Base type for the subscribers built in this package, such as the logging one.
 */
abstract class DefaultSubscriber<T> : c_2<T>(), d_2
