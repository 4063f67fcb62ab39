/*
 * Value that holds a token, a secret and a ready flag. The no-argument constructor gives a token
 * that is not ready, with empty strings. Equality compares all three fields with null-safe string
 * checks, and hashCode uses the same fields, so equal tokens hash alike.
 */
package com.norvanor.assetssharing.token;

public final class IdsToken
{
  private final boolean isReady;
  public final String token;
  public final String secret;
  
  public IdsToken()
  {
    this(false, "", "");
  }
  
  public IdsToken(boolean isReady, String token, String secret)
  {
    this.isReady = isReady;
    this.token = token;
    this.secret = secret;
  }
  
  @Override
  public final boolean equals(Object obj)
  {
    boolean equal = true;
    if (this != obj) {
      if (obj != null && getClass() == obj.getClass()) {
        IdsToken other = (IdsToken)obj;
        if (isReady != other.isReady) {
          equal = false;
        } else if (token != null ? token.equals(other.token) : other.token == null) {
          if (secret != null) {
            equal = secret.equals(other.secret);
          } else if (other.secret != null) {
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
    int readyHash = (isReady ? 1 : 0) * 31;
    // Computes (ready*31 + token hash) * 31 + secret hash. For a ready token whose token and
    // secret are both null, this gives 31*31 = 961.
    return ((token != null ? token.hashCode() : 0) + readyHash) * 31 + (secret != null ? secret.hashCode() : 0);
  }
  
  @Override
  public final String toString()
  {
    return "IdsToken{isReady=" + isReady + ", token='" + token + "', secret='" + secret + "'}";
  }
}
