/*
 * Runs the home tab of the car-wash client. It shows a looping banner carousel and, in a list with
 * a sticky header, the user's wash cards together with recent trade logs. It also turns a scanned
 * QR code into a transaction, a shop page or a business choice. Network results from the DPUtil
 * and HttpUtil callbacks are posted to one Handler, so all view updates run on the thread that
 * created the fragment. The userCards and tradeLogs lists are shared: the fetchers fill them, the
 * list adapter and the scan flow read them. onActivityCreated sets up the views and starts the
 * first fetches, and onResume fetches cards and logs again each time the tab returns.
 */
package com.elmerio.xicheclient.fragment;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.activity.BusinessSelectedActivity;
import com.elmerio.xicheclient.activity.CouponsActivity;
import com.elmerio.xicheclient.activity.MainActivity;
import com.elmerio.xicheclient.activity.ShopDetailActivity;
import com.elmerio.xicheclient.activity.TransactionActivity;
import com.elmerio.xicheclient.adapter.HomeFragmentAdapter;
import com.elmerio.xicheclient.adapter.UserCardAndTradeLogAdapter;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Banner;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Car;
import com.elmerio.xicheclient.bean.CarType;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.constant.ConstantWX;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.NotificationUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.elmerio.xicheclient.view.qrcode.MipcaActivityCapture;
import com.elmerio.xicheclient.view.stickyheader.StikkyHeader;
import com.elmerio.xicheclient.view.stickyheader.StikkyHeaderBuilder;
import com.elmerio.xicheclient.view.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements MainActivity.OnFragmentInteractionListener {

    /**
     * Message codes for the handler. Cases 6 (pager wrap-around) and 7 (auto-advance tick) are
     * sent as bare literals instead of named constants.
     */
    private static final int DATAUSERCARD = 0;
    private static final int BANNER = 2;
    private static final int BANNERFALI = 3;
    private static final int VP = 4;


    /**
     * Created in onCreateView and used to load banner images asynchronously into ImageViews;
     * controlBanner sets the banner_default drawable as its load-failure image.
     */
    private BitmapUtils bitmapUtils;
    /**
     * The auto-advance ticker started by show(). onDestroyView interrupts and clears it, and so
     * does show() when the carousel has only one page. The thread started inside controlBanner is
     * a different one and is never stored here.
     */
    private Thread thread;

    /**
     * Inflated again on every onCreateView call, so it only refers to the view of the current view
     * lifecycle.
     */
    public View rootView;//缓存Fragment view
    @ViewInject(R.id.vp_home_banner)
    private ViewPager vp;
    /**
     * Created once in controlData around the userCards and tradeLogs list objects themselves;
     * later updates go through refresh rather than a new adapter.
     */
    private UserCardAndTradeLogAdapter adapter;
    @ViewInject(R.id.lv_card_log)
    private ListView lv_card_log;
    @ViewInject(R.id.circlePageIndicator)
    private CirclePageIndicator circlePageIndicator;
    @ViewInject(R.id.tv_newcard)
    private TextView tv_newcard;
    @ViewInject(R.id.bt_home_mycard)
    private TextView bt_home_mycard;
    @ViewInject(R.id.ll_nocard)
    private LinearLayout ll_nocard;
    @ViewInject(R.id.rl_message)
    private RelativeLayout rl_message;
    @ViewInject(R.id.layout_viewpage)
    private RelativeLayout layout_viewpage;
    /**
     * 用于控制出无洗车卡
     */
    private ArrayList<UserCard> userCards = new ArrayList<UserCard>();
    /**
     * Holds the trade logs that getTradeLogs received most recently. Its contents are replaced as
     * a whole, and the list is only visible when at least one card exists, because
     * controlUserCards hides the list otherwise.
     */
    private ArrayList<TradeLog> tradeLogs = new ArrayList<TradeLog>();
    /**
     * Built once in controlView; the null check keeps a second call from attaching another sticky
     * header to the same list.
     */
    private StikkyHeader build = null;
    /**
     * The list footer whose more link switches the activity pager to page 2; controlData makes it
     * visible whenever cards are shown.
     */
    private View footview;
    /**
     * String form of the last card result that getUserCardsData accepted. A new result whose
     * String.valueOf equals this is dropped, so unchanged data does not rebuild the list. A null
     * result becomes "null", which differs from the initial null field, so the first response is
     * always accepted.
     */
    private String userCardString;
    /**
     * Same skip-if-unchanged guard for getTradeLogs, compared through o.toString().
     */
    private String tradeLogString;
    private HomeFragmentAdapter viewPagerAdapter;
    /**
     * Banner link URLs, in banner order. controlBanner rebuilds this list and the titles list
     * together for each new banner list. Both hold one entry per banner, while the page list
     * handed to the adapter has two extra duplicate pages.
     */
    private List<String> url = new ArrayList<>();
    private List<String> title = new ArrayList<>();
    /**
     * Every asynchronous result ends up here, so views are only touched on this Handler's thread,
     * whatever thread a network callback used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATAUSERCARD:
                    // The expiry times are in seconds, so now is converted from milliseconds to
                    // seconds before the comparison.
                    long nowSeconds = System.currentTimeMillis() / 1000;
                    if (!userCards.isEmpty()) {
                        for (UserCard userCard : userCards) {
                            long dates = userCard.getExpires() - nowSeconds;
                            // The warning banner shows as soon as one card expires within
                            // MimiApplication.day days. For example, with day = 3 the threshold is
                            // 259200 s, so a card 172800 s (2 days) from expiry makes it visible
                            // and stops the loop. A card that has already expired gives a negative
                            // difference and also counts. The GONE in the else branch can only be
                            // the final state when no card falls inside the window.
                            if (dates < (MimiApplication.day * 24 * 60 * 60)) {
                                rl_message.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                rl_message.setVisibility(View.GONE);
                            }

                        }

                    } else {
                        rl_message.setVisibility(View.GONE);
                    }
                    // Runs after every DATAUSERCARD message, whether a card fetch or a trade-log
                    // fetch sent it, so the count text and list always match the current userCards
                    // and tradeLogs.
                    controlUserCards();
                    break;
                case BANNERFALI:
                    failBanner();
                    break;
                case BANNER:
                    // Banners without an image URL are dropped before the pages are built, so the
                    // url and title lists that controlBanner fills stay in step with the images.
                    List<Banner> list = (List<Banner>) msg.obj;
                    List<Banner> bannerList = new ArrayList<Banner>();
                    for (Banner banner : list) {
                        if (banner.getImage_url() != null) {
                            bannerList.add(banner);
                        }
                    }
                    controlBanner(bannerList);
                    break;
                case VP:
                    // Builds a new adapter for every page list, using the current url and title
                    // lists, and then lets show() decide whether the carousel loops.
                    List<ImageView> views = (List<ImageView>) msg.obj;
                    viewPagerAdapter = new HomeFragmentAdapter(views, url,
                            title, getContext());
                    vp.setAdapter(viewPagerAdapter);
                    show(views);
                    break;
                // Makes the loop wrap around. The pages are laid out as [copy of last, real
                // banners..., copy of first]. Landing on index 0 jumps without animation to
                // count-2, the real last page, and landing on count-1 jumps to index 1, the real
                // first page. With 3 banners count is 5: position 0 goes to 3 and position 4 goes
                // to 1. onPageSelected sends this message 400 ms late, so the jump happens after
                // the swipe has settled.
                case 6:
                    int position = (Integer) msg.obj;
                    if (position == 0) {
                        vp.setCurrentItem(viewPagerAdapter.getCount() - 2, false);
                    } else if (position == viewPagerAdapter.getCount() - 1) {
                        vp.setCurrentItem(1, false);
                    }
                    break;
                case 7:
                    // The ticker advances only from a real page (1..count-2). A tick that arrives
                    // while a duplicate page is showing is skipped, which leaves the pending
                    // case-6 jump to move the pager. From count-2 the tick moves to count-1, and
                    // case 6 then wraps back to 1.
                    int pos = vp.getCurrentItem();
                    if (pos > 0 && pos < viewPagerAdapter.getCount() - 1) {
                        vp.setCurrentItem(vp.getCurrentItem() + 1);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_context, container,
                false);
        if (rootView == null) {

        }
        // The returned view must not already have a parent, because the fragment manager adds it
        // to the container itself.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        bitmapUtils = new BitmapUtils(getContext());
        // Binds the @ViewInject fields and @OnClick methods of this fragment to views under
        // rootView. Every injected field is null until this has run.
        ViewUtils.inject(this, rootView);

        return rootView;
    }

    /**
     * controlView must come first, because it uses the injected views and getView(), which only
     * returns the root view after onCreateView has returned. The card, coupon and banner requests
     * follow and finish asynchronously.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        controlView();
        getUserCards();
        getHttpData("", -1, 0, 1000);
        getBannerData();
    }

    /**
     * Runs on every return to this tab, and again through onFragmentInteraction. It starts
     * getUserCards and getUserCardsData, which both write userCards, so whichever callback arrives
     * last decides the list contents. It also removes the notification with id 2 through
     * NotificationUtil.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserCards();
        getUserCardsData();
        getTradeLogs();
        NotificationUtil.deleteById(2);
    }

    /**
     * Stops the ticker before the views go away, so no more case-7 messages arrive for a pager
     * that no longer exists. Clearing the field lets a later show() start a fresh ticker.
     */
    @Override
    public void onDestroyView() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        super.onDestroyView();
    }

    /**
     * Sets the banner pager and its container to a height of a quarter of the screen width; a
     * screen 1080 px wide gives a 270 px strip. The sticky header is R.id.layout_head inside the
     * fragment's own view and sticks over lv_card_log. The footer is added before any adapter is
     * set, which older ListView versions require.
     */
    private void controlView() {
        lv_card_log.setFocusable(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, Utils.getSecreenWidth(
                getActivity()) / 4);
        vp.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                Utils.getSecreenWidth(getActivity()) * 1 / 4);
        layout_viewpage.setLayoutParams(params1);
        if (build == null) {
            build = StikkyHeaderBuilder.stickTo(lv_card_log)

                    .setHeader(R.id.layout_head, (ViewGroup) getView()).build();
        }
        footview = LayoutInflater.from(getContext()).inflate(
                R.layout.item_home_addfooterview, null);
        lv_card_log.addFooterView(footview);
        // The more link in the footer moves the activity's home_fragment_vp pager to index 2.
        lv_card_log.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ViewPager) getActivity().findViewById(R.id.home_fragment_vp))
                        .setCurrentItem(2);
            }
        });

    }

    // 轮播图片
    public void getBannerData() {
        // On success the banner list is posted as BANNER. On failure a page is built from each
        // drawable in imgs and posted as BANNERFALI. The BANNERFALI case does not read msg.obj;
        // failBanner builds its own default page instead.
        final int imgs[] = {R.drawable.banner_default};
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

    /**
     * Unlike getUserCards, this copies the received cards without any expiry or status filter.
     * Results whose string form matches the last one accepted are ignored. A null result becomes
     * an empty list, so the card view switches to the no-card state. A failure leaves everything
     * unchanged.
     */
    public void getUserCardsData() {
        new UserCard().getUserCards(false, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                if (!String.valueOf(object).equals(userCardString)) {
                    List<UserCard> cardArrayList = (ArrayList<UserCard>) object;
                    userCardString = String.valueOf(object);
                    if (userCards != null) {
                        userCards.clear();
                    }
                    // Guarantees addAll a non-null list; both branches leave userCards empty
                    // before the copy.
                    if (cardArrayList == null) {
                        cardArrayList = new ArrayList<>();
                    } else {
                        userCards.clear();
                    }
                    userCards.addAll(cardArrayList);
                    handler.sendEmptyMessage(DATAUSERCARD);
                }
            }

            @Override
            public void onFailure(int error_code) {
            }
        });
    }

    /**
     * Requests coupons through DPUtil.getCoupon with the given id, status, ordering and page size.
     * Both callbacks have empty bodies, so the response changes nothing in this fragment.
     */
    private void getHttpData(String coupon_id, int status, int orderby,
                             int page_size) {
        DPUtil.getCoupon(getContext(), coupon_id, status, orderby, page_size,
                new OnArrResultCallBack() {
                    @Override
                    public void onSuccess(Object o, int from, int count, int total) {

                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
    }

    /**
     * 获取未过期的有效洗车卡，并判断是否有即将过期的洗车卡
     */
    public void getUserCards() {
        // Keeps only the cards whose expires (in seconds) is later than now and whose status is 1.
        // For example, with now = 1000 a card expiring at 900 is dropped, and one expiring at 2000
        // with status 1 is kept. DATAUSERCARD is sent even when the result is null or nothing
        // passes the filter, so the screen falls back to the no-card state. A failure leaves the
        // previous list in place.
        DPUtil.getUserCards(false, getActivity(), new OnResultCallBack() {

            @Override
            public void onSuccess(Object object) {

                long nowSeconds = System.currentTimeMillis() / 1000;
                if (!userCards.isEmpty()) {
                    userCards.clear();
                }
                if (object != null) {
                    ArrayList<UserCard> objectnew = (ArrayList<UserCard>) object;
                    if (!objectnew.isEmpty()) {
                        for (UserCard userCard : objectnew) {
                            if (nowSeconds < userCard.getExpires()
                                    && userCard.getStatus() == 1) {
                                userCards.add(userCard);
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(DATAUSERCARD);

            }

            @Override
            public void onFailure(int error_code) {
            }
        });

    }

    /**
     * 获取交易记录
     */
    public void getTradeLogs() {
        // The current time is passed twice, as raw milliseconds and as seconds (millis / 1000);
        // 1,700,000,123,456 ms gives 1,700,000,123 s. The other arguments are the fixed values 0,
        // 4, 0L and 0L.
        long to_usec = System.currentTimeMillis();
        long to_use = to_usec / 1000;
        DPUtil.getTradeLogs(getActivity(), 0, 4, 0L, 0L, to_use, to_usec,
                new OnArrResultCallBack() {
                    @Override
                    public void onSuccess(Object o, int from, int count, int total) {
                        // A null result or one equal to the previous response is ignored, so the
                        // list is redrawn only when the logs really changed.
                        if (o == null) {
                            return;
                        }
                        if (o.toString().equals(tradeLogString)) {
                            return;
                        }
                        tradeLogString = o.toString();
                        List<TradeLog> tradeLogList = (ArrayList<TradeLog>) o;
                        if (tradeLogs != null) {
                            tradeLogs.clear();
                        }
                        if (tradeLogList == null) {
                            tradeLogList = new ArrayList<>();
                        } else {
                            tradeLogs.clear();
                        }
                        tradeLogs.addAll(tradeLogList);
                        // Sends the card message instead of a message of its own. The expiry check
                        // runs again and controlUserCards redraws the list with the new logs, but
                        // only if cards exist.
                        handler.sendEmptyMessage(DATAUSERCARD);
                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
    }

    /**
     * Produces a single default page. show() treats one page as non-looping, so it configures no
     * indicator and stops any ticker that is running.
     */
    private void failBanner() {
        List<ImageView> views = new ArrayList<>();
        ImageView defaultImage = new ImageView(getContext());
        defaultImage.setImageResource(R.drawable.banner_default);
        views.add(defaultImage);
        handler.obtainMessage(VP, views).sendToTarget();
    }

    /**
     * The url and title lists are filled in banner order on the calling thread before the page
     * thread starts. The pages are built as [last, all banners..., first], so a swipe past either
     * end lands on a duplicate that case 6 swaps for the real page. Three banners A, B and C give
     * the pages C, A, B, C, A. An empty list yields a single merchant placeholder page.
     */
    private void controlBanner(final List<Banner> bannerList) {
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.banner_default);
        final List<ImageView> views = new ArrayList<>();
        title.clear();
        url.clear();
        for (Banner banner : bannerList) {
            url.add(banner.getUrl());
            title.add(banner.getContent());
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!bannerList.isEmpty()) {
                    ImageView imageView = new ImageView(getContext());
                    // BitmapUtils.display starts an asynchronous load, so the page may show the
                    // configured failure image if the download does not succeed.
                    bitmapUtils.display(imageView, bannerList.get(bannerList.size() - 1).getImage_url());
                    views.add(imageView);
                    for (int i = 0; i < bannerList.size(); i++) {
                        ImageView iv = new ImageView(getContext());
                        bitmapUtils.display(iv, bannerList.get(i).getImage_url());
                        views.add(iv);
                    }
                    ImageView lastImage = new ImageView(getContext());
                    bitmapUtils.display(lastImage, bannerList.get(0).getImage_url());
                    views.add(lastImage);
                    // The finished page list goes to the handler as VP, which creates the adapter
                    // and starts looping on the handler's thread.
                    handler.obtainMessage(VP, views).sendToTarget();
                } else {
                    ImageView iv = new ImageView(getContext());
                    iv.setImageResource(R.drawable.img_merchantdefault);
                    views.add(iv);
                    handler.obtainMessage(VP, views).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Looping is only set up for more than one page. The pager starts at index 1, the first real
     * banner, because index 0 is the duplicate of the last banner. Every page selection posts case
     * 6 to handle wrap-around. The ticker is created only while the thread field is null.
     */
    private void show(List<ImageView> views) {
        if (views.size() > 1) {
            circlePageIndicator.setmIsLoopViewPager(true);
            circlePageIndicator.setStrokeColor(getResources().getColor(
                    R.color.white));
            vp.setCurrentItem(1);
            circlePageIndicator.setViewPager(vp);
            circlePageIndicator
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            Message message = new Message();
                            message.what = 6;
                            message.obj = position;
                            // The 400 ms delay lets the page-change animation finish before case 6
                            // may jump without animation.
                            handler.sendMessageDelayed(message, 400);
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
            // The ticker thread is created at most once while thread is non-null. It posts message
            // 7 every 10 seconds until it is interrupted.
            if (thread == null) {
                thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            try {
                                Thread.sleep(10000);
                                handler.sendEmptyMessage(7);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                });
                thread.start();
            }
        } else {
            // With one page there is nothing to advance, so any ticker left over from an earlier,
            // longer carousel is stopped and cleared.
            try {
                if (thread != null) {
                    thread.interrupt();
                }
                thread = null;
            } catch (Exception e) {
            }

        }
    }

    /**
     * 更新现有洗车卡UI
     */
    private void controlUserCards() {
        // With no cards it shows the no-card panel, a count of 0 and a buy-card prompt whose HTML
        // font tag colours the link part green. With cards it hides the panel, shows the list and
        // writes the count, so 2 cards give "我的洗车卡(2张)". It then hands the data to controlData.
        if (userCards == null || userCards.isEmpty()) {
            bt_home_mycard.setText("我的洗车卡(0张)");
            ll_nocard.setVisibility(View.VISIBLE);
            lv_card_log.setVisibility(View.GONE);
            String text = "马上<font color=\"#06a863\">购买新卡</font>";
            tv_newcard.setText(Html.fromHtml(text));

        } else {
            bt_home_mycard.setText("我的洗车卡(" + userCards.size() + "张)");
            ll_nocard.setVisibility(View.GONE);
            lv_card_log.setVisibility(View.VISIBLE);
            controlData();

        }

    }

    /**
     * Creates the adapter on the first call and only refreshes it afterwards, with the same
     * userCards and tradeLogs lists. Any exception is printed and otherwise swallowed, so a failed
     * refresh leaves the previous list on screen.
     */
    private synchronized void controlData() {
        try {
            if (userCards == null) {
                userCards = new ArrayList<UserCard>();
            }
            footview.setVisibility(View.VISIBLE);

            if (adapter == null) {
                adapter = new UserCardAndTradeLogAdapter(getActivity(), userCards,
                        tradeLogs);
                lv_card_log.setAdapter(adapter);
            } else {
                adapter.refresh(userCards, tradeLogs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Opens the QR scanner with request code 1; the decoded text comes back through
     * onActivityResult.
     */
    @OnClick(R.id.ll_scancode)
    private void scancode(View view) {
        Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the coupons screen.
     */
    @OnClick(R.id.ll_coupons)
    private void coupons(View view) {
        Utils.startActivity(getContext(), CouponsActivity.class);
    }

    /**
     * Switches the activity's main pager to page 1, as paycard and newcard do too.
     */
    @OnClick(R.id.ll_onlinepay)
    private void online(View view) {
        ((ViewPager) getActivity().findViewById(R.id.home_fragment_vp))
                .setCurrentItem(1);
    }

    @OnClick(R.id.ll_paycard)
    private void paycard(View view) {
        ((ViewPager) getActivity().findViewById(R.id.home_fragment_vp))
                .setCurrentItem(1);
    }

    @OnClick(R.id.tv_newcard)
    private void newcard(View view) {
        ((ViewPager) getActivity().findViewById(R.id.home_fragment_vp))
                .setCurrentItem(1);
    }

    /**
     * The extra is read inside a try block, so a null Intent or missing extras cannot throw out of
     * this method. The requestCode and resultCode are not checked; any result that carries a
     * non-blank "result" string goes to controlQrCodeResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String url = null;
        try {
            url = data.getExtras().getString("result");
        } catch (Exception e) {
        }
        if (StringUtils.isBlank(url)) {

        } else {
            controlQrCodeResult(url);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a scan down one of three paths. Text shorter than 10 characters gets the failure
     * toast. A URL containing WX_HOST followed by WX_TRADE or WX_TRADE_OTHER is parsed locally and
     * paid directly with a matching card. Anything else is sent to the server through
     * API_RESOLVE_QRCODE. The WX_TRADE_OTHER form also sets the business description to
     * "other_business".
     */
    private void controlQrCodeResult(String url) {
        if (url.length() < 10) {
            Utils.showToastshort(getActivity(), "二维码解析失败,请再次重试");
        } else {

            System.out.println("HomeFragment.controlQrCodeResult" + url);
            HashMap<String, String> params = new HashMap<String, String>();
            Business business = new Business();
            if (url.contains(ConstantWX.WX_HOST + ConstantWX.WX_TRADE)) {
                params = StringUtils.urlParseToMap(url);

            } else if (url.contains(ConstantWX.WX_HOST
                    + ConstantWX.WX_TRADE_OTHER)) {
                params = StringUtils.urlParseToMap(url);
                business.setDescription("other_business");
            }
            UserCard userCardSel = null;
            // When the URL matched neither trade form, params stays the empty map created above,
            // and the code moves on to server resolution.
            if (!params.isEmpty()) {
                business.set_id(params.get("business_id"));
                business.setName(params.get("business_name"));
                // trade_sum must be present and numeric. A missing or non-numeric value shows the
                // scan failure message.
                Float trade_sum;
                try {
                    trade_sum = Float.valueOf(params.get("trade_sum"));
                } catch (RuntimeException e) {
                    Utils.showToastshort(getActivity(), "二维码解析失败,请再次重试");
                    return;
                }
                // Sets the scanned amount as the price. It is only a default: the first matching
                // pass below replaces it with the price of the card's own business.
                business.setPrice(Float.valueOf(params.get("trade_sum")));
                String shop_id = params.get("shop_id");
                Mylogger.d("userCards", "userCards:" + shop_id);
                String qrcode_id = params.get("qrcode_id");

                // Without a shop_id the code cannot look for a card for the shop, so the user gets
                // the merchant-version toast and no transaction starts.
                if (!StringUtils.isBlank(shop_id)) {
                    // 先检查所有洗车卡中是否含有相同的商铺ID，先找自己拥有的洗车卡，没有再找支持其他商圈的洗车卡
                    for (int i = 0; i < userCards.size(); i++) {
                        // First pass: a card for this shop qualifies if one of its businesses has
                        // the scanned business_id. Name and price then come from the card's
                        // business; a scan of 30 against a card business priced at 25 goes forward
                        // at 25. Balance is not checked here, and the first qualifying card wins.
                        UserCard userCard = userCards.get(i);
                        if (userCard.getShop_card() != null
                                && userCard.getShop_card().getShop() != null
                                && userCard.getShop_card().getShop().get_id()
                                .equals(shop_id)) {
                            ArrayList<Business> businesses = (ArrayList<Business>) userCard
                                    .getShop_card().getBusinesses();
                            Mylogger.d("userCards", "userCards:"
                                    + userCard.getShop_card().getShop().get_id());
                            if (businesses != null) {
                                for (int j = 0; j < businesses.size(); j++) {
                                    if (business.get_id().equals(
                                            businesses.get(j).get_id())) {
                                        business.setName(businesses.get(j)
                                                .getName());
                                        business.setPrice(businesses.get(j)
                                                .getPrice());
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
                    /**
                     * 当自己没有该店家的洗车卡时，则去找其他洗车卡，当下边的代码执行完
                     * userCardSel任然为空时，则说明其他商圈也不包含该洗车卡
                     */
                    if (userCardSel == null) {
                        // Second pass, run only when the first found nothing. The card must belong
                        // to the same shop, permit other businesses and have a balance of at least
                        // trade_sum. There is no break, so the last qualifying card in the list
                        // wins; with balances 20, 50 and 80 against 30, the card with 80 is used.
                        for (int i = 0; i < userCards.size(); i++) {
                            if (userCards.get(i).getShop_card() != null
                                    && userCards.get(i).getShop_card()
                                    .getOptions() != null
                                    && userCards.get(i).getShop_card()
                                    .getOptions()
                                    .is_permit_other_businesses()
                                    && userCards.get(i).getShop_card().getShop() != null
                                    && userCards.get(i).getShop_card()
                                    .getShop().get_id().equals(shop_id)
                                    && userCards.get(i).getBalance() >= trade_sum) {
                                userCardSel = userCards.get(i);
                            }
                        }
                    }
                    if (userCardSel == null) {
                        Utils.showToastshort(getActivity(), "没有支持该业务洗车卡");
                        return;
                    }
                    Mylogger.d("userCards", "userCardSel:"
                            + userCardSel.getShop_card().getShop().get_id());
                    // Starts the transaction as type 0 and passes the qrcode_id from the scan with
                    // the resolved business and card.
                    Intent intent = new Intent(getActivity(),
                            TransactionActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("qrcode_id", qrcode_id);
                    intent.putExtra("business", business);
                    intent.putExtra("user_card", userCardSel);
                    startActivity(intent);
                } else {
                    Utils.showToastshort(getActivity(), "商户版本不支持该功能");
                }

            } else {
                // Extracts scene_id as the text after the unassigned_scene marker, so
                // ".../unassigned_scene/T123" gives "123". If the marker is the last text,
                // String.split drops the trailing empty piece, temp has a single element, and the
                // caught index error leaves scene_id empty.
                final String url2 = url;
                String scene_id = "";
                if (url.contains("/wx/wechat/unassigned_scene/T")) {
                    try {
                        String[] temp = url.split("/wx/wechat/unassigned_scene/T");
                        scene_id = temp[1];
                    } catch (Exception e) {
                    }
                }
                // The wait dialog is dismissed in both callbacks. In onSuccess the dismissal
                // follows the try block, so a response that fails to parse still closes it.
                final Dialog dialog = DialogUtil.getWaitDialog(getActivity(), "处理中");
                dialog.show();
                HashMap<String, String> getParams = new HashMap<String, String>();
                // A scene_id is sent on its own when one was found; otherwise the server receives
                // the whole scanned text as qrcode_url.
                if (!StringUtils.isBlank(scene_id)) {
                    getParams.put("scene_id", scene_id);
                } else {
                    getParams.put("qrcode_url", url);
                }

                final String finalScene_id = scene_id;
                HttpUtil.get(getActivity(), URLS.API_RESOLVE_QRCODE, getParams,
                        new HttpRequestCallBack() {

                            @Override
                            public void onSuccess(Object o) {
                                Gson gson = new Gson();
                                try {
                                    // The response must contain a "promotion" string and a "shop"
                                    // object. A missing key throws JSONException, which is caught,
                                    // so the user sees no message for that response.
                                    JSONObject result = new JSONObject(o
                                            .toString());
                                    String promotion = result
                                            .getString("promotion");
                                    Mylogger.d("TTTTTTTTTTTTTTTTT", promotion);
                                    Shop shop = gson.fromJson(result.getJSONObject("shop").toString(), Shop.class);

                                    if ("bind_shop_user".equals(promotion)) {
                                        Utils.showToastshort(getActivity(),
                                                "请打开微信进行扫码完成绑定");
                                    } else {
                                        // Without a scene id, a URL containing "Yx" only shows the
                                        // waiting-for-merchant toast, and any other URL opens the
                                        // shop detail page for the returned shop. With a scene id
                                        // the card-based trade flow runs for that shop.
                                        if (StringUtils.isBlank(finalScene_id)) {
                                            if (url2.contains("Yx")) {
                                                Utils.showToastshort(getActivity(),
                                                        "已扫描,请等待商户为你完后续操作");
                                            } else {
                                                Intent intent = new Intent(getActivity(),
                                                        ShopDetailActivity.class);
                                                intent.putExtra("shop_id", shop.get_id());
                                                startActivity(intent);
                                            }
                                        } else {
                                            controlTradeFromShop(shop);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onFailure(int error_code,
                                                  String error_message) {

                                // Only error code 10013 gets a toast, picked by which payment or
                                // QR host marker the scanned URL contains, checked in the order
                                // shown. Other failure codes only close the dialog.
                                if (error_code == 10013) {
                                    if (url2.contains("weixin://wxpay/")) {
                                        Utils.showToastshort(getActivity(),
                                                "请打开微信进行扫码完成支付");
                                    } else if (url2.contains("http://weixin.qq.com/q/")) {
                                        Utils.showToastshort(getActivity(),
                                                "已扫描,请等待商户为你完后续操作");
                                    } else if (url2.contains("qr.alipay.com")) {
                                        Utils.showToastshort(getActivity(),
                                                "请打开支付宝进行扫码完成支付");
                                    } else {
                                        Utils.showToastshort(getActivity(),
                                                "请打开微信扫码完成操作");
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
            }
        }

    }

    /**
     * 扫描商铺二维码后的交易流程：1，若没有洗车卡，应提示：您还没有该商铺洗车卡
     * 2，查找出该用户拥有的当前商铺洗车卡中，车型最便宜的洗车卡
     *
     * @param shop
     */
    private void controlTradeFromShop(Shop shop) {
        // 首先查找是否有该商铺的洗车卡，若没有则提示：没有该商铺的洗车卡
        ArrayList<UserCard> shopUserCards = new ArrayList<>();
        // Collects the cards whose shop card belongs to the scanned shop, matched by shop id. An
        // empty result ends the flow with a toast.
        if (userCards != null) {
            for (int i = 0; i < userCards.size(); i++) {
                if (userCards.get(i).getShop_card() != null
                        && userCards.get(i).getShop_card().getShop() != null
                        && userCards.get(i).getShop_card().getShop().get_id()
                        .equals(shop.get_id())) {
                    shopUserCards.add(userCards.get(i));
                }
            }
        }
        if (shopUserCards.isEmpty()) {
            Utils.showToastshort(getActivity(), "您还没有该商铺洗车卡");
        } else {
            // Builds a template CarType for the selection dialog. Its four Car entries carry the
            // prices 1 to 4 as category tags, and onSuccess below branches on exactly those
            // values. The loop that follows sets is_support to 1 on every category that at least
            // one of the shop's cards supports.
            CarType carType = new CarType();
            Car car = new Car();
            car.setPrice(1.0F);
            carType.setCar(car);
            car = new Car();
            car.setPrice(2.0F);
            carType.setSuv5(car);
            car = new Car();
            car.setPrice(3.0F);
            carType.setSuv7(car);
            car = new Car();
            car.setPrice(4.0F);
            carType.setMpv(car);
            // 在该种类洗车卡中查找是否有特定的服务
            for (int i = 0; i < shopUserCards.size(); i++) {
                UserCard userCard = shopUserCards.get(i);
                if (userCard.getShop_card() != null
                        && userCard.getShop_card().getCar_types() != null) {
                    CarType cardCarType = userCard.getShop_card()
                            .getCar_types();
                    if (cardCarType.getCar() != null
                            && cardCarType.getCar().getIs_support() == 1) {
                        carType.getCar().setIs_support(1);
                    }
                    if (cardCarType.getSuv5() != null
                            && cardCarType.getSuv5().getIs_support() == 1) {
                        carType.getSuv5().setIs_support(1);
                    }
                    if (cardCarType.getSuv7() != null
                            && cardCarType.getSuv7().getIs_support() == 1) {
                        carType.getSuv7().setIs_support(1);
                    }
                    if (cardCarType.getMpv() != null
                            && cardCarType.getMpv().getIs_support() == 1) {
                        carType.getMpv().setIs_support(1);
                    }
                }
            }
            // The dialog either returns the chosen Car to onSuccess, which picks a card for that
            // category, or calls onFailure, which opens business selection instead.
            DialogUtil.getBussinessSeleteDialog(getActivity(), 1, carType,
                    new OnResultCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            // 根据车型来选择卡
                            Car carSel = (Car) object;
                            Business business = new Business();
                            UserCard selUserCard = null;
                            for (int i = 0; i < shopUserCards.size(); i++) {
                                UserCard userCard = shopUserCards.get(i);
                                if (userCard.getShop_card() != null
                                        && userCard.getShop_card()
                                        .getCar_types() != null) {
                                    CarType carTypeUserCard = userCard
                                            .getShop_card().getCar_types();
                                    // Rule for the first category, repeated for the other three.
                                    // Cards that don't support the category are skipped. A
                                    // non-rechargeable card (is_rechargeable 0) with
                                    // balance_quantity above 0 is taken at once and ends the
                                    // search. Otherwise a card whose balance covers the category
                                    // price is a candidate, and the cheapest candidate is kept,
                                    // the earlier card winning ties. Cards A (price 30) and B
                                    // (price 25), both with enough balance, give B.
                                    if (carSel.getPrice() == 1) {
                                        if (carTypeUserCard.getCar() != null
                                                && carTypeUserCard.getCar()
                                                .getIs_support() == 1) {
                                            if (userCard.getShop_card()
                                                    .getIs_rechargeable() == 0
                                                    && userCard
                                                    .getBalance_quantity() > 0) {
                                                selUserCard = userCard;
                                                business.set_id(carTypeUserCard
                                                        .getCar()
                                                        .getShop_business_id());
                                                business.setPrice(carTypeUserCard
                                                        .getCar().getPrice());
                                                business.setName(carTypeUserCard
                                                        .getCar()
                                                        .getShop_business_name());
                                                break;
                                            } else if (userCard.getBalance() >= carTypeUserCard
                                                    .getCar().getPrice()) {
                                                if (selUserCard == null) {
                                                    selUserCard = userCard;
                                                    business.set_id(carTypeUserCard
                                                            .getCar()
                                                            .getShop_business_id());
                                                    business.setPrice(carTypeUserCard
                                                            .getCar().getPrice());
                                                    business.setName(carTypeUserCard
                                                            .getCar()
                                                            .getShop_business_name());
                                                } else {
                                                    if (selUserCard
                                                            .getShop_card()
                                                            .getCar_types()
                                                            .getCar().getPrice() > userCard
                                                            .getShop_card()
                                                            .getCar_types()
                                                            .getCar().getPrice()) {
                                                        selUserCard = userCard;
                                                        business.set_id(carTypeUserCard
                                                                .getCar()
                                                                .getShop_business_id());
                                                        business.setPrice(carTypeUserCard
                                                                .getCar()
                                                                .getPrice());
                                                        business.setName(carTypeUserCard
                                                                .getCar()
                                                                .getShop_business_name());
                                                    }
                                                }
                                            }
                                        } else {
                                            continue;
                                        }
                                    } else if (carSel.getPrice() == 2) {
                                        // The same selection rule, applied to the suv5 entries,
                                        // for the tag value 2.
                                        if (carTypeUserCard.getSuv5() != null
                                                && carTypeUserCard.getSuv5()
                                                .getIs_support() == 1) {
                                            if (userCard.getShop_card()
                                                    .getIs_rechargeable() == 0
                                                    && userCard
                                                    .getBalance_quantity() > 0) {
                                                selUserCard = userCard;
                                                business.set_id(carTypeUserCard
                                                        .getSuv5()
                                                        .getShop_business_id());
                                                business.setPrice(carTypeUserCard
                                                        .getSuv5().getPrice());
                                                business.setName(carTypeUserCard
                                                        .getSuv5()
                                                        .getShop_business_name());
                                                break;
                                            } else if (userCard.getBalance() >= carTypeUserCard
                                                    .getSuv5().getPrice()) {
                                                if (selUserCard == null) {
                                                    selUserCard = userCard;
                                                    business.set_id(carTypeUserCard
                                                            .getSuv5()
                                                            .getShop_business_id());
                                                    business.setPrice(carTypeUserCard
                                                            .getSuv5()
                                                            .getPrice());
                                                    business.setName(carTypeUserCard
                                                            .getSuv5()
                                                            .getShop_business_name());
                                                } else {
                                                    if (selUserCard
                                                            .getShop_card()
                                                            .getCar_types()
                                                            .getSuv5()
                                                            .getPrice() > userCard
                                                            .getShop_card()
                                                            .getCar_types()
                                                            .getSuv5()
                                                            .getPrice()) {
                                                        selUserCard = userCard;
                                                        business.set_id(carTypeUserCard
                                                                .getSuv5()
                                                                .getShop_business_id());
                                                        business.setPrice(carTypeUserCard
                                                                .getSuv5()
                                                                .getPrice());
                                                        business.setName(carTypeUserCard
                                                                .getSuv5()
                                                                .getShop_business_name());
                                                    }
                                                }
                                            }
                                        } else {
                                            continue;
                                        }
                                    } else if (carSel.getPrice() == 3) {
                                        // The same selection rule, applied to the suv7 entries,
                                        // for the tag value 3.
                                        if (carTypeUserCard.getSuv7() != null
                                                && carTypeUserCard.getSuv7()
                                                .getIs_support() == 1) {
                                            if (userCard.getShop_card()
                                                    .getIs_rechargeable() == 0
                                                    && userCard
                                                    .getBalance_quantity() > 0) {
                                                selUserCard = userCard;
                                                business.set_id(carTypeUserCard
                                                        .getSuv7()
                                                        .getShop_business_id());
                                                business.setPrice(carTypeUserCard
                                                        .getSuv7().getPrice());
                                                business.setName(carTypeUserCard
                                                        .getSuv7()
                                                        .getShop_business_name());
                                                break;
                                            } else if (userCard.getBalance() >= carTypeUserCard
                                                    .getSuv7().getPrice()) {
                                                if (selUserCard == null) {
                                                    selUserCard = userCard;
                                                    business.set_id(carTypeUserCard
                                                            .getSuv7()
                                                            .getShop_business_id());
                                                    business.setPrice(carTypeUserCard
                                                            .getSuv7()
                                                            .getPrice());
                                                    business.setName(carTypeUserCard
                                                            .getSuv7()
                                                            .getShop_business_name());
                                                } else {
                                                    if (selUserCard
                                                            .getShop_card()
                                                            .getCar_types()
                                                            .getSuv7()
                                                            .getPrice() > userCard
                                                            .getShop_card()
                                                            .getCar_types()
                                                            .getSuv7()
                                                            .getPrice()) {
                                                        selUserCard = userCard;
                                                        business.set_id(carTypeUserCard
                                                                .getSuv7()
                                                                .getShop_business_id());
                                                        business.setPrice(carTypeUserCard
                                                                .getSuv7()
                                                                .getPrice());
                                                        business.setName(carTypeUserCard
                                                                .getSuv7()
                                                                .getShop_business_name());
                                                    }
                                                }
                                            }
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        // Any tag other than 1, 2 or 3 is handled with the mpv
                                        // entries, using the same selection rule.
                                        if (carTypeUserCard.getMpv() != null
                                                && carTypeUserCard.getMpv()
                                                .getIs_support() == 1) {
                                            if (userCard.getShop_card()
                                                    .getIs_rechargeable() == 0
                                                    && userCard
                                                    .getBalance_quantity() > 0) {
                                                selUserCard = userCard;
                                                business.set_id(carTypeUserCard
                                                        .getMpv()
                                                        .getShop_business_id());
                                                business.setPrice(carTypeUserCard
                                                        .getMpv().getPrice());
                                                business.setName(carTypeUserCard
                                                        .getMpv()
                                                        .getShop_business_name());
                                                break;
                                            } else if (userCard.getBalance() >= carTypeUserCard
                                                    .getMpv().getPrice()) {
                                                if (selUserCard == null) {
                                                    selUserCard = userCard;
                                                    business.set_id(carTypeUserCard
                                                            .getMpv()
                                                            .getShop_business_id());
                                                    business.setPrice(carTypeUserCard
                                                            .getMpv()
                                                            .getPrice());
                                                    business.setName(carTypeUserCard
                                                            .getMpv()
                                                            .getShop_business_name());
                                                } else {
                                                    if (selUserCard
                                                            .getShop_card()
                                                            .getCar_types()
                                                            .getMpv()
                                                            .getPrice() > userCard
                                                            .getShop_card()
                                                            .getCar_types()
                                                            .getMpv()
                                                            .getPrice()) {
                                                        selUserCard = userCard;
                                                        business.set_id(carTypeUserCard
                                                                .getMpv()
                                                                .getShop_business_id());
                                                        business.setPrice(carTypeUserCard
                                                                .getMpv()
                                                                .getPrice());
                                                        business.setName(carTypeUserCard
                                                                .getMpv()
                                                                .getShop_business_name());
                                                    }
                                                }
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                }
                            }
                            // No card could pay for the chosen category. Otherwise the transaction
                            // starts as type 0, without the qrcode_id that the direct-scan path
                            // passes.
                            if (selUserCard == null) {
                                Utils.showToastshort(getActivity(), "没有找到合适的洗车卡");
                            } else {
                                Intent intent = new Intent(getActivity(),
                                        TransactionActivity.class);
                                intent.putExtra("type", 0);
                                intent.putExtra("business", business);
                                intent.putExtra("user_card", selUserCard);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(int error_code) {
                            // 过滤并去除已经有的business
                            ArrayList<Business> otherBusiness = new ArrayList<Business>();
                            // Gathers the businesses of the shop's cards, without duplicate ids,
                            // for the business selection screen. A business is left out when a
                            // supported car-type entry on the same card points at it through
                            // shop_business_id. If card 1 lists X and Y and its car entry supports
                            // X, only Y is added. A later card that also lists Y is skipped as a
                            // duplicate.
                            for (int i = 0; i < shopUserCards.size(); i++) {
                                UserCard userCard = shopUserCards.get(i);
                                if (userCard.getShop_card() != null) {
                                    ArrayList<Business> userCardBusiness = (ArrayList<Business>) userCard
                                            .getShop_card().getBusinesses();
                                    if (userCardBusiness != null
                                            && !userCardBusiness.isEmpty()) {
                                        for (int j = 0; j < userCardBusiness
                                                .size(); j++) {
                                            Business cardBusiness = userCardBusiness
                                                    .get(j);
                                            boolean has = false;
                                            for (int k = 0; k < otherBusiness
                                                    .size(); k++) {
                                                if (otherBusiness
                                                        .get(k)
                                                        .get_id()
                                                        .equals(userCardBusiness
                                                                .get(j).get_id()))
                                                    has = true;
                                            }
                                            if (!has) {
                                                boolean hasSupport = false;
                                                // 在有车型的前提下，过滤掉车型已支持的业务
                                                if (userCard.getShop_card()
                                                        .getCar_types() != null) {
                                                    CarType cardCarType = userCard
                                                            .getShop_card()
                                                            .getCar_types();
                                                    if (cardCarType.getCar() != null
                                                            && cardCarType
                                                            .getCar()
                                                            .getIs_support() == 1
                                                            && cardBusiness
                                                            .get_id()
                                                            .equals(cardCarType
                                                                    .getCar()
                                                                    .getShop_business_id())) {
                                                        hasSupport = true;
                                                        continue;
                                                    } else if (cardCarType
                                                            .getSuv5() != null
                                                            && cardCarType
                                                            .getSuv5()
                                                            .getIs_support() == 1
                                                            && cardBusiness
                                                            .get_id()
                                                            .equals(cardCarType
                                                                    .getSuv5()
                                                                    .getShop_business_id())) {
                                                        hasSupport = true;
                                                        continue;
                                                    } else if (cardCarType
                                                            .getSuv7() != null
                                                            && cardCarType
                                                            .getSuv7()
                                                            .getIs_support() == 1
                                                            && cardBusiness
                                                            .get_id()
                                                            .equals(cardCarType
                                                                    .getSuv7()
                                                                    .getShop_business_id())) {
                                                        hasSupport = true;
                                                        continue;
                                                    } else if (cardCarType
                                                            .getMpv() != null
                                                            && cardCarType
                                                            .getMpv()
                                                            .getIs_support() == 1
                                                            && cardBusiness
                                                            .get_id()
                                                            .equals(cardCarType
                                                                    .getMpv()
                                                                    .getShop_business_id())) {
                                                        hasSupport = true;
                                                        continue;
                                                    }
                                                }
                                                if (!hasSupport) {
                                                    otherBusiness
                                                            .add(userCardBusiness
                                                                    .get(j));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Opens business selection as type 1. putParcelableArrayListExtra only
                            // accepts Parcelable element types, which holds for UserCard and
                            // Business here.
                            Intent intent = new Intent(getActivity(),
                                    BusinessSelectedActivity.class);
                            intent.putExtra("type", 1);
                            intent.putParcelableArrayListExtra("user_cards",
                                    shopUserCards);
                            intent.putParcelableArrayListExtra("businesses",
                                    otherBusiness);
                            startActivity(intent);
                        }
                    }).show();
        }
    }

    /**
     * Runs the onResume fetches again when the activity reports an interaction; the position
     * argument is not read.
     */
    @Override
    public void onFragmentInteraction(int positon) {
        onResume();
    }


    /**
     * Tapping the card-count button only logs the current time in epoch seconds.
     */
    @OnClick(R.id.bt_home_mycard)
    private void home_mycard(View view) {

        Mylogger.d("dates", "" + (System.currentTimeMillis() / 1000));
    }

}
