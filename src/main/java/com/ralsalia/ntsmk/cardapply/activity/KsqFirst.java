/*
 * Collects the first page of a card application: it shows the holder's name, ID type and ID number
 * passed in by the caller, and gathers sex, ethnicity, nationality, ID validity dates, birth date
 * and a photo. initView fills the form from the launching Intent's extras. For an ID card ("身份证")
 * it derives the birth date and sex from the ID number and locks those fields. The sex and
 * ethnicity pop-up lists and the date pickers write into the TextViews, and the photo comes from
 * the camera or gallery through a crop step into ksq_img1. The next button re-reads every field,
 * validates it, converts the photo to a Base64 string and starts Ksq2 with all values as extras.
 */
package com.ralsalia.ntsmk.cardapply.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.ksq.adapter.SexAdapter2;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.ImageFileCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.apache.http.util.TextUtils;

/**
 * Form state lives in two places: the views hold what the user sees, and the String fields hold
 * the values that are sent on. onClick copies the views into the fields before validating.
 */
public class KsqFirst extends BaseActivity implements OnClickListener {
	private TextView sex, zjhmlx,nation,birthday,starttime,stoptime,zjhmnum;
	private RelativeLayout ntsmk_back;
	private Button sybbn,nextbn;
	private ImageView ksq_img1;
	private ListView listsex;
	private PopupWindow popupWindow;
	private TextView ntsmk_title;
	private String zjlxm;
	/**
	 * Reused by both pop-up lists. Each call replaces it with a new list, so only the most
	 * recently shown list's items are held.
	 */
	private List<String> groups; // 分组集合列表
	private View view;
	/**
	 * Extra values received only when flag is "2". They are not shown or edited here and are
	 * passed on to Ksq2 unchanged.
	 */
	private String dwmc,sqdwjc,lxdh,sjhm,hjdz,jzdz,txdz,khyh,wdmc,fwxq,khyhname,xieyiname,contentid;
	private RelativeLayout R1,xb,mz;
	private EditText nameedi,guoji;
	private String zjhm,xbdm,gj;
	/**
	 * Parsed on the next click from the expiry, start and birth text in that order, then compared
	 * with the current time and with each other.
	 */
	private Date date,date1,date2;
	private String birth;
	private String yhxm,csrq,zjyxqks,zjyxqjs,zjlx,zjlx1;
	/**
	 * "1" or "2", taken from the launching extras. It decides which extras are read in initView
	 * and which set is forwarded to Ksq2.
	 */
	private String flag;
	private Calendar calendar,calendar1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksq1);
		// The orientation is fixed before initView runs.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 固定竖屏
		initView();
	}
	
	/**
	 * The pattern accepts zero to five characters from the CJK range U+4E00–U+9FA5, so an empty
	 * string also matches. The caller checks for an empty name first.
	 */
	private boolean  isName(String yhxm)
	{
		//姓名只能由最多5个汉字组成
		String num="[\u4e00-\u9fa5]{0,5}" ;
        return yhxm.matches(num);
	}

	private void initView() {
		sex = ((TextView) findViewById(R.id.ksq_sex));
		zjhmlx = (TextView) findViewById(R.id.ksq_zhengjian);
		xb = (RelativeLayout)findViewById(R.id.xb);
		
		nation = (TextView)findViewById(R.id.ksq_nation);
		sybbn = (Button)findViewById(R.id.ksq_sybbn1);
		nextbn = (Button)findViewById(R.id.ksq_nextbn1);
		nameedi = (EditText)findViewById(R.id.ksq_name);
		zjhmnum = (TextView)findViewById(R.id.ksq_zjnum);
		starttime = (TextView)findViewById(R.id.ksq_zjqstime);
		stoptime = (TextView)findViewById(R.id.ksq_zjjztime);
		birthday = (TextView)findViewById(R.id.ksq_birthday1);
		mz = (RelativeLayout)findViewById(R.id.mz);
		guoji = (EditText)findViewById(R.id.ksq_country);

		ksq_img1 = (ImageView)findViewById(R.id.ksq_img1);
		
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("卡申请");
		
		R1 = (RelativeLayout)findViewById(R.id.R1);
		R1.setOnTouchListener(this);
		ntsmk_back.setOnClickListener(this);
		sybbn.setOnClickListener(this);
		nextbn.setOnClickListener(this);		
		sex.setOnClickListener(this);
		nation.setOnClickListener(this);
		ksq_img1.setOnClickListener(this);
		starttime.setOnClickListener(this);
		stoptime.setOnClickListener(this);
		birthday.setOnClickListener(this);
       // The launching extras must contain "flag". Flag "1" supplies only name, ID type, display
       // type name and number. Flag "2" supplies the whole form, and the stored codes are turned
       // back into display text.
       Bundle bundle = getIntent().getExtras();
       flag = bundle.getString("flag");
       LogUtil.i("flag", flag);	  
    	
	    if(flag.equals("1")){
		   yhxm = bundle.getString("name");
		   zjlx = bundle.getString("zjlx");
		   zjlx1 = bundle.getString("zjlx1");
		   zjhm = bundle.getString("zjnum");
	   }else if(flag.equals("2")){
		   yhxm = bundle.getString("name");
		   zjlx = bundle.getString("zjlx");
		   zjlx1 = bundle.getString("zjlx1");
		   zjhm = bundle.getString("zjnum");
		   xbdm =bundle.getString("sex");
		   mzdm = bundle.getString("nation");
		   gj = bundle.getString("country");
		   zjyxqks = bundle.getString("starttime");
		   zjyxqjs = bundle.getString("stoptime");
		   csrq = bundle.getString("birthday");
		   lxdh=bundle.getString("lxdh");
		   sjhm= bundle.getString("sjhm");
		   dwmc = bundle.getString("dwmc");
		   hjdz=bundle.getString("hjdz");
		   jzdz = bundle.getString("jzdz");
		   txdz = bundle.getString("txdz");
		   khyh = bundle.getString("khyh");
		   sqdwjc=bundle.getString("sqdwjc");
		   fwxq = bundle.getString("fwxq");
		   wdmc = bundle.getString("wdmc");
		   khyhname = bundle.getString("khyhname");
		   xieyiname = bundle.getString("xieyiname");
		   contentid = bundle.getString("contentid");	
		   
		   // These must run after xbdm and mzdm are assigned from the extras, because both map the
		   // stored codes back to display text.
		   xbdmnumset();//性别
		   mzdmnumset();//名族
		   guoji.setText(gj);//国籍
		   starttime.setText(zjyxqks);//证件有效期起始
		   stoptime.setText(zjyxqjs);//证件有效期终止
		   birthday.setText(csrq);//出生日期
		   // Restores the previously chosen photo by asking ImageFileCache for the image under
		   // "ksq1" in this directory, and applies the same background used after a fresh crop.
		   ImageFileCache Cache = new ImageFileCache("/tct.ntsmk/ksqtp");
		   ksq_img1.setImageBitmap(Cache.getImage("ksq1"));
		   ksq_img1.setBackgroundResource(R.drawable.sbcx_bgtouming);
		  
	   }
	    LogUtil.i("zjlx1", zjlx1);
	    // Name, type and number come from the caller and are shown greyed and disabled so they
	    // cannot be edited on this page.
	    zjhmlx.setText(zjlx1);
	    nameedi.setText(yhxm);	
		zjhmnum.setText(zjhm);
		nameedi.setEnabled(false);
    	zjhmnum.setEnabled(false);
    	nameedi.setTextColor(Color.GRAY);;
		zjhmnum.setTextColor(Color.GRAY);;
		zjhmlx.setTextColor(Color.GRAY);;
		// The check compares against the displayed type text (zjlx1), not the zjlx code that is
		// forwarded.
		zjlxm = zjhmlx.getText().toString();
		 if(zjlxm.equals("身份证")){
		    	// This assumes an 18-character ID number whose characters at indices 6–13 hold the
		    	// birth date as yyyyMMdd. They are split into 4, 2 and 2 characters and joined
		    	// with hyphens into the same yyyy-MM-dd form the date pickers produce. A shorter
		    	// number throws here.
		    	birth = zjhm.substring(6, 10) + "-" + zjhm.substring(10, 12) + "-"
						+ zjhm.substring(12, 14);
		    	birthday.setText(birth);
		    	birthday.setEnabled(false);
		    	birthday.setClickable(false);
		    	birthday.setTextColor(Color.GRAY);
		   
		        // Index 16 is the 17th character. An odd digit shows "男" and an even one "女"; for
		        // example, "3" gives 3 % 2 == 1, so "男". A non-digit would make parseInt throw.
		        String str=zjhm.substring(16, 17);// 获取身份证上第17位数
		        int intsex=Integer.parseInt(str);// 转型为整型
		    	if (intsex % 2 == 0) {
					sex.setText("女");
					
				} else {
					sex.setText("男");
				}
		        sex.setTextColor(Color.GRAY);
		        sex.setEnabled(false);
		    }
	}
	/**
	 * Nationality must be 2 to 20 characters, all in the CJK range U+4E00–U+9FA5.
	 */
	private boolean isCountry(String guoji){
		String country = "[\u4e00-\u9fa5]{2,20}";	
		return guoji.matches(country);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ntsmk_back:
			onBackPressed();
			break;
		// Both the back control and this button leave the page. The "next" branch below is the
		// only path that starts Ksq2.
		case R.id.ksq_sybbn1:
			finish();
			break;
		case R.id.ksq_nation:
			// The ethnicity list is anchored to the mz row rather than to the clicked text view,
			// so it drops down under the full-width row.
			showPopupWindow1(mz);
			break;
		case R.id.ksq_nextbn1:	
			// Reads the current view contents into the fields first, so validation and the extras
			// use what is on screen now, including values set by the pickers and pop-ups.
			yhxm = nameedi.getText().toString().trim();
			zjhm = zjhmnum.getText().toString().trim();
			zjyxqks = starttime.getText().toString().trim();
			zjyxqjs = stoptime.getText().toString().trim();
			csrq = birthday.getText().toString().trim();
			gj = guoji.getText().toString().trim();
	
			// Checks run in a fixed order and each failure shows one toast and returns. Empty
			// checks come first, then the name and nationality formats, then the date rules.
			if (TextUtils.isEmpty(yhxm)) {
				Toastutil.makeText(this, "用户姓名不能为空");
				return;
			}if(TextUtils.isEmpty(gj)){
				Toastutil.makeText(this, "国籍不能为空");
				return;				
			}
			if(TextUtils.isEmpty(zjhm)){
				Toastutil.makeText(this, "证件号码不能为空");
				return;	
			}if(TextUtils.isEmpty(zjyxqks)){
				Toastutil.makeText(this, "证件有效期起始日期不能为空");
				return;	
			}if(TextUtils.isEmpty(zjyxqjs)){
				Toastutil.makeText(this, "证件有效期截止日期不能为空");
				return;	
			}if(TextUtils.isEmpty(csrq)){
				Toastutil.makeText(this, "出生日期不能为空");
				return;	
			}if(ksq_img1.getDrawable()==null || ksq_img1.equals("")){
				Toastutil.makeText(this, "照片不能为空，请上传照片");
				return;	
			}
			  if (!yhxm.equals("") && !isName(yhxm)) {
					nameedi.setText("");
					Toastutil.makeText(this, "姓名格式不正确，请重新输入");
					return;
				}if(!TextUtils.isEmpty(gj) && !isCountry(gj)){	
					Toastutil.makeText(this, "国籍输入不正确，请重新输入");	
					
				   return;
				}
			    // Every date string must be "yyyy-MM-dd" with numeric parts, or parseInt throws.
			    // Date takes years offset from 1900 and 0-based months, so a month "03" is passed
			    // as 2. Each result is midnight local time of that day.
			    String[] split = zjyxqjs.split("-");	
			    date= new Date(Integer.parseInt(split[0])-1900,Integer.parseInt(split[1])-1,Integer.parseInt(split[2]));//证件止日期
			      
				String[] split1 = zjyxqks.split("-");
				date1 = new Date(Integer.parseInt(split1[0])-1900,Integer.parseInt(split1[1])-1,Integer.parseInt(split1[2]));//证件始日期
				
				String[] split2 = csrq.split("-");
				date2 = new Date(Integer.parseInt(split2[0])-1900,Integer.parseInt(split2[1])-1,Integer.parseInt(split2[2]));//出生日期
				
				LogUtil.i("date截止:", date.toString());
				LogUtil.i("date1开始:", date1.toString());				
				LogUtil.i("date2:", date2.toString());			        
		       // Each date is compared with the current time, including the time of day. An expiry
		       // date equal to today is midnight, which is already before now, so it is rejected.
		       // A start or birth date of today is accepted.
		       if(date1.after(new Date())){
		    	   Toastutil.makeText(this, "证件有效期起始日期应小于当前日期");
					return;
		       }else if(date.before(new Date())){
		    	   Toastutil.makeText(this, "证件有效期截止日期应大于当前日期");
					return;
		       }else if(date2.after(new Date())){
		    		   Toastutil.makeText(this, "出生日期应小于当前日期");
						return;
		    		}else if(date2.after(date1)){
		   	    	   Toastutil.makeText(this, "证件有效期起始日期应大于出生日期");
	      	    	   return;
				}else{			
				// The drawable is cast to BitmapDrawable, which holds for images set via
				// setImageBitmap in this class.
				BitmapDrawable bit=(BitmapDrawable) ksq_img1.getDrawable();
				Bitmap first= bit.getBitmap();			
				// Recomputes xbdm from the displayed sex text. This matters for ID cards, where
				// the sex was set in initView without going through xbdmnum. mzdm, by contrast, is
				// only updated when an ethnicity is picked.
				xbdmnum();
				if(flag.equals("1")){
					Intent intent = new Intent(KsqFirst.this, Ksq2.class);
					// The photo is sent as a Base64 JPEG string instead of a Bitmap extra; see
					// bitmaptoString.
					intent.putExtra("img", bitmaptoString(first));
					intent.putExtra("name", nameedi.getText().toString());
					intent.putExtra("sex", xbdm);
					intent.putExtra("nation", mzdm);
					intent.putExtra("country", gj);
					intent.putExtra("zjlx", zjlx);
					intent.putExtra("zjnum", zjhmnum.getText().toString());
					intent.putExtra("starttime", starttime.getText().toString());
					intent.putExtra("stoptime", stoptime.getText().toString());					
					intent.putExtra("birthday", birthday.getText().toString());
					intent.putExtra("flag", "1");
					LogUtil.i("xbdm", xbdm); 
					startActivity(intent);	
				  
				}
				else{
				// Flag "2" sends the same form fields as flag "1", plus every extra received in
				// initView, and keeps flag "2" for Ksq2.
				Intent intent1 = new Intent(KsqFirst.this, Ksq2.class);
				intent1.putExtra("img", bitmaptoString(first));
				intent1.putExtra("name", nameedi.getText().toString());
				intent1.putExtra("sex", xbdm);
				intent1.putExtra("nation", mzdm);
				intent1.putExtra("country", gj);
				intent1.putExtra("zjlx", zjlx);
				intent1.putExtra("zjnum", zjhmnum.getText().toString());
				intent1.putExtra("starttime", starttime.getText().toString());
				intent1.putExtra("stoptime", stoptime.getText().toString());					
				intent1.putExtra("birthday", birthday.getText().toString());
				intent1.putExtra("lxdh", lxdh);
				intent1.putExtra("sjhm", sjhm);
				intent1.putExtra("dwmc", dwmc);
				intent1.putExtra("hjdz", hjdz);
			    intent1.putExtra("jzdz", jzdz);
			    intent1.putExtra("txdz", txdz);
			    intent1.putExtra("khyh", khyh);
			    intent1.putExtra("sqdwjc", sqdwjc);
			    intent1.putExtra("fwxq", fwxq);
			    intent1.putExtra("wdmc", wdmc);
			    intent1.putExtra("flag", "2");
			    intent1.putExtra("khyhname", khyhname);
			    intent1.putExtra("xieyiname", xieyiname);
			    intent1.putExtra("contentid", contentid);
				startActivity(intent1);	
				}
			}
			break;
		case R.id.ksq_birthday1:	
			Calendar calendar2 = Calendar.getInstance();		
			DatePickerDialog dialog;
	        dialog = new DatePickerDialog(
	            this,
	            new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, int month,
	                int dayofMonth) {
	                StringBuffer date =new StringBuffer(); 
	                // DatePicker months are 0-based, so month + 1 is written. %02d pads month and
	                // day to two digits, giving the yyyy-MM-dd form that the next-button check
	                // splits on "-".
	                date.append(String.format("%d-%02d-%02d", year,month +1,dayofMonth));
	                birthday.setText(date);
	            }
	        },

	        calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH),
	        calendar2.get(Calendar.DAY_OF_MONTH));
	        dialog.show();
			break;
		case R.id.ksq_sex:			
			showPopupWindow(v);			
               break;
               
		case R.id.ksq_img1:
			
            // The constructor shows the chooser immediately, so no reference needs to be kept.
            new PopupWindows(this, ksq_img1);
			break;
			
		case R.id.ksq_zjqstime:
			// Each picker opens at today's date, not at the date already in the field.
			calendar1 = Calendar.getInstance();		
	        dialog = new DatePickerDialog(
	            this,
	            new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, int month,
	                int dayofMonth) {
	                StringBuffer date =new StringBuffer(); 
	                date.append(String.format("%d-%02d-%02d", year,month +1,dayofMonth));
	                starttime.setText(date);
	            }
	        },

	        calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH),
	        calendar1.get(Calendar.DAY_OF_MONTH));
	        dialog.show();
			break;
		case R.id.ksq_zjjztime:
			calendar = Calendar.getInstance();		
	        dialog = new DatePickerDialog(
	            this,
	            new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, int month,
	                int dayofMonth) {
	                StringBuffer date =new StringBuffer(); 
	                date.append(String.format("%d-%02d-%02d", year,month +1,dayofMonth));
	                stoptime.setText(date);
	            }
	        },

	        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
	        calendar.get(Calendar.DAY_OF_MONTH));
	        dialog.show();
			break;
		default:
			break;
		}
	}

	

	/*
	 * 从相册获取图片
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The result returns with request code 2. onActivityResult then sends the picked Uri to
		// crop.
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/*
	 * 从相机获取图片
	 */
	public void camera() {
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			// When storage is mounted, the camera is told to write the full image to ksq1.jpg in
			// external storage. onActivityResult reads that same path back, so both names must
			// stay in step.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAMERA
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
	
	private static final String PHOTO_FILE_NAME = "ksq1.jpg";// 照片文件
	/**
	 * Request codes that tell onActivityResult which of the three started activities returned.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 照相
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private Bitmap bitmap;
	/**
	 * Set only on the camera path, to the file that is deleted after cropping.
	 */
	private File tempFile;

	
	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch tests only for non-null data. The camera branch requires RESULT_OK.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// Storage state is checked again because the file written by the camera is read from
			// external storage.
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toastutil.makeText(this, "未找到存储卡，无法存储照片！");
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
			     // The crop activity returns the image inline under "data" because crop() asks for
			     // return-data. It is downsized if needed and shown. Any exception in this block,
			     // including a missing result, is printed and the photo stays unchanged.
			     bitmap = data.getParcelableExtra("data");
			    Bitmap bit =bitmapSize(bitmap);
				ksq_img1.setImageBitmap(bit);
				if(ksq_img1.getDrawable()!=null){			
				ksq_img1.setBackgroundResource(R.drawable.sbcx_bgtouming);
				}
				// Removes the camera's ksq1.jpg once its cropped copy is held in memory. The
				// result is only logged.
				boolean delete = tempFile.delete();
				LogUtil.i("delete", ""+delete);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/*
	 * 剪切图片
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Uses the "com.android.camera.action.CROP" intent action with extras that request a
		// 250×250 JPEG returned inline rather than written to a file. The result comes back with
		// request code 3.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
    /**
     * Turns the stored code into display text: "1" shows "男" and "2" shows "女". Any other code
     * leaves the current sex text unchanged.
     */
    public void xbdmnumset() {
		
		String sexCode = xbdm;

		if (sexCode.equals("1")) {
			sex.setText("男");
		} else if (sexCode.equals("2")) {
			sex.setText("女");
			}
	
	}

	/**
	 * Inverse of xbdmnumset: "男" becomes "1" and "女" becomes "2". Any other text, such as a layout
	 * default, is stored as the code unchanged.
	 */
	public void xbdmnum() {		
		String sexText = sex.getText().toString();
		xbdm = sexText;
		if (sexText.equals("男")) {
			xbdm = "1";
		} else if (sexText.equals("女")) {
			xbdm = "2";
			}
	
      }
	/**
	 * Defaults to "01", so if the user never picks from the list, "01" is what gets sent.
	 */
	private String mzdm="01";
    /**
     * Maps the displayed ethnicity name to a two-digit code in the same order as the list in
     * showPopupWindow1: the item at index i gets code i + 1, zero-padded (for example, "满族" at
     * index 10 gives "11"). The separate if-chains never conflict because the names are distinct.
     * Unmatched text is stored as the code unchanged.
     */
    public void mzdmlxnum() {
		
		String nationText = nation.getText().toString();
		mzdm = nationText;
		if (nationText.equals("汉族")) {
			mzdm = "01";
		} else if (nationText.equals("蒙古族")) {
			mzdm = "02";
		} else if (nationText.equals("回族")) {
			mzdm = "03";
		} else if (nationText.equals("藏族")) {
			mzdm = "04";
		} else if (nationText.equals("维吾尔族")) {
			mzdm = "05";
		} else if (nationText.equals("苗族")) {
			mzdm = "06";
		}
		
		if (nationText.equals("彝族")) {
			mzdm = "07";
		} else if (nationText.equals("壮族")) {
			mzdm = "08";
		} else if (nationText.equals("布依族")) {
			mzdm = "09";
		} else if (nationText.equals("朝鲜族")) {
			mzdm = "10";
		} else if (nationText.equals("满族")) {
			mzdm = "11";
		} else if (nationText.equals("侗族")) {
			mzdm = "12";
		} else if (nationText.equals("瑶族")) {
			mzdm = "13";
		} else if (nationText.equals("白族")) {
			mzdm = "14";
		} else if (nationText.equals("土家族")) {
			mzdm = "15";
		} else if (nationText.equals("哈尼族")) {//16
			mzdm = "16";
		}
		
		if (nationText.equals("哈萨克族")) {//17
			mzdm = "17";
		} else if (nationText.equals("傣族")) {//18
			mzdm = "18";
		} else if (nationText.equals("黎族")) {//19
			mzdm = "19";
		} else if (nationText.equals("傈僳族")) {//20
			mzdm = "20";
		} else if (nationText.equals("佤族")) {//21
			mzdm = "21";
		} else if (nationText.equals("畲族")) {//22
			mzdm = "22";
		} else if (nationText.equals("高山族")) {//23
			mzdm = "23";
		} else if (nationText.equals("拉祜族")) {//24
			mzdm = "24";
		} else if (nationText.equals("水族")) {//25
			mzdm = "25";
		} else if (nationText.equals("东乡族")) {//26
			mzdm = "26";
		} 
		
		if (nationText.equals("纳西族")) {//27
			mzdm = "27";
		} else if (nationText.equals("景颇族")) {//28
			mzdm = "28";
		} else if (nationText.equals("柯尔克孜族")) {//29
			mzdm = "29";
		} else if (nationText.equals("土族")) {//30
			mzdm = "30";
		} else if (nationText.equals("达斡尔族")) {//31
			mzdm = "31";
		} else if (nationText.equals("仫佬族")) {//32
			mzdm = "32";
		} else if (nationText.equals("羌族")) {//33
			mzdm = "33";
		} else if (nationText.equals("布朗族")) {//34
			mzdm = "34";
		} else if (nationText.equals("撒拉族")) {//35
			mzdm = "35";
		} else if (nationText.equals("毛难族")) {//36
			mzdm = "36";
		}
		
		if (nationText.equals("仡佬族")) {//37
			mzdm = "37";
		} else if (nationText.equals("锡伯族")) {//38
			mzdm = "38";
		} else if (nationText.equals("阿昌族")) {//39
			mzdm = "39";
		} else if (nationText.equals("普米族")) {//40
			mzdm = "40";
		} else if (nationText.equals("塔吉克族")) {//41
			mzdm = "41";
		} else if (nationText.equals("怒族")) {//42
			mzdm = "42";
		} else if (nationText.equals("乌孜别克族")) {//43
			mzdm = "43";
		} else if (nationText.equals("俄罗斯族")) {//44
			mzdm = "44";
		} else if (nationText.equals("鄂温克族")) {//45
			mzdm = "45";
		} else if (nationText.equals("崩龙族")) {//46
			mzdm = "46";
		}
		
		if (nationText.equals("保安族")) {//47
			mzdm = "47";
		} else if (nationText.equals("裕固族")) {//48
			mzdm = "48";
		} else if (nationText.equals("京族")) {//49
			mzdm = "49";
		} else if (nationText.equals("塔塔尔族")) {//50
			mzdm = "50";
		} else if (nationText.equals("独龙族")) {//51
			mzdm = "51";
		} else if (nationText.equals("鄂伦春族")) {//52
			mzdm = "52";
		} else if (nationText.equals("赫哲族")) {//53
			mzdm = "53";
		} else if (nationText.equals("门巴族")) {//54
			mzdm = "54";
		} else if (nationText.equals("珞巴族")) {//55
			mzdm = "55";
		} else if (nationText.equals("基诺族")) {
			mzdm = "56";
		}
		
	    if (nationText.equals("外籍")) {
			mzdm = "57";
		}	else if (nationText.equals("不详")) {
				mzdm = "58";
			}
	}
    
/**
 * Inverse of mzdmlxnum. Codes "01" to "58" set the matching name, and any other code leaves the
 * nation text as it is.
 */
public void mzdmnumset() {
	if (mzdm.equals( "01")) {
			nation.setText("汉族");
		} else if (mzdm.equals( "02")) {
			nation.setText("蒙古族");
		} else if (mzdm.equals( "03")) {
			nation.setText("回族");
		} else if (mzdm.equals( "04")) {
			nation.setText("藏族");
		} else if (mzdm.equals( "05")) {
			nation.setText("维吾尔族");
		} else if (mzdm.equals( "06")) {
			nation.setText("苗族");
		}
		
		if (mzdm.equals( "07")) {
			nation.setText("彝族");
		} else if (mzdm.equals( "08")) {
			nation.setText("壮族");
		} else if (mzdm.equals( "09")) {
			nation.setText("布依族");
		} else if (mzdm.equals( "10")) {
			nation.setText("朝鲜族");
		} else if (mzdm.equals( "11")) {
			nation.setText("满族");
		} else if (mzdm.equals( "12")) {
			nation.setText("侗族");
		} else if (mzdm.equals( "13")) {
			nation.setText("瑶族");
		} else if (mzdm.equals( "14")) {
			nation.setText("白族");
		} else if (mzdm.equals( "15")) {
			nation.setText("土家族");
		} else if (mzdm.equals("16")) {
			nation.setText("哈尼族");
		}
		
		if (mzdm.equals("17")) {//17
			nation.setText("哈萨克族");
		} else if (mzdm.equals("18")) {//18
			nation.setText("傣族");
		} else if (mzdm.equals("19")) {//19
			nation.setText("黎族");
		} else if (mzdm.equals("20")) {//20
			nation.setText("傈僳族");
		} else if (mzdm.equals("21")) {//21
			nation.setText("佤族");
		} else if (mzdm.equals("22")) {//22
			nation.setText("畲族");
		} else if (mzdm.equals("23")) {//23
			nation.setText("高山族");
		} else if (mzdm.equals("24")) {//24
			nation.setText("拉祜族");
		} else if (mzdm.equals("25")) {//25
			nation.setText("水族");
		} else if (mzdm.equals("26")) {//26
			nation.setText("东乡族");
		} 
		
		if (mzdm.equals("27")) {//27
			nation.setText("纳西族");
		} else if (mzdm.equals("28")) {//28
			nation.setText("景颇族");
		} else if (mzdm.equals("29")) {//29
			nation.setText("柯尔克孜族");
		} else if (mzdm.equals("30")) {//30
			nation.setText("土族");
		} else if (mzdm.equals("31")) {//31
			nation.setText("达斡尔族");
		} else if (mzdm.equals("32")) {//32
			nation.setText("仫佬族");
		} else if (mzdm.equals("33")) {//33
			nation.setText("羌族");
		} else if (mzdm.equals("34")) {//34
			nation.setText("布朗族");
		} else if (mzdm.equals("35")) {//35
			nation.setText("撒拉族");
		} else if (mzdm.equals("36")) {//36
			nation.setText("毛难族");
		}
		
		if (mzdm.equals("37")) {//37
			nation.setText("仡佬族");
		} else if (mzdm.equals("38")) {//38
			nation.setText("锡伯族");
		} else if (mzdm.equals("39")) {//39
			nation.setText("阿昌族");
		} else if (mzdm.equals("40")) {//40
			nation.setText("普米族");
		} else if (mzdm.equals("41")) {//41
			nation.setText("塔吉克族");
		} else if (mzdm.equals("42")) {//42
			nation.setText("怒族");
		} else if (mzdm.equals("43")) {//43
			nation.setText("乌孜别克族");
		} else if (mzdm.equals("44")) {//44
			nation.setText("俄罗斯族");
		} else if (mzdm.equals("45")) {//45
			nation.setText("鄂温克族");
		} else if (mzdm.equals("46")) {//46
			nation.setText("崩龙族");
		}
		
		if (mzdm.equals("47")) {//47
			nation.setText("保安族");
		} else if (mzdm.equals("48")) {//48
			nation.setText("裕固族");
		} else if (mzdm.equals("49")) {//49
			nation.setText("京族");
		} else if (mzdm.equals("50")) {//50
			nation.setText("塔塔尔族");
		} else if (mzdm.equals("51")) {//51
			nation.setText("独龙族");
		} else if (mzdm.equals("52")) {//52
			nation.setText("鄂伦春族");
		} else if (mzdm.equals("53")) {//53
			nation.setText("赫哲族");
		} else if (mzdm.equals("54")) {//54
			nation.setText("门巴族");
		} else if (mzdm.equals("55")) {//55
			nation.setText("珞巴族");
		} else if (mzdm.equals( "56")) {
			nation.setText("基诺族");
		}
		
	    if (mzdm.equals("57")) {
			nation.setText("外籍");
		}	else if (mzdm.equals("58")) {
				nation.setText("不详");
			}
}

    
	
	/**转换成字符串*/
	public static String bitmaptoString(Bitmap bitmap){
	     // Compresses the bitmap to JPEG at quality 50 and Base64-encodes the bytes with
	     // Base64.DEFAULT, which inserts line breaks. It returns null if an IOException is caught.
	     String string=null;
	     ByteArrayOutputStream bStream=null;
	     try{
	         bStream=new ByteArrayOutputStream();
	         bitmap.compress(CompressFormat.JPEG, 50, bStream);
	         bStream.flush();
	         bStream.close();
	         byte[]bytes=bStream.toByteArray();     
	         string=Base64.encodeToString(bytes, Base64.DEFAULT);
	     }catch (IOException e) {
	         e.printStackTrace();
	     } finally {
	        try {
				// The stream is flushed and closed a second time here, so it is released even when
				// compress or encode fails partway.
				if (bStream != null) {
					bStream.flush();
					bStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	     return string;
	 }

	/**转换成bitmap*/
     public static Bitmap stringtoBitmap(String string){
        // Reverses bitmaptoString. It returns null if decoding throws or the bytes are not a
        // readable image.
        Bitmap bitmap=null;
        try{
            byte[] bytes= Base64.decode(string, Base64.DEFAULT); 
            bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
         }catch (Exception e) {
           e.printStackTrace();
         }       
        return bitmap;    
   }
	/**
	 * 显示popupwindow,民族
	 * 
	 * @param v
	 */
	 private void showPopupWindow1(View v) {	       
	        view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
	            R.layout.sexlist1, null);
	        listsex = (ListView) view.findViewById(R.id.listsex1);
	        groups = new ArrayList<String>();
	        groups.add("汉族");
			groups.add("蒙古族");
			groups.add("回族");
			groups.add("藏族");
			groups.add("维吾尔族");
			groups.add("苗族");			
			groups.add("彝族");
			groups.add("壮族");
			groups.add("布依族");
			groups.add("朝鲜族");
			groups.add("满族");
			groups.add("侗族");
			groups.add("瑶族");
			groups.add("白族");
			groups.add("土家族");	
			groups.add("哈尼族");
			
			groups.add("哈萨克族");//17
			groups.add("傣族");//18
			groups.add("黎族");//19
			groups.add("傈僳族");//20
			groups.add("佤族");//21
			groups.add("畲族");//22
			groups.add("高山族");//23
			groups.add("拉祜族");//24
			groups.add("水族");//25
			groups.add("东乡族");//26
			
			groups.add("纳西族");//27
			groups.add("景颇族");//28
			groups.add("柯尔克孜族");//29
			groups.add("土族");//30
			groups.add("达斡尔族");//31
			groups.add("仫佬族");//32
			groups.add("羌族");//33
			groups.add("布朗族");//34
			groups.add("撒拉族");//35
			groups.add("毛难族");//36
			
			groups.add("仡佬族");//37
			groups.add("锡伯族");//38
			groups.add("阿昌族");//39
			groups.add("普米族");//40
			groups.add("塔吉克族");//41
			groups.add("怒族");//42
			groups.add("乌孜别克族");//43
			groups.add("俄罗斯族");//44
			groups.add("鄂温克族");//45
			groups.add("崩龙族");//46
		
			groups.add("保安族");//47
			groups.add("裕固族");//48
			groups.add("京族");//49
			groups.add("塔塔尔族");//50
			groups.add("独龙族");//51
			groups.add("鄂伦春族");//52
			groups.add("赫哲族");//53
			groups.add("门巴族");//54
			groups.add("珞巴族");//55
			groups.add("基诺族");//56
			
	        groups.add("外籍");
			groups.add("不详");

	        SexAdapter2 groupAdapter = new SexAdapter2(this, groups);
	        listsex.setAdapter(groupAdapter);
	        
	        // The pop-up is as wide as the ethnicity row and has a fixed height of 350 pixels, so
	        // the list of 58 items scrolls inside it.
	        int i = mz.getWidth();
	        
	        
	        // Being focusable and touchable outside, with a background drawable set, lets a tap
	        // outside the pop-up close it.
	        popupWindow = new PopupWindow(view,i,350);
	        popupWindow.setFocusable(true);
	        popupWindow.setOutsideTouchable(true);
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
	        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
	        // xPos is only logged. The pop-up is placed with showAsDropDown at offset 0,0.
	        int xPos = d.getWidth() / 2 - popupWindow.getWidth() / 2;
	        LogUtil.i("coder", "xPos:" + xPos);
	        popupWindow.showAsDropDown(v, 0, 0);
	  
	        listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	                String  item = (parent.getItemAtPosition(position)).toString();
	                nation.setText(item);	
	                // The text is set before mzdmlxnum runs, because the code is derived from the
	                // view's text.
	                mzdmlxnum();
	                if (popupWindow != null) {
	                    popupWindow.dismiss();
	                }
	            }
	        });
	    }
	/**
	 * 显示popupwindow,性别
	 * 
	 * @param v
	 */
	 private void showPopupWindow(View v) {
	       
	        view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
	            R.layout.sexlist1, null);
	        listsex = (ListView) view.findViewById(R.id.listsex1);
	        groups = new ArrayList<String>();
	        groups.add("男");
	        groups.add("女");

	        SexAdapter2 groupAdapter = new SexAdapter2(this, groups);
	        listsex.setAdapter(groupAdapter);
	        // The anchor is always the xb row, whatever view is passed in as v.
	        int i = xb.getWidth();
	        popupWindow = new PopupWindow(view,i,LayoutParams.WRAP_CONTENT);
	        popupWindow.setFocusable(true);
	        popupWindow.setOutsideTouchable(true);
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
	        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
	        int xPos = d.getWidth() / 2 - popupWindow.getWidth() / 2;
	        LogUtil.i("coder", "xPos:" + xPos);
	        popupWindow.showAsDropDown(xb, 0, 0);
	  
	        listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	                String  item = (parent.getItemAtPosition(position)).toString();
	                sex.setText(item);
	                // Keeps xbdm in step with the new text right away. The next click recomputes
	                // it anyway.
	                xbdmnum();
	                if (popupWindow != null) {
	                    popupWindow.dismiss();
	                }
	            }
	        });
	    }
	
	 /*
	  * 控制图片大小在500KB左右
	  */
		private Bitmap bitmapSize(Bitmap bm) {
			// The size is measured at JPEG quality 100. The integer division truncates to whole KB
			// before the comparison, so 500.9 KB counts as 500 and is left alone.
			double maxSize = 500; // 压缩范围(KB)
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			byte[] bytes = baos.toByteArray();

			double size = bytes.length / 1024;

			if (size > maxSize) {
				// Both sides are divided by the square root of the ratio, so the pixel area
				// shrinks by the full ratio. For example, 2000 KB gives a ratio of 4, which halves
				// the width and height.
				double ratio = size / maxSize;
				bm = zoomImage(bm, bm.getWidth() / Math.sqrt(ratio), bm.getHeight() / Math.sqrt(ratio));
			}

			return bm;

		}

		public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
				double newHeight) {
			// 获取这个图片的宽和高
			float width = bgimage.getWidth();
			float height = bgimage.getHeight();
			// 创建操作图片用的matrix对象
			Matrix matrix = new Matrix();
			// 计算宽高缩放率
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// 缩放图片动作
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
					(int) height, matrix, true);
			return bitmap;
		}
	 
	 
	 /**
	  * A full-screen chooser shown at the bottom of the parent. The camera and photo buttons call
	  * the activity's camera() and gallery() and then dismiss the chooser. Cancel only dismisses
	  * it.
	  */
	 public class PopupWindows extends PopupWindow {
			public PopupWindows(Context mContext, View parent) {
				View view = View.inflate(mContext, R.layout.pop_weibo_img_selectway, null);

				// Animates the whole content in, and then the inner button panel slides in from
				// the bottom.
				view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_select_way));
				
				LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
				
				ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in));
				
				setWidth(LayoutParams.MATCH_PARENT);
				setHeight(LayoutParams.MATCH_PARENT);
				setBackgroundDrawable(new BitmapDrawable());
				setFocusable(true);
				setOutsideTouchable(true);
				// The size, background and focus are set before showAtLocation, so they take
				// effect when the window first appears.
				setContentView(view);
				showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				update();

				Button btn_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
				Button btn_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
				Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
				btn_camera.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						camera();
						dismiss();
					}
				});
				btn_photo.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						gallery();
						dismiss();
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		}
}
