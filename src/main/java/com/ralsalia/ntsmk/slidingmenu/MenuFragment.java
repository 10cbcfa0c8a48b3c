package com.ralsalia.ntsmk.slidingmenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.futurelife.FutureLifeMainActivity;
import com.ralsalia.ntsmk.fwwd.FwwdListFragment;
import com.ralsalia.ntsmk.menuFragment.Grzx;
import com.ralsalia.ntsmk.menuFragment.Home;
import com.ralsalia.ntsmk.menuFragment.Kyy1;
import com.ralsalia.ntsmk.menuFragment.Xxzx;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomDialog_yddl;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*
 * 这个是我们的app左侧的菜单界面，我们把它设置成扩展的“抽屉”
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    private ListView listview;
    private String title;
    private RelativeLayout homeLayout, appLayout, serviceLayout, personalLayout, messageLayout, futureLifeLayout;
    private TextView text;
    private ticketCheck ticketCheck;
    private int pageIndex = 0;
    private CustomProgressDialog cusproDialog;
    // 保存软件的用户配置信息
    private UserInfoSharedPreferences mSPUtil;
    private Timer timeschedule = null;
    private boolean cxdlflag = false;
    Context mcontext;
    private Context context = NTSMKApplication.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menufragment, container, false);
        mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
        homeLayout = (RelativeLayout) view.findViewById(R.id.ln1);
        personalLayout = (RelativeLayout) view.findViewById(R.id.ln2);
        appLayout = (RelativeLayout) view.findViewById(R.id.ln3);
        messageLayout = (RelativeLayout) view.findViewById(R.id.ln4);
        futureLifeLayout = (RelativeLayout) view.findViewById(R.id.ln5);
        text = (TextView) view.findViewById(R.id.redlarge);
        serviceLayout = (RelativeLayout) view.findViewById(R.id.ln6);
        homeLayout.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        appLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        futureLifeLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);

        LogUtil.e("---MenuFragment---", "onCreateView");
        if (ConstantUtils.Islogin_flag) {
            timeschedule = new Timer();
            timeschedule.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!cxdlflag) {
                        ticketCheck = new ticketCheck();
                        ticketCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }, 0, 20000);
        }
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.e("---MenuFragment---", "onDestroyView");
        if (timeschedule != null) {
            timeschedule.cancel();
            timeschedule = null;
        }
        if (ticketCheck != null) {
            ticketCheck.cancel(true);
        }
    }

    //主菜单按钮切换
    private Fragment newContent;

    @Override
    public void onClick(View v) {
        newContent = null;
        switch (v.getId()) {
            case R.id.ln1:
                newContent = new Home();
                title = "";
                break;
            case R.id.ln2:
                newContent = new Grzx();
                title = "个人中心";
                break;
            case R.id.ln3:
                newContent = new Kyy1();
                title = "应用管理";
                break;
            case R.id.ln4:
                text.setVisibility(View.GONE);
                if (ConstantUtils.Islogin_flag) {
                    newContent = new Xxzx();
                    title = "消息中心";
                    break;
                } else {
                    new CustomDialog_IsOr.Builder(getActivity()).setMessage("您未登录，是否现在去登录？").setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), DlActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create().show();
                }
                break;
            case R.id.ln5:
                if (ConstantUtils.Islogin_flag) {
                    Intent intent = new Intent(getActivity(), FutureLifeMainActivity.class);
                    startActivity(intent);
                    break;
                } else {
                    new CustomDialog_IsOr.Builder(getActivity()).setMessage("您未登录，是否现在去登录？").setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), DlActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create().show();
                }
                break;
            case R.id.ln6:
                newContent = new FwwdListFragment();
                title = "服务网点";
                break;
        }

        if (newContent != null)
            switchFragment(newContent, title);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onAttach(Activity activity) {
        mcontext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 切换当前显示的界面
     *
     * @param fragment
     */
    private void switchFragment(Fragment fragment, String title) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchConent(fragment, title);
        }

    }

    public class QueryPushedTask extends AsyncTask<String, Void, Boolean> {

        String params;
        String idCardNumber = ConstantUtils.IDCARD;
        String resultString = "";
        String methodName = "";
        String tszt = "";

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                params = "{zjhm:\"" + idCardNumber + "\",hydm:\"\",type:\"\",tszt:\"1\",jylx:\"\",pageIndex:\"1\",pageSize:\"10\"}";
                methodName = "querypushed";
                LogUtil.i("params", params);
                resultString = CallService.GetPushInfoList(methodName, params);
                LogUtil.i("QueryPushedTask", resultString);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 更新未读消息
            if (result) {
                try {
                    JSONObject json = new JSONObject(resultString);
                    String rednumber = json.getString("totalSize");
                    if (!rednumber.equals("0")) {
                        LogUtil.i("rednumber", rednumber);
                        text.setVisibility(View.VISIBLE);
                        text.setText(rednumber);
                    } else {
                        text.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (cusproDialog != null && cusproDialog.isShowing()) {
                    try {
                        cusproDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toastutil.makeText(context, "网络异常，请检查网络设置");
            }
        }
    }

    public class ticketCheck extends AsyncTask<String, Void, Boolean> {

        String params = "";
        String methodName = "";
        String returnCode = "";
        String resultString = "";
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;

        @Override
        protected Boolean doInBackground(String... args) {
            try {

                methodName = "ticketCheck";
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
            if (result) {
                try {
                    JSONObject json = new JSONObject(resultString);
                    returnCode = json.getString("rescode");
                    LogUtil.i("返回码：", returnCode);
                    if (returnCode.equals("10")) {
                        QueryPushedTask querypushedtask = new QueryPushedTask();
                        querypushedtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (returnCode.equals("9")) {
                        cxdlflag = true;
                        CustomDialog_yddl.Builder build = new CustomDialog_yddl.Builder(mcontext);
                        Dialog dlg = build.setPositiveButton("重新登录", new android.content.DialogInterface.OnClickListener() {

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
                        }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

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
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


}
