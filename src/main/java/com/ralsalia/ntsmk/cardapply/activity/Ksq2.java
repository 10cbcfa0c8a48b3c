/*
 * Runs the second step of a card application. It takes identity data from the launching intent
 * and, when flag is "2", also the contact, bank and outlet data entered before. It loads the
 * active banks in the background, then chains three popups: bank, then service district, then
 * outlet. Each popup's rows come from an AsyncTask querying CallService. All the popups share the
 * fields view, listsex, popupWindow and groups, so the bank list must be loaded before the bank
 * popup can index into it. The next button checks the fields in a fixed order and forwards
 * everything to Ksq3.
 */
package com.ralsalia.ntsmk.cardapply.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.ksq.adapter.SexAdapter;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

/**
 * 卡申请
 *
 */
@SuppressLint("ShowToast")
public class Ksq2 extends BaseActivity implements View.OnClickListener,
        NetworkListener.EventHandler {
    /**
     * These hold the latest task instance; a new one is created for every request because an
     * AsyncTask instance can be executed only once.
     */
    private getBankType getBankType;
    private GetWdmcByWdxq getWdmcByWdxq;
    private GetWdxqByYh getWdxqByYh;
    private Button shangyibu, xiayibu;
    private EditText ksq_dwmc, ksq_lxdh, ksq_sjhm, ksq_hjdz, ksq_jzdz, ksq_txdz,
            ksq_sqdwjc;
    private TextView ksq_khyh, tv_ksq_fwxq, tv_ksq_wdmc, xy;
    private RelativeLayout rkhyh, rfwxq, fwwd;

    private CheckBox ksq_xieyi;
    private LinearLayout xieyi;

    private ListView listsex;
    private PopupWindow popupWindow;
    private SexAdapter groupAdapter;
    private View view;
    /**
     * Shared by the district and outlet pickers: GetWdxqByYh fills it with district names and
     * GetWdmcByWdxq with outlet names, so it holds whichever list loaded last.
     */
    private List<String> groups = new ArrayList<String>();
    /**
     * Outlet addresses (list) and outlet numbers (list2), kept index-aligned with groups by
     * GetWdmcByWdxq.
     */
    private List<String> list = new ArrayList<String>();
    private List<String> list2 = new ArrayList<String>();
    /**
     * Bank id, agreement name and agreement content id (list3 to list5), kept index-aligned with
     * the bank names in groups1 by getBankType.
     */
    private List<String> list3 = new ArrayList<String>();
    private List<String> list4 = new ArrayList<String>();
    private List<String> list5 = new ArrayList<String>();
    private List<String> groups1 = new ArrayList<String>();
    /**
     * flag comes from the intent as "1" or "2" and decides how much data initWidgets restores.
     */
    private String flag, img, name, sex, nation, country, zjlx, zjnum,
            starttime, stoptime, birthday, returnCode1;
    /**
     * khyh is the bank id, while khyhname is the bank's display name; wddz and wdbh are set only
     * when an outlet row is picked.
     */
    private String lxdh, sjhm, dwmc, hjdz, jzdz, txdz, khyh, fwxq,
            wdmc, wddz, wdbh, sqdwjc;
    /**
     * The type fields are overwritten for each JSON entry that getBankType parses.
     */
    private String khyhname, xieyiname, contentid, status, typeid,
            typename, appagreementname, appcontentid;
    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksq2);
        initWidgets();
        // Registers for onNetChange callbacks; the matching removal in onDestroy drops this
        // activity from the listener list.
        NetworkListener.mListeners.add(this);
        getBankType = new getBankType();
        // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks rather than
        // queue on the serial default executor; groups1 stays empty until the task finishes.
        getBankType.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no network callback reaches this activity during
        // teardown.
        NetworkListener.mListeners.remove(this);
        super.onDestroy();
    }

    private void initWidgets() {
        shangyibu = (Button) findViewById(R.id.shangyibu);
        xiayibu = (Button) findViewById(R.id.xiayibu);

        ksq_dwmc = (EditText) findViewById(R.id.ksq_dwmc);
        ksq_lxdh = (EditText) findViewById(R.id.ksq_lxdh);
        ksq_sjhm = (EditText) findViewById(R.id.ksq_sjhm);
        ksq_hjdz = (EditText) findViewById(R.id.ksq_hjdz);
        ksq_jzdz = (EditText) findViewById(R.id.ksq_jzdz);
        ksq_txdz = (EditText) findViewById(R.id.ksq_txdz);
        ksq_sqdwjc = (EditText) findViewById(R.id.ksq_sqdwjc);

        xy = (TextView) findViewById(R.id.xy);

        ksq_khyh = (TextView) findViewById(R.id.ksq_khyh);
        tv_ksq_fwxq = (TextView) findViewById(R.id.tv_ksq_fwxq);
        tv_ksq_wdmc = (TextView) findViewById(R.id.tv_ksq_wdmc);
        rkhyh = (RelativeLayout) findViewById(R.id.rkhyh);
        rfwxq = (RelativeLayout) findViewById(R.id.fwxq);
        fwwd = (RelativeLayout) findViewById(R.id.fwwd);

        ksq_xieyi = (CheckBox) findViewById(R.id.ksq_xieyi);
        // The agreement box starts checked, so the agreement check in onClick passes unless the
        // user unchecks it.
        ksq_xieyi.setChecked(true);
        xieyi = (LinearLayout) findViewById(R.id.xieyi);

        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("卡申请");

        LinearLayout R1 = (LinearLayout) findViewById(R.id.L1);
        // The activity itself is passed as the touch listener; no onTouch is declared in this
        // class, so that handling comes from BaseActivity.
        R1.setOnTouchListener(this);
        ntsmk_back.setOnClickListener(this);
        shangyibu.setOnClickListener(this);

        ksq_khyh.setOnClickListener(this);
        tv_ksq_fwxq.setOnClickListener(this);
        tv_ksq_wdmc.setOnClickListener(this);
        xieyi.setOnClickListener(this);
        xiayibu.setOnClickListener(this);

        // The launching intent must carry extras with a non-null "flag", since both the bundle and
        // flag are dereferenced without checks.
        Bundle bundle = this.getIntent().getExtras();
        flag = bundle.getString("flag");
        LogUtil.i("flag", flag);

        // With flag "1" only identity data is read, and the contact views stay empty. Any value
        // other than "1" or "2" reads nothing.
        if (flag.equals("1")) {
            img = bundle.getString("img");
            name = bundle.getString("name");
            sex = bundle.getString("sex");
            nation = bundle.getString("nation");
            country = bundle.getString("country");
            zjlx = bundle.getString("zjlx");
            zjnum = bundle.getString("zjnum");
            starttime = bundle.getString("starttime");
            stoptime = bundle.getString("stoptime");
            birthday = bundle.getString("birthday");
            nation = bundle.getString("nation");
            country = bundle.getString("country");
        } else if (flag.equals("2")) {
            img = bundle.getString("img");
            name = bundle.getString("name");
            sex = bundle.getString("sex");
            nation = bundle.getString("nation");
            country = bundle.getString("country");
            zjlx = bundle.getString("zjlx");
            zjnum = bundle.getString("zjnum");
            starttime = bundle.getString("starttime");
            stoptime = bundle.getString("stoptime");
            birthday = bundle.getString("birthday");
            nation = bundle.getString("nation");
            country = bundle.getString("country");

            lxdh = bundle.getString("lxdh");
            sjhm = bundle.getString("sjhm");
            dwmc = bundle.getString("dwmc");
            hjdz = bundle.getString("hjdz");
            jzdz = bundle.getString("jzdz");
            txdz = bundle.getString("txdz");
            khyh = bundle.getString("khyh");
            fwxq = bundle.getString("fwxq");
            wdmc = bundle.getString("wdmc");
            wddz = bundle.getString("wddz");
            wdbh = bundle.getString("wdbh");
            sqdwjc = bundle.getString("sqdwjc");
            khyhname = bundle.getString("khyhname");
            xieyiname = bundle.getString("xieyiname");
            contentid = bundle.getString("contentid");
            // Because khyh is now set and flag is "2", getBankType will not overwrite this
            // restored bank with the first active one.
            ksq_khyh.setText(khyhname);
            xy.setText(xieyiname);
            ksq_dwmc.setText(dwmc);
            ksq_lxdh.setText(lxdh);
            ksq_sjhm.setText(sjhm);
            ksq_hjdz.setText(hjdz);
            ksq_jzdz.setText(jzdz);
            ksq_txdz.setText(txdz);

            tv_ksq_fwxq.setText(fwxq);
            tv_ksq_wdmc.setText(wdmc);
            ksq_sqdwjc.setText(sqdwjc);
        }

    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        // Eleven digits are required, starting with 1 and then one of 3 to 9.
        // "13812345678" passes, as does "16012345678", while a 10-digit number fails.
        Pattern p = Pattern
                .compile("^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 验证电话格式
     */
    public boolean isphone(String phone) {

        // The same mobile pattern as isMobileNO, so a mobile number is accepted as a contact
        // phone.
        String Mobile = "^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$";
        /**
         * 固话 可以验证是不是3-4位区号，7-8位电话号码
         **/
        String Telephone = "([0-9]{3,4}-)?[0-9]{7,8}";

        // String.matches needs the whole string to match. "0513-1234567" passes the landline
        // pattern, "1234567" passes without an area code, and "12345" fails both.
        if (phone.matches(Mobile) || phone.matches(Telephone)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 选择开户银行
     */
    private void showPopupWindow(View v) {

        // Every popup inflates a new view and overwrites the shared view, listsex and popupWindow
        // fields, so later async results attach to the most recent list.
        view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ksq_list, null);

        listsex = (ListView) view.findViewById(R.id.listsex1);
        // No request is made here; the list shows whatever getBankType already put into groups1
        // and is empty if that load has not finished.
        groupAdapter = new SexAdapter(this, groups1);

        listsex.setAdapter(groupAdapter);
        // The popup is as wide as the bank row and 200 pixels tall.
        int width = rkhyh.getWidth();

        popupWindow = new PopupWindow(view, width, 200);

        popupWindow.setFocusable(true);

        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that the outside-touch setting above can dismiss the
        // popup, which depends on a background on older Android releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(v, 0, 0);

        listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // One position indexes all four lists, because getBankType appends to them
                // together; the result is the name, id, agreement and content id of the same bank.
                khyhname = groups1.get(position).toString();
                khyh = list3.get(position).toString();
                xieyiname = list4.get(position).toString();
                contentid = list5.get(position).toString();
                LogUtil.i("选择的开户银行是：", khyhname);
                LogUtil.i("选择的开户银行id是：", khyh);
                LogUtil.i("协议名称是：", xieyiname);
                LogUtil.i("contentid：", contentid);
                ksq_khyh.setText(khyhname);
                xy.setText(xieyiname);
                // The district and outlet are cleared because they belonged to the previously
                // chosen bank.
                tv_ksq_fwxq.setText("");
                tv_ksq_wdmc.setText("");
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Chains straight into the district picker; showPopupWindow1 anchors to rfwxq
                // whatever view is passed.
                showPopupWindow1(view);

            }

        });
    }

    /**
     * 选择所在服务辖区
     */
    private void showPopupWindow1(View v) {
        view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ksq_list, null);
        listsex = (ListView) view.findViewById(R.id.listsex1);
        // GetWdxqByYh reads ksq_khyh's text in its field initializer, so the bank name must
        // already be in the view, as the bank click handler ensures. The bank's display name is
        // sent, not its id.
        getWdxqByYh = new GetWdxqByYh();
        getWdxqByYh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        int width = rfwxq.getWidth();

        // WRAP_CONTENT is replaced right away by a fixed height of two fifths of the screen, e.g.
        // 1920 px high gives 768 px.
        popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);

        int[] wh = windowSize();// 获取屏幕宽高
        popupWindow.setHeight(wh[1] * 2 / 5);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup opens empty and fills in when GetWdxqByYh sets an adapter on listsex.
        popupWindow.showAsDropDown(rfwxq);

        listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // At this point groups holds the district names loaded by GetWdxqByYh.
                fwxq = groups.get(position).toString();

                LogUtil.i("选择的网点辖区是：", fwxq);

                tv_ksq_fwxq.setText(fwxq);
                // The outlet is cleared because it depended on the old district.
                tv_ksq_wdmc.setText("");
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Chains into the outlet picker.
                showPopupWindow2(view);
            }

        });
    }

    /**
     * 选择网点名称
     */
    private void showPopupWindow2(View v) {
        view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ksq_list, null);
        listsex = (ListView) view.findViewById(R.id.listsex1);
        // GetWdmcByWdxq captures the current bank and district texts when constructed, so the
        // query uses what the views show at this moment.
        getWdmcByWdxq = new GetWdmcByWdxq();
        getWdmcByWdxq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        int width = fwwd.getWidth();

        // Fixed height of 250 pixels, unlike the screen-relative district popup.
        popupWindow = new PopupWindow(view, width, 250);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(fwwd);

        listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // groups, list and list2 were filled together by GetWdmcByWdxq, so a position
                // yields the name, address and number of one outlet.
                wdmc = groups.get(position).toString();
                wddz = list.get(position).toString();
                wdbh = list2.get(position).toString();
                LogUtil.i("选择的网点名称是：", wdmc);
                LogUtil.i("选择的网点地址是：", wddz);
                LogUtil.i("选择的网点编号是：", wdbh);
                tv_ksq_wdmc.setText(wdmc);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shangyibu:
                finish();
                break;
            case R.id.ksq_khyh:
                // setpop takes focus off the text fields before the popup opens.
                setpop(v);
                showPopupWindow(rkhyh);
                break;
            case R.id.tv_ksq_fwxq:
                setpop(v);
                showPopupWindow1(rfwxq);
                break;
            case R.id.tv_ksq_wdmc:
                // The outlet popup can open without a district chosen; the query then sends
                // whatever text tv_ksq_fwxq holds, possibly empty.
                showPopupWindow2(fwwd);
                break;
            case R.id.ntsmk_back:
                onBackPressed();
                break;
            case R.id.xieyi:
                // A bank must be chosen first because the agreement name and contentid come from
                // the bank selection.
                khyhname = ksq_khyh.getText().toString();
                if (TextUtils.isEmpty(khyhname)) {
                    Toastutil.makeText(this, "请选择开户银行");
                    return;
                } else {
                    Intent intent = new Intent(this, Ksq_xieyi1.class);

                    intent.putExtra("contentid", contentid);
                    intent.putExtra("xieyiname", xy.getText().toString());
                    startActivity(intent);
                    LogUtil.i("contentid", contentid);
                    LogUtil.i("xieyiname", xy.getText().toString());
                }

                break;
            case R.id.xiayibu:
                // The two phone fields are read untrimmed, so surrounding spaces count against the
                // format checks below.
                dwmc = ksq_dwmc.getText().toString().trim();
                lxdh = ksq_lxdh.getText().toString();
                sjhm = ksq_sjhm.getText().toString();
                hjdz = ksq_hjdz.getText().toString().trim();
                jzdz = ksq_jzdz.getText().toString().trim();
                txdz = ksq_txdz.getText().toString().trim();

                khyhname = ksq_khyh.getText().toString().trim();
                fwxq = tv_ksq_fwxq.getText().toString().trim();
                wdmc = tv_ksq_wdmc.getText().toString().trim();
                sqdwjc = ksq_sqdwjc.getText().toString().trim();

                // Required fields are checked first (contact phone, residence and mailing
                // addresses are optional), then lengths and formats, then the agreement. Only the
                // first failing check shows a message. For example, an empty unit name together
                // with a bad mobile number reports only the unit name.
                if (TextUtils.isEmpty(dwmc)) {
                    Toastutil.makeText(this, "单位 /学校名称不能为空");
                    return;

                } else if (TextUtils.isEmpty(sjhm)) {
                    Toastutil.makeText(this, "手机号不能为空");
                    return;

                } else if (TextUtils.isEmpty(hjdz)) {
                    Toastutil.makeText(this, "户籍地址不能为空");
                    return;

                } else if (TextUtils.isEmpty(khyhname)) {
                    Toastutil.makeText(this, "开户银行不能为空");
                    return;
                } else if (TextUtils.isEmpty(fwxq)) {
                    Toastutil.makeText(this, "所在服务辖区不能为空，请选择");
                    return;

                } else if (TextUtils.isEmpty(wdmc)) {
                    Toastutil.makeText(this, "网点名称不能为空，请选择");
                    return;
                } else if (TextUtils.isEmpty(sqdwjc)) {
                    Toastutil.makeText(this, "申请单位简称不能为空");
                    return;
                } else if (!TextUtils.isEmpty(dwmc) && dwmc.length() > 20) {
                    Toastutil.makeText(this, "单位 /学校名称长度不超过20字");
                    return;
                } else if (!TextUtils.isEmpty(lxdh) && !isphone(lxdh)) {
                    // An invalid number is cleared so the user has to retype it.
                    ksq_lxdh.setText("");
                    Toastutil.makeText(this, "联系电话格式不正确，请重新输入");
                    return;
                } else if (!TextUtils.isEmpty(sjhm) && !isMobileNO(sjhm)) {
                    ksq_sjhm.setText("");
                    Toastutil.makeText(this, "手机号格式不正确，请重新输入");
                    return;
                } else if (!TextUtils.isEmpty(hjdz) && hjdz.length() > 50) {
                    Toastutil.makeText(this, "户籍地址长度不超过50字");
                    return;

                } else if (!TextUtils.isEmpty(jzdz) && jzdz.length() > 50) {
                    Toastutil.makeText(this, "居住地址长度不超过50字");
                    return;

                } else if (!TextUtils.isEmpty(txdz) && txdz.length() > 50) {
                    Toastutil.makeText(this, "通讯地址长度不超过50字");
                    return;

                } else if (!sqdwjc.equals("") && sqdwjc.length() > 20) {
                    Toastutil.makeText(this, "申请单位简称长度不超过20字");
                    return;

                } else if (!ksq_xieyi.isChecked()) {
                    Toastutil.makeText(this, "请同意该协议");
                    return;

                } else {
                    // Identity, contact and outlet data all go to the next step; the bank is sent
                    // as its id khyh, not the display name.
                    Intent intent = new Intent(this, Ksq3.class);
                    intent.putExtra("img", img);
                    intent.putExtra("name", name);
                    intent.putExtra("sex", sex);
                    intent.putExtra("nation", nation);
                    intent.putExtra("country", country);
                    intent.putExtra("zjlx", zjlx);
                    intent.putExtra("zjnum", zjnum);
                    intent.putExtra("starttime", starttime);
                    intent.putExtra("stoptime", stoptime);
                    intent.putExtra("birthday", birthday);

                    intent.putExtra("lxdh", lxdh);
                    intent.putExtra("sjhm", sjhm);
                    intent.putExtra("dwmc", dwmc);
                    intent.putExtra("hjdz", hjdz);
                    intent.putExtra("jzdz", jzdz);
                    intent.putExtra("txdz", txdz);
                    intent.putExtra("khyh", khyh);
                    intent.putExtra("sqdwjc", sqdwjc);
                    intent.putExtra("fwxq", fwxq);
                    intent.putExtra("wdmc", wdmc);
                    intent.putExtra("wddz", wddz);
                    intent.putExtra("wdbh", wdbh);

                    // The dbr extras reuse the applicant's own name, document type and number.
                    intent.putExtra("dbrxm", name);
                    intent.putExtra("dbrzjlx", zjlx);
                    intent.putExtra("dbrzjhm", zjnum);

                    // flag is forwarded unchanged whether it is "1" or "2".
                    if (flag.equals("1")) {
                        flag = "1";
                    } else if (flag.equals("2")) {
                        flag = "2";
                    }
                    intent.putExtra("flag", flag);
                    intent.putExtra("returnCode", returnCode1);
                    startActivity(intent);
                    LogUtil.i("khyh", khyh);

                }

                break;
            default:
                break;
        }

    }

    private void setpop(View v) {
        // Focus moves from the editable fields to the bank text view.
        ksq_dwmc.clearFocus();
        ksq_sjhm.clearFocus();
        ksq_hjdz.clearFocus();
        ksq_khyh.requestFocus();
    }

    /**
     * 将屏幕宽高等维度以数组形式返回
     */
    public int[] windowSize() {
        // Returns [width, height] in pixels from the default display; in this activity only the
        // height is read.
        int wh[] = new int[2];
        int w = getWindowManager().getDefaultDisplay().getWidth();
        int h = getWindowManager().getDefaultDisplay().getHeight();
        for (int i = 0; i < 2; i++) {
            wh[0] = w;
        }
        wh[1] = h;
        return wh;
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        // When offline it records the lost connection in the application-wide flag and notifies
        // the user. On reconnect it reloads the bank list with a new task.
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            Toastutil.makeText(this, "网络异常，请检查网络设置");

        } else {
            getBankType = new getBankType();
            getBankType.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

            LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
        }
    }

    /**
     * Loads the bank types. doInBackground stores the raw response in resultString, and
     * onPostExecute parses it on the main thread.
     */
    public class getBankType extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String resultString = "";
        String rescode = "";

        @Override
        protected Boolean doInBackground(String... urls) {
            boolean flag = true;
            try {
                methodName = "getBankType";

                // Any exception from the call makes the result false, which onPostExecute reports
                // as a network error.
                resultString = CallService.getIDType(methodName);

                LogUtil.i("resultString", resultString);

            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }

            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, which is why the shared lists and views are
            // changed here and not in doInBackground.
            if (result) {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject job = new JSONObject(resultString);
                    rescode = job.getString("rescode");
                    // rescode "0" and "2" both report slow loading and "1" means success; any
                    // other code is ignored. A JSON parse failure is only printed.
                    if (rescode.equals("0")) {
                        Toastutil.makeText(Ksq2.this,"网络加载过慢，请稍后重试");
                    } else if (rescode.equals("2")) {

                        Toastutil.makeText(Ksq2.this,"网络加载过慢，请稍后重试");
                    } else if (rescode.equals("1")) {
                        JSONArray array = new JSONArray(job.getJSONArray("list")
                                .toString());

                        // The lists are cleared first so a reload after reconnect replaces the
                        // banks instead of appending duplicates.
                        groups1.clear();
                        list3.clear();
                        list4.clear();
                        list5.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            typename = jo.getString("typename");
                            typeid = jo.getString("typeid");
                            status = jo.getString("status");
                            appagreementname = jo.getString("appagreementname");
                            appcontentid = jo.getString("appcontentid");
                            // Only entries with status "01" are kept, so list positions count the
                            // kept entries, not positions in the JSON array.
                            if (status.equals("01")) {
                                groups1.add(typename);
                                list3.add(typeid);
                                list4.add(appagreementname);
                                list5.add(appcontentid);

                                // This flag is the activity field, not the local in
                                // doInBackground. With "1" and no bank chosen yet, the first active bank is preselected
                                // together with its id, agreement name and content id. With "2"
                                // the selection restored from the bundle is kept. The code sits
                                // inside the loop but always reads index 0.
                                if (flag.equals("1") && khyh == null) {
                                    ksq_khyh.setText(groups1.get(0)
                                            .toString());
                                    khyh = list3.get(0).toString();
                                    xy.setText(list4.get(0).toString());
                                    contentid = list5.get(0).toString();

                                }
                                // Logs the first kept bank, which is already present because the
                                // entry was just added.
                                LogUtil.i("groups1.get(0).toString()", groups1.get(0)
                                        .toString());
                                LogUtil.i("khyh", khyh);
                                LogUtil.i("xy", list4.get(0).toString());

                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(Ksq2.this,"网络异常，请检查网络设置");
            }

        }

    }

    /**
     * Loads the service districts for the bank name shown in ksq_khyh.
     */
    public class GetWdxqByYh extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String resultString = "";
        String returnCode = "";
        /**
         * Field initializers run when the task is constructed on the main thread, so the bank text
         * is captured before background work starts.
         */
        String khyh = ksq_khyh.getText().toString();

        @Override
        protected Boolean doInBackground(String... urls) {
            boolean flag = true;
            try {
                methodName = "getWdxqByYh";

                // Any exception in the call makes the result false, and onPostExecute reports a
                // network error.
                resultString = CallService.CardServiceWdxq(methodName, khyh);

            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }

            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {

                    JSONObject job = new JSONObject(resultString);
                    returnCode = job.getString("rescode");
                    // rescode "0" reports a failed query and "1" fills the list; other codes do
                    // nothing.
                    if (returnCode.equals("0")) {
                        Toastutil.makeText(Ksq2.this, "查询失败");
                    } else if (returnCode.equals("1")) {
                        JSONArray array = new JSONArray(job.getJSONArray(
                                "wdxqlist").toString());
                        // Only groups is refilled here; list and list2 keep the outlet data from
                        // any earlier outlet query.
                        groups.clear();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            String wdxq = jo.getString("wdxq");
                            groups.add(wdxq);
                        }

                        // listsex refers to the list in the most recently inflated popup when this
                        // result arrives.
                        groupAdapter = new SexAdapter(Ksq2.this, groups);
                        listsex.setAdapter(groupAdapter);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(Ksq2.this, "网络异常，请检查网络设置");
            }
        }
    }

    /**
     * Loads the outlets for the bank and district captured at construction.
     */
    public class GetWdmcByWdxq extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String resultString = "";
        String returnCode = "";
        String khyh = ksq_khyh.getText().toString();
        /**
         * The district text is captured now; a later change to the view does not affect this
         * request.
         */
        String wdxq = tv_ksq_fwxq.getText().toString();

        @Override
        protected Boolean doInBackground(String... urls) {
            boolean flag = true;
            try {
                methodName = "getWdmcByWdxq";

                resultString = CallService.CardServiceWdmc(methodName, khyh,
                        wdxq);

            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }

            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {

                    JSONObject job = new JSONObject(resultString);
                    returnCode = job.getString("rescode");
                    // rescode "0" reports a failed query and "1" fills the lists; other codes do
                    // nothing.
                    if (returnCode.equals("0")) {
                        Toastutil.makeText(Ksq2.this, "查询失败");
                    } else if (returnCode.equals("1")) {
                        JSONArray array = new JSONArray(job.getJSONArray(
                                "wdmclist").toString());
                        // All three lists are cleared and refilled in one loop, which keeps index
                        // i pointing at the same outlet in each.
                        groups.clear();
                        list.clear();
                        list2.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // These are locals, so the activity fields keep their values until the
                            // user picks an outlet.
                            String wdmc = jo.getString("wdmc");
                            String wddz = jo.getString("wddz");
                            String wdbh = jo.getString("wdbh");

                            groups.add(wdmc);
                            list.add(wddz);
                            list2.add(wdbh);

                        }
                        // The new adapter goes to whichever list listsex refers to when the
                        // response arrives.
                        groupAdapter = new SexAdapter(Ksq2.this, groups);
                        listsex.setAdapter(groupAdapter);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(Ksq2.this, "网络异常，请检查网络设置");
            }
        }
    }

}
