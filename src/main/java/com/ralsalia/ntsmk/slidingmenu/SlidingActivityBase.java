package com.ralsalia.ntsmk.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
    
    /**
     * Set the behind view content from a layout resource. The resource will be
     * inflated, adding all top-level views to the behind view.
     * 
     * @param id Resource ID to be inflated.
     */
    public void setBehindContentView(int id);
    
    public void setBehindContentView(View v);

    public void setBehindContentView(View v, ViewGroup.LayoutParams params);

    public SlidingMenu getSlidingMenu();
    
    public void toggle();
    
    public void showContent();
    
    public void showMenu();
    
    public void showSecondaryMenu();
    
    public void setSlidingActionBarEnabled(boolean b);

}
