/*
 * Draws a line chart of values read from text files. The txt files under the "path" extra fill the
 * spinner, and each selection loads that file's entries on an io thread. The chart, its left-axis
 * limit lines, the single styled dataSeries and seriesList are reset for each selection. On the
 * main thread, the loaded entries become the only data set, with a red dashed line at their mean.
 * The chart stays hidden until the first load result arrives.
 */
package iflytek.testTech.propertytool.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.adapters.SpinnerAdapter;
import iflytek.testTech.propertytool.base.BaseActivity;
import iflytek.testTech.propertytool.util.FileHelper;
import iflytek.testTech.propertytool.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @BindView(R.id.app_back)
    TextView appBack;
    @BindView(R.id.spinner)
    AppCompatSpinner compatSpinner;
    @BindView(R.id.mLineCharFragment)
    LineChart mLineChar;

    /**
     * Emptied on every selection. It only ever holds dataSeries.
     */
    private ArrayList<ILineDataSet> seriesList = new ArrayList<>();
    /**
     * Created and styled once in initViews and kept for the life of the activity. Only its values
     * change between selections.
     */
    private LineDataSet dataSeries;
    private SpinnerAdapter spinnerAdapter;
    /**
     * Taken from the "path" extra and passed to FileHelper.listTxtFiles to build the spinner list.
     */
    private String filePath;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_chart;
    }

    @Override
    protected void readExtras(Bundle saveInstanceState) {
        filePath = getIntent().getStringExtra("path");
    }

    @Override
    protected void initViews(Bundle saveInstanceState) {

        appBack.setText("走势图");
        mLineChar.setDrawGridBackground(false);

        mLineChar.getDescription().setEnabled(false);

        mLineChar.setDrawBorders(false);

        mLineChar.getAxisLeft().setEnabled(true);

        mLineChar.getAxisRight().setEnabled(false);
        mLineChar.getAxisRight().setDrawAxisLine(false);
        mLineChar.getAxisRight().setDrawGridLines(false);

        mLineChar.getXAxis().setDrawAxisLine(false);
        mLineChar.getXAxis().setDrawGridLines(false);
        mLineChar.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        mLineChar.setNoDataText("没有可显示的数据，请先进行录制操作");
        mLineChar.setNoDataTextColor(Color.BLACK);

        mLineChar.setTouchEnabled(true);
        mLineChar.setDragEnabled(true);
        mLineChar.setScaleEnabled(true);
        mLineChar.setPinchZoom(false);
        mLineChar.getLegend().setForm(Legend.LegendForm.NONE);

        // Starts with no values and no label. The values come from each load, and the label is set
        // just below.
        dataSeries = new LineDataSet(null, null);
        dataSeries.enableDashedLine(10f, 5f, 0f);
        dataSeries.enableDashedHighlightLine(10f, 5f, 0f);

        dataSeries.setColor(Color.BLACK);
        dataSeries.setCircleColor(Color.BLACK);

        dataSeries.setLineWidth(1.f);
        dataSeries.setCircleRadius(3f);

        dataSeries.setDrawCircleHole(false);
        dataSeries.setValueTextSize(9f);
        dataSeries.setDrawFilled(true);

        dataSeries.setFormLineWidth(1f);
        dataSeries.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0f));

        dataSeries.setLabel("X轴单位（ms）");

        // Kept hidden until onLoadResult makes it visible, so the chart is not shown before
        // anything has been loaded.
        mLineChar.setVisibility(View.GONE);

        compatSpinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void initData() {
        // The adapter is created only once, and its file list is replaced from filePath on each
        // call.
        if (spinnerAdapter == null)
            spinnerAdapter = new SpinnerAdapter(this);
        compatSpinner.setAdapter(spinnerAdapter);
        spinnerAdapter.setFiles(FileHelper.listTxtFiles(filePath));
        spinnerAdapter.notifyDataSetChanged();
        // Selecting position 0 asks the spinner to report the first file, so it loads without the
        // user choosing it.
        compatSpinner.setSelection(0, true);
    }

    @Override
    protected void initListeners() {

    }

    @OnClick({R.id.app_back, R.id.tips})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_back:
                onBackPressed();
                break;
            case R.id.tips:
                showAlertDialog("提示", getResources().getString(R.string.upload_tips));
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        // Clearing all state first keeps results of the previous file, including its mean line,
        // off the new chart.
        mLineChar.clear();
        // Blank while loading, so the cleared chart does not show the no-data message.
        // onLoadResult restores the message when nothing is loaded.
        mLineChar.setNoDataText("");
        mLineChar.getAxisLeft().removeAllLimitLines();
        dataSeries.clear();
        seriesList.clear();
        final ProgressDialog dialog = ProgressDialog.show(this, "正在加载中", "加载中，请稍候…");
        Observable.create(new ObservableOnSubscribe<List<Entry>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Entry>> e) {
                // Uses the position captured from the selection to find the file. The lookup runs
                // on the io thread.
                List<Entry> entries = FileHelper.loadEntries(spinnerAdapter.getFiles().get(position).getAbsolutePath());
                // When loading returns null, an empty list is emitted, so the result consumer
                // closes the dialog and shows the no-data text.
                e.onNext(entries != null ? entries : new ArrayList<Entry>());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<List<Entry>>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<List<Entry>>() {
            @Override
            public void accept(List<Entry> entries) throws Exception {
                onLoadResult(entries);
            }

            public void onLoadResult(List<Entry> entries) {

                // Closed first, on every result path, including the empty one.
                dialog.cancel();

                mLineChar.setVisibility(View.VISIBLE);

                // The chart was cleared above, so with no entries it shows the restored no-data
                // text.
                if (entries == null || entries.size() == 0) {
                    mLineChar.setNoDataText("没有可显示的数据，请先进行录制操作");
                    return;
                }

                // Horizontal line marking the mean of the loaded values. It is added here, on the
                // main thread that draws the chart, after the axis was cleared for this selection.
                float avg = MiscUtils.average(entries);
                LimitLine meanLine = new LimitLine(avg, "均值");
                meanLine.setLineColor(Color.RED);
                meanLine.setLineWidth(1f);
                meanLine.setEnabled(true);
                meanLine.setTextColor(Color.RED);
                meanLine.enableDashedLine(5f, 10f, 0f);
                meanLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                meanLine.setTextSize(10f);
                mLineChar.getAxisLeft().addLimitLine(meanLine);

                // seriesList was emptied for this selection, so after the add below it holds only
                // dataSeries.
                dataSeries.setValues(entries);

                seriesList.add(dataSeries);

                LineData lineData = new LineData(seriesList);

                mLineChar.setData(lineData);
                mLineChar.invalidate();
                // Applied after the data is set. With the x unit labelled ms, at most 80000 ms,
                // that is 80 s, are visible at once, and dragging reaches the rest.
                mLineChar.setVisibleXRangeMaximum(80000f);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onLoadError(throwable);
            }

            void onLoadError(Throwable t) {
                // The throwable's message is appended to the toast. Closing the dialog here stops
                // a failed load from leaving it on screen.
                showToast("文件加载失败，请重新加载" + t.getMessage());
                dialog.cancel();
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
