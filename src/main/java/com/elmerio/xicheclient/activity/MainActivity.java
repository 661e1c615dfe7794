package com.elmerio.xicheclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.adapter.MyFragmentAdapter;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.cache.ACache;
import com.elmerio.xicheclient.fragment.AccountFragment;
import com.elmerio.xicheclient.fragment.HomeFragment;
import com.elmerio.xicheclient.fragment.MySelfFragment;
import com.elmerio.xicheclient.fragment.ShopFragment;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.home_fragment_vp)
    public static ViewPager home_fragment_vp;
    @ViewInject(R.id.rb_home)
    private ImageView rb_home;
    @ViewInject(R.id.rb_merchant)
    private ImageView rb_merchant;
    @ViewInject(R.id.rb_wallet)
    private ImageView rb_wallet;
    @ViewInject(R.id.rb_mine)
    private ImageView rb_mine;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.view_bottom)
    private View view_bottom;//底部栏
    @ViewInject(R.id.ll_search)
    public LinearLayout ll_search;//搜索
    @ViewInject(R.id.iv_new_message)
    private ImageView iv_new_message;
    @ViewInject(R.id.rl_ico_message)
    public RelativeLayout rl_ico_message;//消息
    public static String latitude = "";
    public static String lontitude = "";
    public static String city;
    private MyFragmentAdapter adapter;
    private long newMessageCnt = 0;
    private FragmentManager fm;
    private boolean falg;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    if (newMessageCnt > 0) {
                        iv_new_message.setVisibility(View.VISIBLE);
                    } else {
                        iv_new_message.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int fragment_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main_activity);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        PushManager.getInstance().initialize(MimiApplication.getInstance());
        fm = getSupportFragmentManager();
        adapter = new MyFragmentAdapter(fm);
        home_fragment_vp.setAdapter(adapter);

        adapter.addTab(new HomeFragment());
        adapter.addTab(new ShopFragment());
        adapter.addTab(new AccountFragment());
        adapter.addTab(new MySelfFragment());

        home_fragment_vp.setOnPageChangeListener(this);
        home_fragment_vp.setOffscreenPageLimit(4);

        controlTitle(0);

        rb_home.setOnClickListener(this);
        rb_merchant.setOnClickListener(this);
        rb_wallet.setOnClickListener(this);
        rb_mine.setOnClickListener(this);
        onPageSelected(0);
        pageSelected();
    }

    private void pageSelected() {
    }

    private void controlTitle(int page) {
        switch (page) {
            case 0:
                getMessageCount();
                rb_home.setSelected(true);
                rb_merchant.setSelected(false);
                rb_wallet.setSelected(false);
                rb_mine.setSelected(false);
                tv_title.setText("首页");
                ll_search.setVisibility(View.GONE);
                rl_ico_message.setVisibility(View.VISIBLE);
                view_bottom.setVisibility(View.VISIBLE);
                break;
            case 1:
                rb_home.setSelected(false);
                rb_merchant.setSelected(true);
                rb_wallet.setSelected(false);
                rb_mine.setSelected(false);
                view_bottom.setVisibility(View.VISIBLE);
                tv_title.setText("商户");
                ll_search.setVisibility(View.VISIBLE);
                rl_ico_message.setVisibility(View.GONE);
                break;
            case 2:
                rb_home.setSelected(false);
                rb_merchant.setSelected(false);
                rb_wallet.setSelected(true);
                rb_mine.setSelected(false);
                view_bottom.setVisibility(View.GONE);
                tv_title.setText("钱包");
                rl_ico_message.setVisibility(View.GONE);
                ll_search.setVisibility(View.GONE);
                break;
            case 3:
                rb_home.setSelected(false);
                rb_merchant.setSelected(false);
                rb_wallet.setSelected(false);
                rb_mine.setSelected(true);
                view_bottom.setVisibility(View.VISIBLE);
                tv_title.setText("设置");
                ll_search.setVisibility(View.GONE);
                rl_ico_message.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset == 0) {
            controlTitle(position);
            ((MainActivity.OnFragmentInteractionListener) adapter.getItem(position)).onFragmentInteraction(position);
        }

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int item = 0;
        switch (v.getId()) {
            case R.id.rb_home:
                item = 0;
                break;
            case R.id.rb_merchant:
                item = 1;
                break;
            case R.id.rb_wallet:
                item = 2;
                break;
            case R.id.rb_mine:
                item = 3;
                break;
        }
        home_fragment_vp.setCurrentItem(item, false);
    }

    @OnClick(R.id.rl_ico_message)
    private void ico_message(View view) {
        Utils.startActivity(this, MessageActivity.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int shop = intent.getIntExtra("shop", -1);
        int home = intent.getIntExtra("home", -1);
        if (shop != -1) {
            home_fragment_vp.setCurrentItem(shop, false);
        }
        if (home != -1) {
            home_fragment_vp.setCurrentItem(home, false);
        }
    }

    @OnClick(R.id.ll_search)
    private void search(View view) {
        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("lontitude", lontitude);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        ACache cache = ACache.get(this);
        if (StringUtils.isBlank(cache.getAsString("backtime"))) {
            cache.put("backtime", "back", 2);
            Utils.showToastshort(this, "再按一次退出米米养车");
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        getMessageCount();
        MimiApplication.addMainActivity(this);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void getMessageCount() {
        new com.elmerio.xicheclient.bean.Message().getUnReadCnt(new OnResultCallBack() {
            @Override
            public void onSuccess(Object model) {
                newMessageCnt = (Long) model;
                handler.sendEmptyMessage(8);
            }

            @Override
            public void onFailure(int error_code) {
            }
        });
    }
}
