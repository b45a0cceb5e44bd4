package iflytek.testTech.propertytool.monitor.interfaces;

/**
 * Observable that sends three values per notification to Observers registered by name.
 */
public abstract interface Observerable<T, P, U> {
    public abstract void notifyObserver(T paramT, P paramP, U paramU);

    public abstract void registerObserver(String paramString, Observer paramObserver);

    public abstract void removeObserver(Observer paramObserver);

    public abstract void shutDown();
}
