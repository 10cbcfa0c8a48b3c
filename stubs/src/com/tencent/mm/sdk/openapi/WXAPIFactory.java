/*
 * Stand-in for the WeChat SDK (a billing service; not rebuilt). There is no WeChat app here:
 * a payment request is answered unpaid (errCode -1), the way WeChat calls an app back, by
 * starting the app's wxapi.WXPayEntryActivity with the answer in the intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static final String EXTRA_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x22000001;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent answer = new Intent().setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXPayEntryActivity"));
				answer.putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_ERR_CODE, -1);
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0));
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
