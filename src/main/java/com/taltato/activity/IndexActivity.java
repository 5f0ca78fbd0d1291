/*
 * Runs the home screen: a grid of entry tiles, an ad carousel and a scrolling notice line, and on
 * creation it starts background requests for user info, an update descriptor, notices, network
 * points and ads. Each request thread passes its HttpResult to HandleMsg, which moves to the UI
 * thread and switches on the request code. The user-info success path caches the user to disk and
 * then posts REQUEST_NOTICE to the static Handler hd, whose handler reads that cache back to build
 * the shop login link. The update path runs from getUpdate through hd (message 1) into upgrade
 * dialogs, a download to external storage and a signature-checked install, and it tracks progress
 * in the "newApp" shared preference.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kalaiservice.R;
import com.calribex.bluetoothcontrol.activity.BluDevControlActivity;
import com.taltato.bean.CommunityMessageBean;
import com.taltato.bean.ExpressNet;
import com.taltato.bean.UserBean;
import com.taltato.bean.appBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.ComparatorCMessageTime;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PermissionUtil;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.SaveCache;
import com.taltato.utils.UICommon;
import com.taltato.utils.logistics.GsonUtils;
import com.taltato.view.MTextView;
import com.taltato.view.zmagecycleview.ADInfo;
import com.taltato.view.zmagecycleview.ImageCycleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements View.OnClickListener itself, so every tile, the notice line, the back text and the
 * scan button go through the single onClick method, which switches on the view id.
 */
public class IndexActivity extends ExActivity implements View.OnClickListener
{
	/**
	 * Double-back-to-exit state for onKeyDown: isBack records that a first back press happened,
	 * and downTime keeps the down time of the press that started the current 2000 ms window.
	 */
	private boolean						isBack		= false;
	private long							downTime;
	private ArrayList<ADInfo>	infos		= new ArrayList<ADInfo>();
	/**
	 * Both names are appended to HttpService.REQUEST_UPDATE: the text file holds the version JSON
	 * that getUpdate reads, and the apk is what downFile fetches.
	 */
	private String							UPDATETXT	= "appUpdate.txt";
	private String							UPDATEAPP	= "taltatoService.apk";
	/**
	 * Local file name of the downloaded package under the external /Esubao folder; tryCheck,
	 * doNewVersionUpdate, downFile, update and getdownVersion all build the same path from it.
	 */
	private String							App			= "E速宝";
	private ProgressDialog					pBar;
	/**
	 * Server version values, set by the message 1 handler branch before getdownVersion compares
	 * the downloaded archive against newVerCode.
	 */
	private int								newVerCode;
	private String							newVerName;
	/**
	 * Holds whichever of the first-pay or shop dialog was created last, so each dialog's click
	 * handler cancels the dialog that is current.
	 */
	private Dialog							mDialog		= null;
	private String							userId		= "";
	private String							userName		= "";
	private String							userPhone	= "";
	private String							userKmsg		= "";
	/**
	 * Template with four %s slots (uid, uname, utel, ukmsg). The REQUEST_NOTICE handler branch
	 * overwrites this field with the filled result, and createMianzeDialog passes that result to
	 * the web screen.
	 */
	private String							url			= "http://m.shop.example/index.php?act=login&uid=%s&uname=%s&utel=%s&ukmsg=%s";
	private ImageView						index_1;
	private ImageView						index_2;
	private ImageView						index_3;
	private ImageView						index_4;
	private ImageView						index_5;
	private ImageView						index_6;
	private TextView						bt_opendoor;

