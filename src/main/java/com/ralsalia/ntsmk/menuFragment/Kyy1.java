/*
 * Builds a menu screen of four tabs inside a fragment hosted by MainActivity. Tapping a tab
 * highlights it, greys the other three and drops a PopupWindow list of that tab's items below the
 * ln layout. Picking an item is dispatched by its text: it starts another activity, shows a toast,
 * or first asks the user to log in, complete personal information or turn NFC on. Login and
 * profile state are read from static ConstantUtils flags at each click, while the NFC adapter is
 * fetched once when the view is created.
 */
package com.ralsalia.ntsmk.menuFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralsalia.ntsmk.Kyy.ctsy.Kyy_Ct;
import com.ralsalia.ntsmk.withdraw.Kyy_wdsy;
import com.ralsalia.ntsmk.Kyy.gjjcx.activity.Gjjcx;
import com.ralsalia.ntsmk.Kyy.gjjcx.activity.Gjjdkcx;
import com.ralsalia.ntsmk.Kyy.jlcx.Kyy_Ggjt;
import com.ralsalia.ntsmk.Kyy.jlcx.kyy_Czc_ptsm;
import com.ralsalia.ntsmk.Kyy.kcx.activity.Xzsmk;
import com.ralsalia.ntsmk.Kyy.kcx.activity.khcx;
import com.ralsalia.ntsmk.Kyy.kcz.CzMoneyActivity1;
import com.ralsalia.ntsmk.Kyy.kjs.KaJieShaoMain;
import com.ralsalia.ntsmk.cardapply.activity.Ksq;
import com.ralsalia.ntsmk.Kyy.ksq.adapter.SexAdapter3;
import com.ralsalia.ntsmk.Kyy.kttsg.Kyy_Tsg;
import com.ralsalia.ntsmk.Kyy.nfc.KCX_Main;
import com.ralsalia.ntsmk.bike.write.Kyy_zxc;
import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.grzx.activity.Xxxg;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;

import java.util.ArrayList;
import java.util.List;

public class Kyy1 extends Fragment{
	private RelativeLayout kyy;//卡应用
	private RelativeLayout jtcx;//交通出行
	private RelativeLayout shfw;//生活服务
	private RelativeLayout sjfw;//商机服务

	/**
	 * Labels of the popup being shown; rebuilt from scratch on every tab tap.
	 */
	private ArrayList<String> groups;
	private ListView list;
	private PopupWindow popupWindow;
	private LinearLayout ln;
	private View view;
	/**
	 * Null when the device has no NFC hardware; the NFC query and card recharge items test this
	 * before anything else.
	 */
	private NfcAdapter nfcAdapter;
	/**
	 * Application-wide context from NTSMKApplication; toasts shown with it are not tied to the
	 * host activity.
	 */
	private Context context = NTSMKApplication.getInstance();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept in view because initWidgets looks up the four tabs and ln
		// through it.
		view = inflater.inflate(R.layout.activity_yygl1, null);

		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
		((MainActivity) getActivity()).getSlidingMenu().setBehindScrollScale(0.5F);

