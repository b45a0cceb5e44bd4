/*
 * Subject that registers observers against package strings, pushes package, event type, event time
 * and node to them, and can shut down.
 */
package iflytek.testTech.propertytool.monitor.interfaces;

public abstract interface AccessObserverable<T, P, U, K>
{
  public abstract void notifyObserver(T pkg, P eventType, U eventTime, K node);
  
  public abstract void registerObserver(String pkgs, AccessObserver observer);
  
  public abstract void removeObserver(AccessObserver observer);
  
  public abstract void shutDown();
}
