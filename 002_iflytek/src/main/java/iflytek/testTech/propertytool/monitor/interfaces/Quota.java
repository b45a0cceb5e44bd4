/*
 * Measurement contract: start on a package name, read a typed result and its refresh interval,
 * then stop and clear.
 */
package iflytek.testTech.propertytool.monitor.interfaces;

public abstract interface Quota<T>
{
  public abstract T getQuotaResult();
  
  public abstract long getRefreshFrequency();
  
  public abstract void start(String pkgName);
  
  public abstract void stop();
  
  public abstract void clear();
}