		// Fetched once per view creation, so later checks see whether NFC hardware exists, while
		// isEnabled is asked again at each tap.
		nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());

		initWidgets();

		return view;
	}

	/**
	 * Must run while view still holds the fragment layout, since showPopupWindow later replaces
	 * view with the popup layout; it binds the four tabs and ln and gives all four tabs one shared
	 * listener.
	 */
	private void initWidgets() {
		kyy = (RelativeLayout) view.findViewById(R.id.yygl_kyy);
		jtcx = (RelativeLayout) view.findViewById(R.id.yygl_jtcx);
		shfw = (RelativeLayout) view.findViewById(R.id.yygl_shfw);
		sjfw = (RelativeLayout) view.findViewById(R.id.yygl_sjfw);
		ln = (LinearLayout) view.findViewById(R.id.ln);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Branches on the clicked view's id; the chosen tab gets the kyybai background and
				// the others kyyhui before its popup is built.
				switch (v.getId()) {
				case R.id.yygl_kyy:
					kyy.setBackgroundResource(R.drawable.kyybai);
					jtcx.setBackgroundResource(R.drawable.kyyhui);
					shfw.setBackgroundResource(R.drawable.kyyhui);
					sjfw.setBackgroundResource(R.drawable.kyyhui);
					showPopupWindow(v);
					break;
				case R.id.yygl_jtcx:
					// A logged-in user whose WSBZ is "0" is sent to Xxxg with a prompt to complete
					// personal information instead of seeing the popup; users not logged in get
					// the popup, and the first tab has no such check.
					if(ConstantUtils.Islogin_flag && ConstantUtils.WSBZ.equals("0")){
						Toastutil.makeText(context, "请先完善个人信息");
						Intent i = new Intent(getActivity(), Xxxg.class);
						startActivity(i);
					}else{
						jtcx.setBackgroundResource(R.drawable.kyybai);
						kyy.setBackgroundResource(R.drawable.kyyhui);
						shfw.setBackgroundResource(R.drawable.kyyhui);
						sjfw.setBackgroundResource(R.drawable.kyyhui);
						showPopupWindow(v);
					}
					break;
				case R.id.yygl_shfw:
					if(ConstantUtils.Islogin_flag && ConstantUtils.WSBZ.equals("0")){
						Toastutil.makeText(context, "请先完善个人信息");
						Intent i = new Intent(getActivity(), Xxxg.class);
						startActivity(i);
					}else{
						shfw.setBackgroundResource(R.drawable.kyybai);
						jtcx.setBackgroundResource(R.drawable.kyyhui);
						kyy.setBackgroundResource(R.drawable.kyyhui);
						sjfw.setBackgroundResource(R.drawable.kyyhui);
						showPopupWindow(v);
					}
					

					break;
				case R.id.yygl_sjfw:
					if(ConstantUtils.Islogin_flag && ConstantUtils.WSBZ.equals("0")){
						Toastutil.makeText(context, "请先完善个人信息");
						Intent i = new Intent(getActivity(), Xxxg.class);
						startActivity(i);
					}else{
						sjfw.setBackgroundResource(R.drawable.kyybai);
						jtcx.setBackgroundResource(R.drawable.kyyhui);
						shfw.setBackgroundResource(R.drawable.kyyhui);
						kyy.setBackgroundResource(R.drawable.kyyhui);
						showPopupWindow(v);
					}

					break;

				default:
					break;
				}
			}
		};
		kyy.setOnClickListener(listener);
		jtcx.setOnClickListener(listener);
		shfw.setOnClickListener(listener);
		sjfw.setOnClickListener(listener);
	}

	//判断手机sdk版本
	public static int getSDKVersionNumber() {
		// Parses the SDK string field; if it is not a number the method returns 0, which
		// showPopupWindow treats like an old platform. For example "19" gives 19, so the popup is
		// made non-focusable.
		int sdkVersion;
		try {
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
			LogUtil.i("sdkVersion", "" + sdkVersion);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}

	/**
	 * Each call inflates a new list layout and creates a new PopupWindow; labels and icons are
	 * added in pairs so position n of groups matches position n of Imglist for SexAdapter3.
	 */
	private void showPopupWindow(View v) {
		LayoutInflater menuInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		// This overwrites the fragment's root in view with the popup layout, so later lookups
		// through view find popup widgets, not the tabs.
		view = menuInflater.inflate(R.layout.ksq_list, null);
		list = (ListView) view.findViewById(R.id.listsex1);
		groups = new ArrayList<String>();
		List<Integer> Imglist =new ArrayList<Integer>();
		// An id other than the four tabs adds nothing, leaving an empty list.
		switch(v.getId()){
		case R.id.yygl_kyy:
			groups.add("卡介绍");
			groups.add("卡申请");
			groups.add("卡查询");
			groups.add("NFC查询");
			groups.add("卡充值");
			Imglist.add(R.drawable.kjs_hui);
			Imglist.add(R.drawable.ksq_hui);
			Imglist.add(R.drawable.kcx_hui);
			Imglist.add(R.drawable.nfc_hui);
			Imglist.add(R.drawable.kcz_hui);
			break;
		case R.id.yygl_jtcx:
			groups.add("公交乘车记录");
			groups.add("自行车应用");
			groups.add("出租车乘车记录");
			Imglist.add(R.drawable.gjc_hui);
			Imglist.add(R.drawable.zxc_hui);
			Imglist.add(R.drawable.czc_hui);
			break;
		case R.id.yygl_shfw:
			groups.add("图书馆应用");
			groups.add("公积金查询");
			groups.add("公积金贷款查询");
			groups.add("公共事业");
			groups.add("社保查询");
			groups.add("居民健康查询");
			Imglist.add(R.drawable.tsg_hui);
			Imglist.add(R.drawable.gjj_hui);
			Imglist.add(R.drawable.gjjdk_hui);
			Imglist.add(R.drawable.ggsy_hui);
			Imglist.add(R.drawable.sb_hui);
			Imglist.add(R.drawable.jmjk_hui);
			break;
		case R.id.yygl_sjfw:
			groups.add("司机收益查询");
			groups.add("餐厅收益查询");
			Imglist.add(R.drawable.sjsy_hui);
			Imglist.add(R.drawable.ct_hui);
			break;
		}
		
		SexAdapter3 groupAdapter = new SexAdapter3(getActivity(), groups,Imglist);
		list.setAdapter(groupAdapter);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Above SDK 18 the popup is non-focusable, otherwise focusable; an unparseable SDK string
		// counts as 0 and lands in the focusable branch.
		if(getSDKVersionNumber()>18){
		popupWindow.setFocusable(false);}else{
			popupWindow.setFocusable(true);
		}
		popupWindow.setOutsideTouchable(true);
		// However the popup closes, every tab returns to kyyhui, undoing the highlight set by the
		// tab listener.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sjfw.setBackgroundResource(R.drawable.kyyhui);
				jtcx.setBackgroundResource(R.drawable.kyyhui);
				shfw.setBackgroundResource(R.drawable.kyyhui);
				kyy.setBackgroundResource(R.drawable.kyyhui);
			}
		});
		// A background drawable is set alongside outside-touchable; on older platform versions
		// PopupWindow ignores outside touches without one, so the popup would not dismiss there.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager  windowManager= (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);   
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2  - popupWindow.getWidth() / 2;
		LogUtil.i("coder", "xPos:" + xPos);
		// Shown directly under ln with no offset, at the full width given by MATCH_PARENT.
		popupWindow.showAsDropDown(ln, 0, 0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Dispatch compares the clicked item's string form with literal labels, so each
				// label added in the switch above must match one of these exactly; an unmatched
				// label does nothing.
				String other = arg0.getItemAtPosition(arg2).toString();
				
					if(other.equals("卡介绍")){
						Intent kjs = new Intent(getActivity(),KaJieShaoMain.class);
						startActivity(kjs);
					}else if(other.equals("卡申请")){
						Intent ksq = new Intent(getActivity(),Ksq.class);
						startActivity(ksq);
					}else if(other.equals("卡查询")){
						// Card query has three outcomes: logged in with WSBZ "0" goes to Xxxg,
						// logged in otherwise goes to Xzsmk, and not logged in goes to khcx.
						if(ConstantUtils.Islogin_flag){
							if(ConstantUtils.WSBZ.equals("0")){
								Toastutil.makeText(context, "请先完善个人信息");
								Intent i = new Intent(getActivity(), Xxxg.class);
								startActivity(i);
							}else{
								Intent intent = new Intent(getActivity(),Xzsmk.class);
								startActivity(intent);
							}
						}else{
							Intent intent = new Intent(getActivity(),khcx.class);
							startActivity(intent);
						}
					}else if(other.equals("NFC查询")){
						// This only tells whether the device has NFC at all, not whether it is
						// switched on.
						if (nfcAdapter == null){
					    	Toastutil.makeText(context,"您的手机没有NFC功能，不支持该功能的使用");
						}else{
							Intent nfc = new Intent(getActivity(),KCX_Main.class);
							startActivity(nfc);
						}
					}else if(other.equals("卡充值")){
						// Recharge checks in this order: NFC hardware, then login, then whether
						// NFC is enabled; only when all three pass does it open CzMoneyActivity1.
						if (nfcAdapter == null){
							Toastutil.makeText(getActivity(), "您的手机没有NFC功能，不支持该功能的使用");
							return;
						}else{
							// The positive button opens DlActivity and dismisses the dialog; the
							// negative button only cancels, leaving the user on this screen.
							if(!ConstantUtils.Islogin_flag){
								new CustomDialog_IsOr.Builder(getActivity())
								.setMessage("您未登录，是否现在去登录？")
								.setPositiveButton("是",
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent i = new Intent(getActivity(), DlActivity.class);
												startActivity(i);
												dialog.dismiss();
											}
										})
										.setNegativeButton("否",
												new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).create().show();
							}else{
								
								// isEnabled is read at tap time, so after turning NFC on in system
								// settings a new tap on this item reaches the recharge activity.
								if(!nfcAdapter.isEnabled()){
									new AlertDialog.Builder(getActivity())
									.setTitle("NFC未打开")
									.setMessage("此功能需要NFC处于打开状态，是否对NFC进行设置?")
									.setPositiveButton("是",
											new android.content.DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Opens the system NFC settings screen through the
													// platform's settings action.
													startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
												}
											})
											.setNeutralButton("否",
													new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											}).show();
								}else{
									
									Intent kjs = new Intent(getActivity(),CzMoneyActivity1.class);
									startActivity(kjs);
								}
							}
						}
					}else if(other.equals("公交乘车记录")){
						Intent kjs = new Intent(getActivity(),Kyy_Ggjt.class);
						startActivity(kjs);
					}else if(other.equals("自行车应用")){
						Intent ksq = new Intent(getActivity(),Kyy_zxc.class);
						startActivity(ksq);
					}else if(other.equals("出租车乘车记录")){
						Intent ksq = new Intent(getActivity(),kyy_Czc_ptsm.class);
						startActivity(ksq);
					}else if(other.equals("图书馆应用")){
						Intent kjs = new Intent(getActivity(),Kyy_Tsg.class);
						startActivity(kjs);
					}else if(other.equals("公积金查询")){
						Intent ksq = new Intent(getActivity(),Gjjcx.class);
						startActivity(ksq);
					}else if(other.equals("公积金贷款查询")){
						Intent ksq = new Intent(getActivity(),Gjjdkcx.class);
						startActivity(ksq);
					}else if(other.equals("公共事业")){
						// These three items only show a coming-soon toast and open nothing.
						Toastutil.makeText(context, "功能即将上线");
					}else if(other.equals("社保查询")){
						Toastutil.makeText(context, "功能即将上线");
					}else if(other.equals("居民健康查询")){
						Toastutil.makeText(context, "功能即将上线");
					}else if(other.equals("司机收益查询")){
						// Same login prompt as card recharge, but with no NFC check first.
						if(!ConstantUtils.Islogin_flag){
							new CustomDialog_IsOr.Builder(getActivity())
							.setMessage("您未登录，是否现在去登录？")
							.setPositiveButton("是",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent i = new Intent(getActivity(), DlActivity.class);
											startActivity(i);
											dialog.dismiss();
										}
									})
									.setNegativeButton("否",
											new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create().show();
						}else{
							// Islogin_flag is already true in this branch, so TAXI alone chooses
							// between opening Kyy_wdsy and the toast saying the user is not a taxi
							// driver.
							if(ConstantUtils.TAXI&&ConstantUtils.Islogin_flag)
							{
								Intent ksq = new Intent(getActivity(),Kyy_wdsy.class);
								startActivity(ksq);
							}else if(!ConstantUtils.TAXI&&ConstantUtils.Islogin_flag){
								Toastutil.makeText(context, "您不是出租车司机，不支持该功能的使用");
							}
						}
					}else if(other.equals("餐厅收益查询")){
						// Not-logged-in users get the same login prompt as the driver income item.
						if(!ConstantUtils.Islogin_flag){
							new CustomDialog_IsOr.Builder(getActivity())
							.setMessage("您未登录，是否现在去登录？")
							.setPositiveButton("是",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent i = new Intent(getActivity(), DlActivity.class);
											startActivity(i);
											dialog.dismiss();
										}
									})
									.setNegativeButton("否",
											new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create().show();
						}else{
							// As above, Islogin_flag is true here, so CT alone decides between
							// Kyy_Ct and the toast saying the user is not a restaurant owner.
							if(ConstantUtils.CT&&ConstantUtils.Islogin_flag)
							{
								Intent kjs = new Intent(getActivity(),Kyy_Ct.class);
								startActivity(kjs);
							}else if(!ConstantUtils.CT&&ConstantUtils.Islogin_flag)
							{
								Toastutil.makeText(context, "您不是餐厅老板，不支持该功能的使用");
							}
						}
					}
			}
		});
	}
}
