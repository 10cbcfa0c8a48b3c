/*
 * Runs the home screen: a grid of eight tiles routes taps to other screens, a banner carousel
 * starts with four copies of one bundled image, and a "more" panel opens Grzx or Dl depending on
 * the login flag. Banner data flows from GetNewsTask, which fills imaUrl, to handler message 111,
 * whose background thread downloads each URL into imgList, and then to message 112, which hands
 * the list back to the carousel on the main thread. The activity registers with NetworkListener in
 * onCreate and unregisters in onDestroy. Tapping the card query tile while logged in runs
 * getBindCardList, whose reply decides between the bind-card prompt and FWPdw.
 */
package com.ralsalia.ntsmk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.bmtd.activity.Ksq;
import com.ralsalia.ntsmk.bmtd.activity.Zxgg;
import com.ralsalia.ntsmk.grzx.activity.Bdsmk;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.FWPdw;
import com.ralsalia.ntsmk.kfw.kcx.activity.KCX_Main;
import com.ralsalia.ntsmk.kfw.kcx.activity.khcx;
import com.ralsalia.ntsmk.kfw.fare.activity.KaJieShaoMain;
import com.ralsalia.ntsmk.kfw.inquiry.activity.Kyy;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.softupdate.UpdateManager;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ImageUtil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.ScrollImage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements NetworkListener.EventHandler so onNetChange is called while this instance sits in
 * NetworkListener.mListeners.
 */
public class MainActivity extends BaseActivity implements NetworkListener.EventHandler {
	private ScrollImage scrollImage_main;// 滚动图片
	/**
	 * Holds four entries once initScrollImg runs, and index i matches imaUrl[i]; the download
	 * thread replaces entries in place.
	 */
	private List<Bitmap> imgList; // 存放在里面的图片
    GridView main_gridview;
    SimpleAdapter simpleAdapter;
    LinearLayout main_more;

