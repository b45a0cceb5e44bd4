/*
 * Keeps weak-network settings (an open switch, upload-limit, download-limit and packet-drop
 * switches, two speeds and a drop percent) in PrefsCache and turns them into iptables rules run
 * through a root shell. refreshRules checks for root, probes whether iptables works, then
 * applyRules flushes the table and inserts one rule per enabled option, each in its own su
 * process. applyIntentSettings only writes intent extras into the same preferences, so nothing
 * changes on the device until a later refreshRules. All settings live in PrefsCache, shared by
 * every instance, while a lazily created static instance is handed out by getInstance and cleared
 * by reset.
 */
package iflytek.testTech.propertytool.tools;

import android.content.Intent;

import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;
import iflytek.testTech.propertytool.util.RootUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
* 模拟弱网控制类
*/
public class WeakNetController {
	/**
	 * Created on the first getInstance call; reset sets it back to null, so the next call builds a
	 * fresh instance.
	 */
	private static WeakNetController mController = null;
	
	/**
	 * Each key below is paired with the default PrefsCache returns when that key was never
	 * written.
	 */
	private final String isOpenKey = "isOpen";
	private final boolean isOpenDefaultValue = false;
	private final String isUploadKey = "isCheckWeakUpload";
	private final boolean isUploadDefault = false;
	private final String isDownloadKey = "isCheckWeakDownload";
	private final boolean isDownloadDefault = false;
	private final String isDropKey = "isCheckWeakDrop";
	private final boolean isDropDefault = false;
	private final String uploadSpeedKey = "weakUploadSpeed";
	private final int uploadSpeedDefault = 0;
	private final String downloadSpeedKey = "weakDownloadSpeed";
	private final int downloadSpeedDefault = 0;
	private final String dropPercentKey = "weakDropPercent";
	private final int dropPercentDefault = 0;
	
	/** 全局参数：配置界面进度*/
	private final int seekprogress = 2;
	/**
	 * Key for the seek bar progress; reads fall back to seekprogress, so an unset value gives 2.
	 */
	private final String showseekprogress = "WeakSeekProgress";
	/** 设置弱网当前配置界面显示的进度条进度*/
	public void setWeakSeekProgress(int progress){
		PrefsCache.putInt(showseekprogress, progress);
	}
	/** 获取弱网当前配置界面显示的进度条进度*/
	public int getWeakSeekProgress(){
		return PrefsCache.getInt(showseekprogress, seekprogress);
	}
	
	public WeakNetController() {};
	
	public static WeakNetController getInstance() {
		if (mController == null)
			mController = new WeakNetController();
		return mController;
	}
	
	/** 刷新弱网规则*/
	public void refreshRules() {
		// Without root the open switch is stored as false and no iptables command is run.
		if (!RootUtil.isRooted()) {
			setOpen(false);
			return;
		}
			
		// Rules are applied only when the probe saw the INPUT chain header; otherwise the current
		// rules stay as they are.
		if(canRunIptables()) {
			applyRules();
		}
	}
	
	/** 清空规则并释放单例*/
	public void reset() {
		// Rules are flushed before the instance is dropped; the stored settings in PrefsCache are
		// left untouched.
		flushRules();
		mController = null;
	}
	
	/** 将 开关项 保存到配置文件*/
	public void setOpen(boolean value) {
		PrefsCache.putBoolean(isOpenKey, value);
	}
	public boolean isOpen() {
		return PrefsCache.getBoolean(isOpenKey, isOpenDefaultValue);
	}
	
