/*
 * Callback receiving three values named process pids, pids and uids.
 */
package iflytek.testTech.propertytool.monitor.interfaces;

public abstract interface Observer<T, P, U>
{
  public abstract void update(T processPids, P pids, U uids);
}
