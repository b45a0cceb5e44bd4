/*
 * Lets the user pick an interval from a fixed wheel of values and saves it under the "Interval"
 * preference. onCreateDialog fills the EasyPickerView with the options and scrolls it to the
 * stored value. As the wheel comes to rest, onValueSettled copies the value at that index into
 * selectedInterval. Confirm stores selectedInterval, reads it back, hands it as text to the
 * listener and dismisses.
 */
package iflytek.testTech.propertytool.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.MyDialogFragment;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.widgets.EasyPickerView;

import java.util.ArrayList;
import java.util.List;

public class TimeIntervalDialog extends MyDialogFragment implements View.OnClickListener,EasyPickerView.OnScrollChangedListener{

    private OnIntervalConfirmListener confirmListener = null;
    /**
     * Options are kept as strings, in order, so a settled index maps straight back to a value:
     * index 0 is 500 and index 13 is 60000.
     */
    private List<String> intervalOptions = new ArrayList<String>(){{
        add(String.valueOf(500));
        add(String.valueOf(1000));
        add(String.valueOf(1500));
        add(String.valueOf(2000));
        add(String.valueOf(2500));
        add(String.valueOf(3000));
        add(String.valueOf(3500));
        add(String.valueOf(4000));
        add(String.valueOf(4500));
        add(String.valueOf(5000));
        add(String.valueOf(10000));
        add(String.valueOf(20000));
        add(String.valueOf(30000));
        add(String.valueOf(60000));
    }};
    /**
     * Starts at 1000 rather than the stored value, and changes only in onValueSettled; if no
     * settle is reported, confirm saves 1000.
     */
    private int selectedInterval = 1000;

    public interface OnIntervalConfirmListener {
        void onIntervalConfirmed(String text);
    }

    public void setOnIntervalConfirmListener(OnIntervalConfirmListener confirmListener){
        this.confirmListener  = confirmListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        FragmentActivity parent = getActivity();

        final Dialog dialog = new Dialog(parent, R.style.weaknet_dialog_style);
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(parent);
        final View v = inflater.inflate(R.layout.dialog_interval_setting, null);
        v.findViewById(R.id.interval_btn).setOnClickListener(this);

        EasyPickerView easyPickerView = v.findViewById(R.id.easyPickerView);
        easyPickerView.setDataList(intervalOptions);
        easyPickerView.setOnScrollChangedListener(this);

        dialog.setContentView(v);

        int interval = PrefsCache.getInt("Interval", 1000);
        // indexOf compares strings, so a stored 3000 finds index 5. A stored value not in the
        // list, such as 750, gives -1, which is passed to the picker unchanged.
        int index = intervalOptions.indexOf(String.valueOf(interval));
        easyPickerView.scrollToIndex(index);

        return dialog;
    }

    @Override
    public void onValueChanged(int index) {}

    @Override
    public void onValueSettled(int index) {
        // Index 3 gives "2000", so selectedInterval becomes 2000. An index at or past the 14
        // options leaves the previous value.
        if (intervalOptions != null && index<intervalOptions.size()) {
            selectedInterval = Integer.parseInt(intervalOptions.get(index));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.interval_btn:
                // The listener gets the value read back from PrefsCache, for example "2000", not
                // selectedInterval directly.
                PrefsCache.putInt("Interval", selectedInterval);
                if(confirmListener != null)
                    confirmListener.onIntervalConfirmed(String.valueOf(PrefsCache.getInt("Interval", 1000)));
                dismiss();
                break;
        }
    }

}
