package com.norvanor.assetssharing.token;

public final class IdsToken
{
  private final boolean isReady;
  public final String token;
  public final String secret;
  
  /**
   * The default token is not ready and has an empty token and secret.
   */
  public IdsToken()
  {
    this(false, "", "");
  }
  
  public IdsToken(boolean paramIsReady, String paramToken, String paramSecret)
  {
    isReady = paramIsReady;
    token = paramToken;
    secret = paramSecret;
  }
  
  @Override
  public final boolean equals(Object paramObject)
  {
    // Null-safe comparison: isReady, token and secret must all match.
    boolean equal = true;
    if (this != paramObject) {
      if (paramObject != null && getClass() == paramObject.getClass()) {
        IdsToken localToken = (IdsToken)paramObject;
        if (isReady != localToken.isReady) {
          equal = false;
        } else if (token != null ? token.equals(localToken.token) : localToken.token == null) {
          if (secret != null) {
            equal = secret.equals(localToken.secret);
          } else if (localToken.secret != null) {
            equal = false;
          }
        } else {
          equal = false;
        }
      } else {
        equal = false;
      }
    }
    return equal;
  }
  
  @Override
  public final int hashCode()
  {
    // The hash is (ready*31 + tokenHash)*31 + secretHash. For example, a ready token with a null
    // token and a null secret gives 31*31 = 961.
    int readyHash = (isReady ? 1 : 0) * 31;
    return ((token != null ? token.hashCode() : 0) + readyHash) * 31 + (secret != null ? secret.hashCode() : 0);
  }
  
  @Override
  public final String toString()
  {
    return "IdsToken{isReady=" + isReady + ", token='" + token + "', secret='" + secret + "'}";
  }
}
