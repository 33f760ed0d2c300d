/*
 * Lets the signed-in user record one mood for the day and shows it. On create, getTodayMood asks
 * the server for today's mood. If one exists, it fades in the selected panel with that mood's
 * name. Otherwise it fades in the two hidden button rows and the refresh link, then calls initData
 * to fill six buttons with mood names and ids. Tapping a filled button passes its text and id to
 * startAnimAndSetText, which posts the choice through addMood, swaps the rows for the selected
 * panel and disables the buttons; a successful post shows a score popup and updates the mood
 * image. The user id from LocalUserInfo goes into every request and into the history page address.
 */
package com.prilavia.baiheyisheng.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.moodBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.ScorePopWindow;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 心情记录主页面
 */
public class MoodNoteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Address of the mood history page, built in onCreate with the user's id as the uid query
     * value; onClick passes it to WebViewActivity under the key "url".
     */
    String moodHistory;
    @ViewInject(R.id.top_bar)
    private TopBar top_bar;
    @ViewInject(R.id.moodnote_buttongroup_1) //button1容器
    private LinearLayout moodnote_buttongroup_1;
    @ViewInject(R.id.moodnote_buttongroup_2)//button2容器
    private LinearLayout moodnote_buttongroup_2;
    @ViewInject(R.id.moodnote_buttongroup_select)//点击后的button容器
    private RelativeLayout moodnote_buttongroup_select;
    @ViewInject(R.id.moodnote_button_1)
    private Button moodnote_button_1;
    @ViewInject(R.id.moodnote_button_2)
    private Button moodnote_button_2;
    @ViewInject(R.id.moodnote_button_3)
    private Button moodnote_button_3;
    @ViewInject(R.id.moodnote_button_4)
    private Button moodnote_button_4;
    @ViewInject(R.id.moodnote_button_5)
    private Button moodnote_button_5;
    @ViewInject(R.id.moodnote_button_6)
    private Button moodnote_button_6;
    @ViewInject(R.id.moodnote_button_selector)//点击过以后的心情Button
    private Button moodnote_button_selector;
    @ViewInject(R.id.moodnote_time)
    private TextView moodnote_time;
    @ViewInject(R.id.moodnote_img)
    private ImageView moodnote_img;
    @ViewInject(R.id.moodnote_change)//换一批
    private TextView moodnote_change;
    @ViewInject(R.id.moodnote_histoarymood) //历史心情
    private TextView moodnote_histoarymood;

    /**
     * Used by every image load into moodnote_img. It is built in initView before any request
     * starts, so the callbacks that bind the image can rely on it being set.
     */
    ImageOptions imageOptions;
    /**
     * Created in initView and shown by addMood after a successful submission, anchored to the mood
     * image.
     */
    private ScorePopWindow scorePopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moodnote);
        // Must run right after setContentView and before initView, event and getTodayMood, because
        // every annotated view field stays unset until injection fills it from the layout.
        ViewInjectUtils.inject(this);
        moodHistory=constant.mainurl+"/jyly/app_app.php/faxian/lishixinqing?uid="+ LocalUserInfo.getInstance(this).getUserInfoInt("id");
        initView();
        event();
        // Runs last because its callback shows views that initView has just made invisible, and it
        // binds the image with imageOptions built there.
        getTodayMood();
    }


    //初始化按钮
    private void initData() {
        // Called from getTodayMood and from the refresh link. Each call posts to get_xinqing_list
        // and overwrites the six buttons' text and tags. Without a network only a toast appears
        // and the buttons keep their current values.
        if (HttpUtils.hasActiveNet(this)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_xinqing_list");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    // The state string from josnstate picks the branch: "true" carries data,
                    // "error" carries a server message, "jsonerror" means the reply could not be
                    // parsed, and anything else is reported as a network problem. The other
                    // requests in this class branch the same way.
                    if (state.equals("true")) {
                        // The parsed list's first six entries fill the buttons in order, entry 0
                        // on button 1 through entry 5 on button 6. Each entry's id goes into its
                        // button's tag, which onClick reads back as the mood id to submit.
                        List<moodBean> blist = JsonExplainUtils.getmoodList(result);//解析心情列表
                        //为心情按钮赋值
                        moodnote_button_1.setText(blist.get(0).getName());
                        moodnote_button_1.setTag(blist.get(0).getId());

                        moodnote_button_2.setText(blist.get(1).getName());
                        moodnote_button_2.setTag(blist.get(1).getId());

                        moodnote_button_3.setText(blist.get(2).getName());
                        moodnote_button_3.setTag(blist.get(2).getId());

                        moodnote_button_4.setText(blist.get(3).getName());
                        moodnote_button_4.setTag(blist.get(3).getId());

                        moodnote_button_5.setText(blist.get(4).getName());
                        moodnote_button_5.setTag(blist.get(4).getId());

                        moodnote_button_6.setText(blist.get(5).getName());
                        moodnote_button_6.setTag(blist.get(5).getId());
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
                    // Shows the exception message as a long toast; the buttons are left as they
                    // were.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            activitutils.MyToast(this, "当前网络不可用...", false);
        }
    }

    @Override
    public void onClick(View v) {
        // The mood buttons show before initData has filled them: until a button's tag (its mood
        // id) is set, a tap on it does nothing.
        if ((v.getParent() == moodnote_buttongroup_1 || v.getParent() == moodnote_buttongroup_2) && v.getTag() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.moodnote_button_1:
                // Reads the tag set by initData. The final argument submits the choice to the server.
                startAnimAndSetText(moodnote_button_1.getText().toString(), moodnote_button_1.getTag().toString(), true);
                // Disabling all six after the first choice keeps a second tap from posting another
                // mood; startAnimAndSetText has also hidden the rows by this point.
                setDisableAllButton();
                break;
            case R.id.moodnote_button_2:
                startAnimAndSetText(moodnote_button_2.getText().toString(), moodnote_button_2.getTag().toString(), true);
                setDisableAllButton();
                break;
            case R.id.moodnote_button_3:
                startAnimAndSetText(moodnote_button_3.getText().toString(), moodnote_button_3.getTag().toString(), true);
                setDisableAllButton();
                break;
            case R.id.moodnote_button_4:
                startAnimAndSetText(moodnote_button_4.getText().toString(), moodnote_button_4.getTag().toString(), true);
                setDisableAllButton();
                break;
            case R.id.moodnote_button_5:
                startAnimAndSetText(moodnote_button_5.getText().toString(), moodnote_button_5.getTag().toString(), true);
                setDisableAllButton();
                break;
            case R.id.moodnote_button_6:
                startAnimAndSetText(moodnote_button_6.getText().toString(), moodnote_button_6.getTag().toString(), true);
                setDisableAllButton();
                break;
            case R.id.moodnote_change:
                // Fetches the list again and refills the same six buttons in place; visibility and
                // enabled state are not touched here.
                initData();
                break;
            case R.id.moodnote_histoarymood:
                // WebViewActivity receives the history address built in onCreate under the key
                // "url".
                Bundle bundle=new Bundle();
                bundle.putString("url",moodHistory);
                activitutils.changeview(this, WebViewActivity.class,bundle);
            break;
            // event registers the top bar's left back view as a click source; a click with id
            // bar_back_btn closes the screen.
            case R.id.bar_back_btn:
                finish();
                break;
        }
    }

    /**
     * 将控件设置为不可点击
     */
    private void setDisableAllButton() {
        // Only the six mood buttons are disabled. Nothing in this class enables them again, so
        // they stay off for the rest of this activity's life.
        moodnote_button_1.setEnabled(false);
        moodnote_button_2.setEnabled(false);
        moodnote_button_3.setEnabled(false);
        moodnote_button_4.setEnabled(false);
        moodnote_button_5.setEnabled(false);
        moodnote_button_6.setEnabled(false);
    }

    /**
     * 选中后执行的操作
     *
     * @param text
     * @param id
     * @param isAdd 是否向服务器提交心情数据
     */
    private void startAnimAndSetText(String text, String id, boolean isAdd) {
        // The submission starts before the animation and does not wait for the reply, so the panel
        // switches even if the post later fails.
        if (isAdd) {
            addMood(LocalUserInfo.getInstance(this).getUserInfoInt("id"), id);
        }
        // The two button rows and the refresh link fade out and become invisible while the
        // selected panel fades in with the chosen text; the mood id is kept as the panel button's
        // tag.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        moodnote_buttongroup_1.startAnimation(animation);
        moodnote_buttongroup_2.startAnimation(animation);
        moodnote_buttongroup_1.setVisibility(View.INVISIBLE);
        moodnote_buttongroup_2.setVisibility(View.INVISIBLE);
        moodnote_change.setVisibility(View.INVISIBLE);
        moodnote_change.startAnimation(animation);
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        moodnote_buttongroup_select.startAnimation(animation1);
        moodnote_buttongroup_select.setVisibility(View.VISIBLE);
        moodnote_button_selector.setText(text);
        moodnote_button_selector.setTag(id);
    }

    /**
     * 提交心情的api
     *
     * @param uid
     * @param id
     */
    private void addMood(int uid, String id) {
        // Posts uid and mood id to add_today_xinqing. When the state is true, the reply parsed by
        // getTodaymood supplies the result text for the popup and the image path that is appended
        // to constant.Realpic.
        if (HttpUtils.hasActiveNet(this)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "add_today_xinqing");
            // uid + "" turns the int into its decimal string, so 42 becomes "42", because body
            // parameters are passed as strings.
            params.addBodyParameter("uid", uid + "");
            params.addBodyParameter("id", id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        moodBean mb = JsonExplainUtils.getTodaymood(result, "true");
                        scorePopWindow.showPopupWindow(moodnote_img, "签到成功", mb.getResult());
                        //更新图片
                        x.image().bind(moodnote_img, constant.Realpic + mb.getImg(), imageOptions);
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
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            activitutils.MyToast(this, "当前网络不可用...", false);
        }

    }

    /**
     * 获取今天的心情,未选择时显示心情按钮和换一批
     */
    public void getTodayMood() {
        if (HttpUtils.hasActiveNet(this)) {
            // Asks get_today_xinqing for the user's mood of the day; the reply decides which panel
            // appears.
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_today_xinqing");
            params.addBodyParameter("uid", LocalUserInfo.getInstance(this).getUserInfoInt("id") + "");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        moodBean mb = JsonExplainUtils.getTodaymood(result, "true");
                        // A non-null id from getTodaymood means a mood was already recorded today.
                        // In that case only the selected panel is shown, the button rows stay
                        // hidden from initView, and initData is never called.
                        if (mb.getId() != null) {
                            //今天已有心情,直接显示
                            Animation animation1 = AnimationUtils.loadAnimation(MoodNoteActivity.this, R.anim.fade_in);
                            moodnote_buttongroup_select.startAnimation(animation1);
                            moodnote_buttongroup_select.setVisibility(View.VISIBLE);
                            moodnote_button_selector.setText(mb.getName());
                            moodnote_button_selector.setTag(mb.getId());
                        } else {
                            //进行动画渲染后初始化按钮的字段
                            Animation animation1 = AnimationUtils.loadAnimation(MoodNoteActivity.this, R.anim.fade_in);
                            moodnote_buttongroup_1.startAnimation(animation1);
                            moodnote_buttongroup_2.startAnimation(animation1);
                            moodnote_change.startAnimation(animation1);
                            moodnote_buttongroup_1.setVisibility(View.VISIBLE);
                            moodnote_buttongroup_2.setVisibility(View.VISIBLE);
                            moodnote_change.setVisibility(View.VISIBLE);
                            // The rows become visible before initData's reply fills them; the tag
                            // check at the top of onClick ignores taps in that gap.
                            initData();
                        }
                        //更新图片
                        x.image().bind(moodnote_img, constant.Realpic + mb.getImg(), imageOptions);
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
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            //无网络时显示网络错误
            Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            // The button rows stay hidden and no mood list is fetched. getTodayMood is only called
            // from onCreate, so choosing a mood needs the activity to be created again.
            moodnote_buttongroup_select.startAnimation(animation1);
            moodnote_buttongroup_select.setVisibility(View.VISIBLE);
            moodnote_button_selector.setText("网络错误");
            moodnote_button_selector.setTag("0");
            activitutils.MyToast(this, "当前网络不可用...", false);
        }
    }

    /**
     * 注册点击事件
     */
    private void event() {
        // Routes the six mood buttons, the refresh link, the history link and the top bar's back
        // view through the switch in onClick.
        moodnote_button_1.setOnClickListener(this);
        moodnote_button_2.setOnClickListener(this);
        moodnote_button_3.setOnClickListener(this);
        moodnote_button_4.setOnClickListener(this);
        moodnote_button_5.setOnClickListener(this);
        moodnote_button_6.setOnClickListener(this);
        moodnote_change.setOnClickListener(this);
        moodnote_histoarymood.setOnClickListener(this);
        top_bar.getTitleleft_back().setOnClickListener(this);
        //展示时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // The pattern yyyy.MM.dd renders today's date as a four-digit year, then month and day
        // each padded to two digits, separated by dots.
        String date = sdf.format(new Date());
        moodnote_time.setText(date);
    }

    private void initView() {
        // Hides both button rows and the refresh link so nothing can be chosen until getTodayMood
        // decides which panel to show.
        top_bar.setTitle("心情记");
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_END)
                .setLoadingDrawableId(R.mipmap.comment_img_loading)
                .setFadeIn(true)
                .build();
        scorePopWindow = new ScorePopWindow(this);

        moodnote_buttongroup_1.setVisibility(View.INVISIBLE);
        moodnote_buttongroup_2.setVisibility(View.INVISIBLE);
        moodnote_change.setVisibility(View.INVISIBLE);
    }
}
