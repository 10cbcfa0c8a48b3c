/*
 * Shows the result of a successful withdrawal: a masked bank card number taken from
 * ConstantUtils.YHKH and the amount passed in the "je" extra. The finish button opens Kyy_wdsy
 * with CLEAR_TOP, while the back button simply returns to the previous screen.
 */
package com.ralsalia.ntsmk.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;

/**
 * 提现成功页面
 */
public class Kyy_txcg extends BaseActivity {
    TextView ntsmk_title, txcg_yhkh, txcg_txje;
    RelativeLayout ntsmk_back;
    Button wc;

    String yhkh, txje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txcg);
        Bundle bundle = this.getIntent().getExtras();
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("提现");
        wc = (Button) findViewById(R.id.wc);
        txcg_yhkh = (TextView) findViewById(R.id.txcg_yhkh);
        txcg_txje = (TextView) findViewById(R.id.txcg_txje);
        yhkh = ConstantUtils.YHKH;
        // getExtras returns null when the intent carries no extras, so this screen expects the
        // caller to pass "je".
        txje = bundle.getString("je");
        // Keeps the first 4 characters and everything from index 14 on, with ten asterisks in
        // between. For example, a 19-digit number shows as its first 4 digits, then 10 asterisks,
        // then its last 5 digits. Card numbers shorter than 14 characters throw here.
        String kh1 = new StringBuffer().append(yhkh.substring(0, 4))
                .append("**********").append(yhkh.substring(14)).toString();
        txcg_yhkh.setText(kh1);
        txcg_txje.setText(txje);
        LinearLayout L3 = (LinearLayout) findViewById(R.id.L3);
        L3.setOnTouchListener(this);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        onBackPressed();
                        break;
                    case R.id.wc:
                        Intent intent1 = new Intent(Kyy_txcg.this,
                                Kyy_wdsy.class);
                        // If Kyy_wdsy is already in the task, every activity above it, including
                        // this one, is finished instead of a second copy being stacked on top.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        break;
                }
            }

        };
        ntsmk_back.setOnClickListener(listener);
        wc.setOnClickListener(listener);

    }


}
