/*
 * Shows a top-up payment summary and runs a two-step server flow that first places an advance
 * order and then pays it. onCreate reads three extras from the launching Intent: an amount in
 * cents, a fee rate in thousandths and a wallet type. It then displays the amount, the fee and the
 * total. The confirm button starts PayyddscTask, which creates the order, stores the returned
 * order number in ConstantUtils.appddh1 and opens a full-screen password popup. Finishing the
 * password starts PayyzfddfsTask, which sends the hashed password with that order number, and
 * reflashView acts on the nested result code. Both tasks share one progress dialog and are
 * cancelled when NetworkListener reports a lost connection.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.withdraw.OnPasswordInputFinish;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.activity.Xgzfmm;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Formatter;

import org.json.JSONException;
import org.json.JSONObject;

public class Cz3Activity extends BaseActivity implements NetworkListener.EventHandler
{
	private PayyzfddfsTask yzfddfsTask;
	private PayyddscTask yddscTask;
	private PopupWindow popupWindow;
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private CustomProgressDialog cusproDialog;
	/**
	 * Amount in cents as a string; being static it is shared by every instance, and onCreate
	 * overwrites it from the "dMoney" extra before any task reads it.
	 */
	private static String mon = "0001";
    private String zfid;
	private String lx;
	private String xzje;
	private TextView zxzh_czje, sp_text1, zxzh_zfze, zxzh_sxf;
	private Button cz_ljzc;
	private String sxf;
	private String zfsl;
	/**
	 * Raw password from the popup, set in inputFinish before PayyzfddfsTask is created and hashed
	 * only inside doInBackground.
	 */
	private String zfwd;
	private String zzfje;
    int i = 0;
    /**
     * Outer payment response, kept as a field because reflashView reads Appddh from it rather than
     * from the nested object it receives.
     */
    private JSONObject job;
	CzPasswordView pwdView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_3);
		
		cz_ljzc = (Button) findViewById(R.id.cz_ljzc);
		// Registered here and removed in onDestroy so onNetChange can cancel running tasks while
		// this screen exists.
		NetworkListener.mListeners.add(this);

		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("N.支付");
		zxzh_czje = (TextView) findViewById(R.id.zxzh_czje);
		sp_text1 = (TextView) findViewById(R.id.sp_text1);
		zxzh_sxf = (TextView) findViewById(R.id.zxzh_sxf);
		zxzh_zfze = (TextView) findViewById(R.id.zxzh_zfze);

		Intent intent = getIntent();
		mon = intent.getStringExtra("dMoney");
		// Example: dMoney "1000" gives 10.0 and shows "10.00"; a missing or non-integer extra
		// throws here and the screen fails to open.
		double intMon = Integer.parseInt(mon) / 100.0;
		String strMon = String.format("%.2f", intMon);
		zxzh_czje.setText(strMon);
		
		zfsl =intent.getStringExtra("sl");
		LogUtil.i("sl",zfsl);
		// Rate is per thousand: sl "6" with 10.0 gives 0.006 * 10.0 = 0.06.
		double intsxf=(Integer.parseInt(zfsl)/1000.0)*intMon;
	   
	    sxf = String.format("%.2f", intsxf);
	    zxzh_sxf.setText(sxf);

	    // Total is summed from the unrounded values, e.g. 10.0 + 0.06 shows "10.06".
	    double zje=(intMon+intsxf);
	    zzfje=String.format("%.2f",zje);
	    zxzh_zfze.setText(zzfje);
	    		
		lx = intent.getStringExtra("wallet");
		// Only "1" and "2" change the label; other values keep the layout text, and a missing
		// extra throws NullPointerException.
		if (lx.equals("2"))
		{
			sp_text1.setText("交通部电子钱包");
		} else if (lx.equals("1"))
		{
			sp_text1.setText("住建部电子钱包");
		}

		zfid = ConstantUtils.zfid;

		/*
		 *响应用户的点击事件
		 */
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.cz_ljzc:
					// 首先验证网络
					if (NTSMKApplication.mNetWorkState)
					{
						getyddsc();
					} else
					{
						Toastutil.makeText(Cz3Activity.this, "网络异常，请检查网络设置");
					}

					break;
				case R.id.ntsmk_back:
					Cz3Activity.this.onBackPressed();
					break;
				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		cz_ljzc.setOnClickListener(listener);

	}

	/*
	 * pop窗口
	 */
	private void showPopupWindow(View v)
	{
		// 一个自定义的布局，作为显示的内容
		pwdView = new CzPasswordView(this);

		// The popup shows the base amount, not the total, parsed back from the label and
		// re-formatted to two decimals.
		xzje = zxzh_czje.getText().toString();
		pwdView.setText(
    			new Formatter().format("%.2f", Double.parseDouble(xzje)).toString());

		popupWindow = new PopupWindow(pwdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		pwdView.setPopupWindow(popupWindow);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// A background drawable is what lets a PopupWindow react to outside touches and the back
		// key on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		getSystemService(WINDOW_SERVICE);

		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

		pwdView.setOnFinishInput(new OnPasswordInputFinish()
		{
			@Override
			public void inputFinish()
			{
				// The password is read when input completes, and the same network flag gates the
				// payment request.
				zfwd = pwdView.getStrPassword();
				if (NTSMKApplication.mNetWorkState)
				{
					yzfddfsTask = new PayyzfddfsTask();
					yzfddfsTask.executeOnExecutor(NTSMKApplication.exc, new String[] {});
				} else
				{
					Toastutil.makeText(Cz3Activity.this, "网络异常，请检查网络设置");
				}
			}

		});
	}
	
	/**
	 * 初始化预充值订单生成
	 */
	protected void getyddsc()
	{
		yddscTask = new PayyddscTask();
		yddscTask.executeOnExecutor(NTSMKApplication.exc, new String[] {});
	}
	
	
	/**
	 * Creates the advance order on the server and, on success, opens the password popup.
	 */
	public class PayyddscTask extends AsyncTask<String, Void, Boolean>
	{
		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";

		String smkh = "";
		String uuid = ConstantUtils.UUID;
        /**
         * Field initializers run when the task is constructed on the UI thread, so the total is
         * read from the screen at click time.
         */
        String zfje = zxzh_zfze.getText().toString();
		private String showStr = "加载中...";

		@Override
		protected void onPreExecute()
		{
			// One dialog is created lazily and reused by both tasks; the cancel listener is
			// replaced on each run so the back key cancels the task currently running.
			if (cusproDialog == null)
			{
				cusproDialog = new CustomProgressDialog(Cz3Activity.this, showStr);
			}
			cusproDialog.setCancelable(true);
			// 添加取消事件 onCancel
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				// 返回键取消时执行此事件
				@Override
				public void onCancel(DialogInterface arg0)
				{
					yddscTask.cancel(true);
				}
			});
			if (!cusproDialog.isShowing())
			{
				try
				{
					cusproDialog.show();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0)
		{
			try
			{
				
				LogUtil.i("订单参数", ">>>>>>>" + smkh + ">>" + uuid + ">>" + mon + ">>" + getMac() +">>"+ zfid +">>"+zfje+">>"+sxf);
                // zfje carries the cents from mon while sjkkje carries the displayed total with
                // decimals, accrual the fee and qblx the wallet type; smkh stays empty.
                params = "{smkh:\"" + smkh + "\",uuid:\"" + uuid + "\",zfje:\"" + mon + "\",mac1:\"" + getMac()
                		+ "\",paytype:\"" + zfid+ "\",sjkkje:\"" + zfje+ "\",accrual:\"" + sxf + "\",qblx:\"" + lx + "\"}";
				
				methodName = "Advanceorders";

				// Any exception in building or sending the request returns false, which
				// onPostExecute reports as a network error.
				resultString = CallService.queryRemoteInforZF(methodName, params);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				try
				{
					JSONObject job = new JSONObject(resultString);
					LogUtil.i("JOB", "" + job);
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", "" + resCode);
					// "0" reports failure and "1" proceeds; any other code only closes the dialog,
					// and an unparsable reply falls into the catch with the failure toast.
					if (resCode.equals("0"))
					{
						Toastutil.makeText(Cz3Activity.this, "订单保存失败");
					} else if (resCode.equals("1"))
					{
						// Stored globally because PayyzfddfsTask reads it when constructed, which
						// can only happen after the popup opened below.
						ConstantUtils.appddh1 = job.getString("Appddh").trim();
						showPopupWindow(cz_ljzc);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					Toastutil.makeText(Cz3Activity.this, "订单保存失败");
				}
			} else
			{
				Toastutil.makeText(Cz3Activity.this, "网络异常，请检查网络设置");
			}

			// 关闭进度框
			if (cusproDialog != null)
			{
				if (cusproDialog.isShowing())
				{
					try
					{
						cusproDialog.dismiss();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Sends the hashed password and the stored order number to pay the order, then hands the
	 * nested result to reflashView.
	 */
	public class PayyzfddfsTask extends AsyncTask<String, Void, Boolean>
	{
		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";

		String smkh = "";
		String uuid = ConstantUtils.UUID;
		String zfmm;
        String zfje = zxzh_zfze.getText().toString();
        /**
         * Converts the total to cents: "10.06" * 100 rounds to 1006, and Double.toString of that
         * long yields "1006.0", the string sent as zfje.
         */
        String zfje100=Double.toString(Math.round(Double.parseDouble(zfje)*100));
        /**
         * Captured at construction, so it holds the order number saved by the preceding
         * PayyddscTask.
         */
        String ddh =ConstantUtils.appddh1;
		private String showStr = "加载中...";

		@Override
		protected void onPreExecute()
		{
			if (cusproDialog == null)
			{
				cusproDialog = new CustomProgressDialog(Cz3Activity.this, showStr);
			}
			cusproDialog.setCancelable(true);
			// 添加取消事件 onCancel
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				// 返回键取消时执行此事件
				@Override
				public void onCancel(DialogInterface arg0)
				{
					yzfddfsTask.cancel(true);
				}
			});
			if (!cusproDialog.isShowing())
			{
				try
				{
					cusproDialog.show();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0)
		{
			try
			{
				MD5two md = new MD5two();
				// The password goes through MD5two.MD5upper before it is placed in params; the log
				// line prints "***" in its place.
				zfmm = md.MD5upper(zfwd);
				
				LogUtil.i("传输数据", ">>>>"+smkh+">>>>"+uuid+">>>>>"+"***"+">>>>>>"+zfje100+">>>>>"+getMac()+">>>>>>"+ddh);
				params = "{smkh:\"" + smkh + "\",uuid:\"" + uuid + "\",zfmm:\"" + zfmm + "\",zfje:\"" + zfje100
						+ "\",mac1:\"" + getMac() + "\",Appddh:\"" + ddh + "\",}";

				methodName = "AdvanceordersKF";
			

				resultString = CallService.queryRemoteInforZF(methodName, params);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				try
				{
					job = new JSONObject(resultString);
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", "" + resCode);
					if (resCode.equals("0"))
					{
						Toastutil.makeText(Cz3Activity.this, "系统异常");
					} else if (resCode.equals("1"))
					{
						// rescodexx holds a JSON object encoded as a string, so it is parsed a
						// second time; exceptions in this block are only printed, with no toast.
						JSONObject array = new JSONObject(job.getString("rescodexx"));
						reflashView(array);
					} else if (resCode.equals("2"))
					{
						Toastutil.makeText(Cz3Activity.this, "报文校验失败（发送数据异常）");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} else
			{
				Toastutil.makeText(Cz3Activity.this, "网络异常，请检查网络设置");
			}
			// 关闭进度框
			if (cusproDialog != null)
			{
				if (cusproDialog.isShowing())
				{
					try
					{
						cusproDialog.dismiss();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Maps the nested result code to screen actions; codes not listed are ignored, and a missing
	 * field is only printed.
	 */
	private void reflashView(JSONObject job1)
	{
		try
		{
			String recode = (job1.getString("rescode"));
			String xymts = (job1.getString("xymts"));
			if (recode.equals("0000"))
			{
				// The order number is taken from the outer response held in job, not from job1.
				ConstantUtils.zxjyljlsh = job.getString("Appddh").trim();
				Intent intent = new Intent(Cz3Activity.this, CzActivity.class);
				intent.putExtra("wallet", lx);
				intent.putExtra("dMoney", mon);
				ConstantUtils.czbzw="1";
				// On "0000" this screen finishes and CzActivity opens with the wallet type and the
				// amount in cents.
				this.finish();
				startActivity(intent);
			} else if (recode.equals("3003"))
			{
				// 3003 clears the entered digits, shows the server message and opens Xgzfmm; 3002
				// only clears and shows the message so the user can retry.
				pwdView.clearView();
				Toastutil.makeText(Cz3Activity.this, xymts);
				Intent intent = new Intent(Cz3Activity.this, Xgzfmm.class);
				startActivity(intent);

			} else if (recode.equals("3002"))
			{
				Toastutil.makeText(Cz3Activity.this, xymts);
				pwdView.clearView();
			} else if (recode.equals("3001"))
			{
				// 3001 and 3004 to 3006 only show the server message and leave the popup as it is.
				Toastutil.makeText(Cz3Activity.this, xymts);
			} else if (recode.equals("3004"))
			{
				Toastutil.makeText(Cz3Activity.this, xymts);
			} else if (recode.equals("3005"))
			{
				Toastutil.makeText(Cz3Activity.this, xymts);
			} else if (recode.equals("3006"))
			{
				Toastutil.makeText(Cz3Activity.this, xymts);
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Reads the wlan0 hardware address by running cat on its sysfs file and returns the first line
	 * trimmed, or null if the command fails or prints nothing.
	 */
	private String getMac()
	{
		String macSerial = null;
		String str = "";
		Process pp = null;
		LineNumberReader input = null;

		try
		{
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");

			InputStreamReader ir = new InputStreamReader(pp.getInputStream());

			input = new LineNumberReader(ir);

			// The loop stops at the first line read, so only one line is ever used.
			for (; null != str;)
			{

				str = input.readLine();

				if (str != null)
				{
					macSerial = str.trim();// 去空格

					break;
				}
			}
		} catch (IOException ex)
		{

			ex.printStackTrace();
		} finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// The reader and the child process are released in finally whether reading succeeded
			// or threw.
			if (pp != null)
			{
				pp.destroy();
			}
		}

		return macSerial;
	}

	@Override
	protected void onDestroy()
	{
		// Removing the listener matches the add in onCreate so the shared list stops calling a
		// destroyed activity.
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	@Override
	public void onNetChange(boolean isNetConnected)
	{
		if (!isNetConnected)
		{
			// On disconnect the global flag is cleared, both tasks are cancelled and the dialog
			// closed, so no result is shown for an interrupted request.
			NTSMKApplication.mNetWorkState = false;

			if (yddscTask != null)
			{
				yddscTask.cancel(true);
			}
			if (yzfddfsTask != null)
			{
				yzfddfsTask.cancel(true);
			}
			if (cusproDialog != null)
			{
				if (cusproDialog.isShowing())
				{
					try
					{
						cusproDialog.dismiss();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else
		{
			// A restored connection is only logged; this method does not set mNetWorkState back to
			// true.
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

}
