/*
 * Callback invoked with the position of the clicked item.
 */
package iflytek.testTech.propertytool.monitor.interfaces;

public interface OnItemClickListener {

    void onItemClick(int position);

}
