package iflytek.testTech.propertytool.monitor.interfaces;

/**
 * Observable whose notification carries four values to the registered AccessObservers.
 */
public abstract interface AccessObserverable<T, P, U, K>
{
  public abstract void notifyObserver(T paramT, P paramP, U paramU, K ParamK);
  
  /**
   * Observers are registered under a string name.
   */
  public abstract void registerObserver(String paramString, AccessObserver paramAccessObserver);
  
  public abstract void removeObserver(AccessObserver paramAccessObserver);
  
  public abstract void shutDown();
}
