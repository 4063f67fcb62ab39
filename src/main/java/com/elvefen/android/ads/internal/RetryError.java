package com.elvefen.android.ads.internal;

/**
 * The error of a failed request attempt, handed to RetryPolicy.retry.
 */
public class RetryError extends Exception {
}
