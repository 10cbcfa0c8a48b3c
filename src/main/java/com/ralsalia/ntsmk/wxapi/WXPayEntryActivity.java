/*
 * Receives WeChat SDK callbacks and routes a finished WeChat payment to the next screen. onCreate
 * builds the API with ConstantUtils.APP_ID and passes the launching intent to it, and onNewIntent
 * does the same for later intents. The SDK then calls onResp on this activity. The screen that
 * follows a successful payment is chosen by the shared static ConstantUtils.WeixinResultFrom,
 * which other code sets before the payment starts.
 */
package com.ralsalia.ntsmk.wxapi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralsalia.ntsmk.Kyy.kcz.CzActivity;
import com.ralsalia.ntsmk.bike.write.Kyy_Zxckt_WriteCard;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.activity.myaccount.Charge;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.Toastutil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity  implements IWXAPIEventHandler {
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    String payresult;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	api = WXAPIFactory.createWXAPI(this, ConstantUtils.APP_ID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newer intent instead
		// of the launching one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		Log.d(TAG, "resp.getType() =" + resp.getType());
		Log.d(TAG, "ConstantsAPI.COMMAND_PAY_BY_WX = 5");
		// 5 is the WeChat pay command type
		if(resp.getType() == 5)
		{
			new AlertDialog.Builder(this).setTitle(R.string.app_tip);
			// errCode is compared as text: 0 is success, -1 is failure, and any other code is
			// shown as a cancellation.
			if (String.valueOf(resp.errCode).equals("0")) {

				if(ConstantUtils.WeixinResultFrom.equals("OpenBike")) {//微信支付，开锁
					Toastutil.makeText(this, "支付成功");
					payresult = "1";
					Intent intent1 = new Intent(WXPayEntryActivity.this, Kyy_Zxckt_WriteCard.class);
					// The amount passed here comes from shared state, ConstantUtils.zxcje.
					intent1.putExtra("dMoney", ConstantUtils.zxcje);
					finish();
					startActivity(intent1);
				}else if(ConstantUtils.WeixinResultFrom.equals("charge")){//微信支付，皮夹押金充值
					Toastutil.makeText(this,"支付成功");
					Intent intent = new Intent(this, Charge.class);
					// This branch does not call finish; CLEAR_TOP brings an existing Charge screen
					// forward and removes the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else{//充值钱包余额
					Toastutil.makeText(this,"支付成功");
					payresult = "1";
					Intent intent1 = new Intent(this, CzActivity.class);
					intent1.putExtra("wallet",ConstantUtils.lx);
					intent1.putExtra("dMoney",ConstantUtils.je);
					// The czbzw flag is set in shared state before CzActivity starts.
					ConstantUtils.czbzw = "1";
					finish();
					startActivity(intent1);
				}
			} else if (String.valueOf(resp.errCode).equals("-1")) {
			  Toastutil.makeText(this,"支付失败");
				payresult = "2";
			  finish();

			} else {
			  Toastutil.makeText(this,"支付取消");
			  payresult = "3";
			  finish();

			}
		}
	}
}
