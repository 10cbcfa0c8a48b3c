/*
 * Shows the card query menu: a one-entry list built from parallel text and icon arrays, plus a
 * back button in the title bar. Tapping the entry at position 0 opens Jyjlcx_wnfc without adding
 * any extras to the intent.
 */
package com.ralsalia.ntsmk.Kyy.kcx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Kcx extends BaseActivity {

    RelativeLayout ntsmk_back;
    TextView ntsmk_title;

    /**
     * itemTexts and itemIcons are parallel arrays read by the same index in the loop below. Their
     * lengths must match, or the loop throws ArrayIndexOutOfBoundsException.
     */
    private String[] itemTexts = {"交易记录查询"};
    private int[] itemIcons = {R.drawable.jiantou};
    private List<Map<String, Object>> kcx_lisitems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcx);

        LinearLayout kcx = (LinearLayout) findViewById(R.id.kcx);
        // The activity itself is passed as the touch listener, which requires BaseActivity to
        // implement View.OnTouchListener.
        kcx.setOnTouchListener(this);

        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);

        ntsmk_title.setText("卡查询");
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        };
        ntsmk_back.setOnClickListener(listener);

        kcx_lisitems = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < itemTexts.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("kcx_t", itemTexts[i]);
            listItem.put("kcx_i", itemIcons[i]);
            kcx_lisitems.add(listItem);
        }

        // Keys kcx_t and kcx_i bind in order to kcx_tv and kcx_iv in each kcx_l row. SimpleAdapter
        // treats the Integer icon value as an image resource id.
        SimpleAdapter adapter = new SimpleAdapter(this, kcx_lisitems, R.layout.kcx_l,
                new String[]{"kcx_t", "kcx_i"}, new int[]{R.id.kcx_tv, R.id.kcx_iv});

        ListView kcx_lv = (ListView) findViewById(R.id.kcx_lv);
        kcx_lv.setAdapter(adapter);
        kcx_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0 has a destination; a new entry in itemTexts needs its own branch
                // here.
                if (position == 0) {
                    Intent intent = new Intent(Kcx.this,
                            Jyjlcx_wnfc.class);
                    startActivity(intent);
                }
            }
        });
    }
}
