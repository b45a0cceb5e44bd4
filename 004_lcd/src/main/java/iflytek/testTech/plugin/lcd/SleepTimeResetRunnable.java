package iflytek.testTech.plugin.lcd;

class SleepTimeResetRunnable implements  Runnable {

    final MainActivity activity;

    SleepTimeResetRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Always writes 60000 ms, one minute, whatever the held activity shows.
        AssistTool.requestServer(String.format("cmd:settings put system screen_off_timeout %s", "60000"));
    }

}
