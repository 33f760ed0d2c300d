/*
 * Shows a fixed example case as a horizontal strip of eight sample images loaded from the Realpic
 * base. Tapping one opens ViewPagerImagesActivity at that image, with the whole list passed along.
 */
package com.prilavia.baiheyisheng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.HorizontalListViewAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.widget.HorizontalListView;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

public class CaseSimpleActivity extends BaseActivity {
    @Bind(R.id.top_bar)
    TopBar topBar;

    @Bind(R.id.case_simple_hl)
    HorizontalListView caseSimpleHl;

    List<String> imagesList;
    HorizontalListViewAdapter hListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_simple);
        // Binding has to come first, because initView and initData use topBar and caseSimpleHl,
        // and event attaches a listener to the strip.
        ButterKnife.bind(this);
        initView();
        initData();
        event();

    }

    private void event() {
        caseSimpleHl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // The cast holds because initData always assigns an ArrayList. temp_page is the
                // tapped index, so tapping the third thumbnail opens the viewer at index 2.
                b.putStringArrayList("images", (ArrayList<String>) imagesList);
                b.putInt("temp_page", position);
                activitutils.changeviewNewTask(CaseSimpleActivity.this, ViewPagerImagesActivity.class, b);
            }
        });
    }

    private void initData() {
        imagesList = new ArrayList<>();
        // The files are added in display order, so each list index is both the thumbnail position
        // and the viewer's start page.
        imagesList.add(constant.Realpic + "cas_sam_one.jpg");
        imagesList.add(constant.Realpic + "cas_sam_two.jpg");
        imagesList.add(constant.Realpic + "cas_sam_three.jpg");
        imagesList.add(constant.Realpic + "cas_sam_four.jpg");
        imagesList.add(constant.Realpic + "cas_sam_five.jpg");
        imagesList.add(constant.Realpic + "cas_sam_six.jpg");
        imagesList.add(constant.Realpic + "cas_sam_seven.jpg");
        imagesList.add(constant.Realpic + "cas_sam_eight.jpg");
        hListViewAdapter = new HorizontalListViewAdapter(this, imagesList);
        caseSimpleHl.setAdapter(hListViewAdapter);
    }

    private void initView() {
        topBar.setTitle("病例范例");
        topBar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
