/*
 * Shows a paged, pull-to-refresh list of topic items fetched from the get_zhuanti_list endpoint.
 * Tapping a row opens FindDetailActivity with that item's detail URL. pageCount and isBottom are
 * shared between the first load, refresh and load-more. A first load or a refresh refills flist
 * from page 1, and load-more appends the next page until a page of fewer than 10 entries arrives.
 * Every request ends by stopping the XListView indicators. FindAdapter renders flist directly, so
 * each change to flist is followed by notifyDataSetChanged.
 */
package com.prilavia.baiheyisheng.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.FindBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.prilavia.baiheyisheng.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FindListActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.top_bar)
    private TopBar topbar;
    @ViewInject(R.id.find_listview)
    private XListView find_listview;
    /**
     * Next page number to request; a first load sends 1 and leaves this at 2.
     */
    private int pageCount = 1;
    private List<FindBean> flist;
    /**
     * Stays true until a short (final) page has been appended. After that, load-more only shows
     * the last-page toast and appends nothing, until a first load or refresh sets it true again.
     */
    private boolean isBottom = true;
    /**
     * Stored user id, read once in initView and sent with every page request.
     */
    private int uid;
    /**
     * Its callback handles no messages; the handler is used only by onRefresh, to delay the reload
     * by 2000 ms.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });
    private FindAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        ViewInjectUtils.inject(this);
        // initView must come first, because it creates flist, the adapter and uid, which initData
        // and its request rely on.
        initView();
        initData();
        event();
    }

    private void event() {
        find_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle=new Bundle();
                // position is shifted down by one before indexing flist, so list position 1 opens
                // flist's first item.
                bundle.putString("url",flist.get(position-1).getDetail_url());
                activitutils.changeview(FindListActivity.this,FindDetailActivity.class,bundle);
            }
        });
    }

    /**
     * With isFrist true the list is replaced by the reply; with false the reply is appended. The
     * page number and uid are sent as body parameters on a GET.
     */
    public void getFindsInfo(final boolean isFrist){
        if (HttpUtils.hasActiveNet(this)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_zhuanti_list");
            params.addBodyParameter("p", "" + pageCount);
            params.addBodyParameter("uid", "" + uid);
            x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                        if (!isFrist) {
                            // The page-size test parses the reply with getCommentsInfo, while the
                            // appended items come from getFindsList. A null from getCommentsInfo
                            // leaves both the list and pageCount unchanged.
                            if(JsonExplainUtils.getCommentsInfo(result) != null) {
                                if (JsonExplainUtils.getCommentsInfo(result).size() < 10) {
                                    // Trace: the first load sends p=1 and sets pageCount to 2. A
                                    // load-more that returns 10 items sends p=2 and moves
                                    // pageCount to 3. A reply of 4 items is appended, isBottom
                                    // turns false and pageCount stays at 3, so the next load-more
                                    // asks for p=3 again and only shows the last-page toast.
                                    if (isBottom) {
                                        flist.addAll(JsonExplainUtils.getFindsList(result));
                                        adapter.notifyDataSetChanged();
                                        isBottom = false;
                                    } else {
                                        activitutils.MyToast(FindListActivity.this, "最后一页啦～",false);
                                    }
                                } else {
                                    pageCount++;
                                    flist.addAll(JsonExplainUtils.getFindsList(result));
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // A first load or a refresh advances the page whatever the item count,
                            // and re-arms isBottom so a later short page can still be appended
                            // once.
                            pageCount++;
                            isBottom = true;
                            // During a refresh the old rows stay on screen until the reply
                            // arrives; clearing here replaces them in one step.
                            flist.clear();
                            flist.addAll(JsonExplainUtils.getFindsList(result));
                            adapter.notifyDataSetChanged();
                        }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    activitutils.MyToast(FindListActivity.this, "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    // xUtils calls this after success, error or cancel, so the pull indicators
                    // stop and the refresh label is set to "刚刚".
                    find_listview.stopRefresh();
                    find_listview.stopLoadMore();
                    find_listview.setRefreshTime("刚刚");
                }
            });
        }else {
            activitutils.MyToast(FindListActivity.this, "当前网络不可用...", false);
            // With no network, no request is sent and onFinished never runs, so the indicators are
            // stopped here instead.
            find_listview.stopRefresh();
            find_listview.stopLoadMore();
        }
    }

    private void initView() {
        // Both pull directions are enabled, and this activity receives their callbacks through
        // IXListViewListener.
        find_listview.setPullLoadEnable(true);
        find_listview.setPullRefreshEnable(true);
        find_listview.setXListViewListener(this);

        flist = new ArrayList<>();
        topbar.setTitle("医学论坛");
        uid= LocalUserInfo.getInstance(this).getUserInfoInt("id");
        adapter = new FindAdapter(this);
        find_listview.setAdapter(adapter);

        topbar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initData(){
        // Resets to page 1 and loads with isFrist true, which also clears the end-of-list state
        // kept in isBottom.
        flist.clear();
        pageCount=1;
        getFindsInfo(true);
    }

    @Override
    public void onRefresh() {
        // The reload starts 2000 ms after the pull and resets pageCount to 1 first, so a refresh
        // fetches page 1.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    pageCount=1;
                    getFindsInfo(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.print(e.getMessage());
                }
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        try {
            // Load-more runs at once and requests the current pageCount.
            getFindsInfo(false);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.print(e.getMessage());
        }
    }

    /**
     * Reads flist directly, so its row count follows the list; getItemId returns the position
     * itself.
     */
    class FindAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private ImageOptions imageOptions;
        public FindAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setFadeIn(true).build();
        }

        @Override
        public int getCount() {
            return flist.size();
        }

        @Override
        public Object getItem(int position) {
            return flist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FindBean fb = flist.get(position);
            // convertView is reused when one is given, but the child views are looked up on every
            // call and this ViewHolder is not stored with the row.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_find, null);
            }
            viewHolder.find_item_iv = (ImageView) convertView.findViewById(R.id.find_item_iv);
            viewHolder.find_item_type = (TextView) convertView.findViewById(R.id.find_item_type);
            viewHolder.find_item_time = (TextView) convertView.findViewById(R.id.find_item_time);
            viewHolder.find_item_title = (TextView) convertView.findViewById(R.id.find_item_title);

            String type=fb.getCategory();
            String time=fb.getCtime();
            String title=fb.getTitle();

            // The image URL is constant.Findpic followed by the item's image1 value, and the image
            // is stretched with FIT_XY and faded in.
            x.image().bind(viewHolder.find_item_iv, constant.Findpic + fb.getImage1(), imageOptions);
            viewHolder.find_item_type.setText(type);
            viewHolder.find_item_time.setText(time);
            viewHolder.find_item_title.setText(title);
            return convertView;
        }

        class ViewHolder {
            private ImageView find_item_iv;
            private TextView find_item_type;
            private TextView find_item_time;
            private TextView find_item_title;
        }
    }

}
