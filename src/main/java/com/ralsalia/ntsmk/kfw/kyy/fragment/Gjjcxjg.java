/*
 * Queries an account through CallService and fills a result panel with the values in the JSON
 * reply. If ConstantUtils.Islogin_flag is set, onCreateView hides the input rows and starts a
 * query at once with the stored ID number. Otherwise onClick checks the typed ID number and
 * password and then starts the query. queryGjjInfo shows a progress dialog, calls the service off
 * the UI thread and writes the parsed reply into the TextViews. While its view exists, the
 * fragment is registered with NetworkListener, so a lost connection cancels a running query and
 * closes the dialog.
 */
package com.ralsalia.ntsmk.kfw.kyy.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.network.NetworkListener.EventHandler;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

public class Gjjcxjg extends Fragment implements
		OnClickListener ,EventHandler{
		 RelativeLayout gjjcx,re1,re2;
	     Button bn1;
		 /**
		  * Always points at the most recently started task. Both the dialog's cancel listener and
		  * onNetChange cancel whatever this field holds.
		  */
		 queryGjjInfo queryTask;
		 private EditText gjjcx_zjhm;
		 private EditText gjjcx_mm;
		 private TextView gjjcxjg_dwmc;//单位名称
		 private TextView gjjcxjg_xm;//姓名
		 private TextView gjjcxjg_gjjzh;//公积金账号		 
		 private TextView gjjcxjg_yyje;//月应缴金额
		 private TextView gjjcxjg_btyjce;//补退月金额
		 private TextView gjjcxjg_jzny;//最新缴至年月
		 private TextView gjjcxjg_dwzh;//单位账户
		 private TextView gjjcxjg_zjhm;//证件号码
		 private TextView gjjcxjg_jcgzjs;//缴存工资基数
		 private TextView gjjcxjg_zhye;//账户余额
		 private TextView gjjcxjg_btye;//补退额
		 private TextView gjjcxjg_zhzt;//账户状态
		 /**
		  * Created by the first task that runs, then reused by later tasks.
		  */
		 private CustomProgressDialog cusproDialog;
		 ImageView back;
		 TextView t1,t2;
		 /**
		  * zjhm and sppassword are the query inputs, which doInBackground reads. The other strings
		  * hold the values from the last successful reply.
		  */
		 String dwmc,xm,grzh,yyje,btyje,zxhkny,dwzh,sfzhm,jcjs,gjjye,btye,zhzt,zjhm,sppassword,sfzh;
		
		 private List<String> list = new ArrayList<String>();
		 
		 String idcard = ConstantUtils.IDCARD;
		 /**
		  * Sent as the last service argument. It is "1" for typed credentials, becomes "0" on the
		  * logged-in path and is never set back to "1" in this instance.
		  */
		 String yz = "1";
	     ImageView zy;
	    
	     
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_kyy_gjjcxjg,
					container, false);
			
			// Paired with the removal in onDestroyView, so the listener list does not keep this
			// fragment after its view is gone.
			NetworkListener.mListeners.add(this);
			
			gjjcx_zjhm = (EditText) rootView.findViewById(R.id.gjjcx_zjhm);
			gjjcx_mm = (EditText) rootView.findViewById(R.id.gjjcx_mm);
			bn1=(Button) rootView.findViewById(R.id.gjjcx);
			gjjcx=(RelativeLayout) rootView.findViewById(R.id.gjjcxre);
			bn1.setOnClickListener(this);
			gjjcxjg_dwmc = (TextView) rootView.findViewById(R.id.gjjcxjg_dwmc);
			gjjcxjg_xm = (TextView) rootView.findViewById(R.id.gjjcxjg_xm);
			gjjcxjg_gjjzh = (TextView) rootView.findViewById(R.id.gjjcxjg_gjjzh);
			gjjcxjg_yyje = (TextView) rootView.findViewById(R.id.gjjcxjg_yyje);
			gjjcxjg_btyjce = (TextView) rootView.findViewById(R.id.gjjcxjg_btyjce);
			gjjcxjg_jzny = (TextView) rootView.findViewById(R.id.gjjcxjg_jzny);
			gjjcxjg_dwzh = (TextView) rootView.findViewById(R.id.gjjcxjg_dwzh);
			gjjcxjg_zjhm = (TextView) rootView.findViewById(R.id.gjjcxjg_zjhm);
			gjjcxjg_jcgzjs = (TextView) rootView.findViewById(R.id.gjjcxjg_jcgzjs);
			gjjcxjg_zhye = (TextView) rootView.findViewById(R.id.gjjcxjg_zhye);
			gjjcxjg_btye = (TextView) rootView.findViewById(R.id.gjjcxjg_btye);
			gjjcxjg_zhzt = (TextView) rootView.findViewById(R.id.gjjcxjg_zhzt);
			re1 = (RelativeLayout) rootView.findViewById(R.id.re1);
			re2 = (RelativeLayout) rootView.findViewById(R.id.re2);
			
			zjhm = gjjcx_zjhm.getText().toString();
			sppassword = gjjcx_mm.getText().toString();

			// Logged-in path: the ID number and password inputs and the button are hidden, and the
			// query runs with the stored ID number, an empty password and yz "0".
			if (ConstantUtils.Islogin_flag) {
				re1.setVisibility(RelativeLayout.GONE);
				re2.setVisibility(RelativeLayout.GONE);
				bn1.setVisibility(RelativeLayout.GONE);
				yz = "0";
				zjhm = ConstantUtils.IDCARD;
				sppassword = "";
				queryTask = new queryGjjInfo();
				queryTask.execute();
			}
			
			return rootView;
		}

		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			// The fields are read again on every click, so the background task sees the current
			// text.
			zjhm = gjjcx_zjhm.getText().toString();
			sppassword = gjjcx_mm.getText().toString();
			switch (v.getId()) {
			case R.id.gjjcx:
				// 8 is View.GONE. The previous result panel is hidden before validation, so if
				// validation fails the panel stays hidden.
				gjjcx.setVisibility(8);
				// The checks run in order: empty ID number, then empty password, then ID format.
				// The first one that fails shows its message and ends the click.
				if(TextUtils.isEmpty(zjhm)){
					Toast.makeText(getActivity(), "请输入证件号码", Toast.LENGTH_LONG).show();
					break;
				}
				if(TextUtils.isEmpty(sppassword)){
					Toast.makeText(getActivity(), "请输入您的密码", Toast.LENGTH_LONG).show();
					break;
				}
				if(!TextUtils.isEmpty(zjhm)&&!iszjhm(zjhm)){
					// A badly formatted ID number is cleared so the user can type it again.
					gjjcx_zjhm.setText("");
					Toast.makeText(getActivity(), "证件号码格式不正确，请重新输入", Toast.LENGTH_LONG).show();
					break;
				}
				hideKeyboard(v);
				// This is a global flag, and onNetChange sets it to false when the connection is
				// lost.
				if (NTSMKApplication.mNetWorkState) {
					queryTask = new queryGjjInfo();
					queryTask.execute();
				}else{
					Toast.makeText(getActivity(), "网络异常，请检查网络设置", 2000).show();
				}
				
				
				break;
			default:
				break;
			}
		}
		
		protected void hideKeyboard(View view){//隐藏键盘
			// Hiding the keyboard uses the window token of the clicked view, so the view passed in
			// must be attached to a window.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
	        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
		
		/**
		 * Accepts 18 characters ending in uppercase X, 15 digits, or 18 digits. The 18-character
		 * forms need a year from 1900 to 2099. Example: "110101199001011234" matches the last
		 * pattern as 110101, 1990, 01, 01, 1234.
		 */
		private boolean iszjhm(String zjhm){
			String regx="[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])"+
						"(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";//新身份证18位匹配正则表达式
			String reg1="[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";//老身份证15位匹配正则表达式
			String regex="[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])"+
						"(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";//新身份证18位匹配正则表达式
			return zjhm.matches(regx) || zjhm.matches(reg1) || zjhm.matches(regex);
		}
		
		
		@Override
		public void onDestroyView() {
			NetworkListener.mListeners.remove(this);
			super.onDestroyView();
		}
		
		@Override
		public void onNetChange(boolean isNetConnected) {
			// Only a lost connection acts here. A regained connection is just logged and does not
			// restart a query.
			if(!isNetConnected){
				NTSMKApplication.mNetWorkState = false;
				if (queryTask!=null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
					// A cancelled AsyncTask does not run onPostExecute, so the dialog has to be
					// dismissed here instead of there.
					queryTask.cancel(true);
				}
				if(cusproDialog!=null && cusproDialog.isShowing()){
					try{
						cusproDialog.dismiss();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				Toast.makeText(getActivity(), "网络异常，请检查网络设置", 2000).show();
			}else{
				Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
			}
		}
		
		
		/**
		 * Runs in three steps. onPreExecute on the UI thread shows the dialog, doInBackground
		 * calls the service, and onPostExecute back on the UI thread parses the reply and closes
		 * the dialog. A task runs only once, which is why callers create a new instance each time.
		 */
		public class queryGjjInfo extends AsyncTask<String, Void, Boolean> {
			String params = "";
			String methodName = "";
			String returnCode = "";
			String resultString = "";
			private String showStr = "查询中...";
			@Override
			protected void onPreExecute() {

				// The dialog is built only once, so its message comes from the first task that
				// builds it.
				if (cusproDialog == null) {
					cusproDialog = new CustomProgressDialog(getActivity(), showStr);
				}
				cusproDialog.setCancelable(true);
				cusproDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancels the field's task. The field is assigned before execute, so that
						// is the task now showing the dialog.
						queryTask.cancel(true);
					}
				});

				//加载页面
				if (!cusproDialog.isShowing()) {
					try{
						cusproDialog.show();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPreExecute();
			}
			


			@Override
			protected Boolean doInBackground(String... arg0) {
				try {
					methodName = "queryGjjInfo";
					// Reads the zjhm, sppassword and yz fields, which the UI thread wrote before
					// execute was called.
					resultString = CallService.Gjjservice(methodName,zjhm,sppassword,yz);

					System.out.println("----->" + resultString);

				} catch (Exception e) {
					e.printStackTrace();
					// Returning false makes onPostExecute show the network error message rather
					// than parse a reply.
					return false;
				}

				return true;
			}

			@SuppressWarnings("static-access")
			@Override
			protected void onPostExecute(Boolean result) {
				// rescode "1" fills the fields, while "0", "3" and "4" show a message and any
				// other code shows nothing. A missing key or a non-numeric amount throws, is
				// logged, hides the panel and shows an error. "%.2f" turns "1234.5" into "1234.50".
				if (result) {
					try {
						JSONObject job = new JSONObject(resultString);
						returnCode = job.getString("rescode");
						System.out.println("返回码：" + returnCode);

						if (returnCode.equals("1")) {
							
							// 0 is View.VISIBLE. The panel is shown again only for a successful
							// reply.
							gjjcx.setVisibility(0);
							dwmc = job.getString("snname"); // 单位名称
							xm = job.getString("spname"); // 姓名
							grzh = job.getString("spaccount"); // 公积金账号
							yyje = job.getString("spmfact"); // 月应缴金额
							btyje = job.getString("btyje"); // 补退月金额
							zxhkny = job.getString("spjym"); // 最新缴至年月
							dwzh = job.getString("snaccount"); // 单位账户
							sfzhm = job.getString("spidno"); // 证件号码
							jcjs = job.getString("spgz"); // 缴存工资基数
							gjjye = job.getString("spmend"); // 公积金账户余额
							btye = job.getString("btye"); // 补退额
							zhzt = job.getString("zhzt"); // 账户状态

							gjjcxjg_dwmc.setText(dwmc);
							gjjcxjg_xm.setText(xm);
							gjjcxjg_gjjzh.setText(grzh);
							gjjcxjg_yyje.setText(new Formatter().format("%.2f", Double.parseDouble(yyje)).toString());
							gjjcxjg_btyjce.setText(new Formatter().format("%.2f", Double.parseDouble(btyje)).toString());
							gjjcxjg_jzny.setText(zxhkny);
							gjjcxjg_dwzh.setText(dwzh);
							gjjcxjg_zjhm.setText(sfzhm);
							gjjcxjg_jcgzjs.setText(new Formatter().format("%.2f", Double.parseDouble(jcjs)).toString());
							gjjcxjg_zhye.setText(new Formatter().format("%.2f", Double.parseDouble(gjjye)).toString());
							gjjcxjg_btye.setText(new Formatter().format("%.2f", Double.parseDouble(btye)).toString());
							gjjcxjg_zhzt.setText(zhzt);
							Toast.makeText(getActivity(), "查询成功", 2000).show();
							
							
							
						} else if (returnCode.equals("0")) {
							Toast.makeText(getActivity(), "查询异常", 2000).show();
						} else if (returnCode.equals("3")) {
							Toast.makeText(getActivity(), "身份信息不存在", 2000).show();
						} else if (returnCode.equals("4")) {
							Toast.makeText(getActivity(), "密码不正确", 2000).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Hides the panel so that fields left half-filled by a failed parse are
						// not shown.
						gjjcx.setVisibility(8);
						Toast.makeText(getActivity(), "查询异常", 2000).show();
					}

				} else {
					Toast.makeText(getActivity(), "网络异常，请检查网络设置", 2000).show();
				}
				// Runs after every completed task, whether it succeeded or failed, so the dialog
				// never stays open once a reply is handled.
				if(cusproDialog!=null && cusproDialog.isShowing()){
					try{
						cusproDialog.dismiss();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		
		
	}
