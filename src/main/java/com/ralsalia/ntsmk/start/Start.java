/*
 * Shows a splash screen, decides after two seconds where the app goes, and meanwhile prefetches
 * advertising images. On first launch it records that fact in preferences and opens the intro
 * pager. Otherwise it restores a saved login into the ConstantUtils globals, registers a push
 * alias, and opens AdvertiseActivity. When the network flag is set, GetAdvTask fetches up to four
 * ad entries, and mhandler then chains messages 112, 111 and 113 to download each image in turn
 * into the file cache. Only after the last image does it copy the content ids into contentid, and
 * that field decides whether ids and titles are passed on.
 */
package com.ralsalia.ntsmk.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ralsalia.ntsmk.ExampleUtil;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.softupdata.UpdateManager;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.ImageFileCache;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Start extends BaseActivity {
    /**
     * Splash delay in milliseconds before either delayed redirect runs.
     */
    private final int SPLASH_DISPLAY_LENGHT = 2000;
    /**
     * Read only by TimeCount; when true, its onFinish does not navigate.
     */
    boolean cardSHOW = false;
    private UserInfoSharedPreferences mSPUtil;
    /**
     * mhandler drives the ad download chain and alias registration, while mhandler1 and mhandler2
     * carry the first-run and normal redirects; all three are cleared on back press.
     */
    private Handler mhandler, mhandler1, mhandler2;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MD5two md;
    private GetAdvTask get;
    private DisplayImageOptions options;
    private ArrayList<String> imaUrlList = new ArrayList<>();
    /**
     * imaUrl and contentid1 are parallel arrays built from the same JSON entries and indexed by j.
     */
    private String[] imaUrl,contentid1;
    private ArrayList<String> contentidList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * contentid stays null until every image has downloaded, and the redirect checks it to decide
     * whether to pass extras; title is set as soon as the list is parsed.
     */
    private String[] contentid,title;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Ad bitmaps are saved here under the names adv0, adv1 and so on, matching their list
     * position.
     */
    private ImageFileCache Cache = new ImageFileCache("/tct.ntsmk/advtp");
    /**
     * Index of the next image to download; it advances only in the load-complete callback.
     */
    private int j = 0;
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.ralsalia.ntsmk.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Set in onResume and cleared in onPause so other code can tell whether this screen is in
     * front.
     */
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        JPushInterface.init(getApplicationContext());
        registerMessageReceiver();
        UpdateManager um = new UpdateManager(this);
        ConstantUtils.SOFTVERSIONNAME = um.getVersionName(this);
        mSPUtil = UserInfoSharedPreferences.getInstance(this);
        mhandler2 = new Handler();
        mhandler1 = new Handler();
        md = new MD5two();
        // The ad list is fetched only when the app's network flag is set; otherwise imaUrl stays
        // null and the redirect goes without extras.
        if (NTSMKApplication.mNetWorkState) {
            get = new GetAdvTask();
            // Running on the thread pool keeps the query from waiting behind other AsyncTasks on
            // the default serial executor.
            get.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        preferences = getSharedPreferences("phone",
                MODE_PRIVATE);
        // Defaults to true, so a fresh install with no saved key takes the intro path.
        boolean isFirstIn = preferences.getBoolean("firststart", true);
        if (isFirstIn) {
            mhandler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared only when this redirect actually fires, so backing out
                    // during the splash keeps the intro for the next launch.
                    editor = preferences.edit();
                    editor.putBoolean("firststart", false);
                    editor.commit();
                    Intent intent = new Intent(Start.this,
                            AndyViewPagerActivity.class);
                    startActivity(intent);
                    Start.this.finish();
                }
            }, SPLASH_DISPLAY_LENGHT);
        } else {
            mhandler2.postDelayed(new Runnable() {
                public void run() {
                    // A saved login counts only when the flag is "1" and every listed field is
                    // non-empty; otherwise nothing is restored and the user reaches the ad screen
                    // logged out. The ID card, shbz and txbz values are copied but not checked.
                    if (!(mSPUtil.getflag().equals("1")
                            && !mSPUtil.getPassword().equals("")
                            && !mSPUtil.getYhxm().equals("")
                            && !mSPUtil.getSjhm().equals("")
                            && !mSPUtil.getUUID().equals("")
                            && !mSPUtil.getTicket().equals("")
                            && !mSPUtil.getCtflag().equals("")
                            && !mSPUtil.getTaxiFlag().equals("")
                            && !mSPUtil.getwsbz().equals(""))) {

                    } else {
                        ConstantUtils.Islogin_flag = true;
                        ConstantUtils.IDCARD = mSPUtil.getIdCard();
                        ConstantUtils.USERPASSWORD = mSPUtil.getPassword();
                        ConstantUtils.YHXM = mSPUtil.getYhxm();
                        ConstantUtils.SJHM = mSPUtil.getSjhm();
                        ConstantUtils.UUID = mSPUtil.getUUID();
                        ConstantUtils.TICKET = mSPUtil.getTicket();
                        ConstantUtils.WSBZ = mSPUtil.getwsbz();
                        ConstantUtils.SHBZ = mSPUtil.getshbz();
                        ConstantUtils.TXBZ = mSPUtil.gettxbz();
                        // Values other than "1" or "0" leave CT, and TAXI below, at whatever they
                        // held before.
                        if (mSPUtil.getCtflag().equals("1")) {
                            ConstantUtils.CT = true;
                        } else if (mSPUtil.getCtflag().equals("0")) {
                            ConstantUtils.CT = false;
                        }
                        if (mSPUtil.getTaxiFlag().equals("1")) {
                            ConstantUtils.TAXI = true;
                        } else if (mSPUtil.getTaxiFlag().equals("0")) {
                            ConstantUtils.TAXI = false;
                        }
                        LogUtil.i("mSPUtil.getIdCard() + getMac()------------------->",mSPUtil.getIdCard() + getMac());
                        // mhandler is assigned later in onCreate, but this runnable fires two
                        // seconds after onCreate returns, so the handler is already set.
                        mhandler.sendEmptyMessage(114);
                    }
                    Intent intent = new Intent(Start.this,
                            AdvertiseActivity.class);
                    // contentid is non-null only if the whole download chain finished within the
                    // splash delay.
                    if(contentid != null){
                        intent.putExtra("contentid",contentid);
                        intent.putExtra("title",title);
                    }
                    startActivity(intent);
                    Start.this.finish();
                }
            }, SPLASH_DISPLAY_LENGHT);
        }
        // Message 112 builds image options and starts the chain, 111 downloads imaUrl[j], 113
        // checks whether another image remains, and 114 registers the push alias.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 111:
                        try {
                            // The next step is requested only from onLoadingComplete, so images
                            // download one at a time in list order.
                            imageLoader.loadImage(imaUrl[j], options, new SimpleImageLoadingListener(){
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    // File adv{j} and preference key CONTENTID{j} share the same
                                    // index, so each cached image stays paired with its content
                                    // id.
                                    Cache.saveBitmap(loadedImage,"adv"+j);
                                    mSPUtil.setContentId("CONTENTID"+j,contentid1[j]);
                                    j++;
                                    mhandler.sendEmptyMessage(113);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 112:
                        try {
                            // RGB_565 and in-sample scaling reduce the memory used by decoded
                            // bitmaps.
                            options = new DisplayImageOptions.Builder()
                                    .cacheInMemory().cacheOnDisc()
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                    .build();
                            // An empty list skips the chain entirely, so contentid stays null.
                            if (imaUrl.length > 0) {
                                mhandler.sendEmptyMessage(111);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 113:
                        if(j<imaUrl.length){
                            mhandler.sendEmptyMessage(111);
                        } else {
                            // Example: with three entries, 113 arrives with j = 1 and j = 2 and
                            // requests more downloads, then with j = 3 it publishes a copy of all
                            // three ids.
                            contentid = new String[contentid1.length];
                            System.arraycopy(contentid1,0,contentid,0,contentid1.length);
                        }
                        break;
                    case 114:
                        // Push alias is the MD5 of the ID card number and the device MAC
                        String str = md.MD5(ConstantUtils.IDCARD + getMac());

                        LogUtil.i("str---------->",str);
                        // Only result code 0 is logged; other codes are ignored.
                        JPushInterface.setAlias(Start.this, str, new TagAliasCallback() {
                            @Override
                            public void gotResult(int code, String alias, Set<String> tags) {
                                switch (code) {
                                    case 0:
                                        LogUtil.i("success", ">>>>>>>>>>>>" + code);
                                        break;

                                }
                            }
                        });
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration done in onCreate through registerMessageReceiver.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority lets this receiver see the action before lower-priority receivers of the
        // same broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with other actions are ignored; the extras line is appended only when
            // extras is non-empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
               showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dropping pending callbacks stops the delayed redirect and any queued download message
        // from running after the user has left.
        mhandler.removeCallbacksAndMessages(null);
        mhandler1.removeCallbacksAndMessages(null);
        mhandler2.removeCallbacksAndMessages(null);
    }

    /**
     * Runs the ad-list query off the main thread and hands the parsed arrays to mhandler; the
     * response travels in the resultString field, while the Boolean only reports whether the call
     * threw.
     */
    public class GetAdvTask extends AsyncTask<String, Void, Boolean> {

        String params = "";
        String resultString = "";
        String methodName = "";
        String response = "";

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // Requests the first page, with four entries, from channel 241.
                params = "{\"CHANNELID\": \"241\",\"pageSize\": \"4\",\"pageIndex\":\"1\"}";
                LogUtil.i("PARAMS:", params);
                methodName = "getTitleListPage";
                resultString = CallService.queryRemoteInfor(methodName, params);
                LogUtil.i("RESULTSTRING:", resultString);
            } catch (Exception e) {
                e.printStackTrace();
                // A thrown exception makes onPostExecute show the network toast instead of
                // parsing.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    JSONObject job = new JSONObject(resultString);
                    response = job.getString("RESPONSE");
                    // Only "0000" is parsed; any other code, including "0001", leaves the arrays
                    // null and starts no downloads.
                    if (response.equals("0000")) {
                        JSONArray array = new JSONArray(job.getString("dataList"));
                        int cachedCount = Cache.fileNumber();
                        // Deletes cached images beyond the new list length. For example, 2 entries
                        // with 4 cached files removes adv2 and adv3.
                        if(array.length()<cachedCount){
                            for(int i =array.length();i<cachedCount;i++){
                                Cache.removeOneFlieCache("adv"+i);
                            }
                        }
                        for (int i = 0; i < array.length(); i++) {
                            // Relative image paths are rewritten to absolute URLs on the server
                            // host so the image loader can fetch them.
                            imaUrlList.add(array.getJSONObject(i).getString("type_img")
                                    .replace("/NTSMKAPP/roots/commons/pelletia/",
                                            "http://www.citycard.example/NTSMKAPP/roots/commons/pelletia/"));
                            contentidList.add(array.getJSONObject(i).getString("content_id"));
                            titleList.add(array.getJSONObject(i).getString("title"));
                        }
                        imaUrl = imaUrlList.toArray(new String[0]);
                        contentid1 = contentidList.toArray(new String[0]);
                        title = titleList.toArray(new String[0]);
                        // Runs on the main thread after parsing, so message 112 sees the filled
                        // arrays.
                        mhandler.sendEmptyMessage(112);
                    } else if (response.equals("0001")) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(Start.this, "网络异常，请检查网络设置");
            }
        }

    }
    /**
     * Countdown counterpart of the delayed runnable: when it ends and cardSHOW is false, it opens
     * AdvertiseActivity using the same extras rule.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millislnFuture, long countDownInterval) {
            super(millislnFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (!cardSHOW) {
                Intent intent = new Intent(Start.this, AdvertiseActivity.class);
                if(contentid != null){
                    intent.putExtra("contentid",contentid);
                    intent.putExtra("title",title);
                }
                startActivity(intent);
                finish();
            }
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }


    // Reads the wlan0 MAC address from sysfs
    private String getMac() {
        String macSerial = null;
        String str = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // The loop stops at the first line read. Empty output or an IOException leaves
            // macSerial null, and callers that concatenate it then get the text "null".
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The reader and the process are released whether or not the read succeeded.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        return macSerial;
    }

}
