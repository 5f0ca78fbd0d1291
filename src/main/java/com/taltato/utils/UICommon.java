/*
 * An enum singleton keeps a registry of the app's screens: a fixed list maps index constants to
 * activity class names, and a parallel list holds the live Activity for each index, or null.
 * setCurrActivity records an activity in its slot and makes it current; doOnActivityDestroy clears
 * the slot. The current activity is then the context for dialogs, for launching other screens by
 * index, for preference writes and for resetting the push alias. Exit paths clear the logged-in
 * user, may clear the alias, finish every tracked activity and kill the process, while logout
 * opens the login screen and finishes the rest. Most instance methods call getCurrActivity, so
 * setCurrActivity must have run first.
 */
package com.taltato.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.kalaiservice.R;
import com.example.kalaiservice.wxapi.WXPayEntryActivity;
import com.taltato.activity.AboutActivity;
import com.taltato.activity.BusSearchActivity;
import com.taltato.activity.BusSearchResult;
import com.taltato.activity.BusStationShow;
import com.taltato.activity.CanbleActivity;
import com.taltato.activity.CommunityCard;
import com.taltato.activity.CommunityCardAdd;
import com.taltato.activity.CommunityMessage;
import com.taltato.activity.CommunityMessageItem;
import com.taltato.activity.CommunityPayTaskFeeActivity;
import com.taltato.activity.CommunityServer;
import com.taltato.activity.ConvenientPay;
import com.taltato.activity.DoorBtControlActivity;
import com.taltato.activity.ElseActivity;
import com.taltato.activity.ErrorFix;
import com.taltato.activity.ExpressBalance;
import com.taltato.activity.ExpressChargeRecord;
import com.taltato.activity.ExpressCompanyListActivity;
import com.taltato.activity.ExpressConsumeRecord;
import com.taltato.activity.ExpressItemActivity;
import com.taltato.activity.ExpressRegisterActivity;
import com.taltato.activity.ExpresserIndexActivity;
import com.taltato.activity.ExpresserMail;
import com.taltato.activity.ExpresserQuerySendActivity;
import com.taltato.activity.GMServerActivity;
import com.taltato.activity.IndexActivity;
import com.taltato.activity.LoginActvity;
import com.taltato.activity.MyErrorFix;
import com.taltato.activity.MyExpressActivity;
import com.taltato.activity.NetQueryActivity;
import com.taltato.activity.PayMonthAccount;
import com.taltato.activity.PayMonthAccountEdit;
import com.taltato.activity.RecEdit;
import com.taltato.activity.RecerActivity;
import com.taltato.activity.RegisterActivity;
import com.taltato.activity.RepairEva;
import com.taltato.activity.WebActivity;
import com.taltato.activity.WelcomeActivity;
import com.taltato.activity.Wuye;
import com.taltato.activity.jiJianActivity;
import com.taltato.activity.userInfo;
import com.taltato.activity.userItemActivity;
import com.taltato.bean.UserSendedExpress;
import com.taltato.utils.logistics.LogisticsActivity;
import com.taltato.utils.zxingdemo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The enum gives exactly one instance, whose constructor builds both lists once when the enum
 * class is initialised.
 */
public enum UICommon {
	INSTANCE;

