/*
 * Shows the security-management screen: one shared click listener dispatches on the clicked view's
 * id, either returning from the title-bar back area or opening Xgdlmm, Xgzfmm or Czzfmm for the
 * three menu rows.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

public class Aqgl extends BaseActivity {

    RelativeLayout ntsmk_back;
    TextView ntsmk_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grzx_aqgl);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("安全管理");

        // The local aqgl_xhdlmm holds the view with id aqgl_xgdlmm; dispatch below matches on ids,
        // so the variable name plays no part in it.
        RelativeLayout aqgl_xhdlmm = (RelativeLayout) findViewById(R.id.aqgl_xgdlmm);
        RelativeLayout aqgl_xgzf = (RelativeLayout) findViewById(R.id.aqgl_xgzf);
        RelativeLayout aqgl_czzf= (RelativeLayout) findViewById(R.id.aqgl_czzf);
        // One listener serves all four views, and any id without a case falls to default and does
        // nothing.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        Aqgl.this.onBackPressed();
                        break;
                    case R.id.aqgl_xgdlmm:
                        intent = new Intent(Aqgl.this,
                                Xgdlmm.class);
                        startActivity(intent);
                        break;
                    case R.id.aqgl_xgzf:
                        intent = new Intent(Aqgl.this,
                                Xgzfmm.class);
                        startActivity(intent);
                        break;
                    case R.id.aqgl_czzf:
                        intent = new Intent(Aqgl.this,
                                Czzfmm.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
        // Listeners are attached only after every lookup above, so a layout lacking one of these
        // ids fails here with a null view.
        ntsmk_back.setOnClickListener(listener);
        aqgl_xhdlmm.setOnClickListener(listener);
        aqgl_xgzf.setOnClickListener(listener);
        aqgl_czzf.setOnClickListener(listener);
    }
}
