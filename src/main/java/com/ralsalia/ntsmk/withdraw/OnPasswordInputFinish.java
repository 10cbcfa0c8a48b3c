/*
 * Declares one callback, inputFinish(), for when password entry completes.
 */
package com.ralsalia.ntsmk.withdraw;

public interface OnPasswordInputFinish{
	    /*
	     * 密码输入完成时回调
	     */
	    public void inputFinish();
	}
