package iflytek.testTech.plugin.lcd;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.qihoo360.replugin.loader.a.PluginAppCompatActivity;

public class MainActivity extends PluginAppCompatActivity {
    String TAG = "LcdActivity";
    EditText editSleepTime;
    TextView txtCurrent;
    TextView txtSetTimeTips;
    Button btnSetSleepTime;
    String current = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(142, 170, 215), false);

        editSleepTime = findViewById(R.id.editSleepTime);
        txtSetTimeTips = findViewById(R.id.txtSetTimeTips);
        btnSetSleepTime = findViewById(R.id.btnSetSleepTime);

        //设置输入框默认值
        editSleepTime.setText(getString(R.string.systemSleepTime));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "LcdActivity  onDestory");
    }

    /*设置当前系统的休眠时间*/
    public void setSystemSleepTime(View view) {
        String sleepTime = String.valueOf(editSleepTime.getText()).trim();
        long time;
        try {
            time = Long.parseLong(sleepTime);
        } catch (NumberFormatException e) {
            time = 0;//非数字或超出long范围，按无效时长处理
        }
        //内容非空且不小于1000毫秒
        if (sleepTime.length() == 0 || time < 1000) {
            Toast.makeText(getBaseContext(), "请输入正确的时长", Toast.LENGTH_LONG).show();
            return;
        }
        try {

            //设置系统的休眠时间
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AssistTool.requestServer(String.format("cmd:settings put system screen_off_timeout %s", sleepTime));
                }
            });
            thread.start();
            thread.join();
            String msg = String.format("系统休眠时间已更改为%s！", sleepTime);
            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*查询当前系统的休眠时间*/
    public void restoreSystemSleepTime(View view) {

        try {
            //获取系统当前的休眠时间
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // current is written on the worker thread and read after join(), which makes
                    // this write visible to the toast below.
                    current = AssistTool.requestServer("cmd:settings get system screen_off_timeout").trim();
                }
            });
            thread.start();
            thread.join();
            String msg = String.format("当前系统休眠时间为： %s ms！", current);
            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*从Activity返回*/
    public void goBack(View view) {
        this.onBackPressed();
    }

}