    /**
     * These values are positions in iActiNameList and iAllActi, so they must run from 0 with no
     * gaps, in the same order as the add calls in the constructor. A new screen needs the next
     * constant (45 here) and a matching add after the last one, because List.add(index, e) throws
     * IndexOutOfBoundsException when index is greater than the current size.
     */
    static public final int ACTIVITY_IDX_ROOT = 0;
	static public final int ACTIVITY_IDX_HOME = 1;
	static public final int ACTIVITY_IDX_LOGIN = 2;
	static public final int ACTIVITY_IDX_REGISTER = 3;
	static public final int ACTIVITY_IDX_MYEXPRESS = 4;
	static public final int ACTIVITY_IDX_JIJIAN = 5;
	static public final int ACTIVITY_IDX_EXPRESSER_INDEX = 6;
	static public final int ACTIVITY_IDX_EXPRESSER_MAIL = 7;
	static public final int ACTIVITY_IDX_EXPRESS_CAPTURE = 8;
	static public final int ACTIVITY_IDX_EXPRESS_COMPANY = 9;
	static public final int ACTIVITY_IDX_EXPRESS_ITEM = 10;
	static public final int ACTIVITY_IDX_USER_PAY = 11;
    static public final int ACTIVITY_IDX_COMMUNITYSERVER = 12;
    static public final int ACTIVITY_IDX_MYERRORFIX = 13;
    static public final int ACTIVITY_IDX_ERRORFIX = 14;
    static public final int ACTIVITY_IDX_REPAIREVA = 15;
	static public final int ACTIVITY_IDX_WUYE = 16;
	static public final int ACTIVITY_IDX_WEB = 17;
	static public final int ACTIVITY_IDX_USERINFO = 18;
	static public final int ACTIVITY_IDX_NETQUERY = 19;
    static public final int ACTIVITY_IDX_WULIU = 20;//物流查询
	static public final int ACTIVITY_IDX_RECGUANLI = 21;
    static public final int ACTIVITY_IDX_RECEDIT = 22;
    static public final int ACTIVITY_IDX_ELSE = 23;
    static public final int ACTIVITY_IDX_ABOUT = 24;
	static public final int ACTIVITY_IDX_CONVENIENTPAY = 25;
	static public final int ACTIVITY_IDX_GMSERVER = 26;
    static public final int ACTIVITY_IDX_PAYACCOUT = 27;
    static public final int ACTIVITY_IDX_PAYACCOUTEDIT = 28;
    static public final int ACTIVITY_IDX_COMMUNITYMESSAGE = 29;
    static public final int ACTIVITY_IDX_COMMUNITYMESSAGEITEM = 30;
    static public final int ACTIVITY_IDX_ALIPAY = 31;
	static public final int ACTIVITY_IDX_BUSSEACH = 32;
	static public final int ACTIVITY_IDX_BUSSEACHRES = 33;
	static public final int ACTIVITY_IDX_BUSSTATIONSHOW = 34;
	static public final int ACTIVITY_IDX_COMMUNITYCARD = 35;
	static public final int ACTIVITY_IDX_COMMUNITYCARDADD = 36;
	static public final int ACTIVITY_IDX_CANBLE = 37;
	static public final int ACTIVITY_IDX_PAYTASKFEE = 38;
    static public final int ACTIVITY_IDX_REGISTEREXPRESSER = 39;
    static public final int ACTIVITY_IDX_EXPRESSQUERY = 40;
	static public final int ACTIVITY_IDX_DOOR = 41;
    static public final int ACTIVITY_IDX_EXPRESSBALANCE = 42;
    static public final int ACTIVITY_IDX_EXPRESSRECORD = 43;
    static public final int ACTIVITY_IDX_EXPRESSRCONSUMEECORD = 44;

	/**
	 * A global flag that DealAppData resets to false on every exit.
	 */
	public static boolean needShowLocation=false;

	/**
	 * 所有activity名称
	 */
	private List<String> iActiNameList = new ArrayList<String>();

	/**
	 * 所有activity对象
	 */
	public List<Activity> iAllActi;
	/**
	 * Stays 0 (the root slot) until the first setCurrActivity call, and is not changed when that
	 * slot is later cleared.
	 */
	private int iCurrActiIdx;

