/*
 * Shows a modal choice between three process-lookup modes and reports the picked one when the user
 * confirms. onCreateDialog inflates the layout, binds a label and an arrow for each row, and sends
 * the three row clicks and the confirm button to onClick. It then paints the starting highlight
 * from the stored "findPids" value. A row click only changes selectedIndex and repaints through
 * updateSelectionUI. The confirm button calls the confirm listener, then the index listener with
 * selectedIndex, then dismisses. Nothing in this class writes the choice back to PrefsCache, so
 * keeping it is left to the index listener.
 */
package iflytek.testTech.propertytool.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.base.MyDialogFragment;
import iflytek.testTech.propertytool.util.PrefsCache;

public class FindProcessSettingDialog extends MyDialogFragment implements View.OnClickListener{
    private static final String TAG = FindProcessSettingDialog.class.getSimpleName();
    private TextView pkgNameText;
    private TextView uidText;
    private TextView filterText;
    private ImageView pkgNameArrow;
    private ImageView uidArrow;
    private ImageView filterArrow;

    /**
     * Both listeners are optional and set from outside before the dialog is shown; a null one is
     * skipped on confirm.
     */
    private OnProcessConfirmListener confirmListener = null;
    private OnIndexSelectedListener indexListener = null;
    // 0: package name, 1: uid, 2: filter
    private int selectedIndex = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        FragmentActivity parent = getActivity();

        // Touches outside the dialog do not close it; within this class, the confirm button is the
        // only place that dismisses it.
        final Dialog dialog = new Dialog(parent, R.style.weaknet_dialog_style);
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(parent);
        final View v = inflater.inflate(R.layout.dialog_findprocess_setting, null);

        v.findViewById(R.id.findprocess_btn).setOnClickListener(this);

        // Row ids map to indexes in onClick: linearlayout2 is 0 (package name), linearlayout3 is 1
        // (uid) and linearlayout4 is 2 (filter).
        RelativeLayout pkgNameRow = v.findViewById(R.id.findprocess_linearlayout2);
        RelativeLayout uidRow = v.findViewById(R.id.findprocess_linearlayout3);
        RelativeLayout filterRow = v.findViewById(R.id.findprocess_linearlayout4);

        pkgNameText = v.findViewById(R.id.textview_findProcess_pkgname);
        uidText = v.findViewById(R.id.textview_findProcess_uid);
        filterText = v.findViewById(R.id.textview_findProcess_filter);

        pkgNameArrow = v.findViewById(R.id.img_findProcess_pkgname);
        uidArrow = v.findViewById(R.id.img_findProcess_uid);
        filterArrow = v.findViewById(R.id.img_findProcess_filter);

        TextView btnSave = v.findViewById(R.id.findprocess_btn);

        pkgNameRow.setOnClickListener(this);
        uidRow.setOnClickListener(this);
        filterRow.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        dialog.setContentView(v);
        // The highlight and the index reported on confirm start from the stored "findPids" value,
        // defaulting to 1 (uid). This must run after the views above are bound, because
        // updateSelectionUI dereferences them.
        selectedIndex = PrefsCache.getInt("findPids", 1);
        updateSelectionUI(selectedIndex);
        return dialog;
    }

    /**
     * Despite its name, this registers the confirm callback, which receives the clicked button
     * view.
     */
    public void setOnClickListener(OnProcessConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener indexSelectedListener) {
        this.indexListener = indexSelectedListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm runs in a fixed order: the confirm callback, then the index callback with the
        // current selection, then dismiss. With no listeners set, the dialog just closes.
        if(id == R.id.findprocess_btn) {
            if (confirmListener != null) {
                confirmListener.onConfirmClick(v);
            }
            if(indexListener != null) {
                indexListener.onIndexSelected(selectedIndex);
            }
            dismiss();
        } else {
            // An id that matches no case leaves selectedIndex unchanged, and the repaint below
            // redraws the same choice.
            switch (id) {
                case R.id.findprocess_linearlayout2:
                    selectedIndex = 0;
                    break;

                case R.id.findprocess_linearlayout3:
                    selectedIndex = 1;
                    break;

                case R.id.findprocess_linearlayout4:
                    selectedIndex = 2;
                    break;
            }
            updateSelectionUI(selectedIndex);
        }
    }

    /**
     * Paints the selected row blue with a visible blue arrow, and paints the other two gray with
     * hidden arrows. An index outside 0..2, such as a stored "findPids" of 5, matches no case and
     * leaves every label as the layout drew it, though confirm would still report 5. It calls
     * getResources(), so it must run while the fragment is attached and after onCreateDialog has
     * bound the views.
     */
    public void updateSelectionUI(int index) {
        switch (index) {
            case 0:
                pkgNameText.setTextColor(getResources().getColor(R.color.monitor_title_blue));
                pkgNameArrow.setBackgroundResource(R.mipmap.arrow_blue);
                pkgNameArrow.setVisibility(View.VISIBLE);
                uidText.setTextColor(getResources().getColor(R.color.time_intever_gray));
                uidArrow.setVisibility(View.INVISIBLE);
                filterText.setTextColor(getResources().getColor(R.color.time_intever_gray));
                filterArrow.setVisibility(View.INVISIBLE);
                break;

            case 1:
                uidText.setTextColor(getResources().getColor(R.color.monitor_title_blue));
                uidArrow.setBackgroundResource(R.mipmap.arrow_blue);
                uidArrow.setVisibility(View.VISIBLE);
                pkgNameText.setTextColor(getResources().getColor(R.color.time_intever_gray));
                pkgNameArrow.setVisibility(View.INVISIBLE);
                filterText.setTextColor(getResources().getColor(R.color.time_intever_gray));
                filterArrow.setVisibility(View.INVISIBLE);
                break;

            case 2:
                uidText.setTextColor(getResources().getColor(R.color.time_intever_gray));
                uidArrow.setVisibility(View.INVISIBLE);
                pkgNameText.setTextColor(getResources().getColor(R.color.time_intever_gray));
                pkgNameArrow.setVisibility(View.INVISIBLE);
                filterText.setTextColor(getResources().getColor(R.color.monitor_title_blue));
                filterArrow.setVisibility(View.VISIBLE);
                filterArrow.setBackgroundResource(R.mipmap.arrow_blue);
                break;
        }
    }

    /**
     * Called first on confirm, before the index is reported.
     */
    public interface OnProcessConfirmListener{
        public void onConfirmClick(View v);
    }

    /**
     * Receives 0 to 2 when a row was clicked, or the stored "findPids" value if none was.
     */
    public interface OnIndexSelectedListener{
        public void onIndexSelected(int index);
    }
}
