/*
 * Collects and checks the first page of an application form. Identity fields arrive in the
 * launching Intent's extras, and the codes for sex, ethnic group and document type are shown as
 * Chinese labels. The user can change sex, ethnic group, the three dates and the photo. The photo
 * comes from the camera or the gallery and goes through a crop step whose output file is kept in a
 * temporary folder; onCreate creates that folder and onDestroy deletes it. On "next", the fields
 * are checked in a fixed order, and the first failed check shows a Toast and stops; on success
 * every field, plus the photo as a Base64 JPEG, is sent in the extras of an Intent for Ksq2.
 */
package com.ralsalia.ntsmk.bmtd.activity;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.db.DBManage;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.kfw.kcx.adapter.SexAdapter;
import com.ralsalia.ntsmk.util.FileUtils;
import com.ralsalia.ntsmk.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.apache.http.util.TextUtils;

public class KsqFirst extends BaseActivity implements OnClickListener {

	EditText nameedi;// 姓名输入框
	TextView birthday, sczp, kzsczp;// 出生日期、上传照片、可转上传照片
	TextView sex, zjhmlx, nation;// 性别、证件号码类型、民族
	EditText zjhmnum;// 证件号码
	TextView starttime, stoptime;// 证件有效期起始、证件有效期截止时间
	EditText guoji;// 国籍
	Button sybbn, nextbn;// 上一步按钮、下一步按钮
	ImageView ksqback, ksqmune, ksq_img1;// 返回、菜单、图像
	LinearLayout ksq_sexln, ksq_mzdmln, ksq_gjln;
	Date date, date1, date2;
	RelativeLayout ksq_rel;
	Calendar calendar1;
	Calendar calendar;
	/**
	 * Pass-through values: initView reads them from the launching extras and onClick forwards them
	 * unchanged to Ksq2. This page neither shows nor edits them.
	 */
	String lxdh, sjhm, hjdz, jzdz, txdz, yzbm, khyh, sqdwjc, fwxq, wdmc;// 联系电话
	String csrq;// 出生日期
	/**
	 * initView replaces this initial value with the "nation" extra before anything reads it. The
	 * same holds for zjlx and xbdm below.
	 */
	String mzdm = "01";// 默认是汉族 01
	String zjlx = "01";// 默认是身份证 01
	String xbdm = "1";// 默认是男 1
	/**
	 * zjhm1/birth1 and zjhm2/birth2 hold the 8-digit and 6-digit birth-date strings that the
	 * next-step check compares when the document is an ID card.
	 */
	String gj, zjhm, yhxm, zjyxqks, zjyxqjs, img, zjhm1, zjhm2,
			birth1, birth2, dwmc, returnCode, idcard, idcard1, path;// 国籍、证件号码、用户姓名、证件有效期起始、证件有效期截止
	/**
	 * Shared by the sex and ethnic-group lists. Each show call replaces it, and the item listener
	 * of either list dismisses whichever window is current.
	 */
	PopupWindow popupWindow;
	List<String> groups;
	/**
	 * Request code passed to startActivityForResult for the camera. onActivityResult compares
	 * against it to send the captured image to cropping.
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458;
	/** 存放裁剪图片的临时文件夹 */
	private File mTempDir;
	private String mCurrentPhotoPath;
	CheckBox mCheckBox;
	View view;
	ListView listsex;
	ListView listksq;
	DBManage db;
	SimpleAdapter adapter;
	/**
	 * MediaStore row created in getImageFromCamera. It is a field because it must last until the
	 * camera result arrives, when onActivityResult hands it to beginCrop.
	 */
	Uri fileUri;
	ArrayList<String> array;
	String[] countries = new String[] { "中国", "蒙古", "朝鲜", "韩国", "日本", "菲律宾", "越南",
			"老挝", "柬埔寨", "缅甸", "泰国", "马来西亚", "文莱", "新加坡", "印度尼西亚", "东帝汶", "尼泊尔",
			"不丹", "孟加拉国", "印度", "巴基斯坦", "斯里兰卡", "马尔代夫", "哈萨克斯坦", "吉尔吉斯斯坦",
			"塔吉克斯坦", "乌兹别克斯坦", "土库曼斯坦", "阿富汗", "伊拉克", "伊朗", "叙利亚", "约旦", "黎巴嫩",
			"以色列", "巴勒斯坦", "沙特阿拉伯", "巴林", "卡塔尔", "科威特", "阿拉伯联合酋长国", "阿曼", "也门",
			"格鲁吉亚", "亚美尼亚", "阿塞拜疆", "土耳其", "塞浦路斯", "芬兰", "瑞典", "挪威", "冰岛", "丹麦",
			"法罗群岛", "爱沙尼亚", "拉脱维亚", "立陶宛", "白俄罗斯", "俄罗斯", "乌克兰", "摩尔多瓦", "波兰",
			"捷克", "斯洛伐克", "匈牙利", "德国", "奥地利", "瑞士", "列支敦士登", "英国", "爱尔兰", "荷兰",
			"比利时", "卢森堡", "法国", "摩纳哥", "罗马尼亚", "保加利亚", "塞尔维亚", "马其顿",
			"阿尔巴尼亚", "希腊", "斯洛文尼亚", "克罗地亚", "波斯尼亚", "墨塞哥维邦", "意大利", "梵蒂冈",
			"圣马力诺", "马耳他", "西班牙", "葡萄牙", "安道尔", "埃及", "利比亚", "苏丹", "突尼斯",
			"阿尔及利亚", "摩洛哥", "亚速尔群岛", "马德拉群岛", "埃塞尔比亚", "厄立特里亚", "索马里",
			"吉布提", "肯尼亚", "坦桑尼亚", "乌干达", "卢旺达", "布隆迪", "塞舌尔", "乍得", "中非", "喀麦隆",
			"赤道几内亚", "加蓬", "刚果共和国", "刚果民主共和国", "圣多美吉普林西比", "毛里塔尼亚",
			"西撒哈拉", "塞内加尔", "冈比亚", "马里", "布基纳法索", "几内亚", "几内亚比绍",
			"佛得角", "塞拉利昂", "利比里亚", "科特迪瓦", "加纳", "多哥", "贝宁", "尼日尔",
			"加那利群岛", "赞比亚", "安哥拉", "津巴布韦", "马拉维", "莫桑比克", "博茨瓦纳",
			"纳米比亚", "南非", "斯威士兰", "莱索托", "马达加斯加", "科摩罗", "毛里求斯", "留尼旺", "圣赫勒拿",
			"澳大利亚", "新西兰", "巴布亚新几内亚", "所罗门群岛", "瓦努阿图", "密克罗尼西亚",
			"马绍尔群岛", "瑙鲁", "帕劳", "基里巴斯", "图瓦卢", "萨摩亚", "斐济群岛", "汤加",
			"库克群岛", "关岛", "新喀里多尼亚", "法属波利尼西亚", "皮特凯恩岛", "瓦利斯与富图纳",
			"纽埃", "托克劳", "美属萨摩亚", "北马里亚纳", "加拿大", "美国", "墨西哥", "格陵兰",
			"危地马拉", "伯利兹", "萨尔瓦多", "洪都拉斯", "尼加拉瓜", "哥斯达黎加", "巴拿马",
			"巴哈马", "古巴", "牙买加", "海地", "多米尼加共和国", "安提瓜和巴布达", "圣基茨和尼维斯",
			"多米尼克", "圣卢西亚", "格林纳达", "巴巴多斯", "特立尼达和多巴哥", "波多黎各",
			"英属维尔京群岛", "美属维尔京群岛", "安圭拉", "蒙特塞拉特", "瓜得罗普", "马提尼克", "荷属安的列斯",
			"阿鲁巴", "开曼群岛", "百慕大", "哥伦比亚", "委内瑞拉", "圭亚那", "法属圭亚那", "苏里南",
			"厄瓜多尔", "秘鲁", "玻利维亚", "巴西", "智利", "阿根廷", "乌拉圭",
			"巴拉圭" };
	String[] countriesFull = new String[] { "中国", "中华人民共和国", "蒙古", "朝鲜",
			"韩国", "日本", "菲律宾", "越南", "老挝", "柬埔寨", "缅甸", "泰国", "马来西亚", "文莱",
			"新加坡", "印度尼西亚", "东帝汶", "尼泊尔", "不丹", "孟加拉国", "印度", "巴基斯坦", "斯里兰卡",
			"马尔代夫", "哈萨克斯坦", "吉尔吉斯斯坦", "塔吉克斯坦", "乌兹别克斯坦", "土库曼斯坦", "阿富汗",
			"伊拉克", "伊朗", "叙利亚", "约旦", "黎巴嫩", "以色列", "巴勒斯坦", "沙特阿拉伯", "巴林",
			"卡塔尔", "科威特", "阿拉伯联合酋长国", "阿曼", "也门", "格鲁吉亚", "亚美尼亚", "阿塞拜疆",
			"土耳其", "塞浦路斯", "芬兰", "瑞典", "挪威", "冰岛", "丹麦", "法罗群岛", "爱沙尼亚", "拉脱维亚",
			"立陶宛", "白俄罗斯", "俄罗斯", "乌克兰", "摩尔多瓦", "波兰", "捷克", "斯洛伐克", "匈牙利", "德国",
			"奥地利", "瑞士", "列支敦士登", "英国", "爱尔兰", "荷兰", "比利时", "卢森堡", "法国", "摩纳哥",
			"罗马尼亚", "保加利亚", "塞尔维亚", "马其顿", "阿尔巴尼亚", "希腊", "斯洛文尼亚", "克罗地亚",
			"波斯尼亚", "墨塞哥维邦", "意大利", "梵蒂冈", "圣马力诺", "马耳他", "西班牙", "葡萄牙", "安道尔",
			"埃及", "利比亚", "苏丹", "突尼斯", "阿尔及利亚", "摩洛哥", "亚速尔群岛", "马德拉群岛", "埃塞尔比亚",
			"厄立特里亚", "索马里", "吉布提", "肯尼亚", "坦桑尼亚", "乌干达", "卢旺达", "布隆迪", "塞舌尔",
			"乍得", "中非", "喀麦隆", "赤道几内亚", "加蓬", "刚果共和国", "刚果民主共和国", "圣多美吉普林西比",
			"毛里塔尼亚", "西撒哈拉", "塞内加尔", "冈比亚", "马里", "布基纳法索", "几内亚", "几内亚比绍",
			"佛得角", "塞拉利昂", "利比里亚", "科特迪瓦", "加纳", "多哥", "贝宁", "尼日尔", "加那利群岛",
			"赞比亚", "安哥拉", "津巴布韦", "马拉维", "莫桑比克", "博茨瓦纳", "纳米比亚", "南非",
			"斯威士兰", "莱索托", "马达加斯加", "科摩罗", "毛里求斯", "留尼旺", "圣赫勒拿", "澳大利亚", "新西兰",
			"巴布亚新几内亚", "所罗门群岛", "瓦努阿图", "密克罗尼西亚", "马绍尔群岛", "瑙鲁", "帕劳", "基里巴斯",
			"图瓦卢", "萨摩亚", "斐济群岛", "汤加", "库克群岛", "关岛", "新喀里多尼亚", "法属波利尼西亚",
			"皮特凯恩岛", "瓦利斯与富图纳", "纽埃", "托克劳", "美属萨摩亚", "北马里亚纳", "加拿大", "美国",
			"墨西哥", "格陵兰", "危地马拉", "伯利兹", "萨尔瓦多", "洪都拉斯", "尼加拉瓜", "哥斯达黎加", "巴拿马",
			"巴哈马", "古巴", "牙买加", "海地", "多米尼加共和国", "安提瓜和巴布达", "圣基茨和尼维斯",
			"多米尼克", "圣卢西亚", "圣文森特和格林纳丁斯", "格林纳达", "巴巴多斯", "特立尼达和多巴哥",
			"波多黎各", "英属维尔京群岛", "美属维尔京群岛", "安圭拉", "蒙特塞拉特", "瓜得罗普", "马提尼克",
			"荷属安的列斯", "阿鲁巴", "特克斯和凯科斯群岛", "开曼群岛",
			"百慕大", "哥伦比亚", "委内瑞拉", "圭亚那", "法属圭亚那", "苏里南", "厄瓜多尔",
			"秘鲁", "玻利维亚", "巴西", "智利", "阿根廷", "乌拉圭", "巴拉圭" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksq1);
		// initView must run after setContentView, because its findViewById calls search the
		// inflated layout. createDir sets mTempDir, which beginCrop and onDestroy both depend on.
		initView();
		createDir();
	}

	// 验证用户姓名格式
	private boolean isName(String yhxm) {
		// matches() needs the whole string to fit, so this accepts 0 to 5 characters from the CJK
		// range U+4E00 to U+9FA5 and nothing else. "张三" passes and "Zhang" fails. An empty name
		// would pass, but onClick rejects empty names earlier.
		String pattern = "[\u4E00-\u9FA5]{0,5}";
		return yhxm.matches(pattern);
	}

	// 组件初始化
	private void initView() {
		sex = (TextView) findViewById(R.id.ksq_sex);
		zjhmlx = (TextView) findViewById(R.id.ksq_zhengjian);
		nation = (TextView) findViewById(R.id.ksq_nation);
		sybbn = (Button) findViewById(R.id.ksq_sybbn1);
		nextbn = (Button) findViewById(R.id.ksq_nextbn1);
		nameedi = (EditText) findViewById(R.id.ksq_name);
		zjhmnum = (EditText) findViewById(R.id.ksq_zjnum);
		starttime = (TextView) findViewById(R.id.ksq_zjqstime);
		stoptime = (TextView) findViewById(R.id.ksq_zjjztime);
		birthday = (TextView) findViewById(R.id.ksq_birthday1);
		sczp = (TextView) findViewById(R.id.ksq_sczp);
		kzsczp = (TextView) findViewById(R.id.ksq_kzsczp);
		ksq_rel = (RelativeLayout) findViewById(R.id.ksq_rel);
		guoji = (EditText) findViewById(R.id.ksq_country);
		ksq_sexln = (LinearLayout) findViewById(R.id.ksq_sexln);
		ksq_mzdmln = (LinearLayout) findViewById(R.id.ksq_mzln);
		ksqback = (ImageView) findViewById(R.id.ksq_back1);
		ksqmune = (ImageView) findViewById(R.id.ksq_mune1);
		ksq_img1 = (ImageView) findViewById(R.id.ksq_img1);
		ksqback.setOnClickListener(this);
		ksqmune.setOnClickListener(this);
		sybbn.setOnClickListener(this);
		nextbn.setOnClickListener(this);
		ksq_sexln.setOnClickListener(this);
		ksq_mzdmln.setOnClickListener(this);
		ksq_img1.setOnClickListener(this);
		starttime.setOnClickListener(this);
		stoptime.setOnClickListener(this);
		birthday.setOnClickListener(this);

		// 接收传来的数据
		Bundle bundle = this.getIntent().getExtras();
		// These keys are the same ones onClick writes when it starts Ksq2, so both pages share one
		// extras layout.
		img = bundle.getString("img");
		yhxm = bundle.getString("name");// 用户姓名
		xbdm = bundle.getString("sex");// 性别代码
		mzdm = bundle.getString("nation");// 民族代码
		gj = bundle.getString("country");// 国籍
		zjlx = bundle.getString("zjlx");// 证件类型
		zjhm = bundle.getString("zjnum");// 证件号码
		zjyxqks = bundle.getString("starttime");// 证件有效期起始
		zjyxqjs = bundle.getString("stoptime");// 证件有效期截止
		csrq = bundle.getString("birthday");// 出生日期
		lxdh = bundle.getString("lxdh");// 联系电话
		sjhm = bundle.getString("sjhm");// 手机号码
		dwmc = bundle.getString("dwmc");// 单位名称
		hjdz = bundle.getString("hjdz");// 户籍地址
		jzdz = bundle.getString("jzdz");// 居住地址
		txdz = bundle.getString("txdz");// 通讯地址
		yzbm = bundle.getString("yzbm");// 邮政编码
		khyh = bundle.getString("khyh");// 开户银行
		sqdwjc = bundle.getString("sqdwjc");// 申请单位简称
		fwxq = bundle.getString("fwxq");// 社区
		wdmc = bundle.getString("wdmc");// 所属网点
		returnCode = bundle.getString("returnCode");// 身份核对后返回code

		nameedi.setText(yhxm);
		// sex, nation and zjhmlx first get the raw codes. The *numset calls further down replace
		// them with labels, so a code with no mapping stays visible as the raw code.
		sex.setText(xbdm);
		nation.setText(mzdm);
		zjhmlx.setText(zjlx);
		zjhmnum.setText(zjhm);
		guoji.setText(gj);
		starttime.setText(zjyxqks);
		stoptime.setText(zjyxqjs);
		birthday.setText(csrq);
		// 从身份核对得到的身份图片
		if (!img.equals("")) {
			ksq_img1.setImageBitmap(stringtoBitmap(img));
			sczp.setVisibility(View.GONE);
			kzsczp.setVisibility(View.GONE);
		}

		// These must run after the fields are loaded from the extras, because they read xbdm, mzdm
		// and zjlx to pick the labels.
		xbdmnumset();
		mzdmnumset();
		zjlxnumset();

		System.out.print(yhxm + gj + csrq + zjhm + zjyxqks + zjyxqjs);
		// 姓名和证件号码不可修改
		nameedi.setEnabled(false);
		zjhmnum.setEnabled(false);
		nameedi.setTextColor(Color.GRAY);
		zjhmnum.setTextColor(Color.GRAY);
		zjhmlx.setTextColor(Color.GRAY);

	}

	// 验证证件号码格式（正则表达式）
	private boolean iszjhm(String zjhm) {
		// sz accepts any string of up to 20 digits, so the result is true for every all-digit
		// string of that length. The longer patterns add only 18-character numbers ending in X
		// with a year from 1900 to 2099.
		String sz = "[0-9]{0,20}";
		// regx: 18 characters made of a 6-digit area part starting 1 to 8, a year 19xx or 20xx,
		// month 01 to 12, day 01 to 31, three digits, then X. reg1 is the 15-character form with a
		// 2-digit year. regex is the 18-digit all-numeric form.
		String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
		String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
		String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";

		return zjhm.matches(regx) || zjhm.matches(reg1) || zjhm.matches(regex)
				|| zjhm.matches(sz);

	}

	private boolean isCountry(String country) {
		// Needs 2 to 20 CJK characters. "中国" passes, while "中" (too short) and "China" fail.
		String pattern = "[\u4E00-\u9FA5]{2,20}";
		return country.matches(pattern);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by clicked view id. Every branch ends in break, and in the next-step branch
		// each failed check breaks early, which skips starting Ksq2.
		switch (v.getId()) {
		case R.id.ksq_back1:// 返回按钮
			onBackPressed();
			break;
		case R.id.ksq_mune1:
			// Opens MainActivity without finishing this page, so back navigation returns here with
			// the entered values still in place.
			Intent intent2 = new Intent(KsqFirst.this, MainActivity.class);
			startActivity(intent2);

			break;
		case R.id.ksq_sexln:// 性别选择(必选项)
			showPopupWindow(v);
			break;
		case R.id.ksq_mzln:
			showPopupWindow1(v);
			break;
		case R.id.ksq_img1:// 上传图片
			// The PopupWindows constructor shows the window itself, so creating the object is
			// enough.
			new PopupWindows(this, ksq_img1);
			break;
		case R.id.ksq_zjqstime:// 证件起始时间
			// Each date picker opens on today's date. DatePicker months are zero-based, so month +
			// 1 is written: month index 0 becomes "01". The result has the form year-MM-dd
			// followed by two spaces.
			calendar1 = Calendar.getInstance();

			DatePickerDialog.OnDateSetListener listener1 = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayofMonth) {
					StringBuffer sb = new StringBuffer();
					sb.append(String.format("%d-%02d-%02d", year, month + 1,
							dayofMonth));
					sb.append("  ");
					starttime.setText(sb);

				}

			};
			// The listener writes into starttime only when the user confirms a date. Cancelling
			// leaves the previous text.
			DatePickerDialog dialog = new DatePickerDialog(this, listener1,
					calendar1.get(Calendar.YEAR),
					calendar1.get(Calendar.MONTH),
					calendar1.get(Calendar.DAY_OF_MONTH));

			dialog.show();

			break;
		case R.id.ksq_zjjztime:// 证件截至时间
			calendar = Calendar.getInstance();

			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayofMonth) {
					StringBuffer sb = new StringBuffer();
					sb.append(String.format("%d-%02d-%02d", year, month + 1,
							dayofMonth));
					sb.append("  ");
					stoptime.setText(sb);

				}

			};
			// Same pattern as the start-date picker, but the picked date goes into stoptime.
			DatePickerDialog dialog1 = new DatePickerDialog(this, listener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));

			dialog1.show();
			break;
		case R.id.ksq_birthday1:// 出生日期

			// 定义日历类对象
			Calendar year1 = Calendar.getInstance();
			// 日期选择对话框
			DatePickerDialog.OnDateSetListener mDateSetListener5 = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayofMonth) {
					StringBuffer sb1 = new StringBuffer();
					sb1.append(String.format("%d-%02d-%02d", year, month + 1,
							dayofMonth));
					sb1.append("  ");
					birthday.setText(sb1);

				}

			};
			// Same pattern again, writing into birthday. The later ID-card check slices this text
			// by fixed positions, so it must stay in the year-MM-dd shape.
			DatePickerDialog yearDialog = new DatePickerDialog(this,
					mDateSetListener5, year1.get(Calendar.YEAR),
					year1.get(Calendar.MONTH),
					year1.get(Calendar.DAY_OF_MONTH));
			yearDialog.show();

			break;
		case R.id.ksq_sybbn1:// 上一步
			// Finishing returns to the page below in the back stack and discards this page's
			// edits.
			finish();
			break;
		case R.id.ksq_nextbn1:// 下一步

			// Values are read back from the views at click time, so choices made through the
			// pickers are picked up.
			yhxm = nameedi.getText().toString().trim();// 用户姓名
			zjhm = zjhmnum.getText().toString().trim();// 证件号码
			// trim() removes the two trailing spaces the pickers append, so the third part after
			// split("-") parses as a plain day number.
			zjyxqks = starttime.getText().toString().trim();// 证件有效期起始
			zjyxqjs = stoptime.getText().toString().trim();// 证件有效期截止
			csrq = birthday.getText().toString().trim();// 出生日期
			gj = guoji.getText().toString().trim();// 国籍

			// 当用户姓名为空
			if (TextUtils.isEmpty(yhxm)) {
				Toast.makeText(KsqFirst.this, "用户姓名不能为空", Toast.LENGTH_LONG)
						.show();
				break;
			}
			// 当国籍为空
			if (TextUtils.isEmpty(gj)) {
				Toast.makeText(KsqFirst.this, "国籍不能为空", Toast.LENGTH_LONG)
						.show();
				break;
			}
			// 当证件号码为空时
			if (TextUtils.isEmpty(zjhm)) {
				Toast.makeText(KsqFirst.this, "证件号码不能为空", Toast.LENGTH_LONG)
						.show();
				break;
			}
			// 当起始时间为空时
			if (TextUtils.isEmpty(zjyxqks)) {
				Toast.makeText(KsqFirst.this, "证件起始日期不能为空", Toast.LENGTH_LONG)
						.show();
				break;
			}
			// 当截至时间为空时
			if (TextUtils.isEmpty(zjyxqjs)) {
				Toast.makeText(KsqFirst.this, "证件截止日期不能为空", Toast.LENGTH_LONG)
						.show();
				break;
			}
			if (TextUtils.isEmpty(csrq)) {
				Toast.makeText(KsqFirst.this, "出生日期不能为空", Toast.LENGTH_LONG)
						.show();
				break;
			}

			// The drawable is non-null only after a photo came from the extras or from a finished
			// crop.
			if ((ksq_img1.getDrawable() == null)) {
				Toast.makeText(KsqFirst.this, "请上传照片！", Toast.LENGTH_LONG)
						.show();
				break;

			}

			// 当用户姓名含中文以外的字符时不给他跳转到下一页
			if (!yhxm.equals("")) {
				if (!isName(yhxm)) {
					nameedi.setText("");
					Toast.makeText(KsqFirst.this, "姓名格式不正确，请重新输入",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
			// 当国籍输入不正确时
			if (!TextUtils.isEmpty(gj)) {
				if (!isCountry(gj)) {
					Toast.makeText(KsqFirst.this, "国籍输入不正确，请重新输入",
							Toast.LENGTH_LONG).show();
					break;
				}
			}

			// ---将日期时间从string类型转换出date类型进而进行比较
			String[] str = zjyxqjs.split("-");
			date = new Date(Integer.parseInt(str[0]) - 1900,
					Integer.parseInt(str[1]) - 1, Integer.parseInt(str[2]));
			String[] str1 = zjyxqks.split("-");
			date1 = new Date(Integer.parseInt(str1[0]) - 1900,
					Integer.parseInt(str1[1]) - 1, Integer.parseInt(str1[2]));
			String[] str2 = csrq.split("-");
			date2 = new Date(Integer.parseInt(str2[0]) - 1900,
					Integer.parseInt(str2[1]) - 1, Integer.parseInt(str2[2]));
			Log.i("date截止:", date.toString());
			Log.i("date1开始:", date1.toString());
			// 证件起始日期必须小于今天
			if (date1.after(new Date())) {
				Toast.makeText(KsqFirst.this, "证件起始日期应小于当前日期",
						Toast.LENGTH_LONG).show();
				break;
			}
			// 证件截止日期必须大于今天
			if (date.before(new Date())) {
				Toast.makeText(KsqFirst.this, "证件截止日期应大于当前日期",
						Toast.LENGTH_LONG).show();
				break;
			}

			// 当证件类型为身份证时，出生日期要与身份证号码相对应
			String zjlxm = zjhmlx.getText().toString();// 证件类型
			if (zjlxm.equals("身份证")) {

				// In an 18-digit number, characters 6 to 13 are YYYYMMDD. The birth-date text
				// "YYYY-MM-DD" is cut to "YYYYMMDD" for an exact string match. Numbers of any
				// other length skip this comparison.
				if (zjhm.length() == 18) {
					zjhm1 = zjhm.substring(6, 14);// 出生日期
					birth1 = csrq.substring(0, 4) + csrq.substring(5, 7)
							+ csrq.substring(8, 10);

					Log.i("zjhm1:", zjhm1);
					Log.i("birthday1:", birth1);
					if (!birth1.equals(zjhm1)) {
						Toast.makeText(KsqFirst.this, "出生日期不正确",
								Toast.LENGTH_LONG).show();
						break;
					}

				} else if (zjhm.length() == 15) {
					// In a 15-digit number, characters 6 to 11 are YYMMDD. The birth text is cut
					// to the matching two-digit-year form, so "YYYY-MM-DD" becomes "YYMMDD".
					zjhm2 = zjhm.substring(6, 12);// 出生日期
					birth2 = csrq.substring(2, 4) + csrq.substring(5, 7)
							+ csrq.substring(8, 10);
					Log.i("zjhm2:", zjhm2);
					Log.i("birthday2:", birth2);

					if (!birth2.equals(zjhm2)) {
						Toast.makeText(KsqFirst.this, "出生日期不正确",
								Toast.LENGTH_LONG).show();
						break;
					}

				}

			}
			// 出生日期不能晚于证件起始日期
			if (!zjlxm.equals("身份证")) {
				if (date2.after(date1)) {
					Toast.makeText(KsqFirst.this, "出生日期不正确",
							Toast.LENGTH_LONG).show();
					break;
				}

			}

			// 获取已显示的图片
			BitmapDrawable bit;
			// The cast works because the drawable was set through setImageBitmap or setImageURI,
			// and both produce a bitmap drawable here.
			bit = (BitmapDrawable) ksq_img1.getDrawable();
			Bitmap bitmap = bit.getBitmap();

			Intent intent = new Intent(KsqFirst.this, Ksq2.class);

			// 将图片传送到下一页
			intent.putExtra("img", bitmaptoString(bitmap));
			// 用户姓名
			intent.putExtra("name", nameedi.getText().toString());
			// 性别代码
			intent.putExtra("sex", xbdm);
			// 民族代码
			intent.putExtra("nation", mzdm);
			// 国籍
			intent.putExtra("country", gj);
			// 证件类型
			intent.putExtra("zjlx", zjlx);
			// 证件号码
			intent.putExtra("zjnum", zjhmnum.getText().toString());
			// 证件有效期起始
			intent.putExtra("starttime", starttime.getText().toString());
			// 证件有效期截止
			intent.putExtra("stoptime", stoptime.getText().toString());
			// 出生日期
			intent.putExtra("birthday", birthday.getText().toString());
			// 联系电话
			intent.putExtra("lxdh", lxdh);
			// 手机号码
			intent.putExtra("sjhm", sjhm);
			// 单位名称
			intent.putExtra("dwmc", dwmc);
			// 户籍地址
			intent.putExtra("hjdz", hjdz);
			// 居住地址
			intent.putExtra("jzdz", jzdz);
			// 通讯地址
			intent.putExtra("txdz", txdz);
			// 邮政编码
			intent.putExtra("yzbm", yzbm);
			// 开户银行
			intent.putExtra("khyh", khyh);
			// 申请单位简称
			intent.putExtra("sqdwjc", sqdwjc);
			// 社区
			intent.putExtra("fwxq", fwxq);
			// 所属网点
			intent.putExtra("wdmc", wdmc);
			// 担保人姓名
			intent.putExtra("dbrxm", nameedi.getText().toString());
			// 担保人证件类型
			intent.putExtra("dbrzjlx", zjlx);
			// 担保人证件号码
			intent.putExtra("dbrzjhm", zjhmnum.getText().toString());
			// 认证后返回码
			intent.putExtra("returnCode", returnCode);
			System.out.print("证件类型" + zjlx);

			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 创建临时文件夹保存裁剪后的图片
	private void createDir() {
		// mkdirs also creates any missing parent folders under ConstantUtils.USER_HEADPHOTO. An
		// existing folder is left as it is.
		mTempDir = new File(ConstantUtils.USER_HEADPHOTO + "/temp");
		if (!mTempDir.exists()) {
			mTempDir.mkdirs();
		}
	}

	// 将性别代码转为中文显示
	public void xbdmnumset() {
		// Maps code "1" to 男 and "2" to 女. Any other code leaves the text that initView set, which
		// is the raw code.
		if (xbdm.equals("1")) {
			sex.setText("男");
		} else if (xbdm.equals("2")) {
			sex.setText("女");
		}
	}

	// 将性别中文转为代码
	public void xbdmnum() {
		// Reverse of xbdmnumset, reading from the label view. A label other than the two choices
		// stays in xbdm as text rather than a code.
		xbdm = sex.getText().toString();
		if (xbdm.equals("男")) {
			xbdm = "1";
		} else if (xbdm.equals("女")) {
			xbdm = "2";
		}
	}

	// 将证件类型代码转为中文显示
	public void zjlxnumset() {
		// Five codes map to labels. An unmapped code keeps the raw value in the view, and then the
		// next-step check treats the document as not an ID card.
		if (zjlx.equals("01")) {
			zjhmlx.setText("身份证");
		} else if (zjlx.equals("02")) {
			zjhmlx.setText("户口簿");
		} else if (zjlx.equals("03")) {
			zjhmlx.setText("护照");
		} else if (zjlx.equals("04")) {
			zjhmlx.setText("军官证");
		} else if (zjlx.equals("99")) {
			zjhmlx.setText("其他");
		}

	}

	// 将民族中文转为代码
	public void mzdmlxnum() {
		// Label-to-code mapping. It has 58 entries in the same order as the list built in
		// showPopupWindow1, so the nth list entry becomes code n padded to two digits; for example
		// 满族 is 11th and gives "11". An unmatched label stays in mzdm as is.
		mzdm = nation.getText().toString();
		if (mzdm.equals("汉族")) {
			mzdm = "01";
		} else if (mzdm.equals("蒙古族")) {
			mzdm = "02";
		} else if (mzdm.equals("回族")) {
			mzdm = "03";
		} else if (mzdm.equals("藏族")) {
			mzdm = "04";
		} else if (mzdm.equals("维吾尔族")) {
			mzdm = "05";
		} else if (mzdm.equals("苗族")) {
			mzdm = "06";
		} else if (mzdm.equals("彝族")) {
			mzdm = "07";
		} else if (mzdm.equals("壮族")) {
			mzdm = "08";
		} else if (mzdm.equals("布依族")) {
			mzdm = "09";
		} else if (mzdm.equals("朝鲜族")) {
			mzdm = "10";
		} else if (mzdm.equals("满族")) {
			mzdm = "11";
		} else if (mzdm.equals("侗族")) {
			mzdm = "12";
		} else if (mzdm.equals("瑶族")) {
			mzdm = "13";
		} else if (mzdm.equals("白族")) {
			mzdm = "14";
		} else if (mzdm.equals("土家族")) {
			mzdm = "15";
		} else if (mzdm.equals("哈尼族")) {
			mzdm = "16";
		} else if (mzdm.equals("哈萨克族")) {
			mzdm = "17";
		} else if (mzdm.equals("傣族")) {
			mzdm = "18";
		} else if (mzdm.equals("黎族")) {
			mzdm = "19";
		} else if (mzdm.equals("傈僳族")) {
			mzdm = "20";
		} else if (mzdm.equals("佤族")) {
			mzdm = "21";
		} else if (mzdm.equals("畲族")) {
			mzdm = "22";
		} else if (mzdm.equals("高山族")) {
			mzdm = "23";
		} else if (mzdm.equals("拉祜族")) {
			mzdm = "24";
		} else if (mzdm.equals("水族")) {
			mzdm = "25";
		} else if (mzdm.equals("东乡族")) {
			mzdm = "26";
		} else if (mzdm.equals("纳西族")) {
			mzdm = "27";
		} else if (mzdm.equals("景颇族")) {
			mzdm = "28";
		} else if (mzdm.equals("柯尔克孜族")) {
			mzdm = "29";
		} else if (mzdm.equals("土族")) {
			mzdm = "30";
		} else if (mzdm.equals("达斡尔族")) {
			mzdm = "31";
		} else if (mzdm.equals("仫佬族")) {
			mzdm = "32";
		} else if (mzdm.equals("羌族")) {
			mzdm = "33";
		} else if (mzdm.equals("布朗族")) {
			mzdm = "34";
		} else if (mzdm.equals("撒拉族")) {
			mzdm = "35";
		} else if (mzdm.equals("毛难族")) {
			mzdm = "36";
		} else if (mzdm.equals("仡佬族")) {
			mzdm = "37";
		} else if (mzdm.equals("锡伯族")) {
			mzdm = "38";
		} else if (mzdm.equals("阿昌族")) {
			mzdm = "39";
		} else if (mzdm.equals("普米族")) {
			mzdm = "40";
		} else if (mzdm.equals("塔吉克族")) {
			mzdm = "41";
		} else if (mzdm.equals("怒族")) {
			mzdm = "42";
		} else if (mzdm.equals("乌孜别克族")) {
			mzdm = "43";
		} else if (mzdm.equals("俄罗斯族")) {
			mzdm = "44";
		} else if (mzdm.equals("鄂温克族")) {
			mzdm = "45";
		} else if (mzdm.equals("崩龙族")) {
			mzdm = "46";
		} else if (mzdm.equals("保安族")) {
			mzdm = "47";
		} else if (mzdm.equals("裕固族")) {
			mzdm = "48";
		} else if (mzdm.equals("京族")) {
			mzdm = "49";
		} else if (mzdm.equals("塔塔尔族")) {
			mzdm = "50";
		} else if (mzdm.equals("独龙族")) {
			mzdm = "51";
		} else if (mzdm.equals("鄂伦春族")) {
			mzdm = "52";
		} else if (mzdm.equals("赫哲族")) {
			mzdm = "53";
		} else if (mzdm.equals("门巴族")) {
			mzdm = "54";
		} else if (mzdm.equals("珞巴族")) {
			mzdm = "55";
		} else if (mzdm.equals("基诺族")) {
			mzdm = "56";
		} else if (mzdm.equals("外籍")) {
			mzdm = "57";
		} else if (mzdm.equals("不详")) {
			mzdm = "58";
		}

	}

	// 将民族代码转为中文显示
	public void mzdmnumset() {

		// Split across three if-chains (01–06, 07–25, 26–58). Each code matches at most one test,
		// so the result is the same as one long chain. Unknown codes leave the raw code on screen.
		if (mzdm.equals("01")) {
			nation.setText("汉族");
		} else if (mzdm.equals("02")) {
			nation.setText("蒙古族");
		} else if (mzdm.equals("03")) {
			nation.setText("回族");
		} else if (mzdm.equals("04")) {
			nation.setText("藏族");
		} else if (mzdm.equals("05")) {
			nation.setText("维吾尔族");
		} else if (mzdm.equals("06")) {
			nation.setText("苗族");
		}
		if (mzdm.equals("07")) {
			nation.setText("彝族");
		} else if (mzdm.equals("08")) {
			nation.setText("壮族");
		} else if (mzdm.equals("09")) {
			nation.setText("布依族");
		} else if (mzdm.equals("10")) {
			nation.setText("朝鲜族");
		} else if (mzdm.equals("11")) {
			nation.setText("满族");
		} else if (mzdm.equals("12")) {
			nation.setText("侗族");
		} else if (mzdm.equals("13")) {
			nation.setText("瑶族");
		} else if (mzdm.equals("14")) {
			nation.setText("白族");
		} else if (mzdm.equals("15")) {
			nation.setText("土家族");
		} else if (mzdm.equals("16")) {
			nation.setText("哈尼族");
		} else if (mzdm.equals("17")) {
			nation.setText("哈萨克族");
		} else if (mzdm.equals("18")) {
			nation.setText("傣族");
		} else if (mzdm.equals("19")) {
			nation.setText("黎族");
		} else if (mzdm.equals("20")) {
			nation.setText("傈僳族");
		} else if (mzdm.equals("21")) {
			nation.setText("佤族");
		} else if (mzdm.equals("22")) {
			nation.setText("畲族");
		} else if (mzdm.equals("23")) {
			nation.setText("高山族");
		} else if (mzdm.equals("24")) {
			nation.setText("拉祜族");
		} else if (mzdm.equals("25")) {
			nation.setText("水族");
		}
		if (mzdm.equals("26")) {
			nation.setText("东乡族");
		} else if (mzdm.equals("27")) {
			nation.setText("纳西族");
		} else if (mzdm.equals("28")) {
			nation.setText("景颇族");
		} else if (mzdm.equals("29")) {
			nation.setText("柯尔克孜族");
		} else if (mzdm.equals("30")) {
			nation.setText("土族");
		} else if (mzdm.equals("31")) {
			nation.setText("达斡尔族");
		} else if (mzdm.equals("32")) {
			nation.setText("仫佬族");
		} else if (mzdm.equals("33")) {
			nation.setText("羌族");
		} else if (mzdm.equals("34")) {
			nation.setText("布朗族");
		} else if (mzdm.equals("35")) {
			nation.setText("撒拉族");
		} else if (mzdm.equals("36")) {
			nation.setText("毛难族");
		} else if (mzdm.equals("37")) {
			nation.setText("仡佬族");
		} else if (mzdm.equals("38")) {
			nation.setText("锡伯族");
		} else if (mzdm.equals("39")) {
			nation.setText("阿昌族");
		} else if (mzdm.equals("40")) {
			nation.setText("普米族");
		} else if (mzdm.equals("41")) {
			nation.setText("塔吉克族");
		} else if (mzdm.equals("42")) {
			nation.setText("怒族");
		} else if (mzdm.equals("43")) {
			nation.setText("乌孜别克族");
		} else if (mzdm.equals("44")) {
			nation.setText("俄罗斯族");
		} else if (mzdm.equals("45")) {
			nation.setText("鄂温克族");
		} else if (mzdm.equals("46")) {
			nation.setText("崩龙族");
		} else if (mzdm.equals("47")) {
			nation.setText("保安族");
		} else if (mzdm.equals("48")) {
			nation.setText("裕固族");
		} else if (mzdm.equals("49")) {
			nation.setText("京族");
		} else if (mzdm.equals("50")) {
			nation.setText("塔塔尔族");
		} else if (mzdm.equals("51")) {
			nation.setText("独龙族");
		} else if (mzdm.equals("52")) {
			nation.setText("鄂伦春族");
		} else if (mzdm.equals("53")) {
			nation.setText("赫哲族");
		} else if (mzdm.equals("54")) {
			nation.setText("门巴族");
		} else if (mzdm.equals("55")) {
			nation.setText("珞巴族");
		} else if (mzdm.equals("56")) {
			nation.setText("基诺族");
		} else if (mzdm.equals("57")) {
			nation.setText("外籍");
		} else if (mzdm.equals("58")) {
			nation.setText("不详");
		}

	}

	public class PopupWindows extends PopupWindow {

		/**
		 * Fills the screen and appears from the bottom of parent. A background, focusable and
		 * outside-touchable together let a tap outside the content close the window. It also sets
		 * the activity's mCheckBox from this layout.
		 */
		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.pop_weibo_img_selectway, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.pop_select_way));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);

			Button btn_camera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button btn_photo = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button btn_cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			btn_camera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each button starts its action and then dismisses the window. The image comes
					// back later through onActivityResult.
					getImageFromCamera();
					dismiss();
				}
			});
			btn_photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Crop.pickImage is given this activity as the result target, so the picked
					// image's uri comes back through onActivityResult.
					Crop.pickImage(KsqFirst.this);
					dismiss();

				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * 调用照相机获取图片
	 */
	protected void getImageFromCamera() {
		// Inserts an empty image row titled with a millisecond timestamp. EXTRA_OUTPUT tells the
		// camera app to write the full-size photo into it, and the row's uri is kept in fileUri
		// for the result.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String fileName = "temp_camera" + String.valueOf((System
				.currentTimeMillis()));
		ContentValues values = new ContentValues();
		values.put(Media.TITLE, fileName);
		fileUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI,
				values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	/**
	 * 接收得到的图片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		System.out.println(" onActivityResult result.getData() "
				+ (result == null ? "null" : result.getData()));
		// Request 6709 is let through whatever the resultCode, so handleCrop can respond to a
		// failed crop. The other requests are handled only on RESULT_OK.
		if (resultCode == RESULT_OK || requestCode == 6709) {
			if (requestCode == 9162) {// 从相册选取的图片，开始裁剪
				// The returned Intent's data uri is the image to crop; beginCrop sends the cropped
				// output to a new temporary file.
				beginCrop(result.getData());
			} else if (requestCode == 6709) {// 裁剪完成
				handleCrop(resultCode, result);
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				// The camera writes to the saved fileUri whether or not it returns a result Intent.
				if (fileUri != null) {
					System.out.println("fileUri---->" + fileUri);
					beginCrop(fileUri);
				}
			}
		}
	}

	/**
	 * 显示裁剪后的图片
	 * 
	 * @param resultCode
	 * @param result
	 */
	private void handleCrop(int resultCode, Intent result) {
		// On success both upload hints are hidden. The image comes from the crop output in the
		// result, or from ImageUtil's save uri when no result Intent was returned.
		if (resultCode == RESULT_OK) {

			System.out.println(" handleCrop: Crop.getOutput(result) "
					+ Crop.getOutput(result));
			sczp.setVisibility(View.GONE);
			kzsczp.setVisibility(View.GONE);
			if (result != null) {
				ksq_img1.setImageURI(Crop.getOutput(result));
			} else {
				ImageUtil iu = new ImageUtil();
				iu.getSaveUri();
				ksq_img1.setImageURI(iu.getSaveUri());

			}
		} else if (resultCode == 404) {// 裁剪出错
			// Crop.getError extracts the error from the result Intent, and its message is shown in
			// a Toast.
			Toast.makeText(this, Crop.getError(result).getMessage(), 1000)
					.show();
		}
	}

	// 以临时文件夹中的新文件为输出开始裁剪
	private void beginCrop(Uri source) {

		// Each crop writes to a new file in mTempDir, named with a timestamp, so repeated crops
		// never overwrite one another.
		String fileName = "temp_gallery" + String.valueOf((System
				.currentTimeMillis()));
		File outputFile = new File(mTempDir, fileName);
		Uri fileuri = Uri.fromFile(outputFile);
		new Crop(source).output(fileuri).setCropType(false).start(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 删除在打开程序时建立的文件夹
		if (mTempDir.exists()) {
			// Deleting the folder removes every crop output written during this page's lifetime.
			FileUtils.deleteFile(mTempDir);
		}
	}

	/**
	 * bitmap转string
	 * 
	 * @param bitmap
	 * @return Base64编码的JPEG图片
	 */
	public static String bitmaptoString(Bitmap bitmap) {

		// 将Bitmap转换成字符串
		String string = null;
		ByteArrayOutputStream bStream = null;
		try {
			bStream = new ByteArrayOutputStream();
			// Compresses at JPEG quality 50 into memory. close() on a ByteArrayOutputStream has no
			// effect, so reading toByteArray afterwards is valid, and the second close in finally
			// is harmless.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bStream);
			bStream.flush();
			bStream.close();

			byte[] bytes = bStream.toByteArray();
			// Base64.DEFAULT inserts line breaks. stringtoBitmap decodes with the same flag, so
			// both directions agree.
			string = Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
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

	// 将String转换成BitMap
	public static Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// Invalid Base64 throws and returns null through the catch. Bytes that are not an
			// image make decodeByteArray return null without an exception.
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void showPopupWindow1(View v) {

		// The view and the list are rebuilt on every open. The sexlist layout is reused, and only
		// the entries differ from the sex list.
		view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.sexlist, null);
		listsex = (ListView) view.findViewById(R.id.listsex);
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
		groups.add("哈萨克族");
		groups.add("傣族");
		groups.add("黎族");
		groups.add("傈僳族");
		groups.add("佤族");
		groups.add("畲族");
		groups.add("高山族");
		groups.add("拉祜族");
		groups.add("水族");
		groups.add("东乡族");
		groups.add("纳西族");
		groups.add("景颇族");
		groups.add("柯尔克孜族");
		groups.add("土族");
		groups.add("达斡尔族");
		groups.add("仫佬族");
		groups.add("羌族");
		groups.add("布朗族");
		groups.add("撒拉族");
		groups.add("毛难族");
		groups.add("仡佬族");
		groups.add("锡伯族");
		groups.add("阿昌族");
		groups.add("普米族");
		groups.add("塔吉克族");
		groups.add("怒族");
		groups.add("乌孜别克族");
		groups.add("俄罗斯族");
		groups.add("鄂温克族");
		groups.add("崩龙族");
		groups.add("保安族");
		groups.add("裕固族");
		groups.add("京族");
		groups.add("塔塔尔族");
		groups.add("独龙族");
		groups.add("鄂伦春族");
		groups.add("赫哲族");
		groups.add("门巴族");
		groups.add("珞巴族");
		groups.add("基诺族");
		groups.add("外籍");
		groups.add("不详");
		SexAdapter groupAdapter = new SexAdapter(KsqFirst.this, groups);
		listsex.setAdapter(groupAdapter);

		int width = ksq_mzdmln.getWidth();
		// The popup is as wide as the ethnic-group row, and its height is fixed at 350 pixels so
		// the 58 entries scroll. xPos below is computed only for the log.
		popupWindow = new PopupWindow(view, width, 350);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int xPos = wm.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		Log.i("coder", "xPos:" + xPos);

		popupWindow.showAsDropDown(v, 0, 0);

		listsex.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen label is shown first, and mzdmlxnum then reads it back from the view
				// to set mzdm, so these two steps must stay in this order.
				String other = parent.getItemAtPosition(position).toString();
				nation.setText(other);
				mzdmlxnum();

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	private void showPopupWindow(View v) {

		view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.sexlist, null);
		listsex = (ListView) view.findViewById(R.id.listsex);
		groups = new ArrayList<String>();
		groups.add("男");
		groups.add("女");
		SexAdapter groupAdapter = new SexAdapter(KsqFirst.this, groups);
		listsex.setAdapter(groupAdapter);

		int width = ksq_sexln.getWidth();
		// Wrap-content height fits the two entries. The popup's width matches the sex row it drops
		// down from.
		popupWindow = new PopupWindow(view, width,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int xPos = wm.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		Log.i("coder", "xPos:" + xPos);

		popupWindow.showAsDropDown(v, 0, 0);

		listsex.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String other = parent.getItemAtPosition(position).toString();
				// Sets the label first, because xbdmnum reads the code's source text from the sex
				// view.
				sex.setText(other);
				xbdmnum();

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}
}
