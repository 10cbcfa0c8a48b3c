/*
 * Shows a list of records in a ListView, each row binding six string fields (jzrq, jzyy, jzje,
 * tczf, zhzf, xjzf) to same-named views of the ybcx_xfxxlistterm row layout. onCreateView fills
 * the shared listterms list from the parallel arrays and attaches adt2. XfxxTask later fetches a
 * record over SOAP in the background and, on the UI thread, replaces the contents of listterms and
 * notifies adt2, so onCreateView must have run before onPostExecute.
 */
package com.ralsalia.ntsmk.housingfund.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelletia.ucom.util.soap.SoapUtil;
import com.pelletia.ucom.util.soap.entity.SoapEntityDefault;
import com.ralsalia.ntsmk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Ybcx_Xfxx extends Fragment{
	
	 /**
	  * Parallel arrays: index i across all six gives row i, and each array needs at least two
	  * entries for the loop in onCreateView.
	  */
	 String[]  jzrq={"2015-01-20","2015-01-20"};
	 String[]  jzyy={"111","111"};
	 String[]  jzje={"10","147.45"};
	 String[]  tczf={"0","0"};
	 String[]  zhzf={"10","147.45"};
	 String[]  xjzf={"0","0"};
	 
	 SimpleAdapter adt2;
	 List<Map<String, Object>> listterms;
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) {
		    View rootView = inflater.inflate(R.layout.ybcx_xfxx, container, false);
		    
		    listterms = new ArrayList<Map<String, Object>>();
			Map<String, Object> map;
			ListView list = (ListView) rootView.findViewById(R.id.listView1);
			// The bound 2 is fixed rather than taken from the array lengths, so exactly two rows
			// are built.
			for (int i = 0; i < 2; i++) {
	
				map = new HashMap<String, Object>();
				map.put("jzrq", jzrq[i]);
				map.put("jzyy", jzyy[i]);
				map.put("jzje", jzje[i]);
				map.put("tczf", tczf[i]);
				map.put("zhzf", zhzf[i]);
				map.put("xjzf", xjzf[i]);
				listterms.add(map);
			}
			// Keys and view ids are matched by position, so key k fills view id k; both arrays
			// must keep the same order.
			adt2 = new SimpleAdapter(getActivity(), listterms, R.layout.ybcx_xfxxlistterm, new String[] { "jzrq", "jzyy", "jzje", "tczf","zhzf","xjzf" },
					new int[] { R.id.jzrq, R.id.jzyy, R.id.jzje, R.id.tczf,R.id.zhzf,R.id.xjzf });
			list.setAdapter(adt2);
			
			
		    return rootView;
		  }

	 
	 
	 public  class XfxxTask extends AsyncTask<String, Void, Boolean> {
			 
	 		String params="";
	 		String resultString="";
	 		String sbid = "";

	 		String idcard= "";

	         @Override
	         protected Boolean doInBackground(String... args) {
	             // Sends sbid then idcard to getYBXFInfo on the ylbz service; any exception
	             // returns false, which leads to the Toast below.
	             try {
	         			SoapEntityDefault soap=new SoapEntityDefault("ylbz");
	         			soap.setMethod("getYBXFInfo");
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
	        	 Map<String, Object> map = new HashMap<String, Object>();
	        	 // The list is emptied before result is checked, so a failed call, a nonzero
	        	 // rescode or a parse error all leave the ListView empty.
	        	 listterms.clear();
	        	 adt2.notifyDataSetChanged();
	             if (result) {
	                 try {
	                	 Log.i("msg", ">>>>>>>>>>>>"+result);
	           			  JSONObject job = new JSONObject(resultString);
	           			  String returnCode = job.getString("rescode");
	           			  System.out.println("\u6769\u65bf\u6d16\u942e\u4f8a\u7d30"+returnCode);
	           			  // Only rescode "0" adds a row, and only one, read from top-level string
	           			  // keys; a missing key makes getString throw into the catch below.
	           			  if(returnCode.equals("0")){
	           				  
	           				  String jzrq = job.getString("jzrq");
	           				  String jzyy = job.getString("jzyy");
	           				  String jzje = job.getString("jzje");
	           				  String tczf = job.getString("tczf");
	           				  String zhzf = job.getString("zhzf");
	           				  String xjzf = job.getString("xjzf");
	           				 
	           				 map.put("jzrq", jzrq);
								map.put("jzyy", jzyy);
								map.put("jzje", jzje);
								map.put("tczf", tczf);
								map.put("zhzf", zhzf);
								map.put("xjzf", xjzf);
								listterms.add(map);
	           				adt2.notifyDataSetChanged();
	           				 
	           			  }else if(returnCode.equals("1")){
	           				  
	           			  }
	                 } catch (Exception e1) {
	                         e1.printStackTrace();
	                 }

	             } else {
	                     // getActivity() is null once the fragment is detached, so the Toast is
	                     // skipped then.
	                     if (getActivity() != null) {
	                         Toast.makeText(getActivity(), "\u947e\u5cf0\u5f47\u6fb6\u8fab\u89e6", 2000).show();
	                     }
	              }
	         }
	 }

}
