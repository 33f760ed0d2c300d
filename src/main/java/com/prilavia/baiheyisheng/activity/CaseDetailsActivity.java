/*
 * Shows one case record fetched by the id passed in the Intent: the doctor's avatar and summary, a
 * swipeable image pager with a matching thumbnail strip and counter, tags, and the comment list.
 * initView creates empty lists and their adapters first, then getCaseDetail fetches the record
 * and, on a "true" state, fills the views, rebuilds the pager and pushes the new lists into the
 * adapters. Sending a comment posts it and, on an "ok" state, fetches the detail again so the
 * comment list and count refresh. The share button opens a board of five platforms and shares a
 * link built from the case id.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.CaseDetailBean;
import com.prilavia.baiheyisheng.Bean.CaseDetailListBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.CaseDetailCommentListAdapter;
import com.prilavia.baiheyisheng.adapter.HorizontalListViewAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.views.ScrollViewWithListView;
import com.prilavia.baiheyisheng.widget.HorizontalListView;
import com.prilavia.baiheyisheng.widget.TagView.TagBaseAdapter;
import com.prilavia.baiheyisheng.widget.TagView.TagCloudLayout;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles its own clicks for back, share, send and the avatar in onClick, dispatching on the view
 * id.
 */
public class CaseDetailsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.top_bar)
    private TopBar top_bar;

    @ViewInject(R.id.case_details_ViewPager)
    private ViewPager case_details_ViewPager;

    @ViewInject(R.id.case_details_hl)
    private HorizontalListView case_details_hl;

    @ViewInject(R.id.case_details_tag_ll)
    private TagCloudLayout case_details_tag_ll;

    @ViewInject(R.id.case_detail_lv)
    private ScrollViewWithListView case_detail_lv;

    @ViewInject(R.id.case_details_avatar)
    private ImageView case_details_avatar;

    @ViewInject(R.id.case_details_type)
    private TextView case_details_type;

    @ViewInject(R.id.case_detail_commentCount)
    private TextView case_detail_commentCount;

    @ViewInject(R.id.case_details_doctorinfo)
    private TextView case_details_doctorinfo;

    @ViewInject(R.id.case_details_zhenduan)
    private TextView case_details_zhenduan;

    @ViewInject(R.id.case_details_zhusu)
    private TextView case_details_zhusu;

    @ViewInject(R.id.case_details_imagecount)
    private TextView case_details_imagecount;

    @ViewInject(R.id.case_detail_et_ping)
    private TextView case_detail_et_ping;

    @ViewInject(R.id.case_detail_et_send)
    private Button case_detail_et_send;

    /**
     * Public page for this case: PRILAVIA_CASE followed by the id. The share link appends
     * "/type/1" to it.
     */
    private String Weburl;


    /**
     * The list the thumbnail strip adapter is created with. It stays empty until a detail load
     * hands the images to the adapter through updateData.
     */
    List<String> imagesList;

    List<String> tagsList;

    HorizontalListViewAdapter hListViewAdapter;

    TagBaseAdapter tagBaseAdapter;

    /**
     * Comment list given to the comment adapter when it is created. Each later load passes its
     * list in through updateData.
     */
    List<CaseDetailListBean> cdlblist;

    CaseDetailCommentListAdapter caseDetailCommentListAdapter;
    /**
     * Last loaded case. It is null until the first successful fetch, and both the avatar click and
     * the pager's image viewer read from it.
     */
    CaseDetailBean caseDetailBean;
    /**
     * Case id from the Intent, or 0 when the extra is missing. myId is the signed-in user's id,
     * sent as uid with each comment.
     */
    int id;
    int myId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_details);
        // Injection must run before initView and event, because both dereference the annotated
        // view fields.
        ViewInjectUtils.inject(this);
        initView();
        event();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Every result is passed on to the share SDK so it can finish a share when the
            // platform app returns to this screen.
            UMShareAPI.get(CaseDetailsActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    private void event() {
        // Tapping a thumbnail highlights it and moves the pager to the same index, so strip
        // positions and page positions match one to one.
        case_details_hl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hListViewAdapter.setSelectIndex(position);
                case_details_ViewPager.setCurrentItem(position);
            }
        });
        case_detail_et_send.setOnClickListener(this);
        case_details_avatar.setOnClickListener(this);
    }

    private void initView() {
        top_bar.setTitle("病例详情");
        top_bar.getTitleleft_back().setOnClickListener(this);
        top_bar.getBar_btn_share().setVisibility(View.VISIBLE);
        top_bar.getBar_btn_share().setOnClickListener(this);

        // An id of 0 (missing extra) skips the fetch below and leaves the screen with empty lists.
        id = getIntent().getIntExtra("id", 0);
        Weburl = constant.PRILAVIA_CASE+id;
        myId = LocalUserInfo.getInstance(this).getUserInfoInt("id");
        imagesList = new ArrayList<>();

        tagsList = new ArrayList<>();

        cdlblist = new ArrayList<>();

        hListViewAdapter = new HorizontalListViewAdapter(this, imagesList);
        case_details_hl.setAdapter(hListViewAdapter);

        tagBaseAdapter = new TagBaseAdapter(this, tagsList);
        case_details_tag_ll.setAdapter(tagBaseAdapter, true);

        caseDetailCommentListAdapter = new CaseDetailCommentListAdapter(this, cdlblist);
        case_detail_lv.setAdapter(caseDetailCommentListAdapter);

        if (id != 0) {
            getCaseDetail(id);
        }
    }

    /**
     * Builds one ImageView per URL up front and starts each image load. The pager adapter then
     * only adds and removes these same views, so a page scrolled away and back reuses its view
     * instead of rebuilding it.
     */
    private void initPager(final List<String> ImageUrl_temp) {
        final ImageView[] mImageViews = new ImageView[ImageUrl_temp.size()];

        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(CaseDetailsActivity.this);
            mImageViews[i] = imageView;
            x.image().bind(imageView, ImageUrl_temp.get(i), SystemUtils.getImageOptionsCase());
        }

        case_details_ViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ImageUrl_temp.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view from the container keeps it in mImageViews, ready for
                // instantiateItem to add it again.
                container.removeView(mImageViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                container.addView(mImageViews[position]);
                // Tapping a page opens the full-screen viewer with the whole image list of the
                // loaded case and the tapped index as temp_page.
                mImageViews[position].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imagesList != null) {

                            Bundle b = new Bundle();
                            b.putStringArrayList("images", (ArrayList<String>) caseDetailBean.getImage());
                            b.putInt("temp_page", position);
                            activitutils.changeview(CaseDetailsActivity.this, ViewPagerImagesActivity.class, b);
                        }

                    }
                });

                return mImageViews[position];
            }
        });

        case_details_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: selecting position 2 of 5 images shows "3/5".
                case_details_imagecount.setText(position + 1 + "/" + ImageUrl_temp.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void getCaseDetail(int id) {
        // Without a network the screen closes at once instead of showing empty fields.
        // sendNewComment, by contrast, only shows a toast.
        if (HttpUtils.hasActiveNet(this)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "case_detail");
            params.addBodyParameter("id", "" + id);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    // Detail responses signal success with the state "true". The parsed bean
                    // replaces caseDetailBean before any view reads it.
                    if (state.equals("true")) {
                        caseDetailBean = JsonExplainUtils.getCaseDetail(result);

                        x.image().bind(case_details_avatar, constant.bigpic + caseDetailBean.getDoctor_info().getPicture(), SystemUtils.getAvatarOptions());

                        String hospital = caseDetailBean.getDoctor_info().getHospital();
                        // Long hospital names keep their first 4 and last 3 characters, so a
                        // 10-character name "ABCDEFGHIJ" shows as "ABCD...HIJ". Names of 8 or
                        // fewer characters stay whole.
                        if (hospital.length() >= 9) {
                            hospital = hospital.substring(0, 4) + "..." + hospital.substring(hospital.length() - 3, hospital.length());
                        }


                        case_details_doctorinfo.setText(caseDetailBean.getDoctor_info().getName() + " " + hospital + " " + caseDetailBean.getDoctor_info().getKeshi() + " " + caseDetailBean.getDoctor_info().getZhicheng());

                        // The type label stays visible only when is_help equals 1.
                        if (caseDetailBean.getIs_help() != 1) {
                            case_details_type.setVisibility(View.GONE);
                        }
                        // The counter starts at page 1 using the server's image count.
                        // onPageSelected later counts from the list size as the user swipes.
                        case_details_imagecount.setText("1/" + caseDetailBean.getImage_count());
                        case_details_zhusu.setText("主诉：" + caseDetailBean.getZhusu());
                        case_details_zhenduan.setText("诊断：" + caseDetailBean.getZhenduan());
                        case_detail_commentCount.setText("评论(" + caseDetailBean.getComment_list().size() + ")");
                        // initPager installs a new PagerAdapter on each load, so a fetch after
                        // commenting rebuilds every page view.
                        initPager(caseDetailBean.getImage());
                        hListViewAdapter.updateData(caseDetailBean.getImage());
                        tagBaseAdapter.updateData(caseDetailBean.getTag());
                        caseDetailCommentListAdapter.updateData(caseDetailBean.getComment_list());
                    } else if (state.equals("error")) {
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(x.app(), msg, false);
                    } else if (state.equals("jsonerror")) {
                        activitutils.MyToast(x.app(), "json解析失败", false);
                    } else {
                        activitutils.MyToast(x.app(), "网络异常", false);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Request failures show the raw exception message in a long toast on the
                    // application context.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(CaseDetailsActivity.this, "取消加载数据", false);
                }

                @Override
                public void onFinished() {

                }

            });
        } else {
            activitutils.MyToast(this, "当前网络不可用...", false);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back_btn:
                finish();
                break;
            case R.id.bar_btn_share:
                // Opens the share board limited to displaylist. Picking a platform runs
                // shareBoardlistener.
                new ShareAction(CaseDetailsActivity.this).setDisplayList(displaylist)
                        .setShareboardclickCallback(shareBoardlistener).open();
                break;
            case R.id.case_detail_et_send:
                String content = case_detail_et_ping.getText().toString();
                // Empty input is refused with a toast and nothing is sent.
                if (content != null && content.length() > 0) {
                    int is_approved = LocalUserInfo.getInstance(CaseDetailsActivity.this).getUserInfoInt("is_approved");

                    // Only users whose stored is_approved value is 2 may post. Any other value
                    // shows activitutils.ShowDialog instead.
                    if (is_approved == 2) {
                        sendNewComment(id, myId, content);
                    } else {
                        activitutils.ShowDialog(CaseDetailsActivity.this);
                    }

                } else {
                    activitutils.MyToast(this, "请写点什么在评论吧...", false);
                }

                break;

            case R.id.case_details_avatar:
                // The doctor is known only once the detail has loaded.
                if (caseDetailBean == null) {
                    break;
                }
                Bundle bd = new Bundle();
                bd.putString("hxid", caseDetailBean.getDoctor_info().getPhone());
                activitutils.changeview(this, CommentDoctorInfoActivity.class, bd);
                break;


        }
    }


    UMImage image = new UMImage(this,
            constant.Realpic+"icon.png");// 加载urlImage

    /**
     * Platforms offered on the share board, in this order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

// 自定义平台跳转回调函数

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(CaseDetailsActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CaseDetailsActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(CaseDetailsActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the share once a platform is picked. For case id 42 the link is PRILAVIA_CASE +
     * "42/type/1", sent with fixed text, a fixed title and the icon image. The outcome is reported
     * to umShareListener.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            new ShareAction(CaseDetailsActivity.this).setPlatform(share_media)
                    .setCallback(umShareListener)
                    .withText("微病例")
                    .withMedia(image)
                    .withTitle("白鹤医生")
                    .withTargetUrl(Weburl + "/type/1")
                    .share();
        }
    };

    public void sendNewComment(final int id, int uid, String content) {
        if (HttpUtils.hasActiveNet(this)) {

            // The dialog is shown before the request and dismissed in onFinished, which xUtils
            // calls after success, error or cancel alike.
            final ProgressDialog pd = activitutils.getProgressDialog(CaseDetailsActivity.this);
            pd.setMessage("评论中...");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "comment_case");
            params.addBodyParameter("id", "" + id);
            params.addBodyParameter("uid", "" + uid);
            params.addBodyParameter("content", content);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onFinished() {
                    pd.dismiss();
                }

                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    // Comment responses signal success with "ok", unlike the "true" that
                    // getCaseDetail checks for.
                    if (state.equals("ok")) {
                        case_detail_et_ping.setText("");
                        // Fetching the detail again is what refreshes the comment list and the
                        // count. The new comment is not added locally.
                        getCaseDetail(id);
                        hideKeyboard();
                        activitutils.MyToast(CaseDetailsActivity.this, "评论成功", false);
                    } else if (state.equals("error")) {
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(CaseDetailsActivity.this, msg, false);
                    } else if (state.equals("jsonerror")) {
                        activitutils.MyToast(CaseDetailsActivity.this, "json解析失败", false);
                    } else {
                        activitutils.MyToast(CaseDetailsActivity.this, "网络异常", false);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(CaseDetailsActivity.this, "取消加载数据", false);
                }
            });
        } else {
            activitutils.MyToast(CaseDetailsActivity.this, "当前网络不可用...", false);
        }
    }


    /**
     * Hides the soft keyboard for the focused view, but only when the input method reports itself
     * active.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
//        isOpen若返回true，则表示输入法打开
        if (isOpen) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
