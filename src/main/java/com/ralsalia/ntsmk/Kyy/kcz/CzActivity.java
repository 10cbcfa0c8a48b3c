/*
 * Runs a top-up that writes an amount onto an NFC card within a 60-second window. onCreate starts
 * the countdown, reads the amount and wallet from the launching intent, picks a prepay ID by
 * payment type, then handles the launching intent as if a tag had arrived. While the screen is
 * resumed, foreground dispatch sends each tapped tag back to onNewIntent, which shows progress and
 * runs CzTask. The task calls CardManager.credit, opens the success or failure screen and
 * finishes, and onPostExecute then updates the no-card panel. The shared fields tag, result,
 * money, walletIndex and prepayId carry data between these steps; if the timer runs out first, the
 * failure screen opens instead.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.nfc.CardManager;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.ImageUtil;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

/** 此类是充值主界面 */
public class CzActivity extends BaseActivity implements OnClickListener {

	private String TAG = CzActivity.class.getSimpleName();
	TextView nfc_gy;
	private Resources res;// 获取读取的资源
	private NfcAdapter nfcAdapter;// nfc适配器
	private PendingIntent pendingIntent;// 配置意图
	private RelativeLayout LinearLayout_ckt;// 没有检测到卡片的切换页面
	private ImageView imageView_ckt; // 设置图案
	private Bitmap bitmap_ckt;
	private ProgressDialog myProgressDialog;// 进度条
	private RelativeLayout ntsmk_back;// 返回按钮
	private TextView ntsmk_title;// 标题
	String result = null;
	/**
	 * These three are static, so their values outlive one instance and are overwritten by each
	 * onCreate.
	 */
	private static String money = "0001";// 金额
	private static String walletIndex = "2"; // 钱包，默认2
	private static String prepayId;// 预支付ID
	/**
	 * Last tag taken from an intent; read by CzTask on a background thread.
	 */
	Parcelable tag;
	private TextView countdownText;// 倒计时文字
	private TimeCount time;
	private String zfid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_1);
		res = getResources();
		countdownText = (TextView) findViewById(R.id.jsq);
		// Total of 60000 ms with a tick every 1000 ms, so the countdown text starts near 60 and
		// drops by one each second.
		time = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
		time.start();
		// 图片加载
		Animation translateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.er);
		imageView_ckt = (ImageView) findViewById(R.id.imageView_ckt);
		imageView_ckt.startAnimation(translateAnimation);
		translateAnimation.setStartOffset(1000);
		initWidgets();
		// 获取NFC适配器
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Targets this same class with SINGLE_TOP, so a dispatched tag intent reaches onNewIntent
		// of the running instance rather than starting a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is absent, which replaces the defaults "0001"
		// and "2".
		money = intent.getStringExtra("dMoney"); // 获取金额
		walletIndex = intent.getStringExtra("wallet"); // 获取钱包
		// 按支付方式选取充值ID
		if (ConstantUtils.zfid.equals("04")) {
			prepayId = ConstantUtils.zxjyljlsh;
		} else if (ConstantUtils.zfid.equals("03")) {
			prepayId = ConstantUtils.appddh1;
		} else if (ConstantUtils.zfid.equals("02")) {
			prepayId = ConstantUtils.out_trade_no;
		} else {
			prepayId = intent.getStringExtra("prepayid"); // 其它
		}
		onNewIntent(getIntent()); // 充值任务读取金额、钱包和充值ID，故在其后
		LogUtil.i("mon", money);
		LogUtil.i("index_wallet", walletIndex);
		LogUtil.i("prepay_id", prepayId);
	}

	private void initWidgets() {
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		nfc_gy = (TextView) findViewById(R.id.nfc_gy);
		ntsmk_title.setText("充值");
		ntsmk_back.setOnClickListener(this);
		nfc_gy.setOnClickListener(this);
		LinearLayout_ckt = (RelativeLayout) findViewById(R.id.LinearLayout_ckt);
		imageView_ckt = (ImageView) findViewById(R.id.imageView_ckt);
		bitmap_ckt = ImageUtil.readBitMap(this, R.drawable.g);
		imageView_ckt.setImageBitmap(bitmap_ckt); // 设置背景
		myProgressDialog = DialogUtil.showProgressDialog(this,
				"正在充值，请勿移开卡片....");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nfc_gy:// nfc功能介绍按钮
			Intent intent1 = new Intent(this, NFC_gy.class);
			startActivity(intent1);
			break;
		case R.id.ntsmk_back:// 返回按钮
			onBackPressed();
			time.cancel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Null when the intent carries no tag, as on a normal launch through onCreate.
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null) {
			time.cancel();
			// A tag stops the countdown so the page cannot close in the middle of writing to the
			// card.
			myProgressDialog.show();
		} else {
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
		}
		// Runs even without a tag; the task then skips the credit, result keeps its old value
		// (null on the first run) and onPostExecute shows the hint.
		new CzTask().executeOnExecutor(NTSMKApplication.exc);// 执行异步方法

	}

	// 充值业务
	public class CzTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			if (tag != null) {
				// A non-null string counts as success and null as failure. Both branches stop the
				// timer and close this screen.
				result = (String) CardManager.credit(tag, res, money,
						walletIndex, prepayId);// 充值
				if (result != null) {
					time.cancel();
					// 跳转至充值成功界面
					Intent intent = new Intent(CzActivity.this, Cz_zfcg.class);
					intent.putExtra("dMoney", money);
					startActivity(intent);
					finish();
				} else {
					time.cancel();
					Intent intent = new Intent(CzActivity.this, Cz_zfyc.class);
					startActivity(intent);
					finish();
				}

			}
			// Always true; onPostExecute ignores this value and reads the outer result field
			// instead.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}

			// Qualified with CzActivity.this because the parameter named result hides the field.
			showData(CzActivity.this.result);
		}
	}

	/**
	 * 以界面的形式显示指定卡片中的信息
	 * 
	 * @param data
	 */

	private void showData(String data) {
		// Null or empty data reveals the no-card panel through showHint; any other text hides it.
		if (data == null || data.length() == 0) {
			LogUtil.w("", "data=  " + data);
			showHint();
		} else {
			LogUtil.w("", "data=  " + data);
			LinearLayout_ckt.setVisibility(View.GONE);// 有检测到卡片隐藏提示文字
		}
	}

	/**
	 * 显示提示信息
	 * 
	 */

	private void showHint() {
		String hint;
		Resources res = this.res;
		// With NFC enabled or disabled alike, the panel is made visible; with no adapter, the
		// panel is left as it is.
		if (nfcAdapter != null) {
			if (nfcAdapter.isEnabled()) {
				hint = res.getString(R.string.msg_nocard);
				LinearLayout_ckt.setVisibility(View.VISIBLE);
			} else {
				hint = res.getString(R.string.msg_nfcdisabled);
				LinearLayout_ckt.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			// Dispatch is enabled only while resumed, and Android requires it to be turned off
			// again before the activity leaves the foreground.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			// CardManager.FILTERS and TECHLISTS limit which tags are routed to this screen.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
			// 判断NFC是否开启
			if (!nfcAdapter.isEnabled()) {
				// "Yes" opens the system NFC settings, and "No" closes this screen.
				new AlertDialog.Builder(this)
						.setTitle("NFC未打开")
						.setMessage("是否对NFC进行设置?")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Settings.ACTION_NFC_SETTINGS);
										CzActivity.this.startActivity(intent);
									}
								})
						.setNeutralButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										CzActivity.this.finish();
									}
								}).show();
			}
		}
		refreshStatus();// 查询NFC状态
	}

	/**
	 * 刷新界面标题中的NFC状态信息
	 * 
	 */
	private void refreshStatus() {
		String status;
		final Resources res = this.res;
		if (nfcAdapter == null) {
			status = res.getString(R.string.tip_nfc_notfound); // 设备不支持NFC
		} else if (nfcAdapter.isEnabled()) {
			status = res.getString(R.string.tip_nfc_enabled); // NFC已开启
		} else {
			status = res.getString(R.string.tip_nfc_disabled); // NFC未开启
		}
		StringBuilder sb = new StringBuilder();
		// Builds a title such as the app name, then "  --  ", then the status text.
		sb.append(res.getString(R.string.app_name));
		sb.append("  --  ").append(status);
		setTitle(sb);
	}

	// 返回按钮
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the countdown so onFinish cannot open the failure screen after the user has left.
		if (time != null) {
			time.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			// Cancelled before destruction; a timer still running would fire onFinish on a
			// finished activity.
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// 4 is the back key code, routed through onBackPressed so the timer is stopped and the
		// event is consumed.
		if (keyCode == 4) {// 返回键
			onBackPressed();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Reached after 60 seconds with no successful credit: a toast appears, the failure
			// screen opens, and this screen closes.
			Toastutil.makeText(CzActivity.this, "充值页面已关闭，可进入订单查询页面进行再次充值");
			Intent intent = new Intent(CzActivity.this, Cz_zfyc.class);
			startActivity(intent);
			finish();

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the milliseconds, so 45300 ms left shows as 45.
			countdownText.setText(millisUntilFinished / 1000 + "秒后充值页面将会关闭");
		}
	}
}
