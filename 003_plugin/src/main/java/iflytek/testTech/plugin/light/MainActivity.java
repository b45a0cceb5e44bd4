/*
 * Front end for the torch service. The start handler checks the interval and run time, hides its
 * button and sends a start command; the stop handler sends a stop command and shows the button
 * again. Commands go through startService with a Key extra. Replies come back as broadcasts, which
 * the receiver registered in onCreate turns into the button's state. onCreate also asks for the
 * status, so the button matches a run already in progress. A service connection and a UI handler
 * provide a second path that restores the button on a what 0 message, the value that RunTimeWaiter
 * and ButtonHandler also use.
 */
package iflytek.testTech.plugin.light;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.qihoo360.replugin.loader.a.PluginAppCompatActivity;

/**
 * 调用闪光灯，可设置执行间隔和运行时长。
 * @name MainActivity
 */
public class MainActivity extends PluginAppCompatActivity {
    Button btnLightTest;
    EditText editTwinkleTime;
    EditText editRunTime;
    LightService lightService;
    String TAG = "LightActivity";
    /**
     * Cleared by stopLightTest and by RunTimeWaiter; the service keeps its own flag, which this
     * one does not change.
     */
    volatile boolean runFlag;

    private Intent intent=null;
    private BroadcastReceiver receiver = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarCompat.setStatusBarColor(this, Color.rgb(142, 170, 215), false);

        btnLightTest = findViewById(R.id.BtnRunLightTest);
        editTwinkleTime =  findViewById(R.id.editTwinkleTime);
        editRunTime =  findViewById(R.id.editRunTime);
        editTwinkleTime.setText(getString(R.string.defaultTwinkleTime));
        editRunTime.setText("0");

        //广播接收者-接收测试结束消息
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String str = intent.getExtras().getString("Msg");
                // Any Msg other than Finished, including Running, hides and disables the button.
                if(str.equals(STATUS_FINISH)){  //结束；
                    btnLightTest.setEnabled(true);
                    btnLightTest.setVisibility(View.VISIBLE);
                }else{//运行中
                    btnLightTest.setEnabled(false);
                    btnLightTest.setVisibility(View.INVISIBLE);
                }
            }
        };
        //生成广播处理
        IntentFilter filter = new IntentFilter();
        //指定BroadcastReceiver监听的Action
        filter.addAction(LIGHT_ACTION);
        //注册BroadcastReceiver
        registerReceiver(receiver, filter);
        //查询服务运行状态
        Intent intent = new Intent(this, LightService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Key", "status");
        intent.putExtras(bundle);
        // Sent after the receiver is registered, so the status reply has a listener; startService
        // also creates the service if it is not running.
        startService(intent);

    }

    //启动闪光
    public void runLightTest(View view) {
        Long TwinkleTime = 0L;
        Long RunTime = 0L;
        try {
            TwinkleTime = Long.parseLong(String.valueOf(editTwinkleTime.getText()));
            RunTime = Long.parseLong(String.valueOf(editRunTime.getText()));
        }catch (Exception e){
            Toast.makeText(this,"请输入正确的执行间隔和运行时长", Toast.LENGTH_SHORT).show();
            return;
        }

        // Rejects a run shorter than one interval, for example interval 500 with run time 300.
        // Equal values pass, and a run time of 0 skips the check because it means run until
        // stopped.
        if (RunTime>0 && RunTime<TwinkleTime){
            Toast.makeText(this,"运行时长必须大于执行间隔", Toast.LENGTH_SHORT).show();
            return;
        }
        btnLightTest.setEnabled(false);
        // Stays hidden until a Finished broadcast, the stop handler, or a COMPLETED message brings
        // it back.
        btnLightTest.setVisibility(View.INVISIBLE);
        //启动service点灯
        Intent intent = new Intent(this, LightService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Key", "start");
        bundle.putSerializable("TwinkleTime", TwinkleTime);
        bundle.putSerializable("RunTime", RunTime);
        intent.putExtras(bundle);
        startService(intent);
    }
    //停闪
    public void stopLightTest(View view) {
        //停闪
        Intent intent = new Intent(this, LightService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Key", "stop");
        intent.putExtras(bundle);
        startService(intent);
        // Shown again right away rather than on a reply from the service.
        btnLightTest.setVisibility(View.VISIBLE);
        btnLightTest.setEnabled(true);
    }
    @Override
    protected void onDestroy() {
        // Clears only this activity's flag and sends no stop command, so a service run outlives
        // the activity.
        stopLightTest();
        super.onDestroy();
        Log.d(TAG,"Light Activity onDestory");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    //关闭闪光
    public void stopLightTest(){
        Log.d(TAG,"stop set runFlag false");
        runFlag = false;
    }

    /**
     * Lets a view handler behave like the system back key.
     */
    public void goBack(View view)  {
        onBackPressed();
    }


    /**
     * 接收数据  Receiver staticReceiver需要在清单文件中注册
     *
     */
    public static class LightReceiver extends BroadcastReceiver {
        private static final String TAG="LightReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getStringExtra("Msg");
            Log.e(TAG,str);
         }
    }

    class MyServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast holds only for an in-process bind to LightService, whose binder is a
            // LightBinder.
            lightService = ((LightService.LightBinder) service).getService();

            lightService.setDataCallback(new LightService.DataCallback() {
                @Override
                public  void testFinished() {
                    Log.e("==================","testFinished");
                    Message msg = new Message();
                    msg.what = COMPLETED;
                    handler.sendMessage(msg);
                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            lightService = null;
        }
    }
    //广播相关
    private static final String LIGHT_ACTION = "iflytek.testTech.plugin.light.receiver";
    private final static String STATUS_FINISH="Finished";
    //handler相关
    private static final int COMPLETED = 0;//定义一个表示运行完的整型常量
    // 定义Handler对象
    Handler handler = new Handler(){
        //重写handleMessage()方法，当消息到达时自动执行该方法
        public void handleMessage(Message msg) {
            if (msg.what==COMPLETED){

                btnLightTest.setVisibility(View.VISIBLE);
                btnLightTest.setEnabled(true);
            }
        }

    };
}
