/*
 * Shows the result screen after a successful transfer. onCreate reads the payee nickname and the
 * amount from the intent extras, displays them, and wires one shared click listener to three
 * views. The back bar returns to the previous screen. The finish button returns to MainActivity
 * with CLEAR_TOP. The order detail row opens Ddxq with the order number held in
 * ConstantUtils.zzddh, which must be set before this screen opens.
 */
package com.ralsalia.ntsmk.smzf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;

/**
 * 转账成功界面
 *
 */

public class Zzcg extends BaseActivity {
    private RelativeLayout ntsmk_back,ddxq;
    private TextView skf, zzje, ntsmk_title;
    private Button zzcg_wc;
    private String nickName, je;// 收款方 转账金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxzh_zzcg);
        Bundle bundle = this.getIntent().getExtras();
        nickName = bundle.getString("nickName");

        skf = (TextView) this.findViewById(R.id.skf);
        zzje = (TextView) this.findViewById(R.id.zzje);
        zzcg_wc = (Button) this.findViewById(R.id.zzcg_wc);
        ddxq = (RelativeLayout) this.findViewById(R.id.ddxq);
        ntsmk_back = (RelativeLayout) this.findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) this.findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("转账");
        skf.setText(nickName);
        je = bundle.getString("zzje");
        // The "zzje" extra must be a numeric string. It is parsed and shown with two decimals, so
        // "12.5" appears as 12.50; a missing or non-numeric value throws during onCreate.
        zzje.setText(String.format("%.2f", Double.parseDouble(je)));
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        Zzcg.this.onBackPressed();
                        break;

                    case R.id.zzcg_wc:
                        Intent nfcye = new Intent(Zzcg.this, MainActivity.class);
                        // CLEAR_TOP finishes the activities above an existing MainActivity in the
                        // task, this one included, instead of stacking a new home screen on top.
                        nfcye.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(nfcye);
                        break;
                    case R.id.ddxq:
                        Intent ddxq = new Intent(Zzcg.this, Ddxq.class);
                        ddxq.putExtra("order_no",ConstantUtils.zzddh);
                        LogUtil.i("传给详情页面的order_no：",ConstantUtils.zzddh);
                        startActivity(ddxq);
                        break;
                    default:
                        break;
                }
            }
        };
        ntsmk_back.setOnClickListener(listener);
        zzcg_wc.setOnClickListener(listener);
        ddxq.setOnClickListener(listener);
    }

}
