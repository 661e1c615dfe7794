/*
 * Runs the app's home screen: it shows the signed-in user's avatar and name, the chosen car type
 * icon, a summary of the user's cards and coupons and a looping banner carousel, and it routes
 * scanned QR codes to trade, recharge or no-card screens. The home data requests don't update the
 * screen themselves; they post message codes to handler, and handleMessage does the drawing on the
 * handler's thread. The card list in userCards is shared by the home card summary and by the QR
 * trade matching in scanCodeBusines. Banner pages are built with a wrap-around copy at each end,
 * and SHOWBANNER, MOVEBANNER and a 20-second background thread together make the carousel loop.
 * Data is loaded in onActivityCreated and refreshed in onResume, which onFragmentInteraction also
 * calls.
 */
package com.elmerio.xicheclient.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Banner;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.User;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.ConstantWX;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.dao.DaoUserCard;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.activity.CarWashActivity;
import com.elmerio.xicheclient.ui.activity.CouponsActivity;
import com.elmerio.xicheclient.ui.activity.MainActivity;
import com.elmerio.xicheclient.ui.activity.NoCardActivity;
import com.elmerio.xicheclient.ui.activity.OtherBusinesActivity;
import com.elmerio.xicheclient.ui.activity.SelectBusinessActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.ui.activity.TransactionActivity;
import com.elmerio.xicheclient.ui.activity.UserDetailsActivity;
import com.elmerio.xicheclient.ui.activity.UsercardsActivity;
import com.elmerio.xicheclient.ui.adapter.HomeFragmentAdapter;
import com.elmerio.xicheclient.ui.adapter.OperateAdapter;
import com.elmerio.xicheclient.ui.view.RoundImageView;
import com.elmerio.xicheclient.ui.view.qrcode.MipcaActivityCapture;
import com.elmerio.xicheclient.ui.view.viewpagerindicator.CirclePageIndicator;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.NotificationUtil;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements MainActivity.OnFragmentInteractionListener {
    /**
     * The ten constants are the what codes of messages sent to handler; callbacks and background
     * threads post them so that each screen update happens in handleMessage.
     */
    private final static int DATAUSERCARD = 0;
    private final static int BANNER = 1;
    private final static int BANNERFALI = 2;
    private final static int VP = 3;
    private final static int COUNPON = 4;
    private final static int SHOWBANNER = 5;
    private final static int MOVEBANNER = 6;
    private final static int USERINFO = 7;
    private final static int CARTYPE = 8;
    private final static int CATEGORIES = 9;
    @ViewInject(R.id.iv_userhead)
    private RoundImageView iv_userhead;
    @ViewInject(R.id.vp_home_banner)
    private ViewPager vp_home_banner;//广告栏
    @ViewInject(R.id.circlePageIndicator)
    private CirclePageIndicator circlePageIndicator;//小圆点
    @ViewInject(R.id.tv_coupon)
    private TextView tv_coupon;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.tv_home_hint)
    private TextView tv_home_hint;
    @ViewInject(R.id.iv_hint)
    private ImageView iv_hint;
    @ViewInject(R.id.tv_user_balance)
    private TextView tv_user_balance;
    @ViewInject(R.id.iv_cartype)
    private ImageView iv_cartype;

    @ViewInject(R.id.rl_vp_banner)
    private RelativeLayout rl_vp_banner;
    private HomeFragmentAdapter viewPagerAdapter;
    private OperateAdapter adapter;
    /**
     * url and title hold one entry per real banner, in page order, and are handed to
     * HomeFragmentAdapter with the image views; the two wrap-around pages get no entries of their
     * own.
     */
    private List<String> url = new ArrayList<>();
    private List<String> title = new ArrayList<>();
    /**
     * The auto-scroll thread started by show; it is kept so that show and onDestroy can interrupt
     * it, and so that no second thread starts while this one is set.
     */
    private Thread thread;
    private User user;
    private View rootView;
    /**
     * toString of the last card list received; getUserCards compares against it to skip redrawing
     * when the same cards come back. It starts empty, so the first result always goes through.
     */
    private String userCardString = "";
    /**
     * Same change check for the coupon count from getCouponData; a Long's text is never empty, so
     * the first count is always shown.
     */
    private String couponString = "";
    /**
     * The list instance is kept and its contents replaced, so the DATAUSERCARD summary and
     * scanCodeBusines always read the latest cards.
     */
    private ArrayList<UserCard> userCards = new ArrayList<>();
    /**
     * Set only when getUserNet succeeds; onResume keeps refetching the user until then.
     */
    private boolean netSuccess = false;
    private BitmapUtils bitmapUtils;

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup parent = null;
        // The inflated view is reused across onCreateView calls; on a later call it may still sit
        // in the previous container, and a view can have only one parent, so it is detached first
        // or adding it to the new container would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_fragment, container, false);
        } else {
            parent = (ViewGroup) rootView.getParent();
        }
        if (parent != null) {
            parent.removeView(rootView);
        }
        bitmapUtils = new BitmapUtils(getContext());
        // Injection runs on every call, binding the @ViewInject fields and @OnClick methods to the
        // same rootView again.
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取用户信息、洗车卡、优惠券和广告栏数据显示在主页。
        showCarType();
        getUserNet();
        showUserInfo();
        controlView();
        getUserCards();
        // The coupon list result and the DaoCoupon count requested in onResume both write
        // tv_coupon, so whichever posts its message last is what the user sees.
        getHttpData("",-1,0,1000);
        getBannerData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the car icon and cards, and shows the current ConstantVariable.user at once; the
        // user is fetched again only if no earlier fetch succeeded.
        showCarType();
        getUserCards();
        handler.sendEmptyMessage(USERINFO);
        if(!netSuccess){
            getUserNet();
        }
        getCouponData("",-2);
        NotificationUtil.deleteById(2);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop in the auto-scroll thread ends on interrupt, either through
        // InterruptedException from sleep or through the isInterrupted check.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @OnClick(R.id.ll_home_order)
    private void openOrderInfo(View view) {
    }

    @OnClick(R.id.rl_user)
    private void userInfo(View view) {
        Utils.startActivity(getActivity(), UserDetailsActivity.class);
    }

    @OnClick(R.id.tv_sweep)
    private void scancode(View view) {
        Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
        // Request code 1; onActivityResult does not check the request code and only reads the
        // "result" extra.
        startActivityForResult(intent,1);
    }

    @OnClick(R.id.rl_coupon)
    private void coupons(View view) {
        Utils.startActivity(getContext(), CouponsActivity.class);
    }

    @OnClick(R.id.tv_carwash)
    private void carwash(View view) {
        // The car type lives in preferences under "cartype"; when it is missing or empty the user
        // must pick one first, and the dialog's success posts CARTYPE, which opens the wash screen
        // and updates the icon. A dialog failure leaves the user on the home screen.
        String cartype = Sputil.getString(getContext(), "cartype");
        if (cartype == null || cartype.equals("")) {
            DialogUtil.setUpCarTypeDialog(getContext(), new OnResultCallBack() {
                @Override
                public void onSuccess(Object object) {
                    handler.obtainMessage(CARTYPE, object).sendToTarget();
                }

                @Override
                public void onFailure(int error_code) {
                }
            }).show();
        } else {
            Utils.startActivity(getContext(), CarWashActivity.class);
        }
    }

    @OnClick(R.id.tv_mycard)
    private void mycard(View view) {
        Utils.startActivity(getContext(), UsercardsActivity.class);
    }

    @OnClick(R.id.tv_other_business)
    private void other_business(View view) {
        Utils.startActivity(getContext(), OtherBusinesActivity.class);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment; every message below is handled there in order.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATAUSERCARD:
                    // A card counts as expiring when its expiry, in seconds, is less than
                    // MimiApplication.day away from now, which includes cards already past expiry;
                    // one such card is enough, so the loop stops at the first.
                    boolean isExpired = false;
                    long now = System.currentTimeMillis()/1000;
                    for(UserCard userCard : userCards){
                        long timeLeft = userCard.getExpires() - now;
                        if(timeLeft < MimiApplication.day){
                            isExpired = true;
                            break;
                        }
                    }
                    // Rechargeable cards (getIs_rechargeable() == 1) add their money balance, all
                    // others add their remaining use count. Example: a rechargeable card with 50
                    // and a count card with 3 uses give balance 50 and quantity 3, shown as
                    // "￥50+3次".
                    int balance = 0;
                    int quantity = 0;
                    for(UserCard userCard : userCards){
                        if(userCard.getShop_card().getIs_rechargeable() == 1){
                            balance += userCard.getBalance();
                        }else{
                            quantity += userCard.getBalance_quantity();
                        }
                    }
                    controlUserCards(isExpired,userCards.size(),balance,quantity);
                    break;
                case BANNER:
                    //控制広告栏
                    List<Banner> banners = (List<Banner>) msg.obj;
                    List<Banner> bannerList = new ArrayList<>();
                    for(Banner b : banners){
                        if(b.getImage_url()!=null){
                            bannerList.add(b);
                        }
                    }
                    controlBanner(bannerList);
                    break;
                case BANNERFALI:
                    failBanner();
                    break;
                case VP:
                    // Each VP message builds a new adapter that replaces all earlier pages; show
                    // then picks looping and auto-scroll from the page count.
                    List<ImageView> list = (List<ImageView>) msg.obj;
                    viewPagerAdapter = new HomeFragmentAdapter(list, url, title, getContext());
                    vp_home_banner.setAdapter(viewPagerAdapter);
                    show(list);
                    break;
                case COUNPON:
                    Object couponCount = msg.obj;
                    counponData(couponCount);
                    break;
                case SHOWBANNER:
                    // Arrives 400 ms after a page is selected. Pages 0 and count-1 are copies of
                    // the last and first banner, so landing on them jumps without animation to the
                    // real page: with banners A B C the pages are C A B C A, page 0 jumps to 3 and
                    // page 4 jumps to 1.
                    int position = (int) msg.obj;
                    if (position == 0) {

                        vp_home_banner.setCurrentItem(viewPagerAdapter.getCount() - 2, false);
                    } else if (position == viewPagerAdapter.getCount() - 1) {
                        vp_home_banner.setCurrentItem(1, false);
                    }
                    break;
                case MOVEBANNER:
                    int pos = vp_home_banner.getCurrentItem();
                    // Advances only from a real banner page (1 to count-2); from the last real
                    // page it moves onto the copy at count-1, and the SHOWBANNER that follows
                    // snaps to page 1, so the carousel wraps around.
                    if (pos > 0 && pos < viewPagerAdapter.getCount() - 1) {
                        vp_home_banner.setCurrentItem(vp_home_banner.getCurrentItem() + 1);
                    }
                    break;
                case USERINFO:
                    showUserInfo();
                    break;
                case CARTYPE:
                    // The wash screen is opened before the icon is set; only the four known labels
                    // change the icon, and any other value leaves it as it was.
                    Utils.startActivity(getContext(), CarWashActivity.class);
                    String cartype = (String) msg.obj;
                    if (cartype != null) {
                        if (cartype.equals("轿车")) {
                            iv_cartype.setImageResource(R.drawable.pic_saloon);
                        } else if (cartype.equals("紧凑SUV")) {
                            iv_cartype.setImageResource(R.drawable.pic_suv5);
                        } else if (cartype.equals("普通SUV")) {
                            iv_cartype.setImageResource(R.drawable.pic_suv7);
                        } else if (cartype.equals("MPV及更大")) {
                            iv_cartype.setImageResource(R.drawable.pic_mpv);
                        }
                    }
                    break;

            }
        }
    };

    private void counponData(Object couponCount) {
        // couponCount is an Integer from getHttpData or a Long from getCouponData; string
        // concatenation prints either.
        tv_coupon.setText("优惠券：" + couponCount + "张查看");
    }

    private void showCarType() {
        // Same four labels as the CARTYPE case; a null or unknown stored value leaves the layout's
        // icon unchanged.
        String cartype = Sputil.getString(getContext(), "cartype");
        if(cartype != null) {
            if (cartype.equals("轿车")) {
                iv_cartype.setImageResource(R.drawable.pic_saloon);
            } else if (cartype.equals("紧凑SUV")) {
                iv_cartype.setImageResource(R.drawable.pic_suv5);
            } else if (cartype.equals("普通SUV")) {
                iv_cartype.setImageResource(R.drawable.pic_suv7);
            } else if (cartype.equals("MPV及更大")) {
                iv_cartype.setImageResource(R.drawable.pic_mpv);
            }
        }
    }

    private void showUserInfo(){
        // ConstantVariable.user is shared app-wide state; while it is null nothing here changes,
        // and a blank name is shown as a fixed placeholder text.
        user = ConstantVariable.user;
        if (user != null) {
            MimiApplication.getImageLoader().displayImage(user.getAvatar(), iv_userhead, MimiApplication.getHeadImageOption());
            if(StringUtils.isBlank(user.getName())) {
                if (StringUtils.isBlank(user.getName())) {
                    tv_username.setText("未知姓名");
                } else {
                    tv_username.setText(user.getName());
                }
            }else{
                tv_username.setText(user.getName());
            }

        }
    }

    private void getUserNet(){
        // Failure is silent; netSuccess stays false, so the next onResume asks again.
        DPUtil.getUserInfo(getActivity(), new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                netSuccess = true;
                handler.sendEmptyMessage(USERINFO);
            }

            @Override
            public void onFailure(int error_code) {

            }
        });
    }

    public void getUserCards(){
        DPUtil.getUserCards(false, getActivity(), new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The result is treated as an ArrayList<UserCard>; identical toString output
                // counts as no change, so nothing is cleared or redrawn.
                if (!userCardString.equals(object.toString())) {
                    userCardString = object.toString();
                    if (!userCards.isEmpty()) {
                        userCards.clear();
                    }
                    userCards.addAll((ArrayList<UserCard>) object);
                    handler.sendEmptyMessage(DATAUSERCARD);

                }


            }

            @Override
            public void onFailure(int error_code) {
            }
        });
    }

    private void getHttpData(String coupon_id,int status,int from,int pageNum) {
        DPUtil.getCoupon(getContext(),coupon_id,status,from,pageNum,new OnArrResultCallBack() {
            // Counts coupons whose expiry, in seconds, is later than now and whose status is 1 or
            // 2; a null result counts as zero. Example: three coupons, one expired and one with
            // status 3, give a count of 1.
            @Override
            public void onSuccess(Object o,int from,int count,int total) {
                List<Coupon> coupons = new ArrayList<Coupon>();
                List<Coupon> couponList = new ArrayList<>();
                if(o != null){
                    coupons.addAll((List<Coupon>) o);
                }
                long newTime = System.currentTimeMillis()/1000;
                for(Coupon coupon : coupons){
                    if(coupon.getExpires().getSec()>newTime){
                        if(coupon.getStatus()==1 || coupon.getStatus() == 2){
                            couponList.add(coupon);
                        }
                    }

                }
                handler.obtainMessage(COUNPON,couponList.size()).sendToTarget();
            }
            @Override
            public void onFailed(String msg) {

            }
        });
    }

    private void getCouponData(String coupon_id,int status){
        DaoCoupon daoCoupon = new DaoCoupon();
        // The count is posted only when its text differs from the last one shown, so repeated
        // resumes with an unchanged count don't redraw.
        daoCoupon.getCouponCount(status,new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                if (!object.toString().equals(couponString)) {
                    couponString = object.toString();
                    Long couponCount = (Long) object;
                    handler.obtainMessage(COUNPON, couponCount).sendToTarget();
                }
            }

            @Override
            public void onFailure(int error_code) {
            }
        });
    }

    private void controlView(){
        //广告栏高度为屏幕宽度的1/4
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.getSecreenWidth(getActivity()) / 4);
        vp_home_banner.setLayoutParams(params);


        RelativeLayout.LayoutParams rl_bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.getSecreenWidth(getActivity()) / 4);
        rl_bannerParams.addRule(RelativeLayout.BELOW, R.id.rl_user);
        rl_vp_banner.setLayoutParams(rl_bannerParams);

    }

    /**
     * 广告栏
     */
    private void getBannerData() {
        // Success hands the raw banner list to the BANNER case; failure builds default image views
        // and posts BANNERFALI, which ends in a single default page through failBanner.
        final int[] imgs = {R.drawable.banner_default};
        final List<ImageView> views = new ArrayList<>();
        DPUtil.getBanner(getContext(), new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                List<Banner> bannerList = (List<Banner>) object;
                handler.obtainMessage(BANNER, bannerList).sendToTarget();
            }

            @Override
            public void onFailure(int error_code) {

                for (int resid : imgs) {
                    ImageView iv = new ImageView(getContext());
                    iv.setBackgroundResource(resid);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    views.add(iv);
                }
                handler.obtainMessage(BANNERFALI, views).sendToTarget();

            }
        });
    }

    private void failBanner(){
        // A one-page list, so show turns looping off and stops any auto-scroll thread.
        List<ImageView> views = new ArrayList<>();
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.banner_default);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        views.add(imageView);
        handler.obtainMessage(VP, views).sendToTarget();
    }

    private void controlBanner(final List<Banner> bannerList){
        // Any banner whose image fails to load shows the default banner art instead.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.banner_default);
        final List<ImageView> views = new ArrayList<>();
        // Cleared here and refilled below in the same order as the real banner pages.
        title.clear();
        url.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Page list is a copy of the last banner, every banner in order, then a copy of
                // the first, so n banners give n+2 pages while url and title get n entries; an
                // empty list gives one default page.
                if (!bannerList.isEmpty()) {
                    ImageView imageView = new ImageView(getContext());
                    bitmapUtils.display(imageView, bannerList.get(bannerList.size() - 1).getImage_url());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    views.add(imageView);
                    for (int i = 0; i < bannerList.size(); i++) {
                        ImageView iv = new ImageView(getContext());
                        bitmapUtils.display(iv, bannerList.get(i).getImage_url());
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        views.add(iv);
                        url.add(bannerList.get(i).getUrl());
                        title.add(bannerList.get(i).getContent());
                    }
                    ImageView imageView1 = new ImageView(getContext());
                    bitmapUtils.display(imageView1, bannerList.get(0).getImage_url());
                    imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    views.add(imageView1);
                    handler.obtainMessage(VP, views).sendToTarget();
                } else {
                    ImageView iv = new ImageView(getContext());
                    iv.setImageResource(R.drawable.banner_default);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    views.add(iv);
                    handler.obtainMessage(VP, views).sendToTarget();
                }
            }
        }).start();
    }


    private void show(List<ImageView> views) {
        // More than one page means the wrap-around list; the indicator is put in loop mode and the
        // pager starts at page 1, the first real banner.
        if (views.size() > 1) {
            circlePageIndicator.setmIsLoopViewPager(true);
            circlePageIndicator.setStrokeColor(getResources().getColor(R.color.white));
            vp_home_banner.setCurrentItem(1);
            circlePageIndicator.setViewPager(vp_home_banner);
            circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Passes the selected position to SHOWBANNER 400 ms later; the handler does
                    // the wrap-around jump then.
                    Message message = new Message();
                    message.what = SHOWBANNER;
                    message.obj = position;
                    handler.sendMessageDelayed(message, 400);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Only one auto-scroll thread runs; a later VP message with several pages reuses the
            // one already started.
            if (thread == null) {
                thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // 每20秒自动翻到下一张广告
                        while (!Thread.currentThread().isInterrupted()) {
                            // Thread.sleep clears the interrupt flag when it throws, so the loop
                            // condition would stay true; returning here is what ends the thread.
                            try {
                                // Sleeps 20 s between MOVEBANNER messages until the thread is
                                // interrupted.
                                Thread.sleep(20000);
                                handler.sendEmptyMessage(MOVEBANNER);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }

                });
                thread.start();
            }
        } else {
            // With a single page the auto-scroll thread is stopped and forgotten, so a later
            // multi-page banner can start a new one.
            try {
                if (thread != null) {
                    thread.interrupt();
                }
                thread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFragmentInteraction(int positon) {
        //请求网络界面进行加载
        onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner's text comes back in the "result" extra; a missing or blank value skips
        // handling, and any exception, including one thrown inside controlQrCodeResult, is printed
        // and ignored.
        String url = null;
        try {
            if(data != null)
                url = data.getExtras().getString("result");

            if(!StringUtils.isBlank(url)) {
                controlQrCodeResult(url);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    private void controlQrCodeResult(String url){
        // Codes shorter than 10 characters are rejected with a retry toast.
        if(url.length()<10){
            Utils.showToastshort(getActivity(),"二维码解析失败,请再次重试");
        }else {
            System.out.println("HomeFragment.controlQrCodeResult" + url);
            HashMap<String, String> params = new HashMap<String, String>();
            Business business = new Business();
            // Trade codes are recognised by containing host plus path, where the host is the
            // "defaultwxhost" preference when set and ConstantWX.WX_HOST otherwise; a
            // WX_TRADE_OTHER match also marks the business as "other_business".
            if (url.contains((StringUtils.isBlank(Sputil.getString(getContext(), "defaultwxhost")) ? ConstantWX.WX_HOST : Sputil.getString(getContext(), "defaultwxhost")) + ConstantWX.WX_TRADE)) {
                params = StringUtils.urlParseToMap(url);
            } else if (url.contains((StringUtils.isBlank(Sputil.getString(getContext(), "defaultwxhost")) ? ConstantWX.WX_HOST : Sputil.getString(getContext(), "defaultwxhost")) + ConstantWX.WX_TRADE_OTHER)) {
                params = StringUtils.urlParseToMap(url);
                business.setDescription("other_business");
            }
            final Dialog dialog = DialogUtil.getWaitDialog(getActivity(), "处理中");
            // params is only filled for a recognised trade URL; every other code goes to the
            // server lookup in the else branch.
            if (!params.isEmpty()) {
                business.set_id(params.get("business_id"));
                business.setName(params.get("business_name"));
                // trade_sum is parsed before the dialog is shown, so a missing or malformed value
                // throws into onActivityResult's catch with no dialog left open.
                Float trade_sum = Float.valueOf(params.get("trade_sum"));
                business.setPrice(trade_sum);
                dialog.show();
                String shop_id = params.get("shop_id");
                Mylogger.d("userCards", "userCards:" + shop_id);
                String qrcode_id = params.get("qrcode_id");
                // A blank shop_id ends the flow with a toast and closes the dialog.
                if (StringUtils.isBlank(shop_id)) {
                    Utils.showToastshort(getActivity(), "商户版本不支持该功能");
                    dialog.dismiss();
                } else {
                    //开启交易的扫码界面
                    scanCodeBusines(business, trade_sum, qrcode_id, shop_id, dialog);
                }
            } else {
                dialog.show();
                // A scene path yields scene_id as the text after the marker, e.g.
                // ".../unassigned_scene/T42" gives "42"; "/q/" marks a recharge code; anything
                // else is looked up as a non-recharge code by its full URL.
                String scene_id = "";
                boolean isRecharge = false;
                if (url.contains("/wx/wechat/unassigned_scene/T")) {
                    isRecharge = false;
                    try {
                        scene_id = url.split("/wx/wechat/unassigned_scene/T")[1];
                    } catch (Exception e) {
                        Mylogger.e("Exception", e);
                    }
                } else if (url.contains("/q/")) {
                    isRecharge = true;
                }
                HashMap<String, String> getParams = new HashMap<String, String>();
                // The server gets scene_id when one was found, otherwise the whole scanned text as
                // qrcode_url.
                if (!StringUtils.isBlank(scene_id)) {
                    getParams.put("scene_id", scene_id);
                } else {
                    getParams.put("qrcode_url", url);
                }
                isRechargeORTrade(isRecharge, dialog, getParams);
            }
        }
    }

    private void scanCodeBusines(Business business, Float trade_sum, String qrcode_id, String shop_id, Dialog dialog) {
        // First pass: a card of the scanned shop whose own business list contains the scanned
        // business id; that card's business name and price replace the values from the code, and
        // the search stops at the first match.
        UserCard userCardSel = null;
        for (int i = 0; i < userCards.size(); i++) {
            UserCard userCard = userCards.get(i);
            if (userCard.getShop_card() != null && userCard.getShop_card().getShop() != null) {
                if (userCard.getShop_card().getShop().get_id().equals(shop_id)) {
                    ArrayList<Business> businesses = (ArrayList<Business>) userCard.getShop_card().getBusinesses();
                    if (businesses != null) {
                        for (int j = 0; j < businesses.size(); j++) {
                            if (business.get_id().equals(businesses.get(j).get_id())) {
                                business.setName(businesses.get(j).getName());
                                business.setPrice(businesses.get(j).getPrice());
                                userCardSel = userCard;
                                break;
                            }
                        }
                    }
                    if (userCardSel != null) {
                        break;
                    }
                }
            }
        }
        //第二种情况，提供其他业务的代付（跨店）
        if (userCardSel == null) {
            for (int i = 0; i < userCards.size(); i++) {
                if (userCards.get(i).getShop_card() != null && userCards.get(i).getShop_card().getOptions() != null) {
                    if (userCards.get(i).getShop_card().getOptions().is_permit_other_businesses() && userCards.get(i).getShop_card().getShop() != null && userCards.get(i).getShop_card().getShop().get_id().equals(shop_id)) {
                        if (userCards.get(i).getBalance() >= trade_sum) {
                            userCardSel = userCards.get(i);
                        }
                    }
                }
            }
        }
        //如无以上代付属性。不予跨店付款
        if (userCardSel == null) {
            //启动无卡支付界面
            getShopDetails(shop_id, dialog);
        } else {
            //当有卡符合条件，进行支付业务
            Intent intent = new Intent(getActivity(), TransactionActivity.class);
            // business carries the card's name and price when the first pass matched, and the
            // code's values when the second pass did.
            intent.putExtra("isCarType", false);
            intent.putExtra("qrcode_id", qrcode_id);
            intent.putExtra("business", business);
            intent.putExtra("user_card", userCardSel);
            startActivity(intent);
            dialog.dismiss();
        }
    }

    private void getShopDetails(String shop_id, final Dialog dialog) {
        // Expects a Shop on success; only its id and name are passed on to NoCardActivity.
        DPUtil.getShopDetails(getContext(), shop_id, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                Shop shop = (Shop) object;
                Intent intent = new Intent(getActivity(), NoCardActivity.class);
                intent.putExtra("shop_id", shop.get_id());
                intent.putExtra("shop_name", shop.getName());
                startActivity(intent);
                dialog.dismiss();
            }

            @Override
            public void onFailure(int error_code) {
                dialog.dismiss();
            }
        });
    }

    private void getAllBusinesses(String shop_id, final OnResultCallBack callBack) {
        DaoUserCard daoUserCard = new DaoUserCard();
        // Forwards both results unchanged to the caller's callback; getUserCardsByShopID expects a
        // HashMap<Business, UserCard> on success.
        daoUserCard.getUserCardsAndBusines(shop_id, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                callBack.onSuccess(object);
            }

            @Override
            public void onFailure(int error_code) {
                callBack.onFailure(error_code);
            }
        });
    }

    /**
     * Asks the server to resolve a non-trade code; every path, success, parse error or failure,
     * ends by closing the wait dialog.
     */
    private void isRechargeORTrade(final boolean isRecharge, final Dialog dialog, final HashMap<String, String> getParams) {
        //根据返回的字段判断是否绑定商户
        HttpUtil.get(getActivity(), URLS.CAPP_RESOLVE_QRCODE, getParams,
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        try {
                            Gson gson = new Gson();
                            // promotion, scene_type and shop are all read before branching;
                            // org.json throws JSONException when any of them is missing, which
                            // lands in the catch and just closes the dialog.
                            JSONObject result = new JSONObject(o.toString());
                            String promotion = result.getString("promotion");
                            int scene_type = result.getInt("scene_type");
                            Mylogger.d("TTTTTTTTTTTTTTTTT", promotion);
                            Shop shop = gson.fromJson(result.getJSONObject("shop").toString(), Shop.class);
                            // A "bind_shop_user" promotion only shows a toast; otherwise a
                            // recharge code with scene_type 1 shows a waiting toast, any other
                            // recharge code opens ShopDetailActivity for the shop, and a
                            // non-recharge code looks up the user's cards at that shop.
                            if ("bind_shop_user".equals(promotion)) {
                                Utils.showToastshort(getActivity(), "请打开微信进行扫码完成绑定");
                                dialog.dismiss();
                            } else {
                                if (isRecharge) {
                                    if (scene_type == 1) {
                                        Utils.showToastshort(getActivity(), "已扫描,请等待商户为你完后续操作");
                                        dialog.dismiss();
                                    } else {
                                        //跳转到选择充值金额界面
                                        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                                        intent.putExtra("shop_id", shop.get_id());
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                } else {
                                    getUserCardsByShopID(dialog, shop);
                                }
                            }

                        } catch (Exception e) {
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(int error_code, String error_message) {
                        // Only error 10013 gets a toast, chosen by what qrcode_url contains; a
                        // scene_id request sends no qrcode_url, so it is replaced by an empty
                        // string and falls through to the last toast. Other error codes just close
                        // the dialog.
                        if (error_code == 10013) {
                            String qrcodeUrl = getParams.get("qrcode_url") == null ? "" : getParams.get("qrcode_url");
                            if (qrcodeUrl.contains("weixin://wxpay/")) {
                                Utils.showToastshort(getActivity(), "请打开微信进行扫码完成支付");
                            } else if (qrcodeUrl.contains("http://weixin.qq.com/q/")) {
                                Utils.showToastshort(getActivity(), "已扫描,请等待商户为你完后续操作");
                            } else if (qrcodeUrl.contains("qr.alipay.com")) {
                                Utils.showToastshort(getActivity(), "请打开支付宝进行扫码完成支付");
                            } else {
                                Utils.showToastshort(getActivity(), "请打开微信扫码完成操作");
                            }
                        }
                        dialog.dismiss();
                    }
                });
    }

    private void getUserCardsByShopID(final Dialog dialog, final Shop shop) {
        //获取用户在该店铺的卡
        DaoUserCard daoUserCard = new DaoUserCard();
        // No cards at the shop opens NoCardActivity; otherwise all of the shop's businesses with
        // their matching cards are loaded and passed to SelectBusinessActivity.
        daoUserCard.getUserCardsByShopID(shop.get_id(), new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                // This local list hides the userCards field; the field is not changed by this
                // lookup.
                List<UserCard> userCards = (List<UserCard>) object;
                if (userCards.isEmpty()) {
                    //没有同店铺的卡
                    Intent intent = new Intent(getActivity(), NoCardActivity.class);
                    intent.putExtra("shop_id", shop.get_id());
                    intent.putExtra("shop_name", shop.getName());
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    //查询该商户的所有业务和用户跟业务对于的卡
                    getAllBusinesses(shop.get_id(), new OnResultCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            //将所有的业务和所对于的卡传递到下面
                            Intent intent = new Intent(getActivity(), SelectBusinessActivity.class);
                            intent.putExtra("shop_id", shop.get_id());
                            intent.putExtra("shop_name", shop.getName());
                            HashMap<Business, UserCard> userCardHashMap = (HashMap<Business, UserCard>) object;
                            ArrayList<Business> businesses = new ArrayList<Business>();
                            ArrayList<UserCard> userCards = new ArrayList<UserCard>();
                            // Filling both lists in the same keySet pass keeps them aligned by
                            // index, so businesses[i] belongs with userCards[i] in
                            // SelectBusinessActivity.
                            for (Business business : userCardHashMap.keySet()) {
                                businesses.add(business);
                                userCards.add(userCardHashMap.get(business));
                            }
                            intent.putParcelableArrayListExtra("businesses", businesses);
                            intent.putParcelableArrayListExtra("userCards", userCards);
                            startActivity(intent);
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(int error_code) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int error_code) {
                dialog.dismiss();
            }
        });
    }

    private void controlUserCards(boolean isExpired,int userCardCount,int balance,int quantity){
        //控制主界面的卡和卡的过期提示
        String home_hint;
        // An expiring card replaces the card count with a warning line and shows the hint icon;
        // otherwise the count is shown in grey and the icon is hidden.
        if(isExpired){
            iv_hint.setVisibility(View.VISIBLE);
            home_hint = "<font color=\"#ff7300\">有洗车卡即将过期</font>";
        }else{
            iv_hint.setVisibility(View.GONE);
            home_hint = "<font color=\"#868686\">"+userCardCount+"张</font>";
        }
        tv_home_hint.setText(Html.fromHtml(home_hint));


        String userBalance;
        // Money and use count are joined when both are non-zero; example: balance 0 and quantity 5
        // give "5次", and both zero give "0￥".
        if(balance != 0 && quantity != 0){
            userBalance = "￥"+balance+"+"+quantity+"次";
        }else if(balance != 0){
            userBalance = "￥"+balance;
        }else if(quantity != 0){
            userBalance = quantity+"次";
        }else{
            userBalance = "0￥";
        }

        tv_user_balance.setText("洗车卡余额："+userBalance);
    }
}
