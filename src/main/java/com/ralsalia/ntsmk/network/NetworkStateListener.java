/*
 * Callback that receives an integer network state, with 1 reserved for an execution error.
 */
package com.ralsalia.ntsmk.network;

public interface NetworkStateListener { 	
	
	static final int STATE_EXECUTE_ERROR = 1;
	
	void  stateChange(int state);
	
    

}