	private UICommon() {
		// Each add uses an index equal to the list's current size, so in effect it appends,
		// keeping position i equal to constant i.
		iActiNameList.add(ACTIVITY_IDX_ROOT, WelcomeActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_HOME, IndexActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_LOGIN, LoginActvity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_REGISTER,
				RegisterActivity.class.getName());
        iActiNameList.add(ACTIVITY_IDX_MYEXPRESS,
				MyExpressActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_JIJIAN, jiJianActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_EXPRESSER_INDEX,
				ExpresserIndexActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_EXPRESSER_MAIL,
				ExpresserMail.class.getName());
		iActiNameList.add(ACTIVITY_IDX_EXPRESS_CAPTURE,
                CaptureActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_EXPRESS_COMPANY,
				ExpressCompanyListActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_EXPRESS_ITEM,
				ExpressItemActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_USER_PAY, userItemActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_COMMUNITYSERVER, CommunityServer.class.getName());
        iActiNameList.add(ACTIVITY_IDX_MYERRORFIX, MyErrorFix.class.getName());
        iActiNameList.add(ACTIVITY_IDX_ERRORFIX,ErrorFix.class.getName());
        iActiNameList.add(ACTIVITY_IDX_REPAIREVA,RepairEva.class.getName());
		iActiNameList.add(ACTIVITY_IDX_WUYE,Wuye.class.getName());
		iActiNameList.add(ACTIVITY_IDX_WEB,WebActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_USERINFO,userInfo.class.getName());
		iActiNameList.add(ACTIVITY_IDX_NETQUERY,NetQueryActivity.class.getName());
        iActiNameList.add(ACTIVITY_IDX_WULIU,LogisticsActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_RECGUANLI,RecerActivity.class.getName());
        iActiNameList.add(ACTIVITY_IDX_RECEDIT,RecEdit.class.getName());
        iActiNameList.add(ACTIVITY_IDX_ELSE,ElseActivity.class.getName());
        iActiNameList.add(ACTIVITY_IDX_ABOUT,AboutActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_CONVENIENTPAY,ConvenientPay.class.getName());
		iActiNameList.add(ACTIVITY_IDX_GMSERVER,GMServerActivity.class.getName());
        iActiNameList.add(ACTIVITY_IDX_PAYACCOUT,PayMonthAccount.class.getName());
        iActiNameList.add(ACTIVITY_IDX_PAYACCOUTEDIT,PayMonthAccountEdit.class.getName());
        iActiNameList.add(ACTIVITY_IDX_COMMUNITYMESSAGE,CommunityMessage.class.getName());
        iActiNameList.add(ACTIVITY_IDX_COMMUNITYMESSAGEITEM,CommunityMessageItem.class.getName());
        iActiNameList.add(ACTIVITY_IDX_ALIPAY,WXPayEntryActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_BUSSEACH,BusSearchActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_BUSSEACHRES,BusSearchResult.class.getName());
		iActiNameList.add(ACTIVITY_IDX_BUSSTATIONSHOW,BusStationShow.class.getName());
		iActiNameList.add(ACTIVITY_IDX_COMMUNITYCARD,CommunityCard.class.getName());
		iActiNameList.add(ACTIVITY_IDX_COMMUNITYCARDADD,CommunityCardAdd.class.getName());
		iActiNameList.add(ACTIVITY_IDX_CANBLE,CanbleActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_PAYTASKFEE,CommunityPayTaskFeeActivity.class.getName());
        iActiNameList.add(ACTIVITY_IDX_REGISTEREXPRESSER,ExpressRegisterActivity.class.getName());
        iActiNameList.add(ACTIVITY_IDX_EXPRESSQUERY,ExpresserQuerySendActivity.class.getName());
		iActiNameList.add(ACTIVITY_IDX_DOOR,DoorBtControlActivity.class.getName());
        iActiNameList.add(ACTIVITY_IDX_EXPRESSBALANCE,ExpressBalance.class.getName());
        iActiNameList.add(ACTIVITY_IDX_EXPRESSRECORD,ExpressChargeRecord.class.getName());
        iActiNameList.add(ACTIVITY_IDX_EXPRESSRCONSUMEECORD,ExpressConsumeRecord.class.getName());
		// A capacity argument creates no elements, so the loop below fills every slot with null;
		// without it, set and get by index would throw on an empty list.
		iAllActi = new ArrayList<Activity>(iActiNameList.size());
		int len = iActiNameList.size();
		for (int i = 0; i < len; i++) {
			iAllActi.add(i, null);
		}
	}

	/**
	 * The activity's runtime class must be registered: the lookup returns the list size (45) for
	 * an unknown name, and get then throws IndexOutOfBoundsException. Each class has one slot, so
	 * a second instance of the same screen replaces the first.
	 */
	public int setCurrActivity(Activity aActivity) {
		iCurrActiIdx = getActiIdxFromClsName(aActivity.getClass().getName());
		if (iAllActi.get(iCurrActiIdx) != aActivity) {
			iAllActi.set(iCurrActiIdx, aActivity);
		}
		return iCurrActiIdx;
	}

	/**
	 * The slot is cleared only if it still holds this exact instance, so destroying an older
	 * instance does not erase a newer one that has already taken the slot.
	 */
	public void doOnActivityDestroy(Activity aActivity) {
		int actiIdx = getActiIdxFromClsName(aActivity.getClass().getName());
		if (iAllActi.get(actiIdx) == aActivity) {
			iAllActi.set(actiIdx, null);
		}
	}

	/**
	 * Linear search by exact class name; returns the first matching index, or the list size when
	 * nothing matches, e.g. 45 with 45 registered screens.
	 */
	public int getActiIdxFromClsName(String aClsName) {
		int i = 0;
		int len = iActiNameList.size();
		for (; i < len; i++) {
			if (iActiNameList.get(i).equals(aClsName))
				break;
		}
		return i;
	}
	
	/**
	 * Returns null if the current slot has been cleared by doOnActivityDestroy or logoutAppNow and
	 * no newer activity has registered since.
	 */
	public Activity getCurrActivity() {
		return iAllActi.get(iCurrActiIdx);
	}
	
