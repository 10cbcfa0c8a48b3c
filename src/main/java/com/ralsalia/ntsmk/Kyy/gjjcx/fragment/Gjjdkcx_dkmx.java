/*
 * Runs a loan repayment-detail query: it collects a name, an ID number, a password and a year,
 * checks them, calls a web service in the background and shows the returned rows in a list. When
 * ConstantUtils.Islogin_flag is set, the ID and password rows are hidden, and a ticketCheck task
 * runs first; on rescode "10" it hands off to DkmxTask, and on "9" it offers a new login. The
 * click handler writes the fields hkzh, mm, nf, yz and name, and DkmxTask reads them on a worker
 * thread. Both tasks share one progress dialog, and the fragment listens for network changes while
 * its view exists.
 */
package com.ralsalia.ntsmk.Kyy.gjjcx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.ksq.adapter.SexAdapter;
import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_yddl;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

/**
 * Implementing NetworkListener.EventHandler lets onNetChange receive connectivity changes for as
 * long as this fragment sits in NetworkListener.mListeners.
 */
public class Gjjdkcx_dkmx extends Fragment implements NetworkListener.EventHandler {
    private EditText cx_hkzh, cx_hkmm, gjjdkmx_name;
    private Button jymx_bn;
    private TextView gjjmx_xznf, t1, t2;
    private View view;
    private ListView gjjdkcx_dkmx_xlist, listsex;
    private SimpleAdapter simpleAdapter;
    private List<Map<String, Object>> listItems;
    private CustomProgressDialog cusproDialog;
    /**
     * The application instance is used only for toasts, so messages can still be shown from task
     * callbacks.
     */
    Context context = NTSMKApplication.getInstance();
    /**
     * Holds the most recent DkmxTask so the dialog's cancel listener and onNetChange can cancel
     * it.
     */
    private DkmxTask mx;
    private ticketCheck ticketCheck;
    private List<String> groups;
    private PopupWindow popupWindow;
    private RelativeLayout re1, re2, re3;
    private String name;
    private String nf;
    private String hkzh;
    private String mm;
    /**
     * Set to "0" on the logged-in path and "1" otherwise, then passed to LoanListService along
     * with the other query fields.
     */
    private String yz;
    private UserInfoSharedPreferences mSPUtil;
    private Handler mHandler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kyy_gjjdkcx_jymx, container, false);
        // Must be paired with the removal in onDestroyView, or a destroyed view would keep
        // receiving onNetChange calls.
        NetworkListener.mListeners.add(this);
        mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
        cx_hkzh = (EditText) rootView.findViewById(R.id.cx_hkzh);
        cx_hkmm = (EditText) rootView.findViewById(R.id.cx_hkmm);
        gjjdkmx_name = (EditText) rootView.findViewById(R.id.gjjdkmx_name);
        jymx_bn = (Button) rootView.findViewById(R.id.jymx_bn);
        gjjmx_xznf = (TextView) rootView.findViewById(R.id.xznf);
        re3 = (RelativeLayout) rootView.findViewById(R.id.re3);
        re2 = (RelativeLayout) rootView.findViewById(R.id.re2);
        re1 = (RelativeLayout) rootView.findViewById(R.id.re1);
        t1 = (TextView) rootView.findViewById(R.id.t1);
        t2 = (TextView) rootView.findViewById(R.id.t2);
        // These reads only give defaults; each button press reads the inputs again before any
        // request. nf is read before the year is written below, so it holds the layout's initial
        // text.
        hkzh = cx_hkzh.getText().toString().replaceAll(" ", "");
        mm = cx_hkmm.getText().toString();
        nf = gjjmx_xznf.getText().toString();
        Date d1 = new Date();
        SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting with "yyyy-MM-dd" and taking the first "-" segment yields the four-digit
        // current year, which becomes the default selection.
        String nowyear = sft.format(d1).split("-")[0];
        gjjmx_xznf.setText(nowyear);
        // Hidden fields report isShown() as false, so the ID and password checks in the click
        // handler skip them for a logged-in user.
        if (ConstantUtils.Islogin_flag) {
            re3.setVisibility(View.GONE);
            re2.setVisibility(View.GONE);
            t1.setVisibility(View.GONE);
            t2.setVisibility(View.GONE);
        }
        mHandler = new Handler();
        gjjdkcx_dkmx_xlist = (ListView) rootView.findViewById(R.id.kyy_gjjdkcx_jymx_xlistview);
        gjjdkcx_dkmx_xlist.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The list stays hidden until reflashView fills it after the first successful query.
        gjjdkcx_dkmx_xlist.setVisibility(View.GONE);
        listItems = new ArrayList<>();
        // The seven keys map in order to the seven item view ids. reflashView must put values
        // under exactly these keys or the cells stay blank.
        simpleAdapter = new SimpleAdapter(getActivity(), listItems, R.layout.kyy_gjjdkcx_jymx_item, new String[]{"hkrq_l", "hkym_l", "yhbj_l", "yhlx_l", "fx_l", "yhhj_l", "bjye_l"}, new int[]{R.id.hkmx_hkrq, R.id.hkmx_dyny, R.id.hkmx_ghbj, R.id.hkmx_ghlx, R.id.hkmx_fx, R.id.hkmx_hj, R.id.hkmx_hhbjje});
        gjjdkcx_dkmx_xlist.setAdapter(simpleAdapter);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.jymx_bn:
                        // Old rows are cleared before validation, so even a rejected press empties
                        // the previous result.
                        listItems.clear();
                        simpleAdapter.notifyDataSetChanged();
                        hkzh = cx_hkzh.getText().toString().replaceAll(" ", "");
                        mm = cx_hkmm.getText().toString();
                        nf = gjjmx_xznf.getText().toString();
                        name = gjjdkmx_name.getText().toString().trim();
                        // Checks run in a fixed order: name, ID if visible, password if visible,
                        // year, then ID format. The first failure shows its toast and stops the
                        // press.
                        if (TextUtils.isEmpty(name)) {
                            Toastutil.makeText(context, "请输入姓名");
                            break;
                        } else if ((cx_hkzh.isShown() == true && TextUtils.isEmpty(hkzh)) ) {
                            Toastutil.makeText(context, "请输入证件号码");
                            break;
                        } else if ((cx_hkmm.isShown() == true && TextUtils.isEmpty(mm))) {
                            Toastutil.makeText(context, "请输入密码");
                            break;
                        } else if (TextUtils.isEmpty(nf)) {
                            Toastutil.makeText(context, "请选择年份");
                            break;
                        } else if ((cx_hkzh.isShown() == true && !TextUtils.isEmpty(hkzh)) ) {
                            if(!iszjhm(hkzh)){
                                cx_hkzh.setText("");
                                Toastutil.makeText(context, "证件号码格式不正确，请重新输入");
                                break;
                            }
                        }
                        // onNetChange sets this flag false when the connection drops. While it is
                        // false, no request is made and only a network toast is shown.
                        if (NTSMKApplication.mNetWorkState) {
                            // For a logged-in user the hidden ID field is replaced by the stored
                            // ConstantUtils.IDCARD and the password is sent empty. The loan query
                            // then starts only after ticketCheck accepts the session.
                            if (ConstantUtils.Islogin_flag) {
                                yz = "0";
                                hkzh = ConstantUtils.IDCARD;
                                mm = "";
                                ticketCheck = new ticketCheck();
                                ticketCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                return;
                            } else {
                                yz = "1";
                                getMx();
                            }
                        } else {
                            Toastutil.makeText(context, "网络异常，请检查网络设置");
                        }
                        break;
                    // Tapping the year text closes the keyboard and opens the year picker under
                    // re1.
                    case R.id.xznf:
                        hideKeyboard(v);
                        showPopupWindow(re1);
                        break;
                    default:
                        break;
                }
            }
        };
        jymx_bn.setOnClickListener(listener);
        gjjmx_xznf.setOnClickListener(listener);
        return rootView;
    }
    @Override
    public void onDestroyView() {
        NetworkListener.mListeners.remove(this);
        super.onDestroyView();
    }
    /**
     * Hides the soft keyboard for the window of the tapped view so the drop-down list is not
     * covered.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Accepts three shapes. The first is 18 characters: a first digit 1-8 and five more digits, a
     * year 1900-2099, month 01-12, day 01-31, three digits and an uppercase X. The second is the
     * same with a fourth digit instead of X. The third is 15 digits with a two-digit year. The day
     * check allows 31 in any month, and a lowercase x is rejected.
     */
    private boolean iszjhm(String zjhm){
        String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
        String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
        String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";
        return zjhm.matches(regx) || zjhm.matches(reg1) || zjhm.matches(regex);
    }
    /**
     * Builds a picker of five years in ascending order, from four years before the current one up
     * to the current year. For current year N the list is N-4, N-3, N-2, N-1, N. A new PopupWindow
     * and list are created on every tap.
     */
    private void showPopupWindow(View v) {
        // 一个自定义的布局，作为显示的内容
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.ksq_list, null);
        listsex = (ListView) view.findViewById(R.id.listsex1);
        groups = new ArrayList<String>();
        Date d1 = new Date();
        SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
        String nowyear = sft.format(d1).split("-")[0];
        // Integer.parseInt works here because the split segment is the four-digit year produced by
        // the "yyyy" pattern.
        String year1 = Integer.toString(Integer.parseInt(nowyear) - 1);
        String year2 = Integer.toString(Integer.parseInt(nowyear) - 2);
        String year3 = Integer.toString(Integer.parseInt(nowyear) - 3);
        String year4 = Integer.toString(Integer.parseInt(nowyear) - 4);
        groups.add(year4);
        groups.add(year3);
        groups.add(year2);
        groups.add(year1);
        groups.add(nowyear);
        SexAdapter groupAdapter = new SexAdapter(getActivity(), groups);
        listsex.setAdapter(groupAdapter);
        // re1 has been laid out by the time a click arrives, so its width is real, and the popup
        // matches the row it drops down from.
        int width = re1.getWidth();
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int xPos = ((WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
        LogUtil.i("coder", "xPos:" + xPos);
        popupWindow.showAsDropDown(v, 0, 0);
        // 设置监听（每一项的点击事件）
        listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Writing the picked year into the year text is what the click handler reads back
                // into nf on the next query.
                String other = adapterView.getItemAtPosition(position).toString();
                gjjmx_xznf.setText(other);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }

        });
    }
    /**
     * A fresh task is created on each call because an AsyncTask instance can run only once. The
     * thread-pool executor lets it run without waiting behind other serial AsyncTasks.
     */
    private void getMx(){
        mx = new DkmxTask();
        mx.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Calls queryLoanListByName with the fragment's current query fields and turns the JSON reply
     * into list rows or a toast. Its uuid, ticket and params fields are filled but not used by the
     * shown methods.
     */
    public class DkmxTask extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String returnCode = "";
        String resultString = "";
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        private String showStr = "查询中...";

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused by both tasks. The cancel listener is reset
            // here so that cancelling the dialog cancels the current DkmxTask held in mx.
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(getActivity(), showStr);
            }
            cusproDialog.setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mx.cancel(true);
                }
            });
            // When ticketCheck hands off on "10", the dialog is already showing, so one dialog
            // spans both service calls.
            if (!cusproDialog.isShowing()) {
                try {
                    // Exceptions from show() are only logged, and the query still proceeds without
                    // a visible dialog.
                    cusproDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // The result is true only when the service call returns without throwing; the
                // reply text is kept in resultString and parsed later on the UI thread.
                LogUtil.d("msg", ">>>>>" + hkzh + ">>>>>" + nf + ">>>>>" + yz + ">>>>>" + name);
                methodName = "queryLoanListByName";
                resultString = CallService.LoanListService(methodName, hkzh, mm, nf, yz, name);
                LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogUtil.i("进入PostExecute：", result + "");
            if (result == true) {
                try {
                    LogUtil.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);
                    returnCode = job.getString("rescode");
                    LogUtil.i("返回码：", returnCode);
                    // Only rescode "1" leads to rows. The other listed codes each show a toast,
                    // and any unlisted code shows nothing.
                    if (returnCode.equals("1")) {
                        JSONArray array = null;
                        try{
                            // A reply without dataList makes getString throw. A message equal to
                            // "No value for dataList" shows the no-records toast, and any other
                            // failure leaves array null, so no rows are drawn.
                            array = new JSONArray(job.getString("dataList"));
                        }catch (Exception e){
                            if(e.getMessage().equals("No value for dataList")){
                                Toastutil.makeText(context,"该账户暂无贷款明细信息");
                            }
                        }
                        LogUtil.i("msg", ">>>>>>>>>>>>" + array);
                        if (array != null) {
                            // reflashView runs inside this try, so exceptions it does not catch
                            // itself, such as NumberFormatException, are logged here and the
                            // dialog is still dismissed below.
                            reflashView(array);
                        }
                    } else if (returnCode.equals("0")) {
                        Toastutil.makeText(context, "查询异常");
                    } else if (returnCode.equals("3")) {
                        Toastutil.makeText(context, "该账户暂无贷款明细信息");
                    } else if (returnCode.equals("4")) {
                        Toastutil.makeText(context, "密码不正确");
                    } else if (returnCode.equals("5")) {
                        Toastutil.makeText(context, "该账户暂无贷款明细信息");
                    } else if (returnCode.equals("6")) {
                        Toastutil.makeText(context, "姓名不匹配");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(context, "网络异常，请检查网络设置");
            }
            // The dialog is dismissed on every path, including the one where ticketCheck left it
            // open.
            if (cusproDialog != null) {
                if (cusproDialog.isShowing()) {
                    try {
                        cusproDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Turns each JSON object into one list row. The literal text "null", which org.json's
     * getString returns for a JSON null, becomes an empty cell. The four amounts yhbj, yhlx, fx
     * and bjye are shown with two decimals, for example "1234.5" becomes "1234.50", while hkrq,
     * hkym and yhhj are shown as sent.
     */
    private void reflashView(JSONArray job){
        try {
            String hkrq, hkym, yhbj, yhlx, yhhj, fx, bjye;
            new ArrayList<Map<String, Object>>();
            // Clearing first makes each result replace the previous one instead of adding to it.
            listItems.clear();
            for (int i = 0; i < job.length(); i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                // A missing key throws JSONException, which the catch below only logs. The rows
                // built before it stay in the list, and the finally block still refreshes the
                // adapter.
                hkrq = job.getJSONObject(i).getString("hkrq");
                hkym = job.getJSONObject(i).getString("hkym");
                yhbj = job.getJSONObject(i).getString("yhbj");
                yhlx = job.getJSONObject(i).getString("yhlx");
                fx = job.getJSONObject(i).getString("fx");
                yhhj = job.getJSONObject(i).getString("yhhj");
                bjye = job.getJSONObject(i).getString("bjye");
                LogUtil.i("msg", ">>>>>>>>>>>>" + hkrq + ">>>>>>>>>>>>" + hkym + ">>>>>>>>>>>>" + yhbj + ">>>>>>>>>>>>" + yhlx + ">>>>>>>>>>>>" + fx + ">>>>>>>>>>>>" + yhhj + ">>>>>>>>>>>>" + bjye);
                if (hkrq.equals("null")) {
                    item.put("hkrq_l", "");
                } else {
                    item.put("hkrq_l", hkrq);
                }
                if (hkym.equals("null")) {
                    item.put("hkym_l", "");
                } else {
                    item.put("hkym_l", hkym);
                }
                if (yhbj.equals("null")) {
                    item.put("yhbj_l", "");
                } else {
                    // Double.parseDouble throws NumberFormatException on a non-numeric amount,
                    // which the JSONException catch here does not take.
                    item.put("yhbj_l", new Formatter().format("%.2f", Double.parseDouble(yhbj)).toString());
                }
                if (yhlx.equals("null")) {
                    item.put("yhlx_l", "");
                } else {
                    item.put("yhlx_l", new Formatter().format("%.2f", Double.parseDouble(yhlx)).toString());
                }
                if (fx.equals("null")) {
                    item.put("fx_l", "");
                } else {
                    item.put("fx_l", new Formatter().format("%.2f", Double.parseDouble(fx)).toString());
                }
                if (yhhj.equals("null")) {
                    item.put("yhhj_l", "");
                } else {
                    item.put("yhhj_l", yhhj);
                }
                if (bjye.equals("null")) {
                    item.put("bjye_l", "");
                } else {
                    item.put("bjye_l", new Formatter().format("%.2f", Double.parseDouble(bjye)).toString());
                }
                listItems.add(item);
            }
            simpleAdapter.notifyDataSetChanged();
            gjjdkcx_dkmx_xlist.setVisibility(View.VISIBLE);
            // An empty array still makes the list visible but with no rows, together with a
            // no-details toast.
            if (listItems.size() == 0) {
                Toastutil.makeText(context, "您没有相关明细");
            } else {
                Toastutil.makeText(context, "记录查询会有一定延时");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a JSONException, so rows added before the failure are displayed.
            simpleAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Checks the stored ConstantUtils.UUID and TICKET with the ticketCheck service before a
     * logged-in query. The reply decides whether the loan query runs or a new login is offered.
     */
    public class ticketCheck extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String returnCode = "";
        String resultString = "";
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        private String showStr = "查询中...";

        @Override
        protected void onPreExecute() {
            // This is the same shared dialog as DkmxTask uses; the listener here cancels the
            // ticketCheck field instead.
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(getActivity(), showStr);
            }
            cusproDialog.setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ticketCheck.cancel(true);
                }
            });
            if (!cusproDialog.isShowing()) {
                try {
                    cusproDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                methodName = "ticketCheck";
                LogUtil.i("----->", uuid);
                // The service is called with the method name, the stored uuid and ticket, and the
                // fixed argument "01".
                resultString = CallService.Ticketcheck(methodName, uuid, ticket, "01");
                LogUtil.i("----->", resultString);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == true) {
                try {
                    JSONObject job = new JSONObject(resultString);
                    returnCode = job.getString("rescode");
                    LogUtil.i("返回码：", returnCode);
                    // "10" starts the loan query with the credentials already set by the click
                    // handler, and the dialog stays open for it.
                    if (returnCode.equals("10")) {
                        getMx();
                    } else if (returnCode.equals("9")) {
                        if (cusproDialog != null) {
                            if (cusproDialog.isShowing()) {
                                try {
                                    cusproDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        final CustomDialog_yddl.Builder build=new CustomDialog_yddl.Builder(getActivity());
                        Dialog dlg=build.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSPUtil.setflag("0");
                                ConstantUtils.Islogin_flag = false;
                                ConstantUtils.IDCARD = "";
                                ConstantUtils.TAXI = false;
                                ConstantUtils.CT = false;
                                Intent intent = new Intent(getActivity(), DlActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSPUtil.setflag("0");
                                ConstantUtils.Islogin_flag = false;
                                ConstantUtils.IDCARD = "";
                                ConstantUtils.TAXI = false;
                                ConstantUtils.CT = false;
                                Intent intt = new Intent(getActivity(), MainActivity.class);
                                intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intt);
                                dialog.cancel();
                            }
                        }).create();
                        // Taps outside do not close this dialog, so one of its buttons must be
                        // used to leave it.
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that is not JSON or has no rescode ends up here with a query-error
                    // toast.
                    Toastutil.makeText(context, "查询异常");
                }
            } else {
                Toastutil.makeText(context, "网络异常，请检查网络设置");
            }
            // The dialog stays open only when the code was "10", because DkmxTask now owns it.
            // returnCode is still "" after a failed call, so the dialog is dismissed then.
            if (!"10".equals(returnCode) && cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * On loss of connection this marks the app offline, cancels both tasks and closes the dialog
     * here, because a cancelled AsyncTask skips onPostExecute and so never reaches its own dismiss
     * code. A reconnect is only logged and does not set mNetWorkState back to true in this method.
     */
    @Override
    public void onNetChange(boolean isNetConnected) {
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            if (mx != null) {
                mx.cancel(true);
            }
            if (ticketCheck != null) {
                ticketCheck.cancel(true);
            }
            if (cusproDialog != null) {
                if (cusproDialog.isShowing()) {
                    try {
                        cusproDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Toastutil.makeText(context, "网络异常，请检查网络设置");
        } else {
            LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
        }
    }
}