	/**
	 * Kept as a field while PermissionUtil runs the Bluetooth permission task, which reports back
	 * through onGented or onFalied.
	 */
	private PermissionUtil.onPermissionGentedListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e("jumpIndex", "success");
		setContentView(R.layout.layout_index);
		initView();
	}

	/**
	 * Order matters here: hd and mTextView are assigned before the request threads start, because
	 * their results are posted to hd and written into mTextView. mAdView is looked up before getAd
	 * because the ad response fills it.
	 */
	void initView()
	{
		mTextView = (MTextView) findViewById(R.id.mtv_advert);
		hd = getHandler();
		getUserInfo();
		getUpdate();
		getNotice();
		getNet();
		mTextView.setOnClickListener(this);
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		getAd();
		
		menu_back = (TextView) findViewById(R.id.menu_left);
		menu_back.setOnClickListener(this);

		ib_sao = (ImageButton) findViewById(R.id.ib_sao);
		ib_sao.setOnClickListener(this);

		index_1 = (ImageView) findViewById(R.id.index_1);
		index_1.setOnClickListener(this);

		index_2 = (ImageView) findViewById(R.id.index_2);
		index_2.setOnClickListener(this);

		index_3 = (ImageView) findViewById(R.id.index_3);
		index_3.setOnClickListener(this);

		index_4 = (ImageView) findViewById(R.id.index_4);
		index_4.setOnClickListener(this);

		index_5 = (ImageView) findViewById(R.id.index_5);
		index_5.setOnClickListener(this);

		index_6 = (ImageView) findViewById(R.id.index_6);
		index_6.setOnClickListener(this);

		bt_opendoor = (TextView) findViewById(R.id.bt_opendoor);
		bt_opendoor.setOnClickListener(this);
	}

	/**
	 * Starts another app's launcher activity by explicit component. If that app is missing,
	 * startActivity throws and the catch shows the not-installed tip; the first tip has already
	 * been shown, because it comes before the launch.
	 */
	public void alipay_qr()
	{
		// 启动支付宝进行扫码
		try
		{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.LauncherActivity"));
			Tip("正在跳转到支付宝，请打开扫一扫");
			startActivity(intent);

		}
		catch (Exception e)
		{
			Tip("未找到支付宝客户端，请先安装支付宝");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mAdView.pushImageCycle();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mAdView.pushImageCycle();
		Intent intent = new Intent("com.dbjtech.waiqin.destroy");
		sendBroadcast(intent);
		super.onDestroy();
	}

	/**
	 * Built on the UI thread inside initView, so handleMessage runs there, and background threads
	 * reach it through the static hd field. Message code 1 carries the update JSON from getUpdate;
	 * REQUEST_NOTICE is posted after HandleMsg has cached the user.
	 */
	private Handler getHandler()
	{
		return new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == 1)
				{
					System.out.println("msg" + msg.obj.toString());
					appBean entity = GsonUtils.jsonToObject(msg.obj.toString(), appBean.class);
					// Only a server verCode strictly greater than the installed one starts the
					// update path. For example, server 13 against installed 12 goes ahead, while
					// 12 against 12 does nothing.
					if (entity.getVerCode() > CommonUtil.getVerCode(IndexActivity.this))
					{
						// Flag "1" shows the blocking forcedUpgrade dialog, but the code below
						// still runs, so an install prompt or a silent download can follow it.
						if (entity.getFlag().equals("1"))
						{
							Log.e("强制更新", "1");
							forcedUpgrade();
						}
						newVerName = entity.getVerName();
						newVerCode = entity.getVerCode();
						// On the isWifi-true path only tryCheck runs. Otherwise getdownVersion
						// decides: an archive that is missing or older than newVerCode starts a
						// mode 0 download with no progress dialog, and a current one goes to
						// tryCheck's install prompt.
						if (CommonUtil.isWifi(IndexActivity.this))
						{
							Log.e("isWifi", "false");
							tryCheck();
						}
						else
						{
							Log.e("isWifi", "true");
							// 非WIFI情况下进度加载下载的app比较与服务器端的app版本
							if (!getdownVersion())
							{
								doNewVersionUpdate(0);
							}
							else
							{
								// 弹框提示更改app
								tryCheck();
							}
						}
					}
				}
				else if (msg.what == REQUEST_NOTICE)
				{
					// This cache file is written by the REQUEST_USERINFO branch of HandleMsg just
					// before that branch posts this message.
					File file = new File(CommonUtil.CACHE_PATH + "/002_fav");
					if (file.exists())
					{
						Log.e("catch", "Exist");
						UserBean user = (UserBean) SaveCache.load(CommonUtil.CACHE_PATH + "/002_fav");
						if (user.getAdFlag().equals("1"))
						{
							createFirstPay();
						}
						userId = user.getUserId();
						userName = user.getUserName();
						userPhone = PreferenceUitl.getSharedPreference(IndexActivity.this, "logined_user");
						// The value is the hash helper's output, uppercased, over the same uid,
						// uname and utel values plus the user's kmsg as ukey, so the receiver can
						// rebuild it from the query.
						userKmsg = HttpService.encryptionMD5_32("uid=" + userId + "&uname=" + userName + "&utel=" + userPhone + "&ukey=" + user.getKmsg()).toUpperCase();
						url = String.format(url, userId, userName, userPhone, userKmsg);
						Log.e("购到家", url);
					}
					else
					{
						Log.e("catch", "unExist");
					}
				}
			}
		};
	}

	/**
	 * Non-cancelable dialog: the positive button downloads in mode 1 with visible progress, and
	 * the negative button closes the app. downFailed and the failure branch of downFile reopen
	 * this dialog.
	 */
	void forcedUpgrade()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("该版本过久无法已无法使用，请下载最新的app");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bulid);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("更新提示");
		builder.setMessage(sb.toString());
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 下载应用
				doNewVersionUpdate(1);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				UICommon.INSTANCE.finishAppNoDialog();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows the install prompt only when newApp is "1" and the file exists. A missing file resets
	 * newApp to "0". A file that exists while newApp holds any other value, such as "2" during a
	 * download, leads to nothing.
	 */
	private void tryCheck()
	{
		try
		{
			String newApp = PreferenceUitl.getSharedPreference(this, "newApp");
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao", App);
			if (newApp.equals("1") && file.exists())
			{
				upNow();
			}
			else if (!file.exists())
			{
				Log.e("app不存在", "yes");
				getSharedPreferences("taltato_base_pre", MODE_PRIVATE).edit().putString("newApp", "0").commit();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * mode is passed on to downFile: 1 (from forcedUpgrade) shows progress, and 0 (from the
	 * handler) downloads silently. A finished download, meaning newApp "1" with the file present,
	 * skips straight to the install prompt.
	 */
	private void doNewVersionUpdate(int mode)
	{
		String newApp = PreferenceUitl.getSharedPreference(this, "newApp");
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao", App);
		if (file.exists() && newApp.equals("1"))
		{
			upNow();
		}
		else
		{
			Log.e("test", "没有新的app");
			// The apk is written to external storage, so nothing is downloaded when that storage
			// is not mounted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				downFile(HttpService.REQUEST_UPDATE + UPDATEAPP, mode);
			}
			else
			{
				Toast.makeText(this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
			}
		}
	}

	void downFile(final String url, final int mode)
	{
		if (mode == 1)
		{
			pBar = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍候...");
			pBar.setCancelable(false);
			pBar.setProgress(0);
			pBar.show();
		}
		if (CommonUtil.isNetworkAvailable(IndexActivity.this))
		{
			Tip("当前网络异常,请稍后重试");
			if (mode == 1)
			{
				pBar.dismiss();
				forcedUpgrade();
			}
		}
		else
		{
			// newApp becomes "2" before the thread starts, "1" after the file is fully written,
			// and "0" in downFailed, so tryCheck and doNewVersionUpdate offer only a completed
			// download for install.
			getSharedPreferences("taltato_base_pre", MODE_PRIVATE).edit().putString("newApp", "2").commit();
			new Thread()
			{
				public void run()
				{
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					InputStream is = null;
					FileOutputStream fileOutputStream = null;
					try
					{
						response = client.execute(get);
						HttpEntity entity = response.getEntity();
						// The content length sets the progress bar's maximum, and progress below
						// is the running byte count. For example, a 4096-byte body read in
						// 1024-byte chunks reports 1024, 2048, 3072 and then 4096.
						int length = (int) entity.getContentLength();// 获取文件大小
						if (mode == 1)
						{
							pBar.setMax(length);// 设置进度条的总长度
						}
						Log.e("length", length + "");
						is = entity.getContent();
						if (is != null)
						{
							// 设置存储路径
							String save_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao";
							File save_dir_file = new File(save_dir);
							// mkdirs creates the /Esubao folder on the first download; the
							// FileOutputStream then overwrites any earlier file from the start.
							if (!save_dir_file.exists())
							{
								save_dir_file.mkdirs();
							}
							File file = new File(save_dir, App);
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							int process = 0;
							while ((ch = is.read(buf)) != -1)
							{
								fileOutputStream.write(buf, 0, ch);
								process += ch;
								if (mode == 1)
								{
									pBar.setProgress(process);
								}// 这里就是关键的实时更新进度了
							}
						}
						fileOutputStream.flush();
						if (fileOutputStream != null)
						{
							fileOutputStream.close();
						}
						// Mode 1 installs at once through down(). Mode 0 only leaves newApp at
						// "1", so the next tryCheck or doNewVersionUpdate offers the install.
						getSharedPreferences("taltato_base_pre", MODE_PRIVATE).edit().putString("newApp", "1").commit();
						if (mode == 1)
						{
							down();
						}
					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
						downFailed(mode);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						downFailed(mode);
					}
					finally
					{
						try
						{
							if (is != null)
							{
								is.close();
							}
							if (fileOutputStream != null)
							{
								fileOutputStream.close();
							}
						}
						catch (IOException e)
						{
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Runs on the download thread. It resets newApp to "0" so a partial file is not offered for
	 * install. In mode 1 it reopens forcedUpgrade through runOnUiThread, because dialogs are built
	 * on the UI thread.
	 */
	void downFailed(int mode)
	{
		getSharedPreferences("taltato_base_pre", MODE_PRIVATE).edit().putString("newApp", "0").commit();
		if (mode == 1)
		{
			pBar.dismiss();
			Tip("当前网络或服务异常,请稍后重试");
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					forcedUpgrade();
				}
			});
		}
	}

	boolean flag = false;

	boolean notWifiDialog()
	{
		new AlertDialog.Builder(this, R.style.bulid).setTitle("流量消耗提醒").setMessage("当前为非Wi-Fi网络,下载将会消耗手机流量").setPositiveButton("继续", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				flag = true;
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				forcedUpgrade();
			}
		}).show();
		return flag;
	}

	/**
	 * Install prompt for a finished download. The negative button only closes the prompt and
	 * leaves newApp at "1", so the prompt comes back on the next update check.
	 */
	void upNow()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("新版本已下载完成是否立即安装?");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bulid);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("软件更新");
		builder.setMessage(sb.toString());
		builder.setCancelable(false);
		builder.setPositiveButton("立即安装", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 安装应用
				down();
			}
		});
		builder.setNegativeButton("下次安装", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Posts to hd instead of calling update directly, so a caller on the download thread still
	 * starts the install activity from the UI thread.
	 */
	void down()
	{
		hd.post(new Runnable()
		{
			public void run()
			{
				update();
			}
		});
	}

	/**
	 * The archive is verified before installing. On failure it is deleted and newApp is reset to
	 * "0", so the next check downloads it again.
	 */
	void update()
	{
		File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao", App);
		if (!isOwnPackageArchive(apkFile.getAbsolutePath()))
		{
			apkFile.delete();
			getSharedPreferences("taltato_base_pre", MODE_PRIVATE).edit().putString("newApp", "0").commit();
			Tip("安装包校验失败,请重新下载");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns true only when the archive parses with signatures, declares this app's package name,
	 * and has a signature set equal to the installed app's. Because sets are compared, order is
	 * ignored, but an extra or missing signature fails: installed {A} against archive {A, B} gives
	 * false. Any exception also gives false.
	 */
	private boolean isOwnPackageArchive(String archivePath)
	{
		try
		{
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName))
			{
				return false;
			}
			Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (own == null || own.length == 0)
			{
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(own)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * True only when the archive exists, parses, and has a versionCode of at least newVerCode. For
	 * example, a downloaded 12 against server 13 returns false and leads to a new download, while
	 * 13 against 13 returns true.
	 */
	boolean getdownVersion()
	{

		boolean upnow = false;
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao", App);
		if (!file.exists())
		{
			upnow = false;
			Log.e("E速宝", "不存在,进入下载过程");
		}
		else
		{
			String archiveFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Esubao/" + App;
			PackageInfo info = getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
			if (info != null)
			{
				ApplicationInfo appInfo = info.applicationInfo;
				String packageName = appInfo.packageName;
				String version = info.versionName;
				int vercode = info.versionCode;
				Log.e("apk", "packageName:" + packageName + ";version:" + version + ";vercode:" + vercode);
				if (vercode < newVerCode)
				{
					upnow = false;
					Log.e("apk", "下载的apk小于服务器版本,进入下载过程");
				}
				else
				{
					upnow = true;
					Log.e("apk", "下载的apk为最新版本,不需要下载");
				}
			}
		}
		return upnow;
	}

	/**
	 * Called from the request threads. runOnUiThread moves all handling to the UI thread because
	 * each branch touches views or dialogs or starts activities. requestType selects which
	 * HttpResult fields are read.
	 */
	private void HandleMsg(HttpResult hr, final int requestType)
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch (requestType)
				{
					case REQUEST_AD:
					{
						// A null ad list leaves the carousel unchanged. Otherwise the items are
						// appended to infos, which is never cleared, and the whole list is handed
						// to the carousel.
						if(hr.getAdvertList() == null)
						{
							Log.e("广告测试","返回消息为空");
						}else{
							adList = hr.getAdvertList();
							for (int i = 0; i < adList.size(); i++)
							{
								ADInfo info = adList.get(i);
								infos.add(info);
							}
							// 添加ImageCycleView循环图片资源
							mAdView.setImageResources(infos, mAdCycleViewListener, 0);
						}
						break;
					}
					case REQUEST_NOTICE:
					{
						if(isEmpty(hr.getThirdShare()))
						{
							Log.e("公告测试","返回消息为空");
						}else{
							CommunityMessageBean tabMessage = GsonUtils.jsonToObject(hr.getThirdShare(), CommunityMessageBean.class);
							// Both the code "000" and the exact success message must match;
							// otherwise the notice line keeps its current text.
							if (tabMessage.getResultCode().equals("000") && tabMessage.getResultMessage().equals("成功"))
							{

								ArrayList<CommunityMessageBean.Respones> messageList = tabMessage.getMessage();
								// A single notice is shown alone. With two or more, the list is
								// sorted with ComparatorCMessageTime, and the last two entries
								// after sorting are joined into the scrolling text, last entry
								// first.
								if (messageList.size() >= 1)
								{
									if (messageList.size() == 1)
									{
										CommunityMessageBean.Respones res = messageList.get(0);
										String str = res.getCreateTime() + "　" + res.getTitle();
										mTextView.setText(str);
									}
									else
									{// 根据时间排序
										ComparatorCMessageTime comparator = new ComparatorCMessageTime();
										Collections.sort(messageList, comparator);

										CommunityMessageBean.Respones res0 = messageList.get(messageList.size() - 1);
										CommunityMessageBean.Respones res1 = messageList.get(messageList.size() - 2);

										String str = "一.　" + res0.getCreateTime() + "　" + res0.getTitle() + "　　二.　" + res1.getCreateTime() + "　" + res1.getTitle();
										mTextView.setText(str);
									}
								}
							}
						}
						break;
					}
					case REQUEST_USERINFO:
					{
						// The response is treated as a plain error and only logged when both
						// status and msg are empty.
						if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg()))//常规错误
						{
							Log.e("poster_hr->", "null error");
						}
						else
						{
							// Statuses 1, 2 and 11 are accepted; 11 stores user_or_test "1" and
							// the others store "0". The user is cached to 002_fav before
							// REQUEST_NOTICE is posted, because the handler reads that file back.
							if ("1".equals(hr.getStatus()) || "2".equals(hr.getStatus()) || "11".equals(hr.getStatus()))
							{
								if (hr.getStatus().equals("11"))
								{
									PreferenceUitl.saveSharedPreference(IndexActivity.this, "user_or_test", "1");
								}
								else
								{
									PreferenceUitl.saveSharedPreference(IndexActivity.this, "user_or_test", "0");
								}
								UserBean user = hr.getUser();
								Log.e("user", user.getUserId() + "");
								PreferenceUitl.saveSharedPreference(IndexActivity.this, "community_card", user.getiPass());
								SaveCache.save(user, CommonUtil.CACHE_PATH + "/002_fav");//缓存用户信息
								Message msg = new Message();
								msg.what = REQUEST_NOTICE;
								IndexActivity.hd.sendMessage(msg);
							}
							else if ("3".equals(hr.getStatus()))//登录过期
							{
								UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_LOGIN, null);
								Tip("登录过期,请重新登录!");
								finish();
							}
							else if ("-1".equals(hr.getStatus()))//警告，该账号已被冻结
							{
								UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_LOGIN, null);
								Tip("该账号已被冻结,请联系客服!");
								finish();
							}
							else //该账号已被冻结
							{
								UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_LOGIN, null);
								Tip("该账号已被冻结,请联系客服!");
								finish();
							}
						}
						break;
					}
					case REQUEST_NET:
					{
						if (hr.getExpressNetList() == null)
						{
							Log.e("net", "null error");
						}
						else
						{
							// Error "1" still saves an empty list, so the 001_fav cache is
							// replaced and stale network points are not kept.
							if (hr.getError().equals("1"))
							{
								Tip("当前暂无网点");
								ArrayList<ExpressNet> data = new ArrayList<ExpressNet>();
								SaveCache.save(data, CommonUtil.CACHE_PATH + "/001_fav");
							}
							else
							{
								ArrayList<ExpressNet> data = hr.getExpressNetList();
								Log.e("text", data.get(0).getLatitude());
								SaveCache.save(data, CommonUtil.CACHE_PATH + "/001_fav");
							}
						}
						break;
					}
					default:
						break;
				}
			}
		});
	}

	// *******************************轮播图***********************************
	private ImageCycleView											mAdView;
	ArrayList<ADInfo>													adList;
	/**
	 * Request codes for HandleMsg. REQUEST_NOTICE is also the Handler message code for the
	 * cached-user step, separate from code 1, which the update JSON uses.
	 */
	public static final int											REQUEST_AD				= 100;
	public static final int											REQUEST_NOTICE			= 101;
	public static final int											REQUEST_USERINFO		= 102;
	public static final int											REQUEST_NET				= 103;
	// 轮播图结束
	// *****************************滚动文字*******************************
	private MTextView														mTextView;
	private TextView														menu_back;
	private ImageButton													ib_sao;
	/**
	 * Static so background threads can post through IndexActivity.hd; it is replaced each time
	 * initView runs.
	 */
	public static Handler											hd;

	/******************************* 轮播图监听接口 *********************************/
	private ImageCycleView.ImageCycleViewListener								mAdCycleViewListener	= new ImageCycleView.ImageCycleViewListener()
																									{
																										// A carousel tap opens the ad's content string as a
																										// URI with ACTION_VIEW; empty content does nothing.
																										@Override
																										public void onImageClick(ADInfo info, int position, View imageView)
																										{
																											// 点击进入网页
																											if (!isEmpty(info.getContent()))
																											{
																												Intent intent = new Intent();
																												intent.setAction(Intent.ACTION_VIEW);
																												Uri content_url = Uri.parse(info.getContent());
																												intent.setData(content_url);
																												startActivity(intent);
																											}
																										}

																										@Override
																										public void displayImage(String imageURL, ImageView imageView)
																										{
																											ImageLoader.getInstance().displayImage(imageURL, imageView);// 使用ImageLoader对图片进行加装！
																										}
																									};

	/**
	 * The request runs off the UI thread. A null HttpResult shows the server-error tip; any other
	 * result goes to HandleMsg as REQUEST_AD.
	 */
	public void getAd()
	{
		// 异步请求获取图片广告
		if (CommonUtil.isNetworkAvailable(this))
		{
			Tip("当前网络异常,请稍后重试");
		}
		else
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					HttpResult hr = HttpService.getAdvert();
					if (hr != null)
					{
						HandleMsg(hr, REQUEST_AD);
					}
					else
					{
						Tip("服务端异常");
					}
				}
			}).start();
		}
	}

	public void getUserInfo()
	{
		if (CommonUtil.isNetworkAvailable(this))
		{
			Tip("当前网络异常,请稍后重试");
		}
		else
		{
			// The login key saved at sign-in is read here on the UI thread and captured by the
			// request thread.
			final String lKey = PreferenceUitl.getSharedPreference(this, "save_logined_lkey");// 取出登录的key值
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					HttpResult hr = HttpService.UserInfo(lKey);
					if (hr != null)
					{
						HandleMsg(hr, REQUEST_USERINFO);
					}
					else
					{
						Tip("服务端异常");
					}
				}
			}).start();
		}
	}

	// 获取网点信息
	private void getNet()
	{
		// Unlike the other requests, this one starts without the network check. It sends the
		// logged-in user id, and the REQUEST_NET branch caches the network points that come back.
		new Thread(new Runnable()
		{
			public void run()
			{
				String loginedExpresser = PreferenceUitl.getSharedPreference(IndexActivity.this, "logined_user");
				HttpResult hr = HttpService.queryAllNetNode(loginedExpresser);// 请求后台
				if (hr != null)
				{
					HandleMsg(hr, REQUEST_NET);
				}
				else
				{
					Tip("当前网络或服务异常,请稍后重试");
				}
			}
		}).start();
	}

	public void getNotice()
	{
		if (CommonUtil.isNetworkAvailable(this))
		{
			Tip("当前网络异常,请稍后重试");
		}
		else
		{
			// The signed string joins five fields with $. The same NodeID, Code, BeginID and EndID
			// values go into the query, with EndID set to Integer.MAX_VALUE so the id range is as
			// wide as the type allows.
			String request = "0000000000000000$1000$PPropertyMessage$0$2147483647";
			String Authenticator = HttpService.MD5_Base64(request);
			Log.e("final", Authenticator);
			final String url_request = String.format("http://%s:%s/api/Data?NodeID=%s&Code=%s&BeginID=%s&EndID=%s&Authenticator=%s", "203.0.113.10", "8054", "1000", "PPropertyMessage", "0", "2147483647", Authenticator);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					HttpResult hr = HttpService.httpGet(url_request);
					if (hr != null)
					{
						HandleMsg(hr, REQUEST_NOTICE);
					}
					else
					{
						Tip("服务端异常");
					}
				}
			}).start();
		}
	}

	/* 版本更新 */

	private void getUpdate()
	{
		// Reads the update text line by line with no separators between lines. If anything was
		// read, it posts the text to hd as message 1; an empty body is only logged.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					StringBuffer sb = new StringBuffer();
					BufferedReader reader = null;
					if (CommonUtil.isNetworkAvailable(IndexActivity.this))
					{
						Tip("当前网络异常,请稍后重试");
					}
					else
					{
						try
						{
							URL url = new URL(HttpService.REQUEST_UPDATE + UPDATETXT);
							HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
							reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
							String line = null;
							while ((line = reader.readLine()) != null)
							{
								sb.append(line);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							if (reader != null)
							{
								try
								{
									reader.close();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						if (sb.toString().equals("") || (sb.toString() == null))
						{
							Log.e("appUpNull", "yes");
						}
						else
						{
							String info = sb.toString();
							// The text is encoded with the platform charset and then decoded as
							// UTF-8 before it is posted.
							byte[] bytes = info.getBytes();
							String output = new String(bytes, "utf-8");
							Message msg = new Message();
							msg.what = 1;
							msg.obj = output;
							Log.e("output", "msg:" + info);
							IndexActivity.hd.sendMessage(msg);
						}
					}
				}
				catch (Exception e)
				{
					Log.e("test", "error->" + e.getMessage());
				}
			}
		}).start();
	}

	/*
	 * 点击响应
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.mtv_advert)
		{
			// 转入滚动文字跳转页面
			UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_COMMUNITYMESSAGE, null);

		}
		else if (v.getId() == R.id.menu_left)
		{
			UICommon.INSTANCE.finishApp();
		}
		else if (v.getId() == R.id.ib_sao)
		{
			alipay_qr();
		}
		else if (v.getId() == R.id.index_1)
		{
			// Login type "1" goes straight to the express screen. Any other value, including an
			// unset one read as "", shows the choice dialog.
			if (getSharedPreferences("taltato_base_pre", MODE_PRIVATE).getString("logined_type", "").equals("1"))
			{
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_MYEXPRESS, null);
			}
			else
			{
				showSelectDialog();
			}
		}
		else if (v.getId() == R.id.index_2)
		{
			UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_GMSERVER, null);

		}
		else if (v.getId() == R.id.index_3)
		{
			UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_COMMUNITYSERVER, null);
		}
		else if (v.getId() == R.id.index_4)
		{
			createMianzeDialog();
		}
		else if (v.getId() == R.id.index_5)
		{
			UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_CONVENIENTPAY, null);
		}
		else if (v.getId() == R.id.index_6)
		{
			UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_ELSE, null);
		}
		else if (v == bt_opendoor)
		{
			permission();
		}
	}

	/*
	 *申请权限
	 */
	private void permission()
	{

		// A granted permission opens the Bluetooth control screen with the logged-in user as
		// identityNumber, and a refusal closes this screen. The listener is set before
		// blueThoothTask runs because that task reports through it.
		listener = new PermissionUtil.onPermissionGentedListener()
		{

			@Override
			public void onGented()
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("identityNumber", PreferenceUitl.getSharedPreference(IndexActivity.this, "logined_user"));
				intent.putExtras(bundle);
				intent.setClass(IndexActivity.this, BluDevControlActivity.class);
				startActivity(intent);
			}

			@Override
			public void onFalied()
			{
				finish();
			}
		};
		permissionUtil.setListener(listener);
		permissionUtil.blueThoothTask();

	}

	/**
	 * Back-press example: a first press at 1000 ms shows the tip and records 1000. A press at 2500
	 * (1500 apart) exits. A press at 3500 (2500 apart) instead shows the tip again and restarts
	 * the window from 3500. isBack stays true after the first press.
	 */
	@Override
	public boolean onKeyDown ( int keyCode , KeyEvent event )
	{
		boolean flag = true ;
		if ( keyCode == KeyEvent . KEYCODE_BACK )
		{
			if ( !isBack )
			{
				Tip("再按一次退出") ;
				downTime = event .getDownTime() ;
				isBack = true ;
				return flag ;
			}
			if ( event .getDownTime() - downTime >2000 )
			{
				Tip("再按一次退出") ;
				downTime = event .getDownTime() ;
				return flag ;
			}
			UICommon. INSTANCE .finishApp_noDialog() ;
		}
		flag = super.onKeyDown( keyCode, event );
		return flag ;
	}

	private Dialog	mDialog2;

	/**
	 * Shown from the cached-user handler branch when adFlag is "1". The dialog window is drawn at
	 * 0.8 alpha, and a tap on the panel opens the first-pay page in the web screen and cancels
	 * mDialog.
	 */
	private void createFirstPay()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bulid_FirstPay);
		View view = getLayoutInflater().inflate(R.layout.dialogfirstpay, null);
		view.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.ll_firstPay);
		llLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("title", "活动详情");
				bundle.putString("type", "1");
				String urlString = HttpService.REQUEST_COMMUNITY_URL + HttpService.REQUEST_WEBASK + "firstPay";
				bundle.putString("url", urlString);
				Log.e("url", urlString);
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB, bundle);
				mDialog.cancel();
			}
		});
		builder.setCancelable(true);
		builder.setView(view);
		mDialog = builder.create();
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		mDialog.show();
	}

	/**
	 * Confirmation dialog for the shop tile. Its button opens the url field in the web screen;
	 * that field holds the filled link only after the cached-user handler branch has run.
	 */
	private void createMianzeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bulid2);
		View view = getLayoutInflater().inflate(R.layout.dialogmianze, null);
		view.setBackgroundColor(Color.WHITE);
		TextView tv_ikonw = (TextView) view.findViewById(R.id.tv_ikonw);
		tv_ikonw.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("title", "本地电商");
				Log.e("购到家url", url);
				bundle.putString("url", url);
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_WEB, bundle);
				mDialog.cancel();
			}
		});
		builder.setCancelable(true);
		builder.setView(view);
		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * Uses its own mDialog2 field so it does not replace the dialog held in mDialog. The window is
	 * centred and sized to 80% of the screen width; for example, 1080 px gives 864.
	 */
	private void showSelectDialog()
	{
		mDialog2 = new Dialog(this, R.style.bulid);
		View view = getLayoutInflater().inflate(R.layout.dialogselect, null);

		LinearLayout ll_select1 = (LinearLayout) view.findViewById(R.id.ll_select1);
		ll_select1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_EXPRESSER_INDEX, null);
				mDialog2.dismiss();
			}
		});

		LinearLayout ll_select2 = (LinearLayout) view.findViewById(R.id.ll_select2);
		ll_select2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_EXPRESSQUERY, null);
				mDialog2.dismiss();
			}
		});

		TextView tv_select1 = (TextView) view.findViewById(R.id.tv_select1);
		tv_select1.setText("自助速递");

		TextView tv_select2 = (TextView) view.findViewById(R.id.tv_select2);
		tv_select2.setText("用户快件查询");

		mDialog2.setContentView(view);
		Window win = mDialog2.getWindow();
		win.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = win.getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = getWindowManager();
		manager.getDefaultDisplay().getMetrics(metrics);
		lp.width = (int) (metrics.widthPixels * 0.8);
		win.setAttributes(lp);

		mDialog2.setCancelable(true);
		mDialog2.show();
	}
}
