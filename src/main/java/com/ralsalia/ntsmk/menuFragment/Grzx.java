/*
 * Personal center fragment inside MainActivity's sliding menu. onCreateView shows the nickname or
 * phone number and the logout row according to ConstantUtils.Islogin_flag. When the user is logged
 * in, onResume starts GrzxTask to fetch the bound-card count and the N.account balance. onClick
 * opens system settings and feedback without a login; every other row prompts for login when
 * logged out, and logout clears the login state and returns to MainActivity.
 */
package com.ralsalia.ntsmk.menuFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.grzx.activity.Aqgl;
import com.ralsalia.ntsmk.grzx.activity.Fk;
import com.ralsalia.ntsmk.grzx.activity.Xtsz;
import com.ralsalia.ntsmk.grzx.activity.Xxxg;
import com.ralsalia.ntsmk.grzx.activity.myaccount.Nzfbd;
import com.ralsalia.ntsmk.grzx.activity.myaccount.Nzfcx;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;

import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 个人中心：昵称、绑定的市民卡张数、N.账户余额；资料修改、绑定卡、N.账户、安全管理、系统设置、咨询反馈、注销
 */
public class Grzx extends Fragment implements View.OnClickListener {

	private View view;
	private TextView grzx_yhnc, grzx_smkbdgs, grzx_zxzhye1;
	private View grzx_zx_bn;
	/**
	 * Application context, taken when the fragment is constructed.
	 */
	private Context context = NTSMKApplication.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params from the XML are not applied.
		view = inflater.inflate(R.layout.activity_grzx, null);
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
		((MainActivity) getActivity()).getSlidingMenu().setBehindScrollScale(0.5f);

		grzx_yhnc = (TextView) view.findViewById(R.id.grzx_yhnc);
		grzx_smkbdgs = (TextView) view.findViewById(R.id.grzx_smkbdgs);
		grzx_zxzhye1 = (TextView) view.findViewById(R.id.grzx_zxzhye1);
		grzx_zx_bn = view.findViewById(R.id.grzx_zx_bn);
		view.findViewById(R.id.grzx_img).setOnClickListener(this);
		grzx_yhnc.setOnClickListener(this);
		view.findViewById(R.id.grzx_bdsmk_bn).setOnClickListener(this);
		view.findViewById(R.id.grzx_zxzhye).setOnClickListener(this);
		view.findViewById(R.id.grzx_aqgl).setOnClickListener(this);
		view.findViewById(R.id.grzx_xtsz).setOnClickListener(this);
		view.findViewById(R.id.grzx_zxfk).setOnClickListener(this);
		grzx_zx_bn.setOnClickListener(this);

		if (ConstantUtils.Islogin_flag) {
			// 没有昵称时显示手机号
			grzx_yhnc.setText(ConstantUtils.YHXM.equals("") ? ConstantUtils.SJHM : ConstantUtils.YHXM);
			grzx_zx_bn.setVisibility(View.VISIBLE);
		} else {
			grzx_yhnc.setText("未登录");
			grzx_zx_bn.setVisibility(View.GONE);
		}
		return view;
	}

	/** 每次回到个人中心都重新查询绑卡张数和余额 */
	@Override
	public void onResume() {
		super.onResume();
		if (ConstantUtils.Islogin_flag) {
			// A new task is started each time, since an AsyncTask runs only once; its results
			// update the two text views.
			new GrzxTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grzx_xtsz: // 系统设置
			startActivity(new Intent(getActivity(), Xtsz.class));
			return;
		case R.id.grzx_zxfk: // 咨询反馈
			startActivity(new Intent(getActivity(), Fk.class));
			return;
		}
		// The rows below need a login; when logged out they only show the login prompt.
		if (!ConstantUtils.Islogin_flag) {
			checkLogin();
			return;
		}
		switch (v.getId()) {
		case R.id.grzx_img: // 资料修改
		case R.id.grzx_yhnc:
			startActivity(new Intent(getActivity(), Xxxg.class));
			break;
		case R.id.grzx_bdsmk_bn: // 绑定卡
			startActivity(new Intent(getActivity(), Nzfbd.class));
			break;
		case R.id.grzx_zxzhye: // N.账户
			startActivity(new Intent(getActivity(), Nzfcx.class));
			break;
		case R.id.grzx_aqgl: // 安全管理
			startActivity(new Intent(getActivity(), Aqgl.class));
			break;
		case R.id.grzx_zx_bn: // 注销：清除登录状态，回到首页
			// Resets the saved flag to "0" and the static login fields that other screens read.
			UserInfoSharedPreferences.getInstance(getActivity()).setflag("0");
			ConstantUtils.Islogin_flag = false;
			ConstantUtils.IDCARD = "";
			ConstantUtils.TAXI = false;
			ConstantUtils.CT = false;
			Intent intent = new Intent(getActivity(), MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and closes the screens above
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	private void checkLogin() {
		new CustomDialog_IsOr.Builder(getActivity()).setMessage("您未登录，是否现在去登录？").setPositiveButton("是", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(getActivity(), DlActivity.class));
				dialog.dismiss();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}

	// 查询绑定的市民卡张数和 N.账户余额
	public class GrzxTask extends AsyncTask<String, Void, Boolean> {
		String cardString = "", balanceString = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// The two calls run in sequence; if either throws, the task returns false and
				// neither view changes.
				cardString = CallService.CardService1("getBindCardList", ConstantUtils.IDCARD,
						ConstantUtils.UUID, ConstantUtils.TICKET, "01");
				LogUtil.i("getBindCardList", cardString);
				// The request body is a JSON-like string built by hand, with a single-space smkh
				// and the current uuid.
				balanceString = CallService.queryRemoteInforZF("Balancequery",
						"{smkh:\" \",uuid:\"" + ConstantUtils.UUID + "\"}");
				LogUtil.i("Balancequery", balanceString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				return;
			}
			try {
				JSONObject job = new JSONObject(cardString);
				if (job.getString("rescode").equals("1")) {
					// cardList is a JSON array sent as a string, and its length is the count
					// shown.
					grzx_smkbdgs.setText(new JSONArray(job.getString("cardList")).length() + "");
				}
				job = new JSONObject(balanceString);
				if (job.getString("rescode").equals("1")) {
					String ye = job.getString("bwtzxzhye").trim();
					if (!ye.equals("")) {
						// The balance is shown with two decimals, so "12.5" becomes 12.50; an
						// empty balance keeps the old text.
						grzx_zxzhye1.setText(new Formatter().format("%.2f", Double.parseDouble(ye)).toString());
					}
				}
			} catch (Exception e) {
				// Any parse error stops the update at that point, so a bad card reply also leaves
				// the balance unchanged.
				e.printStackTrace();
			}
		}
	}
}
