/*
 * Keeps one shared list of activities that register themselves in onCreate; exit() finishes each
 * registered activity and then ends the process.
 */
package com.ralsalia.ntsmk.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class ActivityisClose extends Application {
	private static ActivityisClose instance=null;
	private List<Activity> activitylist = new LinkedList<Activity>();
	private ActivityisClose(){}
	/**
	 * Lazily creates the instance on the first call through the private constructor, so every
	 * caller shares one list. The null check is not synchronized.
	 */
	public static ActivityisClose getInstance(){
		if (instance == null) {  
			instance=new ActivityisClose();
        }  
        return instance;  
	}
	// add activity  
	public void addActivity(Activity activity) {
		activitylist.add(activity);
	}
	public void exit() {
		for (Activity activity : activitylist) {
			if (activity != null)
				activity.finish();
		}
		// Runs after every non-null registered activity has been asked to finish, then terminates
		// the VM with status 0.
		System.exit(0);
	}

}
