/*
 * Subject that registers Observer callbacks against package strings, pushes three values to them,
 * and can be shut down.
 */
package iflytek.testTech.propertytool.monitor.interfaces;

public abstract interface Observerable<T, P, U> {
    public abstract void notifyObserver(T processPids, P pids, U uids);

    public abstract void registerObserver(String pkgs, Observer observer);

    public abstract void removeObserver(Observer observer);

    public abstract void shutDown();
}
