/*
 * Shows account figures in six TextViews that onCreateView looks up. ZhxxTask fetches the figures
 * from the SOAP method getYBAccount in the background and writes them into those views on the UI
 * thread. The views must be bound, so onCreateView must have run, before onPostExecute, or setText
 * would hit null fields.
 */
package com.ralsalia.ntsmk.housingfund.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletia.ucom.util.soap.SoapUtil;
import com.pelletia.ucom.util.soap.entity.SoapEntityDefault;
import com.ralsalia.ntsmk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ybcx_Zhxx extends Fragment{
	
	/**
	 * Bound on each onCreateView and written only by ZhxxTask.onPostExecute.
	 */
	TextView ybye,lnzhye,bnyhed,bnxflj,bnzhhr,ljys;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.ybcx_zhxx, container, false);
	    ybye=(TextView) rootView.findViewById(R.id.ybye);
	    lnzhye=(TextView) rootView.findViewById(R.id.lnzhye);
	    bnyhed=(TextView) rootView.findViewById(R.id.bnyhed);
	    bnxflj=(TextView) rootView.findViewById(R.id.bnxflj);
	    bnzhhr=(TextView) rootView.findViewById(R.id.bnzhhr);
	    ljys=(TextView) rootView.findViewById(R.id.ljys);
	    return rootView;
	  }

	
	 public  class ZhxxTask extends AsyncTask<String, Void, Boolean> {
		 
	 		String params="";
	 		String resultString="";
	 		String sbid = "110101190001010000";

	 		String idcard= "110101190001010000";

	         @Override
	         protected Boolean doInBackground(String... args) {
	             // Request order matters: service ylbz, method getYBAccount, properties sbid then
	             // idcard; an exception returns false.
	             try {
	         			SoapEntityDefault soap=new SoapEntityDefault("ylbz");
	         			soap.setMethod("getYBAccount");
	         			soap.addProperty(sbid);
	         			soap.addProperty(idcard);
	         			resultString=SoapUtil.getSoapResult(soap);
	         			Log.d("msg", ">>>>>>>>>>>The return result is :"+resultString);
	             } catch (Exception e) {
	                 e.printStackTrace();
	                 return false;
	             }
	             return true;
	         }

	         @Override
	         protected void onPostExecute(Boolean result) {
	             if (result) {
	                 try {
	                	 Log.i("msg", ">>>>>>>>>>>>"+result);
	           			  JSONObject job = new JSONObject(resultString);
	           			  String returnCode = job.getString("rescode");
	           			System.out.println("\u8fd4\u56de\u7801\uff1a"+returnCode);
	           			  // Views change only for rescode "0"; "1" and any other code leave the
	           			  // earlier text in place.
	           			  if(returnCode.equals("0")){
	           				  String ybzhye = job.getString("ybzhye");
	           				  // lnzhye is an array, and the value comes from the object at index 5
	           				  // under key "2015". An array of six or fewer elements or a missing
	           				  // key throws, and since every read comes before the first setText,
	           				  // no view is updated.
	           				  JSONArray job1 = job.getJSONArray("lnzhye");
	           				  String lnzhye1 = job1.getJSONObject(5).getString("2015");
	           				  String bnyhed1 = job.getString("bnyhed");
	           				  String bnxflj1 = job.getString("bnxflj");
	           				  String bnzhhr1 = job.getString("bnzhhr");
	           				  String ljys1 = job.getString("ljys");
	           				  
	           				  ybye.setText(ybzhye);
	           				  lnzhye.setText(lnzhye1);
	           				  bnyhed.setText(bnyhed1);
	           				  bnxflj.setText(bnxflj1);
	           				  bnzhhr.setText(bnzhhr1);
	           				  ljys.setText(ljys1);
	           				  
	           			  }else if(returnCode.equals("1")){
	           				  
	           			  }
	                 } catch (Exception e1) {
	                         e1.printStackTrace();
	                 }

	             } else {
	                     // Skipped when the fragment is detached and getActivity() returns null.
	                     if (getActivity() != null) {
	                         Toast.makeText(getActivity(), "\u83b7\u53d6\u5931\u8d25", 2000).show();
	                     }
	              }
	         }
	 }

}
