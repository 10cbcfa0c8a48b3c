/*
 * Reads a card's transaction records over NFC and shows them in a list that can be sorted and
 * filtered. Every incoming tag, from onCreate or onNewIntent, goes through CardManager.loadjl for
 * record sets 1 and 2. showDatajl then keeps the rows whose jylx has a '+' or '-' in jyjlList,
 * sorted by date descending. Three header clicks share state: qblxFlag chooses between jyjlList
 * and the filtered copy newlist, while jysjIncFlag and jyjeIncFlag hold the next sort direction.
 * Foreground dispatch is enabled in onResume and disabled in onPause, so tags reach this instance
 * while it is visible.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.ActivityisClose;
import com.ralsalia.ntsmk.util.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Jyjlcx_nfc extends BaseActivity {

	private ImageView imageView_ckt;
	private Resources res;
	TextView text1;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	RelativeLayout ntsmk_back,LinearLayout_ckt,jysj_ret,qblx_ret,jyje_ret;
	TextView ntsmk_title;
	RadioButton jysj_male,jysj_female,qblx_male,qblx_female,jyje_male,jyje_female;
	ListView listView_jyjl;
	LinearLayout jyjlnfc_ln;
	SimpleAdapter jyjlAdapter,jyjlAdapter2;//适配器
	// 交易记录数据集
	private List<HashMap<String, String>> jyjlList = new ArrayList<>();
	/**
	 * Scratch list reused by every RemoveUseless call; showDatajl copies its contents into
	 * jyjlList straight away.
	 */
	private List<HashMap<String, String>> simList = new ArrayList<>();
	/**
	 * Rows of jyjlList that match the chosen wallet type; backs jyjlAdapter2. It must be cleared
	 * before each getNewData call, because that method only appends.
	 */
	List<HashMap<String, String>> newlist = new ArrayList<HashMap<String, String>>();
	/**
	 * true means the next date click sorts ascending; each click flips it.
	 */
	Boolean jysjIncFlag = true;
	/**
	 * 0 shows jyjlList unfiltered, 1 keeps 交通部 rows, 2 keeps 住建部 rows. Clicks alternate between
	 * 1 and 2, and a new card sets it back to 0.
	 */
	int qblxFlag = 0;//钱包类型筛选flag
	/**
	 * Same meaning as jysjIncFlag, but for the amount column.
	 */
	Boolean jyjeIncFlag = true;//排序方向flag

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcx_jyjlcx_jg);
        LinearLayout l1= (LinearLayout) findViewById(R.id.l1);
		l1.setOnTouchListener(this);
		ActivityisClose.getInstance().addActivity(this);
		res = getResources();
		Animation animation_er;
		animation_er = AnimationUtils.loadAnimation(this, R.anim.er);	
		text1=(TextView)findViewById(R.id.text1);
		imageView_ckt=(ImageView)findViewById( R.id.imageView_ckt);
		imageView_ckt.startAnimation(animation_er);
	    animation_er.setStartOffset(1000);
	    initViews();
	
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes a tag delivered by foreground dispatch reach this running instance
		// through onNewIntent instead of starting a new activity.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Treats the launching intent like a later one, so an activity started by a tag shows its
		// records at once; an intent without a tag shows the hint.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		List<HashMap<String, String>> list = null;
		Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (p != null) {
			// Reads sets 1 and 2 and merges them. If only one is non-null it is used alone; if
			// both are null, list stays null and the hint is shown.
			list = CardManager.loadjl(p, res, 1);
			List<HashMap<String, String>> list1 = CardManager.loadjl(p, res, 2);
			
			if (list1 != null && list != null) {
				list.addAll(list1);
			}else if (list == null) {
				list = list1;
			}
		}
		showDatajl(list);
	}
	
	private void initViews() {
		listView_jyjl = (ListView) findViewById(R.id.kjlcx_listview);
		listView_jyjl.setOverScrollMode(View.OVER_SCROLL_NEVER);//去除listview的拉动箭头
		jyjlnfc_ln = (LinearLayout) findViewById(R.id.jyjlnfc_ln);
		LinearLayout_ckt = (RelativeLayout) findViewById(R.id.LinearLayout_ckt);
		jysj_ret = (RelativeLayout) findViewById(R.id.jysj_ret);
		qblx_ret = (RelativeLayout) findViewById(R.id.qblx_ret);
		jyje_ret = (RelativeLayout) findViewById(R.id.jyje_ret);
		jysj_male = (RadioButton) findViewById(R.id.jysj_male);
		jysj_female  = (RadioButton) findViewById(R.id.jysj_female);
		qblx_male = (RadioButton) findViewById(R.id.qblx_male);
		qblx_female = (RadioButton) findViewById(R.id.qblx_female);
		jyje_male = (RadioButton) findViewById(R.id.jyje_male);
		jyje_female = (RadioButton) findViewById(R.id.jyje_female);
		
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("交易记录查询");
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.jysj_ret:
					// A date click greys the amount arrows, so only one column ever shows a dark
					// sort arrow.
					jyje_male.setButtonDrawable(R.drawable.up_bai);
					jyje_female.setButtonDrawable(R.drawable.down_bai);
					if (jysjIncFlag) {//true:升序  false:降序
						jysj_male.setButtonDrawable(R.drawable.up_hei);
						jysj_female.setButtonDrawable(R.drawable.down_bai);
						// Sorts whichever list is on screen: the full list while qblxFlag is 0,
						// otherwise newlist.
						if (qblxFlag == 0) {
							getData(jyjlList, "rq",1);
							listView_jyjl.setAdapter(jyjlAdapter);
						}else {
							getData(newlist, "rq",1);
							listView_jyjl.setAdapter(jyjlAdapter2);
						}
						jysjIncFlag = false;
					}else {
						jysj_male.setButtonDrawable(R.drawable.up_bai);
						jysj_female.setButtonDrawable(R.drawable.down_hei);
						if (qblxFlag == 0) {
							getData(jyjlList, "rq",2);
							listView_jyjl.setAdapter(jyjlAdapter);
						}else {
							getData(newlist, "rq",2);
							listView_jyjl.setAdapter(jyjlAdapter2);
						}
						jysjIncFlag = true;
					}
					break;
				case R.id.qblx_ret:
					jyje_male.setButtonDrawable(R.drawable.up_bai);
					jyje_female.setButtonDrawable(R.drawable.down_bai);
					// Both sort indicators are greyed because newlist is rebuilt in jyjlList's
					// current order, not in the order last chosen for the filtered view.
					jysj_male.setButtonDrawable(R.drawable.up_bai);
					jysj_female.setButtonDrawable(R.drawable.down_bai);
					if (qblxFlag == 0 || qblxFlag == 2) {//当前0,2，切换1
						qblx_male.setButtonDrawable(R.drawable.yuan_dian);
						qblx_female.setButtonDrawable(R.drawable.yuan_kong);
						// getNewData appends, so without this clear the rows from the previous
						// filter would stay in the list.
						if (!newlist.isEmpty()) {
							newlist.clear();
						}
						getNewData("交通部");
						listView_jyjl.setAdapter(jyjlAdapter2);
						qblxFlag = 1;
					}else if (qblxFlag == 1) {//当前1，切换2
						qblx_male.setButtonDrawable(R.drawable.yuan_kong);
						qblx_female.setButtonDrawable(R.drawable.yuan_dian);
						if (!newlist.isEmpty()) {
							newlist.clear();
						}
						getNewData("住建部");
						listView_jyjl.setAdapter(jyjlAdapter2);
						qblxFlag = 2;
					}
					break;
				case R.id.jyje_ret:
					jysj_male.setButtonDrawable(R.drawable.up_bai);
					jysj_female.setButtonDrawable(R.drawable.down_bai);
					if (jyjeIncFlag) {//true:升序  false:降序
						jyje_male.setButtonDrawable(R.drawable.up_hei);
						jyje_female.setButtonDrawable(R.drawable.down_bai);
						if (qblxFlag == 0) {
							// Compares absolute amounts, so "-5.00" and "5.00" count as equal.
							getDoubleData(jyjlList, "jyje",1);
							listView_jyjl.setAdapter(jyjlAdapter);
						}else {
							getDoubleData(newlist, "jyje",1);
							listView_jyjl.setAdapter(jyjlAdapter2);
						}
						jyjeIncFlag = false;
					}else {
						jyje_male.setButtonDrawable(R.drawable.up_bai);
						jyje_female.setButtonDrawable(R.drawable.down_hei);
						if (qblxFlag == 0) {
							getDoubleData(jyjlList, "jyje",2);
							listView_jyjl.setAdapter(jyjlAdapter);
						}else {
							getDoubleData(newlist, "jyje",2);
							listView_jyjl.setAdapter(jyjlAdapter2);
						}
						jyjeIncFlag = true;
					}
					break;
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		jysj_ret.setOnClickListener(listener);
		qblx_ret.setOnClickListener(listener);
		jyje_ret.setOnClickListener(listener);
		jyjlAdapter = new SimpleAdapter(
				this,
				jyjlList,
				R.layout.kcx_jyjlcx_jg_item,// listview数据源的格式
				new String[] { "rq", "qblx", "jylx", "jyje" },// listview中显示的参数
				new int[] { R.id.kcx_jgtext1, R.id.kcx_qblx,
						R.id.kcx_jylxtext, R.id.kcx_jgtext2 });
		
		jyjlAdapter2 = new SimpleAdapter(
				this,
				newlist,
				R.layout.kcx_jyjlcx_jg_item,// listview数据源的格式
				new String[] { "rq", "qblx", "jylx", "jyje" },// listview中显示的参数
				new int[] { R.id.kcx_jgtext1, R.id.kcx_qblx,
						R.id.kcx_jylxtext, R.id.kcx_jgtext2 });
		
		// Starts with the unfiltered adapter; showDatajl sets it again for each card.
		listView_jyjl.setAdapter(jyjlAdapter);
	}
	
	private void showDatajl(List<HashMap<String, String>> list) {
		if (list == null || list.size() == 0)
			showHint();
		else {
			jyjlnfc_ln.setVisibility(View.VISIBLE);
			LinearLayout_ckt.setVisibility(View.GONE);
			listView_jyjl.setVisibility(View.VISIBLE);
			// Refilled in place because jyjlAdapter holds this exact list object.
			jyjlList.clear();
			jyjlList.addAll(RemoveUseless(list));
			// A new card's records are shown unfiltered.
			qblxFlag = 0;
			// Both wallet-type markers are drawn empty to match qblxFlag 0.
			qblx_male.setButtonDrawable(R.drawable.yuan_kong);
			qblx_female.setButtonDrawable(R.drawable.yuan_kong);
			// Dates are compared as strings in descending order, so the latest row comes first
			// only if rq is fixed-width with its most significant part first.
			getData(jyjlList, "rq",2);
			listView_jyjl.setAdapter(jyjlAdapter);
			jyjlAdapter.notifyDataSetChanged();
			
		}
	}
	//获取新的数据，用于用户点击每个类型时刷新listview，返回新的数据源
		private List<HashMap<String, String>> getNewData(String input_info){
			
			// A row is copied when its qblx contains input_info as a substring and its jylx
			// contains '+' or '-'. Since jyjlList is filled only through RemoveUseless, the jylx
			// test passes for every row. Callers ignore the returned list and read newlist through
			// jyjlAdapter2.
			for (int i = 0; i < jyjlList.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				HashMap<String, String> domain = jyjlList.get(i);
				String qblx = "";
				if (domain.get("qblx").contains(input_info)) {//接收参数，判断是否是传进来的参数
					qblx = domain.get("rq");
					
				if ((domain.get("jylx").contains("+") || domain.get("jylx").contains("-"))
						) {//交易类型为消费、充值
					map.put("rq", domain.get("rq"));
					map.put("qblx", domain.get("qblx"));
					map.put("jylx", domain.get("jylx"));
					map.put("jyje", domain.get("jyje"));
					newlist.add(map);
				}
					
				}
			}
				return newlist;
		}
	
	/**
	 * Builds fresh maps holding only rq, qblx, jylx and jyje, taken from rows whose jylx contains
	 * '+' or '-'; all other keys and rows are dropped. It returns the shared simList, which the
	 * next call clears.
	 */
	private List<HashMap<String, String>> RemoveUseless(List<HashMap<String, String>> list1) {
		simList.clear();
		for (int i = 0; i < list1.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			HashMap<String, String> domain = list1.get(i);
			String rq = domain.get("rq");
			if ((domain.get("jylx").contains("+") || domain.get("jylx").contains("-"))) {
				map.put("rq", domain.get("rq"));
				map.put("qblx", domain.get("qblx"));
				map.put("jylx", domain.get("jylx"));
				map.put("jyje", domain.get("jyje"));
				simList.add(map);
			}
		}
			 return simList;
		}
	
	private void showHint() {
		Resources r = res;
		// With no NFC adapter nothing changes, so the views stay as they were; otherwise the card
		// prompt replaces the list, whether NFC is on or off.
		if (nfcAdapter != null) {
			if (nfcAdapter.isEnabled()) {
				String hint = r.getString(R.string.msg_nocard);

				LinearLayout_ckt.setVisibility(View.VISIBLE);
				jyjlnfc_ln.setVisibility(View.GONE);
				listView_jyjl.setVisibility(View.GONE);
			} else {
				String hint = r.getString(R.string.msg_nfcdisabled);

				LinearLayout_ckt.setVisibility(View.VISIBLE);
				jyjlnfc_ln.setVisibility(View.GONE);
				listView_jyjl.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * Takes a View so it can serve as a layout click handler; it finishes directly rather than
	 * going through onBackPressed.
	 */
	public void func_back(View view)
    {
    	finish();
    }
	@Override
	protected void onPause() {
		super.onPause();

		if (nfcAdapter != null) {
			// Foreground dispatch may only be active while the activity is resumed, so it is
			// turned off here and turned back on in onResume.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			// While this activity is in front, tags with IsoDep, NfcV or NfcF are sent here ahead
			// of other apps' intent filters.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);

			if (!nfcAdapter.isEnabled()) {
				// Shown on each resume while NFC is off. 是 opens the NFC settings, and returning
				// runs onResume and the check again; 否 closes this screen.
				new AlertDialog.Builder(this)

						.setTitle("NFC未打开")
						.setMessage("是否对NFC进行设置?")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										startActivity(new Intent(
												Settings.ACTION_NFC_SETTINGS));
									}
								})
						.setNeutralButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										finish();
									}
								}).show();

			}
		}
		refreshStatus();
	}

	/**
	 * 刷新NFC状态
	 */
	private void refreshStatus() {

		String tip = null;
		Resources r = res;
		if (nfcAdapter == null) {
			tip = r.getString(R.string.tip_nfc_notfound);
		} else {
			if (nfcAdapter.isEnabled()) {
				tip = r.getString(R.string.tip_nfc_enabled);
			} else {
				tip = r.getString(R.string.tip_nfc_disabled);
			}
		}
		// The title is the app name, two dashes, then one of three tips: no adapter, enabled or
		// disabled.
		StringBuilder s = new StringBuilder(r.getString(R.string.app_name));
		s.append("  --  ").append(tip);
		setTitle(s);
	}
	
	/**
	 * Sorts List1 in place by the string under ziduan: f 2 sorts descending and any other f
	 * ascending, so ascending puts "10" before "9". The guard checks jyjlList, not List1, so no
	 * sorting happens while jyjlList is empty.
	 */
	private void getData(List<HashMap<String, String>> List1, final String ziduan, final int f) {
//		f=1 升序，f=2，降序

		if (!jyjlList.isEmpty()) {

			Collections.sort(List1, new Comparator<HashMap<String, String>>() {

				@Override
				public int compare(HashMap<String, String> object1,
						HashMap<String, String> object2) {

					if (f == 2) {
						return object2.get(ziduan).toString()
								.compareTo(object1.get(ziduan).toString());
					} else {
						return object1.get(ziduan).toString()
								.compareTo(object2.get(ziduan).toString());
					}
					
				}

			});
		}

	}
	
	/**
	 * Sorts List1 in place by the absolute value of ziduan parsed as a double; ascending gives
	 * "3.5", "-5", "12". A value that does not parse throws NumberFormatException.
	 */
	private void getDoubleData(List<HashMap<String, String>> List1, final String ziduan, final int f) {
//		f=1 升序，f=2，降序
		if (!jyjlList.isEmpty()) {

			Collections.sort(List1, new Comparator<HashMap<String, String>>() {

				@Override
				public int compare(HashMap<String, String> object1,
						HashMap<String, String> object2) {
					
					
						Double rScore = Math.abs(Double.parseDouble(object1.get(ziduan)));
						Double lScore = Math.abs(Double.parseDouble(object2.get(ziduan)));
					if (f == 2) {
						return lScore.compareTo(rScore);
					} else {
						return rScore.compareTo(lScore);
					}
				}
			});
		}
	}
}
