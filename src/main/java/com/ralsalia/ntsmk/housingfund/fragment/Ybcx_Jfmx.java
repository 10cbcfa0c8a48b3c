/*
 * Shows a payment detail list that, on view creation, is built from five parallel arrays,
 * combining index i of each array into one row bound to the layout ids through a SimpleAdapter.
 * JfmxTask requests "getYBJFDetail" from the SOAP service "ylbz" with sbid and idcard. It clears
 * listterms and, when rescode is "0", adds one row built from the response fields.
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

/**
 * 缴费明细
 *
 */
public class Ybcx_Jfmx extends Fragment {
	// 页面控件
	ListView list; // 列表
	View rootView;
	SimpleAdapter adt2;
	String[] jfny = { "2015-08", "2015-07" };
	String[] jfjs = { "1800", "1800" };
	String[] dwjf = { "144", "144" };
	String[] grjf = { "36", "36" };
	String[] hrzh = { "72", "72" };
	/**
	 * This list backs adt2 and is changed in place by both onCreateView and JfmxTask.
	 */
	List<Map<String, Object>> listterms = new ArrayList<Map<String, Object>>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ybcx_jfmx, container, false);
		initView();
		// The list is a field, so if onCreateView runs again for the same fragment, clearing it
		// first stops the rows from being duplicated.
		listterms.clear();
		// The loop uses the length of jfny, so each of the other four arrays must be at least as
		// long.
		for (int i = 0; i < jfny.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("jfny", jfny[i]);
			map.put("jfjs", jfjs[i]);
			map.put("dwjf", dwjf[i]);
			map.put("grjf", grjf[i]);
			map.put("hrzh", hrzh[i]);
			listterms.add(map);
		}

		adt2 = new SimpleAdapter(
				getActivity(),
				listterms,
				R.layout.ybcx_jfmxlistterm,
				new String[] { "jfny", "jfjs", "dwjf", "grjf", "hrzh" },
				new int[] { R.id.jfny, R.id.jfjs, R.id.dwjf, R.id.grjf,
						R.id.hrzh });
		list.setAdapter(adt2);
		return rootView;
	}

	private void initView() {
		list = (ListView) rootView.findViewById(R.id.listView1);

	}

	/**
	 * 缴费明细
	 */
	public class JfmxTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String sbid = "";
		String idcard = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// The two properties are added in order, sbid then idcard; both are empty strings
				// unless set elsewhere.
				SoapEntityDefault soap = new SoapEntityDefault("ylbz");
				soap.setMethod("getYBJFDetail");
				soap.addProperty(sbid);
				soap.addProperty(idcard);
				resultString = SoapUtil.getSoapResult(soap);
				Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The list is emptied before the result is checked, so a failed or non-"0" response
			// leaves it empty.
			listterms.clear();
			if (adt2 != null) {
				adt2.notifyDataSetChanged();
			}
			if (result) {
				try {
					Log.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					String returnCode = job.getString("rescode");
					System.out.println("返回码：" + returnCode);
					// Here "0" means success and fills one row. The "hrzh" key is not set, so that
					// column's view gets no value from this row.
					if (returnCode.equals("0")) {
						String jfny = job.getString("jfny");
						String jfjs = job.getString("jfjs");
						String dwjf = job.getString("dwjf");
						String grjf = job.getString("grjf");
						map.put("jfny", jfny); // 缴费年月
						map.put("jfjs", jfjs); // 缴费基数
						map.put("dwjf", dwjf); // 单位缴费
						map.put("grjf", grjf); // 个人缴费
						listterms.add(map);
						adt2.notifyDataSetChanged();
					} else if (returnCode.equals("1")) {

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// getActivity() returns null once the fragment is detached, so the toast is
				// skipped in that case.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取失败", 2000).show();
				}
			}
		}
	}
}
