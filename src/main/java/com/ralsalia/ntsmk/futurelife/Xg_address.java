/*
 * Lets the user edit a saved delivery address (recipient name, phone, region, street detail and a
 * default flag), then save it or delete it through the mall service. onCreate fills the form from
 * intent extras. Choosing a region starts AddressChoose, and onActivityResult writes the chosen
 * province, city and district back into shared fields. Saving validates the form and runs
 * insertReciveAddress; deleting asks for confirmation and runs deleteAddress. Both tasks read the
 * activity's fields on a worker thread, share one progress dialog, and on success restart an
 * address or order screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Xg_address extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	// 标题栏
	private RelativeLayout back;
	private TextView title;
	private EditText name_text, tel_text, address_detail_text;
	private TextView address_text;
	private CheckBox checkbox;
	private Button deleate;
	private RelativeLayout chose_address;
	private TextView qd;
	// 加载框
	private CustomProgressDialog cusproDialog;

	private String name;// 收货人姓名
	private String tel;// 收货人电话
	private String province_name;// 省
	private String city_name;// 市
	private String country_name;// 区
	/**
	 * Starts as the street detail from extra "xxdz", but on save it is overwritten with the region
	 * label text; the street sent to the server is in address_detail.
	 */
	private String address;// 现有地址
	private String address_pro;// 省
	private String address_shi;// 市
	private String address_qu;// 区
	/**
	 * First holds the "mrzt" extra, the default flag "1" or "0", and becomes the typed street
	 * detail only when the user saves.
	 */
	private String address_detail;// 详细地址
	/**
	 * Sent as defaultbz and kept in step with the checkbox by onCheckedChanged.
	 */
	private String checkflag = "0";// 1代表默认,0代表非默认
	/**
	 * Kept in fields so the progress dialog's cancel listener can reach the running task.
	 */
	private insertReciveAddress insertReciveAddress;
	private deleteAddress deleteAddress;
	/**
	 * Sent unchanged by both save and delete to identify the record on the server.
	 */
	private String id;// 地址的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_xgaddress);
		back = (RelativeLayout) findViewById(R.id.future_back);
		title = (TextView) findViewById(R.id.future_title);
		address_text = (TextView) findViewById(R.id.address);
		name_text = (EditText) findViewById(R.id.name_text);
		tel_text = (EditText) findViewById(R.id.tel_text);
		address_detail_text = (EditText) findViewById(R.id.address_detail_text);
		chose_address = (RelativeLayout) findViewById(R.id.chose_address);
		qd = (TextView) findViewById(R.id.qd);
		deleate = (Button) findViewById(R.id.deleate);
		// Hidden when tzbz is "2", the same value that sends a successful save to
		// FutureLife_order.
		if (ConstantUtils.tzbz.equals("2")) {
			deleate.setVisibility(View.GONE);
		}
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		back.setOnClickListener(this);
		qd.setOnClickListener(this);
		deleate.setOnClickListener(this);
		chose_address.setOnClickListener(this);
		checkbox.setOnCheckedChangeListener(this);

		title.setText("编辑地址");

		// 获取传过来的值
		Bundle bundle = this.getIntent().getExtras();
		name = bundle.getString("name");
		tel = bundle.getString("pnum");
		province_name = bundle.getString("sheng");
		city_name = bundle.getString("shi");
		country_name = bundle.getString("qu");
		address = bundle.getString("xxdz");
		address_detail = bundle.getString("mrzt");
		id = bundle.getString("id");

		name_text.setText(name);
		tel_text.setText(tel);
		address_text.setText(province_name + city_name + country_name);
		address_detail_text.setText(address);
		// Values other than "1" or "0" leave the checkbox and checkflag at their defaults. The
		// listener is already registered, so setChecked(true) also fires onCheckedChanged, which
		// sets checkflag to "1" as well.
		if (address_detail.equals("1")) {
			checkbox.setChecked(true);
			checkflag = "1";
		} else if (address_detail.equals("0")) {
			checkbox.setChecked(false);
			checkflag = "0";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.future_back:
			onBackPressed();
			break;
		case R.id.chose_address:
			// 选择地址
			Intent intent = new Intent(Xg_address.this, AddressChoose.class);
			// onActivityResult dispatches on the result code, not this request code, so
			// AddressChoose must finish with result code 1.
			startActivityForResult(intent, 1);
			break;
		case R.id.qd:// 保存
			name = name_text.getText().toString().trim();
			// Not trimmed, so " 13812345678" with a leading space passes the empty check but then
			// fails isMobileNO.
			tel = tel_text.getText().toString();
			address = address_text.getText().toString();
			address_detail = address_detail_text.getText().toString().trim();
			if (name.equals("")) {
				Toastutil.makeText(Xg_address.this, "收货人姓名不能为空");
			} else if (tel.equals("")) {
				Toastutil.makeText(Xg_address.this, "手机号码不能为空");
			} else if (address.equals("省、市、区")) {
				Toastutil.makeText(Xg_address.this, "所在区域不能为空");
			} else if (address_detail.equals("")) {
				Toastutil.makeText(Xg_address.this, "详细地址不能为空");
			} else if (!tel.equals("")) {
				if (isMobileNO(tel)) {
					// Checked before starting, so an offline save never shows the progress dialog.
					if (NTSMKApplication.mNetWorkState) {
						insertReciveAddress = new insertReciveAddress();
						// The thread-pool executor lets this task run alongside other AsyncTasks
						// instead of queuing on the default serial executor.
						insertReciveAddress.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
					} else {
						Toastutil.makeText(Xg_address.this, "网络异常，请检查网络设置");
					}
				} else {
					Toastutil.makeText(Xg_address.this, "手机号格式不正确");
				}
			}
			break;
		case R.id.deleate:// 删除收货地址
			new CustomDialog_IsOr.Builder(Xg_address.this)
					.setMessage("确认删除此地址？").setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (NTSMKApplication.mNetWorkState) {
								deleteAddress = new deleteAddress();
								deleteAddress.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new String[] {});
							} else {
								Toastutil
										.makeText(Xg_address.this, "网络异常，请检查网络设置");
							}
							// The confirmation closes whether or not the task was started.
							dialog.dismiss();
						}

					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create().show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as leaving AddressChoose with Back, keeps the current region
		// fields and label.
		switch (resultCode) {
		case 1:
			province_name = data.getStringExtra("province_name");
			city_name = data.getStringExtra("city_name");
			country_name = data.getStringExtra("country_name");
			address_text.setText(province_name + city_name + country_name);
			break;
		}
	}

	/**
	 * 验证手机格式
	 */
	public boolean isMobileNO(String mobiles) {
		// 第一位为1，第二位为3、4、5、7、8中的一个，后面是9位0～9的数字
		String telRegex = "^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$";

		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 生成带引号并转义的JSON字符串值
	 */
	private static String jsonString(Object value) {
		// Quotes and escapes a value for the hand-built params text: a"b becomes "a\"b", and a
		// null field becomes the quoted text "null".
		return JSONObject.quote(String.valueOf(value));
	}

	/**
	 * 保存收货地址
	 */
	public class insertReciveAddress extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Read from ConstantUtils when the task object is created, not when it runs.
		 */
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "加载中...";

		@Override
		protected void onPreExecute() {
			// The dialog is created once and shared with deleteAddress. Each onPreExecute
			// re-registers the cancel listener so that it targets the task now starting.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Xg_address.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {// 如果用户主动取消进度条
					// The outer field is assigned before executeOnExecutor calls onPreExecute on
					// the UI thread, so it already points at this task.
					insertReciveAddress.cancel(true);// 取消异步任务
				}
			});
			if (!cusproDialog.isShowing()) {
				try {
					cusproDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "insertReciveAddress";
				// Reads the activity's fields from the worker thread, so they carry the values
				// taken by the save click.
				params = "{uuid:" + jsonString(uuid) + ",name:" + jsonString(name)
						+ ",tele:" + jsonString(tel) + ",address:"
						+ jsonString(address_detail) + ",provice:"
						+ jsonString(province_name) + ",city:"
						+ jsonString(city_name) + ",qu:"
						+ jsonString(country_name) + ",defaultbz:"
						+ jsonString(checkflag) + ",id:" + jsonString(id) + "}";
				// Any exception here, including a failed call, makes the task return false, which
				// onPostExecute reports as a network error.
				resultString = CallService.MallService1(methodName, params);
				LogUtil.i("params", params);
				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					// "1" means update, "2" first add, "3" a later add and "0" failure; any other
					// code shows nothing and only dismisses the dialog.
					JSONObject resultjson = new JSONObject(resultString);
					String rescode = resultjson.getString("rescode");
					LogUtil.i("rescode", rescode);
					Intent intent;
					if (rescode.equals("1")) {// 更新
						// If tzbz is neither "1" nor "2", a successful update shows no toast and
						// does not navigate.
						if (ConstantUtils.tzbz.equals("1")) {
							Toastutil.makeText(Xg_address.this, "未来生活更新收货地址成功");
							intent = new Intent(Xg_address.this,
									FutureLife_Xzdz.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else if (ConstantUtils.tzbz.equals("2")) {// 结算的时候修改地址
							intent = new Intent(Xg_address.this,
									FutureLife_order.class);
							intent.putExtra("name", name);
							intent.putExtra("sjhm", tel);
							// address here is the region label, so the order screen gets the
							// province, city and district followed by the typed street.
							intent.putExtra("address", address
									+ address_detail);
							intent.putExtra("checkflag", checkflag);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} else if (rescode.equals("2")) {// 首次添加
						Toastutil.makeText(Xg_address.this, "未来生活首次添加收货地址成功");
						intent = new Intent(Xg_address.this, FutureLife_Xzdz.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (rescode.equals("3")) {// 非首次添加
						Toastutil.makeText(Xg_address.this, "未来生活非首次添加收货地址成功");
						intent = new Intent(Xg_address.this, FutureLife_Xzdz.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (rescode.equals("0")) {// 失败
						Toastutil.makeText(Xg_address.this, "未来生活添加收货地址异常");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Xg_address.this, "未来生活添加收货地址异常");
				}
			} else {
				Toastutil.makeText(Xg_address.this, "网络异常，请检查网络设置");
			}
			// Runs on every path through onPostExecute, so the dialog is always dismissed once a
			// finished task reports its result.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the checkbox itself rather than isChecked; both give the same state here.
		if (checkbox.isChecked()) {
			checkflag = "1";
		} else {
			checkflag = "0";
		}
		LogUtil.i("checkflag", checkflag);
	}

	/**
	 * 删除收货地址
	 */
	public class deleteAddress extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "加载中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Xg_address.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {// 如果用户主动取消进度条
					deleteAddress.cancel(true);// 取消异步任务
				}
			});
			if (!cusproDialog.isShowing()) {
				try {
					cusproDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "deleteAddress";
				// Sends only the id and uuid; this uuid is read from ConstantUtils at run time,
				// not from the task's uuid field.
				params = "{id:" + jsonString(id) + ",uuid:"
						+ jsonString(ConstantUtils.UUID) + "}";
				LogUtil.i("params", params);
				resultString = CallService.MallService1(methodName, params);
				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject resultjson = new JSONObject(resultString);
					String rescode = resultjson.getString("rescode");
					LogUtil.i("rescode", rescode);
					Intent intent;
					// Only codes "1" and "0" show a toast.
					if (rescode.equals("1")) {// 成功
						Toastutil.makeText(Xg_address.this, "未来生活删除收货地址成功");
						intent = new Intent(Xg_address.this, FutureLife_Xzdz.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (rescode.equals("0")) {// 失败
						Toastutil.makeText(Xg_address.this, "未来生活删除收货地址异常");
					}
				} catch (Exception e) {
					// Unlike the save task, a parse error here only prints the stack trace and
					// shows no toast.
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Xg_address.this, "网络异常，请检查网络设置");
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