	/**
	 * 获取指定索引的activity
	 */
	public Activity getCurrActivityIndex(int index) {
		return iAllActi.get(index);
	}


	/**
	 * 处理back键
	 */
	public boolean processBackKey() {
		// Returns true when the key is handled here: on the root, home or login screen an exit
		// confirmation is shown. Any other screen gets false so the caller keeps its default back
		// handling.
		boolean ret = true;
		switch (iCurrActiIdx) {
		case ACTIVITY_IDX_ROOT:
		case ACTIVITY_IDX_HOME:
		case ACTIVITY_IDX_LOGIN:
			finishApp();
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * 处理数据
     * 每次退出，清空登录的用户
	 */
	public void DealAppData(Context context) {
		// Every exit clears the logged-in user, whatever else happens below.
		PreferenceUitl.saveSharedPreference(context, "logined_user", "");
		// 取得默认值
		SharedPreferences pref = context.getSharedPreferences(
				"taltato_base_pre", Context.MODE_PRIVATE);
		String default_login_user = pref.getString("save_login_user_default",
				"");
		// The push alias is cleared only when no default login user is stored (missing or empty);
		// otherwise it is kept.
		if (isEmpty(default_login_user)) {
			// 删除别称
			setNullAlias();
		}
        needShowLocation=false;
	}

    /**
     * Does the same steps as finishApp_noDialog: clear data, then end the process with no
     * confirmation.
     */
    public void finishAppNoDialog(){
        final Context context = getCurrActivity();
        DealAppData(context);
        finishAppNow();
    }
    
	/**
	 * 退出
	 */
	public void finishApp() {
		final Context context = getCurrActivity();
		// The current activity must be non-null here, since it is both the dialog's context and
		// the source of its strings. Only the positive button exits; the negative button has no
		// listener and just dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.bulid);
		builder.setTitle(context.getString(R.string.prompt))
				.setMessage(context.getString(R.string.exit_prompt))
				.setPositiveButton(context.getString(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								DealAppData(context);
								finishAppNow();
							}
						})
				.setNegativeButton(context.getString(R.string.cancel), null)
				.show();
	}
	
	public void finishApp_noDialog(){
		final Context context = getCurrActivity();
        DealAppData(context);
		finishAppNow();
	}

	/**
	 * Finishes each tracked activity, then kills this app's own process, so the slots are not
	 * reset to null.
	 */
	public void finishAppNow() {
		for (Activity act : iAllActi) {
			if (act != null) {
				act.finish();
			}
		}

		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(0);
	}
	/**
	 * Finishes every tracked activity except those in the root, home, login, jijian,
	 * expresser-index and expresser-mail slots. Slots are not cleared here; they only become null
	 * if doOnActivityDestroy is called later.
	 */
	public void finishAct() {
		for (Activity act : iAllActi) {
			if (act  !=null &&(iAllActi.get(ACTIVITY_IDX_ROOT)!=act&&iAllActi.get(ACTIVITY_IDX_HOME)!=act
					&&iAllActi.get(ACTIVITY_IDX_LOGIN)!=act &&iAllActi.get(ACTIVITY_IDX_JIJIAN)!=act
					&&iAllActi.get(ACTIVITY_IDX_EXPRESSER_INDEX)!=act &&iAllActi.get(ACTIVITY_IDX_EXPRESSER_MAIL)!=act)) {

				act.finish();
			}
		}
	}

	/**
	 * Delegates entirely to logoutAppNow, so it also opens login, clears the default user and
	 * resets the alias.
	 */
	public void finishOtherAct(){
		logoutAppNow();
	}

	/**
	 * 登出系统
	 */
	public void logoutApp() {
		final Context context = getCurrActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.bulid);
		builder.setTitle(context.getString(R.string.prompt2))
				.setMessage(context.getString(R.string.logout_prompt))
				.setPositiveButton(context.getString(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
                                logoutAppNow();
							}
						})
				.setNegativeButton(context.getString(R.string.cancel), null)
				.show();
	}

	/**
	 * 登出系统
	 */
	public void logoutAppNow() {
		// 进入登录画面
		showActivityForResult(ACTIVITY_IDX_LOGIN, null, 1);
		// 清空默认登录用户
		PreferenceUitl.saveSharedPreference(getCurrActivity(),
				"save_login_user_default", "");
		setNullAlias();
		// 结束登录画面以外的activity
		int len = iAllActi.size();
		// Each slot except the one holding the login activity is set to null before its activity
		// is finished, so the registry does not keep finishing screens. If login has not
		// registered yet, that slot is null and every tracked activity is finished. Afterwards
		// getCurrActivity may return null until the next setCurrActivity.
		for (int i = 0; i < len; i++) {
			Activity act = iAllActi.get(i);
			if (act != null && iAllActi.get(ACTIVITY_IDX_LOGIN) != act) {
				iAllActi.set(i, null);
				act.finish();
			}
		}
	}

	/**
	 * 退出重置别名
	 */
	public void setNullAlias() {
		Context context = getCurrActivity();
		// The callback only logs when the response code is 0; any other code is ignored without
		// notice.
		JPushInterface.setAlias(context, "", new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias,
					Set<String> tags) {
				if (responseCode == 0) {
					Log.e("alias", "delete success" + alias);
				}
			}
		});
	}

	/**
	 * 判断程序在后台还是前台，true后台
	 */
	public static boolean isBackground(Context context) {

		// Scans the running processes for one named like the package. It returns true when that
		// process's importance is anything other than IMPORTANCE_FOREGROUND, and false when it is
		// foreground or when no process matches.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				Log.i(context.getPackageName(), "此appimportace =" + appProcess.importance + ",context.getClass().getName()="
						+ context.getClass().getName());
				if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
					return true;
				} else {
					Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 判断字符串是否是空
	 * 
	 * @param str
	 *            字符串
	 * @return 字符串为空，返回true，反之返回false
	 */
	public static boolean isEmpty(CharSequence str) {
		// Only null or zero length counts as empty, e.g. "" gives true while " " gives false.
		return null == str || str.length() == 0;
	}

	/**
	 * 显示指定目标Activity
	 * 
	 * @param aTargetActiIdx
	 *            目标Activity索引
	 * @param aBundle
	 *            传递的参数
	 */
	public void showActivity(int aTargetActiIdx, Bundle aBundle) {
		// Builds an explicit intent for the registered class name inside this app's own package;
		// aTargetActiIdx must be a valid index or get throws.
		Intent intent = new Intent();
		Activity act = getCurrActivity();
		intent.setClassName(act.getPackageName(),
				iActiNameList.get(aTargetActiIdx));
		if (aBundle != null) {
			intent.putExtras(aBundle);
		}
		// For the root index, finishAct closes the non-protected screens and the reorder flag is
		// set, but only the other branch calls startActivity on the intent.
		if (aTargetActiIdx == ACTIVITY_IDX_ROOT) {
			finishAct();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		} else {
			act.startActivity(intent);
		}
	}
	/**
	 * Carries the express object under the "data" key, which the receiving screen must read with
	 * the same key. CLEAR_TOP finishes any activities above an existing instance of the target in
	 * the task.
	 */
	public void showActivityWithExpress(int aTargetActiIdx, UserSendedExpress express) {
		Intent intent = new Intent();
		Activity act = getCurrActivity();
		intent.setClassName(act.getPackageName(),
				iActiNameList.get(aTargetActiIdx));
		if(express!=null){
			intent.putExtra("data", express);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(intent);
	}

	/**
	 * 以CLEAR_TOP方式显示指定目标Activity
	 * 
	 * @param aTargetActiIdx
	 *            目标Activity索引
	 * @param aBundle
	 *            传递的参数
	 */
	public void showActivityForTOP(int aTargetActiIdx, Bundle aBundle) {
		// Same as showActivity, but always starts the intent with CLEAR_TOP and has no special
		// case for the root index.
		Activity act = getCurrActivity();
		Intent intent = new Intent();
		intent.setClassName(act.getPackageName(),
				iActiNameList.get(aTargetActiIdx));
		if (aBundle != null) {
			intent.putExtras(aBundle);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(intent);
	}

	/**
	 * 以CLEAR_TOP方式显示指定目标Activity并等待返回结果
	 *
	 * @param aTargetActiIdx
	 *            目标Activity索引
	 * @param aBundle
	 *            传递的参数
	 * @param requestCode
	 *            请求码
	 */
	public void showActivityForResult(int aTargetActiIdx, Bundle aBundle, int requestCode) {
		// The result comes back to the current activity's onActivityResult with requestCode;
		// logoutAppNow uses this path with code 1 and no bundle.
		Activity act = getCurrActivity();
		Intent intent = new Intent();
		intent.setClassName(act.getPackageName(),
				iActiNameList.get(aTargetActiIdx));
		if (aBundle != null) {
			intent.putExtras(aBundle);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivityForResult(intent, requestCode);
	}

}