    /**
     * Display size in pixels, set by initView; initScrollImg reads both, so initView must run
     * first.
     */
    private int pwidth, pheight;
    /**
     * Created on the main thread in initScrollImg, so handleMessage runs there: 111 starts the
     * image download, 112 refreshes the carousel.
     */
    private Handler mhandler;
    /**
     * Static handle used as the Context for ImageUtil.readBitMap; it is assigned in onCreate
     * before initScrollImg needs it.
     */
    private static MainActivity instance;
    private NfcAdapter nfcAdapter;//nfc适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Null when the device has no NFC hardware; tile 5 checks this before opening KCX_Main.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Paired with the removal in onDestroy so the listener list doesn't keep a destroyed
        // activity.
        NetworkListener.mListeners.add(MainActivity.this);
        instance = this;
        // Must come before initScrollImg, otherwise pwidth and pheight are still 0 and the banner
        // height computes to 0.
        initView();
        initScrollImg();
        main_more= (LinearLayout)findViewById(R.id.main_moreln);
        main_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The static login flag is read at click time, so a login made after onCreate is
                // honoured.
                if (ConstantUtils.Islogin_flag) {
                    Intent grzx = new Intent(MainActivity.this,com.ralsalia.ntsmk.grzx.activity.Grzx.class);
                    startActivity(grzx);
                }else{
                    Intent dl = new Intent(MainActivity.this,com.ralsalia.ntsmk.activity.Dl.class);
                    startActivity(dl);
                }
            }
        });
        main_gridview=(GridView)findViewById(R.id.main_gridview);
        // One map per tile, keyed by the adapter's from-names; mainimgs and maintitles are read by
        // the same index i, so they must keep the same length and order.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < mainimgs.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("main_imgs", mainimgs[i]);
            map.put("main_title", maintitles[i]);
            listItems.add(map);
        }
        simpleAdapter = new SimpleAdapter(this,
                listItems, R.layout.activity_main_gridview, new String[] {
                "main_imgs", "main_title" }, new int[] {
                R.id.main_imgs, R.id.main_title});
        main_gridview.setAdapter(simpleAdapter);
        main_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the grid position, which equals the tile's index in mainimgs and
                // maintitles.
                if(arg2==0){
                    Intent zxgg = new Intent(MainActivity.this,Zxgg.class);
                    startActivity(zxgg);
                }
				if(arg2==1){
					Intent kjs = new Intent(MainActivity.this,KaJieShaoMain.class);
					startActivity(kjs);
				}
                if(arg2==2){
                    Intent ksq = new Intent(MainActivity.this,Ksq.class);
                    startActivity(ksq);
                }
                if(arg2==3){
                    Intent kyy = new Intent(MainActivity.this,Kyy.class);
                    startActivity(kyy);
                }
                // When logged in, the bound card list is fetched first and its reply picks the
                // next screen; otherwise khcx opens directly.
                if (arg2 == 4) {
                    if (ConstantUtils.Islogin_flag) {
                        CardList();
                    } else {
                        Intent intent = new Intent(MainActivity.this, khcx.class); // 卡模块未登陆
                        startActivity(intent);
                    }
                }
                if (arg2 == 5) {
                    // Without NFC, a toast says the phone lacks NFC and nothing is opened.
                    if(nfcAdapter ==null){
                        Toast.makeText(MainActivity.this,"您的手机没有NFC功能，不支持该功能的使用",Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent(MainActivity.this, KCX_Main.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // The update check runs only when the application's network flag is true and update
        // prompts are enabled.
        if(NTSMKApplication.mNetWorkState&&ConstantUtils.ISUPDATETIP){
            UpdateManager em = new UpdateManager(this);
            em.checkUpdate("mainActivity");
        }
    }

    private void initView() {
        // Full display size in pixels; it feeds the orientation test and the banner height.
        pwidth=getWindowManager().getDefaultDisplay().getWidth();
        pheight=getWindowManager().getDefaultDisplay().getHeight();
        scrollImage_main=(ScrollImage)findViewById(R.id.scrollImage_main);
    }

    /**
     * Position in this array is the grid position handled in onItemClick.
     */
    int[] mainimgs = new int[] {R.drawable.activitymain_zxgg, R.drawable.activitymain_kjs,R.drawable.activitymain_ksq,
            R.drawable.activitymain_kyy, R.drawable.activitymain_kcx, R.drawable.activitymain_nfc,R.drawable.activitymain_chongzhi,
            R.drawable.ggsyhui };
    String[] maintitles = new String[] {"最新公告","卡介绍","卡申请","卡应用","卡查询","NFC查询","卡充值","公共事业"};

    /**
     * Parallel arrays with one slot per banner image, filled at the same index by
     * GetNewsTask.onPostExecute.
     */
    String [] imaUrl=new String[4];
    String [] contentid=new String[4];
    String [] title=new String[4];
    private void initScrollImg(){
        // execute returns at once and onPostExecute is posted to the main thread, so it runs after
        // this method has assigned mhandler below.
        GetNewsTask get = new GetNewsTask();
        get.execute();
        imgList = new ArrayList<Bitmap>();
        Bitmap bmp1 = null, bmp2 = null, bmp3 = null, bmp4 = null;
        // Both branches load the same drawable, so the banner starts with four identical
        // placeholders in either orientation.
        if (pwidth<pheight) {
            bmp1 = ImageUtil.readBitMap(instance, R.drawable.activitymain_lunbo3);
            bmp2 = ImageUtil.readBitMap(instance, R.drawable.activitymain_lunbo3);
            bmp3 = ImageUtil.readBitMap(instance, R.drawable.activitymain_lunbo3);
            bmp4 = ImageUtil.readBitMap(instance, R.drawable.activitymain_lunbo3);
        } else {
            bmp1 = ImageUtil.readBitMap(instance, R.drawable.activitymain_lunbo3);
            bmp2 = ImageUtil.readBitMap(instance, R.drawable.activitymain_lunbo3);
            bmp3 = ImageUtil.readBitMap(instance, R.drawable.activitymain_lunbo3);
            bmp4 = ImageUtil.readBitMap(instance, R.drawable.activitymain_lunbo3);
        }
        imgList.add(bmp1);
        imgList.add(bmp2);
        imgList.add(bmp3);
        imgList.add(bmp4);
        // 0.2857142857142857 is 2/7 of the screen height; for example, 1920 × 2/7 = 548.57, which
        // the cast truncates to 548.
        scrollImage_main.setHeight((int) (pheight*0.2857142857142857));
        scrollImage_main.setBitmapList(imgList, true);
        scrollImage_main.start(3000);
    	// Message 111 comes from GetNewsTask once the URLs are stored, and message 112 comes from
    	// the download thread when it has finished.
    	mhandler=new Handler(){
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case 111:
    				// The network reads run on a new thread because the main thread may not do
    				// blocking I/O; the loop always tries all four slots.
    				new Thread(){
        		        public void run() {
        		            try {
        		            	for (int i = 0; i < 4; i++) {
        		                    HttpURLConnection HUC = null;
        		                    InputStream in = null;
        		                    try {
        		                	// 创建URL，指定请求的地址
        		            		URL imageURL = new URL(imaUrl[i]);
        		                    // 创建HttpURLConnection，用来与网络进行连接
        		                    HUC = (HttpURLConnection) imageURL.openConnection();
        		                    HUC.connect();
        		                    // connect()后，获得服务器返回的输入流
        							try {
        								in = HUC.getInputStream();
        							} catch (Exception e) {
        								Log.i("dusigfdiuh", e.toString());
        								continue;
        							}
        		                    // 通过InputStream获得Bitmap
        		                    Bitmap bitmap = BitmapFactory.decodeStream(in);
        		                    // decodeStream returns null for data it cannot decode, and in
        		                    // that case the placeholder is kept.
        		                    if (bitmap!=null) {
        		                    	imgList.set(i, bitmap);
									}
        		                    } catch (Exception e) {
        		                        e.printStackTrace();
        		                    } finally {
        		                        if (in != null) {
        		                            try {
        		                                in.close();
        		                            } catch (Exception e) {
        		                                e.printStackTrace();
        		                            }
        		                        }
        		                        if (HUC != null) {
        		                            HUC.disconnect();
        		                        }
        		                    }
        		                }
        		                
        		            } catch (Exception e) {
        		                e.printStackTrace();
        		            }
        		            // Sent after all four attempts whether or not any succeeded, so the
        		            // refresh always happens once per message 111.
        		            mhandler.sendEmptyMessage(112);
        		        };
        		    }.start();
    				break;
    			case 112:
    				// The same list object is passed again so the carousel takes up the bitmaps
    				// replaced by the download thread.
    				scrollImage_main.setBitmapList(imgList, true);
    				break;
    			default:
    				break;
    			}
    		}
    	};
    }
    /**
     * doInBackground makes the remote call off the main thread, and onPostExecute parses the reply
     * on the main thread, where it can touch views and mhandler.
     */
    public class GetNewsTask extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        String response = "";
        @Override
        protected Boolean doInBackground(String... arg0) {
            boolean success = true;
            try {
                // Asks for page 1 with page size 4, which matches the four banner slots.
                params = "{\"CHANNELID\": \"203\",\"pageSize\": \"4\"," +
                        "\"pageIndex\":\"1\"}";
                Log.i("PARAMS:", params);
                methodName = "getTitleListPage";
                // Any exception from the call marks the task as failed, which leads to the
                // network-error toast.
                resultString = CallService.queryRemoteInfor(methodName, params);
                Log.i("RESULTSTRING:", resultString);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure, the toast asks the user to check network settings.
            if (result) {
                try {
                    JSONObject job = new JSONObject(resultString);
                    response = job.getString("RESPONSE");
                    // "0000" is the success code; each dataList entry i fills slot i of the three
                    // arrays.
                    if(response.equals("0000")){
                        JSONArray array = new JSONArray(job.getString("dataList"));
                        for (int i = 0; i < array.length(); i++) {
                            final String type_img = array.getJSONObject(i).getString("type_img");
                            // Paths under the relative prefix become absolute URLs on the image
                            // host; other values are kept as they are.
                            imaUrl[i] = type_img.replace("/CVICSECMS/roots/commons/pelletia/","http://203.0.113.10:80/CVICSECMS/roots/commons/pelletia/");
                            contentid[i] = array.getJSONObject(i).getString("content_id");
                            title[i] = array.getJSONObject(i).getString("title");
                        }
                        // Reached only after every entry has been parsed; a parse exception skips
                        // it, so the banner keeps its placeholders.
                        mhandler.sendEmptyMessage(111);
                    }else if (response.equals("0001")){}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(MainActivity.this, "网络异常，请检查网络设置",2000).show();
            }
        }
    }
    private void CardList(){
        getBindCardList BindCardList = new getBindCardList();
        BindCardList.execute();
    }
    /**
     * Queries the cards bound to the logged-in account and routes to the bind prompt or to FWPdw.
     */
    public class getBindCardList extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        /**
         * Credentials are copied from ConstantUtils when CardList creates the task, so later
         * changes don't affect this run.
         */
        String idcard= ConstantUtils.IDCARD;
        String uuid=ConstantUtils.UUID;
        String ticket= ConstantUtils.TICKET;

        @Override
        protected Boolean doInBackground(String... arg0) {
            boolean success = true;
            try {
                methodName = "getBindCardList";
                resultString = CallService.CardService1(methodName,idcard,uuid,ticket);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    JSONObject job = new JSONObject(resultString);
                    String rescode = job.getString("rescode");
                    // rescode "1" carries cardList, and "4" shows a toast that the account has
                    // logged in elsewhere.
                    if(rescode.equals("1")){
                        JSONArray list = new JSONArray(job.getString("cardList"));
                        System.out.println("返回list："+list);
                        // isNull(0) is also true for an empty array, so having no cards leads to
                        // the prompt offering Bdsmk.
                        if(list.isNull(0)){
                            new CustomDialog_IsOr.Builder(MainActivity.this).setMessage(
                                    "您未绑卡，是否现在去绑卡？").setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            Intent tt = new Intent(MainActivity.this, Bdsmk.class);
                                            startActivity(tt);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).create().show();
                        }else{
                            // At least one bound card exists, so the card service screen opens
                            // directly.
                            Intent intent = new Intent(MainActivity.this, FWPdw.class);
                            startActivity(intent);
                        }
                    }else if(rescode.equals("0")){
                    }else if(rescode.equals("4")){
                        Toast.makeText(MainActivity.this, "您的账号已在异地登录",2000).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        NetworkListener.mListeners.remove(MainActivity.this);
        // Clears the static handle only if it still points here, so a newer MainActivity that has
        // replaced it keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back calls BaseActivity's exit() and consumes the key instead of finishing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        // Only a loss of connection updates the flag; a reconnect leaves
        // NTSMKApplication.mNetWorkState unchanged here.
        if(!isNetConnected){
            NTSMKApplication.mNetWorkState =false;
        }
    }
}