	/** 检查手机能否执行iptables命令*/
	private boolean canRunIptables() {
		Process process = null;
		DataOutputStream os = null;
		BufferedReader reader = null;
		boolean isRunIptables = false;
		String key = "iptables -L";
		String canRunChain = "Chain INPUT (policy ACCEPT)";
		String runSuccess = "iptablesFinished";
		try {
			process = Runtime.getRuntime().exec("su");
			// The echoed marker gives the read loop a line to stop on when the listing ends
			// without the expected chain header.
			String command = key + " \n echo " + runSuccess + " \n exit \n exit \n";
			Logger.info(String.format("即将执行命令：%s", command));
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command);
			os.flush();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			// Stops at the first line holding the chain header (success) or the marker (failure);
			// if neither arrives, it reads until the stream ends.
			while((line = reader.readLine()) != null) {
				if(line.contains(canRunChain)) {
					Logger.debug("手机可执行iptables命令。 ");
					isRunIptables = true;
					break;
				}
				if(line.contains(runSuccess)){
					Logger.debug("读取到"+runSuccess);
					break;
				}
			}
		} catch (Exception e) {
			Logger.warn("执行iptables命令时遇到异常，已处理。");
			e.printStackTrace();
		} finally {
			// The process is destroyed on every path, so the shell never outlives this probe.
			if (process != null) {
				process.destroy();
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return isRunIptables;
	}
	
	/** 将弱网设置应用到系统规则中*/
	private void applyRules() {
		// Flushing first keeps repeated refreshes from stacking duplicate rules on top of earlier
		// ones.
		flushRules();
		
		if(isCheckWeakUpload()) {
			// The stored speed is divided by 1.3 and truncated, e.g. 100 gives 76.9 and then 76;
			// any speed below 2, such as 1 giving 0.77 and then 0, is raised to 1 so the limit
			// stays positive.
			int bw = (int)(getWeakUploadSpeed()/1.3);
			if(bw == 0) {
				bw = 1;
			}
			// Inserted at position 1 of OUTPUT, so traffic above the per-second limit is dropped
			// before later rules see it; the hashlimit name keeps upload and download buckets
			// apart.
			String iptablesRule =
					String.format("iptables -I OUTPUT 1 -m hashlimit --hashlimit-name iTest_up "
							+ "--hashlimit-above %s/s -j DROP", bw);
			runIptablesCommand(iptablesRule);
		}
		if(isCheckWeakDownload()) {
			// Same scaling as the upload rate, applied to incoming traffic in the INPUT chain.
			int bw = (int)(getWeakDownloadSpeed()/1.3);
			if(bw == 0) {
				bw = 1;
			}
			String iptablesRule =
					String.format("iptables -I INPUT 1 -m hashlimit --hashlimit-name iTest_down "
							+ "--hashlimit-above %s/s -j DROP", bw);
			runIptablesCommand(iptablesRule);
		}
		if(isCheckWeakDrop()) {
			// The percent is scaled by 0.01 into a drop probability, e.g. 30 becomes about 0.3 of
			// packets dropped at random.
			float bd = getWeakDropPercent();
			String iptablesRule = "iptables -I INPUT 1 "
					+ " -m statistic --mode random "
					+ " --probability " + bd*0.01f
					+ " -j DROP";
			runIptablesCommand(iptablesRule);
			// The same rule is added to OUTPUT, so drops hit both directions; the rule text
			// contains INPUT only once.
			iptablesRule = iptablesRule.replace("INPUT", "OUTPUT");
			runIptablesCommand(iptablesRule);
		}
	}

	/** 清空所有弱网规则*/
	private void flushRules() {
		Process process = null;
		DataOutputStream os = null;
		BufferedReader reader = null;
		// -F flushes every chain of the default filter table, not only the rules this class
		// inserted.
		String key = "iptables -F";
		String runSuccess = "iptablesFinished";
		try {
			process = Runtime.getRuntime().exec("su");
			String command = key + " \n echo " + runSuccess + " \n exit \n exit \n";
			Logger.info(String.format("即将执行命令：%s", command));
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command);
			os.flush();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			// Output is drained and ignored; reading to the end waits for the shell to exit before
			// later commands run.
			while((line = reader.readLine()) != null) {
				//nothing to do.
			}
		} catch (Exception e) {
			Logger.warn("执行iptables命令时遇到异常，已处理。");
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/** 执行弱网规则*/
	private void runIptablesCommand(String iptablesRule) {
		Process process = null;
		DataOutputStream os = null;
		BufferedReader reader = null;
		String runSuccess = "iptablesFinished";
		try {
			process = Runtime.getRuntime().exec("su");
			// Same script shape as the flush; failures are only logged and the caller gets no
			// result.
			String command = iptablesRule + " \n echo " + runSuccess + " \n exit \n exit \n";
			Logger.info("即将执行命令：" + command);
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command);
			os.flush();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while((line = reader.readLine()) != null) {
				//nothing to do.
			}
		} catch (Exception e) {
			Logger.warn("执行iptables命令时遇到异常，已处理。");
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 根据Intent中的参数配置本地弱网规则*/
	public void applyIntentSettings(Intent intent) {
		//获取参数
		boolean open = intent.getBooleanExtra("open", false);
		boolean wakeUpload = intent.getBooleanExtra("isWakeUpload", false);
		boolean wakeDownload = intent.getBooleanExtra("isWakeDownload", false);
		boolean looseRate = intent.getBooleanExtra("isLoosePacket", false);
		// -1 marks a missing or unparsable extra; a null string makes parseInt throw, which is
		// caught and leaves -1.
		int maxUpload = -1, maxDownload = -1, loosePercent = -1;
		try {
			maxUpload = Integer.parseInt(intent.getStringExtra("maxUpload"));
		} catch (Exception e) {
		}
		try {
			maxDownload = Integer.parseInt(intent.getStringExtra("maxDownload"));
		} catch (Exception e) {
		}
		try {
			loosePercent = Integer.parseInt(intent.getStringExtra("looseRate"));
		} catch (Exception e) {
		}
		//设置
		Logger.info("弱网工具的开关被设置为："+ open);
		// The four switches are always written, so an absent extra turns its switch off.
		setOpen(open);
		Logger.info("限制上传网速的开关被设置为："+ wakeUpload);
		setCheckWeakUpload(wakeUpload);
		Logger.info("限制下载网速的开关被设置为："+ wakeDownload);
		setCheckWeakDownload(wakeDownload);
		Logger.info("丢包率的开关被设置为："+ looseRate);
		setCheckWeakDrop(looseRate);
		// Speeds are stored only when parsed and non-negative; otherwise the earlier stored value
		// stays.
		if(maxUpload >= 0) {
			Logger.info("最大上传速度被设置为："+ maxUpload);
			setWeakUploadSpeed(maxUpload);
		}
		if(maxDownload >= 0) {
			Logger.info("最大下载速度被设置为："+ maxDownload);
			setWeakDownloadSpeed(maxDownload);
		}
		// The drop percent must lie in 0..100, e.g. "150" is ignored and the old percent kept.
		if(loosePercent >= 0 && loosePercent <= 100) {
			Logger.info("丢包率被设置为："+ loosePercent);
			setWeakDropPercent(loosePercent);
		}
	}
	
	/** 是否限制本地上传网速*/
	public boolean isCheckWeakUpload() {
		return PrefsCache.getBoolean(isUploadKey, isUploadDefault);
	}
	/** 是否限制本地上传网速*/
	public void setCheckWeakUpload(boolean value) {
		PrefsCache.putBoolean(isUploadKey, value);
	}
	/** 是否限制本地下载网速*/
	public boolean isCheckWeakDownload() {
		return PrefsCache.getBoolean(isDownloadKey, isDownloadDefault);
	}
	/** 是否限制本地下载网速*/
	public void setCheckWeakDownload(boolean value) {
		PrefsCache.putBoolean(isDownloadKey, value);
	}
	/** 是否模拟丢包*/
	public boolean isCheckWeakDrop() {
		return PrefsCache.getBoolean(isDropKey, isDropDefault);
	}
	/** 是否模拟丢包*/
	public void setCheckWeakDrop(boolean value) {
		PrefsCache.putBoolean(isDropKey, value);
	}
	/** 本地上传限速*/
	public int getWeakUploadSpeed() {
		return PrefsCache.getInt(uploadSpeedKey, uploadSpeedDefault);
	}
	/** 本地上传限速*/
	public void setWeakUploadSpeed(int value) {
		PrefsCache.putInt(uploadSpeedKey, value);
	}
	/** 本地下载限速*/
	public int getWeakDownloadSpeed() {
		return PrefsCache.getInt(downloadSpeedKey, downloadSpeedDefault);
	}
	/** 本地下载限速*/
	public void setWeakDownloadSpeed(int value) {
		PrefsCache.putInt(downloadSpeedKey, value);
	}
	/**
	 * Read by applyRules as a percentage; this setter itself does no range check, unlike the
	 * intent path.
	 */
	public int getWeakDropPercent() {
		return PrefsCache.getInt(dropPercentKey, dropPercentDefault);
	}
	public void setWeakDropPercent(int value) {
		PrefsCache.putInt(dropPercentKey, value);
	}
}
