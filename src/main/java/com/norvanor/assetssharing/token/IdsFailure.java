/*
 * Runtime exception that carries a numeric result and an info text; the message reads, for
 * example, "Failed from IDS(5) : timeout". Two failures are equal when both the result and the
 * info match. The hash combines them as result * 31 plus the hash of info.
 */
package com.norvanor.assetssharing.token;

public final class IdsFailure
  extends RuntimeException
{
  public final int result;
  public final String info;
  
  public IdsFailure(int result, String info)
  {
    super("Failed from IDS(" + result + ") : " + info);
    this.result = result;
    this.info = info;
  }
  
  @Override
  public final boolean equals(Object obj)
  {
    boolean equal = false;
    if (this == obj) {
      equal = true;
    } else if (obj != null && getClass() == obj.getClass()) {
      IdsFailure other = (IdsFailure)obj;
      if (result == other.result) {
        equal = info.equals(other.info);
      }
    }
    return equal;
  }
  
  @Override
  public final int hashCode()
  {
    return result * 31 + info.hashCode();
  }
  
  @Override
  public final String toString()
  {
    return "IdsFailure{result=" + result + ", info='" + info + "'}";
  }
}
