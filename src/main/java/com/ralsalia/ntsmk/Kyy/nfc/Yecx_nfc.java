/*
 * Shows a card's balance read over NFC. Foreground dispatch sends tag scans back to this activity,
 * where each intent's tag goes to CardManager.loadye and the returned list fills the card-number
 * and balance fields. The launch intent takes the same path, so a tag that started the activity is
 * shown at once. When no data comes back, the tap-card prompt panel is shown instead. Dispatch is
 * switched on in onResume and off in onPause, and the window title reports whether NFC is absent,
 * on or off.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

import java.util.List;

import org.ksoap2.apache.http.util.TextUtils;

public class Yecx_nfc extends BaseActivity {
    TextView ntsmk_title;
    RelativeLayout ntsmk_back;
    private NfcAdapter nfcAdapter;
    /**
     * Built in onCreate and handed to foreground dispatch; its SINGLE_TOP intent makes a scan
     * reach this running instance through onNewIntent rather than start a new copy.
     */
    private PendingIntent pendingIntent;
    private TextView textView_zjkh;
    private TextView textView_zjye;
    private TextView textView_ye;
    private TextView textView_kh;
    private LinearLayout nfcye_ln2;
    private LinearLayout nfcye_ln1;
    private Resources res;
    private RelativeLayout LinearLayout_ckt;
    private ImageView imageView_ckt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yecx_nfc);
        LinearLayout l1 = findViewById(R.id.l1);
        l1.setOnTouchListener(this);
        Animation animation= AnimationUtils.loadAnimation(this,R.anim.er);
        imageView_ckt = (ImageView) findViewById(R.id.imageView_ckt);
        imageView_ckt.startAnimation(animation);
        animation.setStartOffset(1000);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("余额查询");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        onBackPressed();
                        break;
                }
            }
        };
        ntsmk_back.setOnClickListener(listener);
        Resources res = getResources();
        // Must be set before the onNewIntent call below, which passes res to CardManager.loadye.
        this.res = res;
        initViews();
        // Null on devices without NFC; each later use checks for null first.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Handles the launching intent like a later scan; with no tag extra, info stays null and
        // showDataye falls through to showHint.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        List<String> info = null;
        if(tag != null)
            info = CardManager.loadye(tag,res);
        showDataye(info);
    }

    private void initViews() {
        textView_kh = (TextView) findViewById(R.id.textView_nfc_kh);
        textView_ye = (TextView) findViewById(R.id.textView_ye);
        textView_zjkh = (TextView) findViewById(R.id.textView_nfc_zjkh);
        textView_zjye = (TextView) findViewById(R.id.textView_nfc_zjye);
        LinearLayout_ckt = (RelativeLayout) findViewById(R.id.LinearLayout_ckt);
        nfcye_ln1 = (LinearLayout) findViewById(R.id.yenfc_ln1);
        nfcye_ln2 = (LinearLayout) findViewById(R.id.yenfc_ln2);
    }

    public void func_back(View view) {
        super.finish();
    }

    //显示处理后的信息
    private void showDataye(List<String> info) {
        // A non-empty list must hold at least seven entries, since indexes 0, 2, 4 and 6 are read.
        // Each balance row is hidden when its text is empty, so a card with only a main balance
        // shows one row, and the prompt panel is hidden once data is shown.
        if (info != null && info.size() != 0){
            textView_kh.setText(info.get(0));
            textView_ye.setText(info.get(2));
            textView_zjkh.setText(info.get(4));
            textView_zjye.setText(info.get(6));
            String ye = textView_ye.getText().toString();
            String ye1 = textView_zjye.getText().toString();
            if (TextUtils.isEmpty(ye)){
                nfcye_ln1.setVisibility(View.GONE);
            }else {
                nfcye_ln1.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(ye1)){
                nfcye_ln2.setVisibility(View.GONE);
            }else {
                nfcye_ln2.setVisibility(View.VISIBLE);
            }
            LinearLayout_ckt.setVisibility(View.GONE);
        }else {
            showHint();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enableForegroundDispatch in onResume, so dispatch is active only while this
        // screen is in front.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {

            // Registers CardManager's intent filters and tech lists, so matching tags are
            // delivered to pendingIntent.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);

            // With NFC switched off, a dialog offers the system NFC settings (yes) or closes this
            // screen (no); it appears again on every resume while NFC stays off.
            if (!nfcAdapter.isEnabled()) {
                new AlertDialog.Builder(this).setTitle("NFC未打开").
                setMessage("是否对NFC进行设置?").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent =  new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                        startActivity(intent);
                    }
                }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();
            }
        }
        // Runs even without an adapter, so the title also reports the not-found case.
        refreshStatus();
    }

    private void refreshStatus() {
        Resources r = res;
        String tip;
        if (nfcAdapter == null)
            tip = r.getString(R.string.tip_nfc_notfound);
        else if (nfcAdapter.isEnabled())
            tip = r.getString(R.string.tip_nfc_enabled);
        else
            tip = r.getString(R.string.tip_nfc_disabled);
        // The title reads the app name, then "  --  ", then the status tip.
        StringBuilder s = new StringBuilder(r.getString(R.string.app_name)).append("  --  ").append(tip);
        setTitle(s);
    }

    private void showHint() {
        // With an adapter present the prompt panel is shown whether NFC is on or off; with no
        // adapter the views are left unchanged.
        if (nfcAdapter != null){
            if (nfcAdapter.isEnabled()){
                LinearLayout_ckt.setVisibility(View.VISIBLE);
            }else {
                LinearLayout_ckt.setVisibility(View.VISIBLE);
            }
        }
    }
}
