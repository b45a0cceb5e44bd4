/*
 * Callback that receives one value of type T pushed by a subject.
 */
package iflytek.testTech.propertytool.monitor.interfaces;

public interface AccessObserver<T> {

    public abstract void update(T value);
}
