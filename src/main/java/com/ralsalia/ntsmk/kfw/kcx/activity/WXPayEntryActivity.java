/*
 * Receives the WeChat SDK's callbacks for this app and reports the outcome of a payment. onCreate
 * and onNewIntent both hand the incoming intent to the SDK, which calls back onReq or onResp on
 * this activity. For a payment response, onResp picks one of three result texts from the error
 * code. If the shared static Constants.FLAG is 1, it clears the flag, opens CzActivity and closes
 * itself. Otherwise it shows the result in a dialog and closes when the dialog is dismissed.
 */
package com.ralsalia.ntsmk.kfw.kcx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

	public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler
	{
		private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity"; 
		private IWXAPI api;
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pay_result);
		    api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		    // The SDK reads the intent and dispatches to onReq or onResp with this activity as the
		    // handler.
		    api.handleIntent(getIntent(), this);
		}
		@Override
		protected void onNewIntent(Intent intent){
			super.onNewIntent(intent);
			// Replaces the stored intent so a later getIntent returns the newest callback and not
			// the one that launched the activity.
			setIntent(intent);
			api.handleIntent(intent, this);
		}
		
		@Override
		public void onReq(BaseReq req)
		{
		}
		private void showThenFinish(AlertDialog.Builder builder)
		{
			// The listener is attached to the dialog that show() returns, so the activity finishes
			// only after the user dismisses the result.
			builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
		@Override
		public void onResp(BaseResp resp)
		{
			Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
			// 5: WeChat pay response type
			if (resp.getType() == 5)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_tip);
				// The code is compared as text: 0 selects the success message, -1 the failure
				// message, and any other code the cancel message.
				if(String.valueOf(resp.errCode).equals("0")){
					builder.setMessage(getString(R.string.pay_result_callback_msg, "支付成功！"));
					if(Constants.FLAG==1){
						// The flag is reset before the jump, so the next payment response shows a
						// dialog unless something sets the flag again.
						Constants.FLAG=0;
						IntentUtil.start_activity(this, CzActivity.class);
						finish();
					}else {
						showThenFinish(builder);
					}
					
				}else if(String.valueOf(resp.errCode).equals("-1")){
					builder.setMessage(getString(R.string.pay_result_callback_msg, "支付失败！"));
					if(Constants.FLAG==1){
						Constants.FLAG=0;
						IntentUtil.start_activity(this, CzActivity.class);
						finish();
					}else {
						showThenFinish(builder);
					}
				}else{
					builder.setMessage(getString(R.string.pay_result_callback_msg, "支付取消！"));
					if(Constants.FLAG==1){
						Constants.FLAG=0;
						IntentUtil.start_activity(this, CzActivity.class);
						finish();
					}else {
						showThenFinish(builder);
					}
					
				}
			}
		}
	}
