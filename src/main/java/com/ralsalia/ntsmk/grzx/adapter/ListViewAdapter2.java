/*
 * Shows a list of rows, each with two texts and an image, and lets the user unbind a row by
 * tapping its second text. A tap stores the row's "text1" in khtext and creates a main-thread
 * handler in mhandler, then starts a canDisbindTask. Each task copies khtext, mhandler and the
 * ConstantUtils session values into its own fields when it is constructed. A later click can
 * overwrite the shared fields without changing a task that is already running. If the server
 * allows it, a confirmation dialog starts a disBindCard task, and on success that task's handler
 * removes the row. Response code "4" in either task clears the login globals in ConstantUtils and
 * offers to log in again or go back to MainActivity.
 */
package com.ralsalia.ntsmk.grzx.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomDialog_yddl;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ListViewAdapter2 extends BaseAdapter {


	/**
	 * Backing rows, stored by reference: removing a row here also changes the caller's list. Each
	 * map needs "text1" and "text2" (read with toString) and "image1" as an Integer drawable id. A
	 * missing key throws in getView.
	 */
	private List<Map<String, Object>> data;
	private Context context;
	/**
	 * Holds the most recently started check task; it is only ever assigned.
	 */
	private canDisbindTask candis;
	private disBindCard disBindCard;
	/**
	 * Set from the clicked row on every tap and copied into a task's kh field when that task is
	 * built, so its value matters only at construction time.
	 */
	private String khtext;
	/**
	 * Same pattern as khtext: the handler of the latest click, copied into each task at
	 * construction.
	 */
	private Handler mhandler;
	
	public ListViewAdapter2(List<Map<String, Object>> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Map<String, Object> item = data.get(position);
		if (convertView == null) {
			// Inflated without a parent, so the item layout's root layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.grzx_bdsmk_item, null);
			holder = new ViewHolder();
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled views are rebound on every call, so all three fields are overwritten and no old
		// row's content is left behind.
		holder.text1.setText(item.get("text1").toString());
		holder.text2.setText(item.get("text2").toString());
		holder.image1.setImageResource((Integer) item.get("image1"));
		
		// The listener is replaced on every bind and captures this call's final position and item,
		// so a recycled view always acts on the row it currently shows.
		holder.text2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				khtext = data.get(position).get("text1").toString();
				
				// Created inside onClick, so this handler is bound to the main looper. Message 100
				// removes the row this click captured, then refreshes the list.
				mhandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 100:
							data.remove(item);
							notifyDataSetChanged();
							break;
						}
					}
				};
				// The task is created on the main thread right after khtext and mhandler are set,
				// so its field initializers pick up this click's values.
				candis = new canDisbindTask();
				candis.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		return convertView;
	}
	class ViewHolder {
		TextView text1;
		TextView text2;
		ImageView image1;
	}
	
	/**
	 * Asks the server whether the row can be unbound, then branches on the reply's rescode.
	 */
	public class canDisbindTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Initializers run in the constructor, so kh, uuid, ticket and handler are fixed when the
		 * task is created.
		 */
		String kh = khtext;
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		Handler handler = mhandler;
		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean result = false;
			try {
				methodName = "canDisbind";			
				LogUtil.i("-------->", kh);
				resultString = CallService.CardService1(methodName,kh,uuid,ticket, "01");
				LogUtil.i("-------->", resultString);
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// A false result, meaning the call threw, shows nothing to the user.
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String code = job.getString("rescode");
					LogUtil.i("响应码", code);
					// Handled codes are "0" (query error toast), "1" (confirm dialog), "2"
					// (24-hour toast) and "4" (session dialog). Any other code, or a JSON parse
					// error, does nothing visible.
					if (code.equals("0")) {// 失败
						Toastutil.makeText(context, "查询异常");

					} else if (code.equals("1")) {
						new CustomDialog_IsOr.Builder(context)
                        .setMessage("是否确定要解绑？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	// The unbind task is built only after the user confirms, so
                            	// khtext and mhandler are first set back to this check's values.
                            	khtext = kh;
                            	mhandler = handler;
                            	disBindCard = new disBindCard();
           						disBindCard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            	dialog.dismiss();
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	dialog.cancel();
                            }
                        }).create().show();
						
					} else if (code.equals("2")) {
						Toastutil.makeText(context, "已绑定的卡24小时之内不可以解绑");				
					} else if(code.equals("4")){
						// Both buttons clear Islogin_flag, IDCARD, TAXI and CT first. "重新登录" then
						// opens DlActivity, and "取消" returns to MainActivity with CLEAR_TOP. The
						// dialog cannot be dismissed by touching outside it.
						CustomDialog_yddl.Builder build = new CustomDialog_yddl.Builder(context);
			           	Dialog dlg = build.setPositiveButton("重新登录",
			           			new DialogInterface.OnClickListener() {
			           				@Override
			           				public void onClick(DialogInterface dialog,
			           						int which) {
			           					ConstantUtils.Islogin_flag = false;
			           					ConstantUtils.IDCARD = "";
			           					ConstantUtils.TAXI = false;
			           					ConstantUtils.CT = false;
			           					dialog.dismiss();
			           					Intent intent = new Intent(
			           							context,
			           							DlActivity.class);
			           					context.startActivity(intent);
			           				}
			           			}).setNegativeButton("取消",
			           			new DialogInterface.OnClickListener() {
			           				@Override
			           				public void onClick(DialogInterface dialog,
			           						int which) {
			           					ConstantUtils.Islogin_flag = false;
				           				ConstantUtils.IDCARD = "";
				           				ConstantUtils.TAXI = false;
				           				ConstantUtils.CT = false;
				           				dialog.dismiss();
				           				Intent intt = new Intent(context,MainActivity.class);
				           				intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				           				context.startActivity(intt);
			           				}
			           			}).create();
			           				dlg.setCanceledOnTouchOutside(false);
			           				dlg.show();	
		           	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Performs the unbind. On top of the check task's values, it also captures
	 * ConstantUtils.IDCARD at construction.
	 */
	public class disBindCard extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String kh = khtext;
		String idcard = ConstantUtils.IDCARD;
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		Handler handler = mhandler;
		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean result = false;
			try {
				methodName = "disBindCard";			
				LogUtil.i("msg", kh+">>>"+idcard);
				// Sends kh, the captured IDCARD, uuid and ticket under method "disBindCard".
				resultString = CallService.CardService123(methodName,kh,idcard,uuid,ticket, "01");
				LogUtil.i("-------->", kh);
				LogUtil.i("-------->", resultString);
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String code = job.getString("rescode");
					LogUtil.i("响应码", code);
					// Code "0" and "1" show failure or success toasts, and "4" shows the same
					// session dialog as the check task. Other codes are ignored.
					if (code.equals("0")) {// 失败
						Toastutil.makeText(context, "解绑失败");

					} else if (code.equals("1")) {
						Toastutil.makeText(context, "解绑成功");
						// Success posts message 100 to the handler of the click that started
						// this unbind, and that handler removes its row.
						handler.sendEmptyMessage(100);
					} else if(code.equals("4")){
						// Identical to the check task's code "4" handling: the login globals are
						// reset before navigating away.
						CustomDialog_yddl.Builder build = new CustomDialog_yddl.Builder(context);
			           	Dialog dlg = build.setPositiveButton("重新登录",
			           			new DialogInterface.OnClickListener() {
			           				@Override
			           				public void onClick(DialogInterface dialog,
			           						int which) {
			           					ConstantUtils.Islogin_flag = false;
			           					ConstantUtils.IDCARD = "";
			           					ConstantUtils.TAXI = false;
			           					ConstantUtils.CT = false;
			           					dialog.dismiss();
			           					Intent intent = new Intent(
			           							context,
			           							DlActivity.class);
			           					context.startActivity(intent);
			           				}
			           			}).setNegativeButton("取消",
			           			new DialogInterface.OnClickListener() {
			           				@Override
			           				public void onClick(DialogInterface dialog,
			           						int which) {
			           					ConstantUtils.Islogin_flag = false;
				           				ConstantUtils.IDCARD = "";
				           				ConstantUtils.TAXI = false;
				           				ConstantUtils.CT = false;
				           				dialog.dismiss();
				           				Intent intt = new Intent(context,MainActivity.class);
				           				intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				           				context.startActivity(intt);
			           				}
			           			}).create();
			           				dlg.setCanceledOnTouchOutside(false);
			           				dlg.show();	
		           	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
