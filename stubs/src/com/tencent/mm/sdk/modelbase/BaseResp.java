/* Stand-in for the WeChat SDK: the WeChat app's answer, 0 paid, -1 failed, -2 cancelled. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	public String errStr;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
