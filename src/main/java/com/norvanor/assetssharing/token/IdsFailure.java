package com.norvanor.assetssharing.token;

/**
 * For example, result 5 with info "x" gives the message "Failed from IDS(5) : x".
 */
public final class IdsFailure
  extends RuntimeException
{
  public final int result;
  public final String info;
  
  public IdsFailure(int paramResult, String paramInfo)
  {
    super("Failed from IDS(" + paramResult + ") : " + paramInfo);
    result = paramResult;
    info = paramInfo;
  }
  
  /**
   * Equality and hashCode use both result and info. A null info makes equals and hashCode throw.
   */
  @Override
  public final boolean equals(Object paramObject)
  {
    boolean equal = false;
    if (this == paramObject) {
      equal = true;
    } else if (paramObject != null && getClass() == paramObject.getClass()) {
      IdsFailure localFailure = (IdsFailure)paramObject;
      if (result == localFailure.result) {
        equal = info.equals(localFailure.info);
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
