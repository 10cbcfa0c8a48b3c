/*
 * Shows a five-step progress screen for a card application, chosen by a status code passed in the
 * launching intent. For a failed information check it offers a link that fetches the stored
 * application again and reopens the application form. onCreate reads the code and the applicant's
 * name and document fields from the extras, then colours the steps reached so far. Tapping the
 * "重新填写" link runs QueryCardTask, which calls the card service on a worker thread and parses its
 * JSON reply on the main thread. The task then caches the returned images and starts KsqFirst,
 * with either a bare or a prefilled intent, and finishes this activity.
 */
package com.ralsalia.ntsmk.cardapply.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.ImageFileCache;

import org.json.JSONObject;

/*
 * 快速申领卡进度查询
 */
public class Ksq_jindu extends BaseActivity implements View.OnClickListener {

	/**
	 * In each label name the first digit is a step and the second an outcome, so code "21" turns
	 * on text21; text20 to text50 also hold the "等待…" placeholder text for steps not yet reached.
	 */
	private TextView text10, text11, text12, text20, text21, text30, text31, text40, text50;
	/**
	 * img1 to img5 are the step icons and take the ksq_Nlan drawables once reached; dian1 to dian4
	 * sit between steps and get the dianlan drawable in the branches that set them.
	 */
	private ImageView img1, img2, img3, img4, img5, dian1, dian2, dian3, dian4;
	/**
	 * returnCode, yhxm, zjlx, zjlx1 and zjhm come from the launching extras; the rest are filled
	 * from the service reply in onPostExecute and only passed on to KsqFirst.
	 */
	private String returnCode, yhxm, zjlx, zjlx1, zjhm, xbdm, mzdm, gj, csrq, zjyxqks, zjyxqjs, lxdh, sjhm, dwmc, hjdz, jzdz, txdz, khyh, sqdwjc, fwxq, wdmc, img, img11, img12, khyhname, xieyiname,contentid;
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	/**
	 * Created on the first query and reused by later ones, so the cancel listener is re-set on the
	 * same dialog each time.
	 */
	private CustomProgressDialog cusproDialog;
	/**
	 * Held in a field so the dialog's cancel listener can reach the running task and cancel it.
	 */
	private QueryCardTask queryTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksq_jindu);
		text10 = (TextView) findViewById(R.id.text10);
		text11 = (TextView) findViewById(R.id.text11);
		text12 = (TextView) findViewById(R.id.text12);
		text20 = (TextView) findViewById(R.id.text20);
		text21 = (TextView) findViewById(R.id.text21);
		text30 = (TextView) findViewById(R.id.text30);
		text31 = (TextView) findViewById(R.id.text31);
		text40 = (TextView) findViewById(R.id.text40);
		text50 = (TextView) findViewById(R.id.text50);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);
		dian1 = (ImageView) findViewById(R.id.dian1);
		dian2 = (ImageView) findViewById(R.id.dian2);
		dian3 = (ImageView) findViewById(R.id.dian3);
		dian4 = (ImageView) findViewById(R.id.dian4);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("办卡进度查询");
		ntsmk_back.setOnClickListener(this);
		// The launching intent must carry extras with a non-null returnCode, because the branches
		// below call equals on it.
		Bundle bundle = getIntent().getExtras();
		returnCode = bundle.getString("returnCode");
		yhxm = bundle.getString("name");
		zjlx = bundle.getString("zjlx");
		zjlx1 = bundle.getString("zjlx1");
		zjhm = bundle.getString("zjnum");
		LogUtil.i("zjlx1", zjlx1);
		LogUtil.i("returnCode", returnCode);

		// Only the codes 10, 11, 12, 20, 21, 30, 31, 40 and 50 change the views; any other code
		// leaves every step as the layout defines it. For example, "31" colours steps 1 to 3 and
		// connectors 1 to 3, shows text11, text21 and text31, and puts the waiting text on steps 4
		// and 5.
		if (returnCode.equals("10")) {
			text10.setVisibility(View.VISIBLE);
			text10.setTextColor(Color.rgb(111, 138, 207));
			img1.setImageResource(R.drawable.ksq_1lan);
			dian1.setImageResource(R.drawable.dianlan);
			text20.setVisibility(View.VISIBLE);
			text30.setVisibility(View.VISIBLE);
			text40.setVisibility(View.VISIBLE);
			text50.setVisibility(View.VISIBLE);
			text20.setText("等待基本信息审核");
			text30.setText("等待银行开户申请");
			text40.setText("等待银行开户审核");
			text50.setText("等待制卡数据");
		} else if (returnCode.equals("11")) {
			text11.setVisibility(View.VISIBLE);
			text11.setTextColor(Color.rgb(111, 138, 207));
			img1.setImageResource(R.drawable.ksq_1lan);
			dian1.setImageResource(R.drawable.dianlan);
			text20.setVisibility(View.VISIBLE);
			text30.setVisibility(View.VISIBLE);
			text40.setVisibility(View.VISIBLE);
			text50.setVisibility(View.VISIBLE);
			text20.setText("等待基本信息审核");
			text30.setText("等待银行开户申请");
			text40.setText("等待银行开户审核");
			text50.setText("等待制卡数据");
		} else if (returnCode.equals("12")) {

			// Code "12" replaces the step 1 label with a failure message that contains a tappable
			// link; unlike codes 10 and 11, it leaves dian1 unchanged.
			text12.setVisibility(View.VISIBLE);
			text12.setText("信息审核失败，请");
			String url = "重新填写";
			SpannableString spStr = new SpannableString(url);
			// The span covers the whole of "重新填写" (from 0 to url.length()) and is appended between
			// the plain text before and after it, so only those four characters react to taps.
			spStr.setSpan(new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// 默认设置颜色是蓝色的，所以此时设置颜色设置为红色
					ds.setColor(Color.RED);
					// 设置文字显示有下划线
					ds.setUnderlineText(true);
				}

				@Override
				public void onClick(View widget) {
					// 重新查询申领信息，再跳转至快速申领卡填写界面
					if(NTSMKApplication.mNetWorkState)
					   startCardQuery();	
					else
					   Toastutil.makeText(Ksq_jindu.this, "网络异常，请检查网络设置");
				}
			}, 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text12.setHighlightColor(android.graphics.Color.TRANSPARENT); // 设置点击后的颜色为透明，否则会一直出现高亮
			text12.append(spStr);
			text12.append("或携带有效证件到附近网点进行申请");
			// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and
			// the link would do nothing.
			text12.setMovementMethod(LinkMovementMethod.getInstance());
			text12.setTextColor(Color.rgb(111, 138, 207));
			img1.setImageResource(R.drawable.ksq_1lan);
			text20.setVisibility(View.VISIBLE);
			text30.setVisibility(View.VISIBLE);
			text40.setVisibility(View.VISIBLE);
			text50.setVisibility(View.VISIBLE);
			text20.setText("等待基本信息审核");
			text30.setText("等待银行开户申请");
			text40.setText("等待银行开户审核");
			text50.setText("等待制卡数据");

		} else if (returnCode.equals("20")) {
			// From step 2 onward, every branch shows step 1 with the text11 label, so earlier
			// steps always appear in their reached state.
			text11.setVisibility(View.VISIBLE);
			text11.setTextColor(Color.rgb(111, 138, 207));
			img1.setImageResource(R.drawable.ksq_1lan);
			dian1.setImageResource(R.drawable.dianlan);
			text20.setVisibility(View.VISIBLE);
			text20.setTextColor(Color.rgb(111, 138, 207));
			img2.setImageResource(R.drawable.ksq_2lan);
			dian2.setImageResource(R.drawable.dianlan);
			text30.setVisibility(View.VISIBLE);
			text40.setVisibility(View.VISIBLE);
			text50.setVisibility(View.VISIBLE);
			text30.setText("等待银行开户申请");
			text40.setText("等待银行开户审核");
			text50.setText("等待制卡数据");
		} else if (returnCode.equals("21")) {
			text11.setVisibility(View.VISIBLE);
			text11.setTextColor(Color.rgb(111, 138, 207));
			img1.setImageResource(R.drawable.ksq_1lan);
			dian1.setImageResource(R.drawable.dianlan);
			text21.setVisibility(View.VISIBLE);
			text21.setTextColor(Color.rgb(111, 138, 207));
			img2.setImageResource(R.drawable.ksq_2lan);
			dian2.setImageResource(R.drawable.dianlan);
			text30.setVisibility(View.VISIBLE);
			text40.setVisibility(View.VISIBLE);
			text50.setVisibility(View.VISIBLE);
			text30.setText("等待银行开户申请");
			text40.setText("等待银行开户审核");
			text50.setText("等待制卡数据");
		} else if (returnCode.equals("30")) {
			text11.setVisibility(View.VISIBLE);
			text11.setTextColor(Color.rgb(111, 138, 207));
			img1.setImageResource(R.drawable.ksq_1lan);
			dian1.setImageResource(R.drawable.dianlan);
			text21.setVisibility(View.VISIBLE);
			text21.setTextColor(Color.rgb(111, 138, 207));
			img2.setImageResource(R.drawable.ksq_2lan);
			dian2.setImageResource(R.drawable.dianlan);
			text30.setVisibility(View.VISIBLE);
			text30.setTextColor(Color.rgb(111, 138, 207));
			img3.setImageResource(R.drawable.ksq_3lan);
			text40.setVisibility(View.VISIBLE);
			text50.setVisibility(View.VISIBLE);
			text40.setText("等待银行开户审核");
			text50.setText("等待制卡数据");
		} else if (returnCode.equals("31")) {
			text11.setVisibility(View.VISIBLE);
			text11.setTextColor(Color.rgb(111, 138, 207));
			img1.setImageResource(R.drawable.ksq_1lan);
			dian1.setImageResource(R.drawable.dianlan);
			text21.setVisibility(View.VISIBLE);
			text21.setTextColor(Color.rgb(111, 138, 207));
			img2.setImageResource(R.drawable.ksq_2lan);
			dian2.setImageResource(R.drawable.dianlan);
			text31.setVisibility(View.VISIBLE);
			text31.setTextColor(Color.rgb(111, 138, 207));
			img3.setImageResource(R.drawable.ksq_3lan);
			dian3.setImageResource(R.drawable.dianlan);
			text40.setVisibility(View.VISIBLE);
			text50.setVisibility(View.VISIBLE);
			text40.setText("等待银行开户审核");
			text50.setText("等待制卡数据");
		} else if (returnCode.equals("40")) {
			text11.setVisibility(View.VISIBLE);
			text11.setTextColor(Color.rgb(111, 138, 207));
			img1.setImageResource(R.drawable.ksq_1lan);
			dian1.setImageResource(R.drawable.dianlan);
			text21.setVisibility(View.VISIBLE);
			text21.setTextColor(Color.rgb(111, 138, 207));
			img2.setImageResource(R.drawable.ksq_2lan);
			dian2.setImageResource(R.drawable.dianlan);
			text31.setVisibility(View.VISIBLE);
			text31.setTextColor(Color.rgb(111, 138, 207));
			img3.setImageResource(R.drawable.ksq_3lan);
			dian3.setImageResource(R.drawable.dianlan);
			text40.setVisibility(View.VISIBLE);
			text40.setTextColor(Color.rgb(111, 138, 207));
			img4.setImageResource(R.drawable.ksq_4lan);
			dian4.setImageResource(R.drawable.dianlan);
			text50.setVisibility(View.VISIBLE);
			text50.setText("等待制卡数据");
		} else if (returnCode.equals("50")) {
			text11.setVisibility(View.VISIBLE);
			text11.setTextColor(Color.rgb(111, 138, 207));
			img1.setImageResource(R.drawable.ksq_1lan);
			dian1.setImageResource(R.drawable.dianlan);
			text21.setVisibility(View.VISIBLE);
			text21.setTextColor(Color.rgb(111, 138, 207));
			img2.setImageResource(R.drawable.ksq_2lan);
			dian2.setImageResource(R.drawable.dianlan);
			text31.setVisibility(View.VISIBLE);
			text31.setTextColor(Color.rgb(111, 138, 207));
			img3.setImageResource(R.drawable.ksq_3lan);
			dian3.setImageResource(R.drawable.dianlan);
			text40.setVisibility(View.VISIBLE);
			text40.setTextColor(Color.rgb(111, 138, 207));
			img4.setImageResource(R.drawable.ksq_4lan);
			dian4.setImageResource(R.drawable.dianlan);
			text50.setVisibility(View.VISIBLE);
			text50.setTextColor(Color.rgb(111, 138, 207));
			img5.setImageResource(R.drawable.ksq_5lan);
		}

		// onClick only handles ntsmk_back, so a tap on text12 outside the span does nothing; the
		// link itself is handled by the span's own onClick.
		text12.setOnClickListener(this);
		ntsmk_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back bar is handled here; it closes the screen like the system back key.
		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;

		}

	}

	/**
	 * An AsyncTask instance can run only once, so each tap builds a new task. THREAD_POOL_EXECUTOR
	 * lets it run alongside other AsyncTasks instead of queuing behind them on the serial default
	 * executor.
	 */
	private void startCardQuery() {
		queryTask = new QueryCardTask();
		queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class QueryCardTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * This returnCode shadows the activity's field; it holds the reply's rescode and leaves
		 * the progress code read in onCreate untouched.
		 */
		String methodName = "", returnCode = "", resultString = "";
		/**
		 * Always empty, and passed as the dialog's text when the dialog is first created.
		 */
		private String showStr = "";
		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Ksq_jindu.this, showStr);
			}
			cusproDialog.setCancelable(true);
			// Cancelling the dialog calls cancel(true), which interrupts the worker thread;
			// AsyncTask then calls onCancelled instead of onPostExecute, so no toast or navigation
			// follows.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					queryTask.cancel(true);
				}
			});
			if (!cusproDialog.isShowing()) {
				try {
					// Wrapped so that a failure to show the dialog does not stop the query.
					cusproDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Becomes false only when the service call throws; the content of the reply is judged
			// later, in onPostExecute.
			Boolean back = true;
			try {
				methodName = "getSmkxxByZjhm";
				// A blocking call on the worker thread that returns raw JSON text, which
				// onPostExecute parses on the main thread.
				resultString = CallService.CardServiceKSQ(methodName, yhxm, zjlx, zjhm);
				LogUtil.i("参数", "姓名" + yhxm + "证件类型" + zjlx + "证件号码" + zjhm);
			} catch (Exception e) {
				e.printStackTrace();
				back = false;
			}
			return back;
		}

		@Override
		protected void onPostExecute(Boolean isConnect) {
			if (isConnect) {
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + isConnect);
					JSONObject job = new JSONObject(resultString);
					// rescode "0" shows a failure toast; "2" opens an empty form with flag "1" and
					// only the identity extras; any other value reads the full record and opens a
					// prefilled form with flag "2".
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode + "");
					if (returnCode.equals("0")) {
						Toastutil.makeText(Ksq_jindu.this, "查询失败");
					} else if (returnCode.equals("2")) {
						Intent intent1 = new Intent(Ksq_jindu.this, KsqFirst.class);
						intent1.putExtra("name", yhxm);
						intent1.putExtra("zjlx", zjlx);
						intent1.putExtra("zjlx1", zjlx1);
						intent1.putExtra("zjnum", zjhm);
						intent1.putExtra("flag", "1");
						startActivity(intent1);
						finish();
					} else {
						// Every key must be present, because getString throws on a missing one.
						// The catch below then drops the whole prefill, shows a failure toast and
						// does not navigate.
						xbdm = job.getString("xb");
						mzdm = job.getString("mz");
						gj = job.getString("gj");
						csrq = job.getString("csrq");
						zjyxqks = job.getString("zjqzyxq");
						zjyxqjs = job.getString("zjjzyxq");
						lxdh = job.getString("lxdh");
						sjhm = job.getString("sjhm");
						dwmc = job.getString("dwmc");
						hjdz = job.getString("hjszd");
						jzdz = job.getString("jzdz");
						txdz = job.getString("txdz");
						img = job.getString("zp");
						khyh = job.getString("khyh");
						sqdwjc = job.getString("sqdwjc");
						fwxq = job.getString("wdxq");
						wdmc = job.getString("wdmc");
						img11 = job.getString("zjzpface");
						img12 = job.getString("zjzpback");
						khyhname = job.getString("typename");
						xieyiname = job.getString("appagreementname");
					    contentid = job.getString("appcontentid");
						// For a JSON null, org.json's getString returns the text "null", so both
						// image fields are reset to an empty string before decoding.
						if (img11.equals("null")) {
							img11 = "";
						}
						if (img12.equals("null")) {
							img12 = "";
						}
						// The cache folder is cleared first, so no images from an earlier query
						// remain. The three decoded images are then saved under the fixed names
						// ksq1, ksq31 and ksq32 rather than being put into the intent.
						ImageFileCache Cache = new ImageFileCache("/tct.ntsmk/ksqtp");
						Cache.removeCache();
						Cache.saveBitmap(stringtoBitmap(img), "ksq1");
						Cache.saveBitmap(stringtoBitmap(img11), "ksq31");
						Cache.saveBitmap(stringtoBitmap(img12), "ksq32");
						Intent intent = new Intent(Ksq_jindu.this, KsqFirst.class);
						intent.putExtra("name", yhxm);
						intent.putExtra("sex", xbdm);
						intent.putExtra("nation", mzdm);
						intent.putExtra("country", gj);
						intent.putExtra("zjlx", zjlx);
						intent.putExtra("zjlx1", zjlx1);
						intent.putExtra("zjnum", zjhm);
						intent.putExtra("starttime", zjyxqks);
						intent.putExtra("stoptime", zjyxqjs);
						intent.putExtra("birthday", csrq);
						intent.putExtra("lxdh", lxdh);
						intent.putExtra("sjhm", sjhm);
						intent.putExtra("dwmc", dwmc);
						intent.putExtra("hjdz", hjdz);
						intent.putExtra("jzdz", jzdz);
						intent.putExtra("txdz", txdz);
						intent.putExtra("khyh", khyh);
						intent.putExtra("sqdwjc", sqdwjc);
						intent.putExtra("fwxq", fwxq);
						intent.putExtra("wdmc", wdmc);
						intent.putExtra("flag", "2");
						intent.putExtra("khyhname", khyhname);
						intent.putExtra("xieyiname", xieyiname);
						intent.putExtra("contentid", contentid);
						startActivity(intent);
						// Finishing means that pressing back in the form returns past this
						// progress screen.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Invalid JSON, a missing rescode or any missing field in the prefill branch
					// ends here with the same toast as rescode "0".
					Toastutil.makeText(Ksq_jindu.this, "查询失败");
				}

			} else {
				Toastutil.makeText(Ksq_jindu.this, "网络异常，请检查网络设置");
			}
			// Runs after every outcome, including after finish() has been called, so the dialog
			// does not stay on screen.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	
	/**
	 * 将String 转化为bitmap对象的方法
	 * */
	public static Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		// A null input or bad Base64 throws and is caught, and bytes that do not form an image
		// make decodeByteArray return null, so callers must accept a null bitmap.
		try {
			byte[] bitmapArray;

			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

}
