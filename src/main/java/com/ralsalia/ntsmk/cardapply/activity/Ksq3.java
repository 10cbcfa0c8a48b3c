/*
 * Final step of the card application, where the user attaches photos of the front and back of the
 * ID and submits everything collected so far. onCreate reads the previous step's extras into
 * bundle and, when flag is "2", preloads two cached photos. onActivityResult scales a picked image
 * and puts it in the matching slot. On submit, onClick checks both slots, the agreement box and
 * the network flag, then ApplyCard sends every extra plus both photos as strings to the PREORDER
 * service; rescode "1" replaces this screen with Ksq_jindu, anything else only shows a toast.
 */
package com.ralsalia.ntsmk.cardapply.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.ImageFileCache;

import org.json.JSONObject;

/**
 * 卡申请最后一步：上传证件正反面照片，同意快速申领卡协议后提交申请
 */
public class Ksq3 extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for the gallery pick; onActivityResult gets the same value back and uses it to
	 * choose the image slot.
	 */
	private static final int PHOTO_FACE = 1;// 证件正面
	private static final int PHOTO_BACK = 2;// 证件反面
	private ImageView ksq_img1, ksq_img2;
	private CheckBox tongyi;
	private TextView xy;
	private Button shangyibu, sq;
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private CustomProgressDialog cusproDialog;
	/**
	 * Latest submission task, kept so the progress dialog's cancel listener can cancel it.
	 */
	private ApplyCard applyCard;
	/**
	 * Extras from the previous step. onCreate calls equals on "flag", so that key must be present;
	 * the background call reads every other key again, and a missing key becomes null.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksq3);
		ksq_img1 = (ImageView) findViewById(R.id.ksq_img1);
		ksq_img2 = (ImageView) findViewById(R.id.ksq_img2);
		tongyi = (CheckBox) findViewById(R.id.tongyi);
		tongyi.setChecked(true);
		xy = (TextView) findViewById(R.id.xy);
		shangyibu = (Button) findViewById(R.id.shangyibu);
		sq = (Button) findViewById(R.id.sq);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("卡申请");
		LinearLayout L1 = (LinearLayout) findViewById(R.id.L1);
		L1.setOnTouchListener(this);
		ksq_img1.setOnClickListener(this);
		ksq_img2.setOnClickListener(this);
		xy.setOnClickListener(this);
		shangyibu.setOnClickListener(this);
		sq.setOnClickListener(this);
		ntsmk_back.setOnClickListener(this);

		bundle = getIntent().getExtras();
		// 重新申请（flag "2"）时显示上次的证件照片（Ksq/Ksq_jindu存入的ksq31、ksq32）
		if (bundle.getString("flag").equals("2")) {
			ImageFileCache Cache = new ImageFileCache("/tct.ntsmk/ksqtp");
			showPhoto(ksq_img1, Cache.getImage("ksq31"));
			showPhoto(ksq_img2, Cache.getImage("ksq32"));
		}
	}

	/**
	 * A null bitmap, such as an empty cache entry, leaves the slot untouched, so it still has no
	 * drawable and the submit check still asks for it.
	 */
	private void showPhoto(ImageView img, Bitmap bitmap) {
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
			img.setBackgroundResource(R.drawable.sbcx_bgtouming);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		case R.id.shangyibu:
			finish();
			break;
		case R.id.ksq_img1:
			gallery(PHOTO_FACE);
			break;
		case R.id.ksq_img2:
			gallery(PHOTO_BACK);
			break;
		case R.id.xy:
			startActivity(new Intent(this, Ksq_xieyi.class));
			break;
		case R.id.sq:
			// A slot counts as uploaded once it holds a drawable; the checks run front, back,
			// agreement, network, and only the first failure is shown.
			if (ksq_img1.getDrawable() == null) {
				Toastutil.makeText(this, "请上传证件正面照片");
			} else if (ksq_img2.getDrawable() == null) {
				Toastutil.makeText(this, "请上传证件反面照片");
			} else if (!tongyi.isChecked()) {
				Toastutil.makeText(this, "请同意该协议");
			} else if (NTSMKApplication.mNetWorkState) {
				applyCard = new ApplyCard();
				// A new task is made on every press, since an AsyncTask can be executed only once.
				applyCard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				Toastutil.makeText(this, "网络异常，请检查网络设置");
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 从相册选择证件照片
	 */
	private void gallery(int requestCode) {
		// The picker returns the chosen image's URI in the result intent, and requestCode comes
		// back unchanged.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result with no data keeps the current photo.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			// 宽度缩到800像素以内，控制上传大小
			if (bitmap.getWidth() > 800) {
				// The height keeps the aspect ratio: a 3000x4000 picture becomes 800 wide and 4000
				// * 800 / 3000, about 1066.7, high.
				bitmap = KsqFirst.zoomImage(bitmap, 800, bitmap.getHeight() * 800.0 / bitmap.getWidth());
			}
			// Any request code other than PHOTO_FACE fills the back slot.
			showPhoto(requestCode == PHOTO_FACE ? ksq_img1 : ksq_img2, bitmap);
		} catch (Exception e) {
			// If the image cannot be loaded, the slot keeps its old photo and the user sees no
			// message.
			e.printStackTrace();
		}
	}

	private String photo(ImageView img) {
		// The cast holds because showPhoto fills slots with setImageBitmap, and this is only
		// reached after the submit checks found both drawables non-null.
		return KsqFirst.bitmaptoString(((BitmapDrawable) img.getDrawable()).getBitmap());
	}

	// 提交卡申请
	public class ApplyCard extends AsyncTask<String, Void, Boolean> {
		String methodName = "", returnCode = "", resultString = "";
		/**
		 * These initializers run when onClick constructs the task on the UI thread, so both photos
		 * are converted before the background work starts.
		 */
		String zjzpface = photo(ksq_img1);
		String zjzpback = photo(ksq_img2);

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Ksq3.this, "提交中...");
			}
			cusproDialog.setCancelable(true);
			// Cancelling the dialog cancels the task held in applyCard, which is the one just
			// started.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					applyCard.cancel(true);
				}
			});
			try {
				cusproDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName = ConstantUtils.PREORDER;
				// 姓名、性别、民族、国籍、证件类型、号码、有效期起止、出生日期、联系电话、手机、单位、户籍/居住/通讯地址、
				// 开户银行、单位简称、服务辖区、网点名称/地址/编号、代办人姓名/证件类型/号码、照片、证件正反面、申请标志；其余留空
				resultString = CallService.CardService2(methodName, bundle.getString("name"),
						bundle.getString("sex"), bundle.getString("nation"), bundle.getString("country"),
						bundle.getString("zjlx"), bundle.getString("zjnum"), bundle.getString("starttime"),
						bundle.getString("stoptime"), bundle.getString("birthday"), bundle.getString("lxdh"),
						bundle.getString("sjhm"), bundle.getString("dwmc"), bundle.getString("hjdz"),
						bundle.getString("jzdz"), bundle.getString("txdz"), bundle.getString("khyh"),
						bundle.getString("sqdwjc"), bundle.getString("fwxq"), bundle.getString("wdmc"),
						bundle.getString("wddz"), bundle.getString("wdbh"), bundle.getString("dbrxm"),
						bundle.getString("dbrzjlx"), bundle.getString("dbrzjhm"), bundle.getString("img"), zjzpface,
						zjzpback, bundle.getString("flag"), "", "", "", "", "", "", "", "");
				LogUtil.i("resultString", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as a network failure, ends the task with false and leads to
				// the network toast.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// The dialog is closed before the result is checked, so it goes away on every
				// path.
				cusproDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!result) {
				Toastutil.makeText(Ksq3.this, "网络异常，请检查网络设置");
				return;
			}
			try {
				// A reply that is not JSON or has no rescode falls through to the catch and the
				// failure toast.
				returnCode = new JSONObject(resultString).getString("rescode");
				LogUtil.i("返回码：", returnCode);
				if (returnCode.equals("1")) {
					// 已提交，等待基本信息审核：显示办卡进度
					Toastutil.makeText(Ksq3.this, "申请提交成功");
					Intent intent = new Intent(Ksq3.this, Ksq_jindu.class);
					intent.putExtra("name", bundle.getString("name"));
					intent.putExtra("zjlx", bundle.getString("zjlx"));
					intent.putExtra("zjnum", bundle.getString("zjnum"));
					intent.putExtra("returnCode", "10");
					// Finishing first removes this form from the back stack, so Back from the
					// progress screen does not return to it.
					finish();
					startActivity(intent);
				} else {
					Toastutil.makeText(Ksq3.this, "申请提交失败，请稍后重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toastutil.makeText(Ksq3.this, "申请提交失败，请稍后重试");
			}
		}
	}
}
