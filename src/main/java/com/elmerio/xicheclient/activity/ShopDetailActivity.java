/*
 * Shows one shop's details: name, address, distance, a photo carousel and the list of the shop's
 * cards, and lets the user favorite the shop, call it, view its branches or open a walking route
 * to it. The shop either arrives whole as a Parcelable in the intent and is drawn at once, or
 * arrives only as an id. In both cases getData(id, false) fetches the details; on success init()
 * draws them and getData(id) fetches the cards. Network callbacks and the worker thread that
 * builds the carousel pages only post codes to the handler, which makes every visible change. The
 * carousel has an extra copy at each end, and onPageSelected jumps off those copies so swiping
 * wraps around.
 */
package com.elmerio.xicheclient.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.adapter.OtherShopAdapter;
import com.elmerio.xicheclient.adapter.ShopDetailAdapter;
import com.elmerio.xicheclient.adapter.ShopVpAdapter;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.AllianceShop;
import com.elmerio.xicheclient.bean.Location;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.elmerio.xicheclient.view.stickyheader.StikkyHeader;
import com.elmerio.xicheclient.view.stickyheader.StikkyHeaderBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens to its own ViewPager so it can update the page counter and wrap the carousel.
 */
public class ShopDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {
    /**
     * Image URLs of the current shop. When non-empty the carousel has pictures.size() + 2 pages;
     * when null or empty it has one default image.
     */
    private ArrayList<String> pictures;
    @ViewInject(R.id.vp_shop_details)
    private ViewPager vp_shop_details;
    @ViewInject(R.id.lv_shop_details)
    private ListView lv_shop_details;
    private ShopVpAdapter shopVpAdapter;
    private ShopDetailAdapter adapter;
    @ViewInject(R.id.tv_shop_vp_count)
    private TextView tv_shop_vp_count;
    @ViewInject(R.id.tv_shop_title)
    private TextView tv_shop_title;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;
    @ViewInject(R.id.layout_loading)
    private RelativeLayout layout_loading;
    @ViewInject(R.id.layout_loading1)
    private RelativeLayout layout_loading1;
    @ViewInject(R.id.layout_fail1)
    private RelativeLayout layout_fail1;
    @ViewInject(R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(R.id.tv_shop_address)
    private TextView tv_shop_address;
    @ViewInject(R.id.tv_distance)
    private TextView tv_distance;
    @ViewInject(R.id.ll_shop_details)
    private View ll_shop_details;
    @ViewInject(R.id.rl_other_shops)
    private RelativeLayout rl_other_shops;
    @ViewInject(R.id.lv_other_shop)
    private ListView lv_other_shop;
    @ViewInject(R.id.iv_ico_arrow)
    private ImageView iv_ico_arrow;
    @ViewInject(R.id.tv_other)
    private TextView tv_other;
    /**
     * True while the branch list is expanded; flipped on each click of ll_other_shops, but only
     * when the shop has alliance shops.
     */
    private boolean showOtherShop;
    private OtherShopAdapter otherShopAdapter;
    @ViewInject(R.id.rl_shopnocard)
    private RelativeLayout rl_shopnocard;
    @ViewInject(R.id.iv_favorite_shop)
    private ImageView iv_favorite_shop;
    private Shop shop;
    /**
     * Cards saved with the shop when it is favorited. Taken from the intent's shop, or else from
     * the first card list fetched; later fetches do not replace it.
     */
    private List<ShopCard> favoriteShopCards;
    /**
     * Message codes for the handler; code 6, the carousel wrap, is used as a literal in
     * onPageSelected and handleMessage.
     */
    private static final int DATASUCCESS = 0;
    private static final int SHOPDATAFAILED = 1;
    private static final int VP = 2;
    private static final int SHOPCARDDATAFAILED = 3;
    private static final int NOSHOPCARDDAD = 4;
    @ViewInject(R.id.rl_head)
    private RelativeLayout rl_head;
    /**
     * Sticky header over the details list, built only once even though init() runs several times.
     */
    private StikkyHeader build = null;
    private String shop_id;
    /**
     * Favorite state shown by the icon: read from the local cache in controlFavorite and changed
     * only by successful server calls in tv_favorite.
     */
    private boolean isFavorite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_details_activity);
        ViewUtils.inject(this);
        // The header stays hidden until some shop data can be drawn.
        rl_head.setVisibility(View.GONE);
        shop = getIntent().getParcelableExtra("shopDetails");
        shop_id = getIntent().getStringExtra("shop_id");
        // A passed shop is drawn right away and its id replaces the intent's shop_id; the details
        // are still fetched again, so the page is redrawn with server data.
        if (shop != null) {
            favoriteShopCards = shop.getShop_cards();
            shop_id = shop.get_id();
            rl_head.setVisibility(View.VISIBLE);
            layout_loading.setVisibility(View.GONE);
            init();
            getData(shop_id, false);
        } else {
            getData(shop_id, false);
        }
    }

    private void init() {
        initcontrolView();
        controlFavorite();
    }

    /**
     * Favorite state comes from the local store: a non-null getShopById result means the shop was
     * cached when it was favorited. The server is not asked.
     */
    private void controlFavorite() {
        Shop mShop = new Shop();
        Shop thisFavoriteShop = mShop.getShopById(shop.get_id());
        if (thisFavoriteShop != null) { // 说明当前已经收藏
            isFavorite = true;
            iv_favorite_shop.setImageResource(R.drawable.ico_collectioned);
        } else {
            isFavorite = false;
            iv_favorite_shop.setImageResource(R.drawable.ico_uncollection);
        }

    }

    /**
     * Fills the header views from shop and starts the carousel. Called from init(), which runs
     * after every successful details or cards load.
     */
    private void initcontrolView() {
        pictures = (ArrayList<String>) shop.getPictures();

        // A blank distance or "-1" means unknown. If the shop has coordinates, the straight-line
        // distance in metres from MainActivity's stored position is computed instead. Any parse
        // failure, for example non-numeric coordinates, leaves ditance null, so the distance stays
        // unknown.
        if (StringUtils.isBlank(shop.getDistance())
                || shop.getDistance().equals("-1")) {
            //当距离信息为空时，需要计算一下距离
            // 1.判断当前商户是否获取经纬度
            if (shop.getLocation() == null) {
                tv_distance.setText("未获取位置");
            } else {
                // 先计算距离
                Double ditance = null;
                try {
                    LatLng p1 = new LatLng(Double.valueOf(shop.getLocation()
                            .getBaidu_latitude()), Double.valueOf(shop
                                    .getLocation().getBaidu_longitude()));
                    LatLng p2 = new LatLng(Double.valueOf(MainActivity.latitude),
                            Double.valueOf(MainActivity.lontitude));
                    ditance = DistanceUtil.getDistance(p1, p2);
                } catch (Exception e) {
                }
                if (ditance != null) {
                    // intValue truncates, so 1234.7 m is stored as "1234".
                    shop.setDistance(ditance.intValue() + "");
                }
            }
        }

        // Display rules: above 1,000,000 m is shown as unknown; above 1000 m becomes km, e.g. 2345
        // gives 2.345 passed to getRoundDouble with one place plus "km"; up to 1000 m shows
        // metres, e.g. 850 gives "850.0m", and exactly 1000 gives "1000.0m".
        if (StringUtils.isBlank(shop.getDistance())
                || shop.getDistance().equals("-1")) {
            tv_distance.setText("未获取位置");
        } else {// 显示距离
            if (Integer.valueOf(shop.getDistance()).intValue() > 1000) { // 大于1公里
                if (Integer.valueOf(shop.getDistance()).intValue() > 1000000) {
                    tv_distance.setText("未获取位置");
                } else {
                    tv_distance
                    .setText(StringUtils.getRoundDouble(Integer.valueOf(shop
                            .getDistance()).intValue() / 1000.0, 1)
                            + "km");
                }
            } else {
                tv_distance.setText(shop.getDistance() + ".0m");
            }
        }

        // The branches row is shown only when the shop has alliance shops.
        if (shop.getAlliance_shops() == null) {
            rl_other_shops.setVisibility(View.GONE);
        } else {
            rl_other_shops.setVisibility(View.VISIBLE);
        }
        lv_shop_details.setFocusable(false);
        tv_shop_title.setText("商户详情");
        vp_shop_details.setOnPageChangeListener(this);
        vp_shop_details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        tv_shop_name.setText(shop.getName());
        if (shop.getRegion() != null) {
            tv_shop_address.setText(shop.getRegion().getBrief()
                    + shop.getRegion().getAddress());
        } else {
            tv_shop_address.setText(shop.getAddress());
        }
        // init() can run several times per screen, so the sticky header is attached only on the
        // first run.
        if (build == null) {
            build = StikkyHeaderBuilder.stickTo(lv_shop_details)
            .setHeader(ll_shop_details).build();
        }
        // Each init() rebuilds the carousel pages from the current pictures.
        controlData();
    }

    /**
     * Builds the carousel pages on a worker thread. For pictures [A, B, C] the pages are C, A, B,
     * C, A: five pages, with index 1 the first real picture. With no pictures a single default
     * image is used. The spinner shown here is hidden by DATASUCCESS.
     */
    private void controlData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<ImageView> views = new ArrayList<ImageView>();
                if (pictures != null && !pictures.isEmpty()) {
                    // 首尾各多放一张，用于循环翻页
                    ImageView iv_public = new ImageView(
                            ShopDetailActivity.this);
                    MimiApplication
                    .getInstanceBitmap()
                    .display(
                            iv_public,
                            pictures.get(pictures.size() - 1));
                    views.add(iv_public);
                    for (String url : pictures) {
                        ImageView iv = new ImageView(ShopDetailActivity.this);
                        MimiApplication.getInstanceBitmap().display(iv, url);
                        views.add(iv);
                    }
                    ImageView iv_puploc = new ImageView(
                            ShopDetailActivity.this);
                    MimiApplication.getInstanceBitmap().display(iv_puploc,
                            pictures.get(0));
                    views.add(iv_puploc);
                    // The page list goes to the VP case, which attaches the adapter on the main
                    // thread.
                    handler.obtainMessage(VP, views).sendToTarget();
                } else {
                    ImageView iv_public = new ImageView(
                            ShopDetailActivity.this);
                    iv_public.setImageResource(R.drawable.img_merchantdefault);
                    views.add(iv_public);
                    handler.obtainMessage(VP, views).sendToTarget();
                }
            }
        }).start();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the shop details. A null result counts as a failure. On success it replaces shop,
     * redraws, and only then chains the card fetch, so the DATASUCCESS case always has a non-null
     * shop.
     */
    private void getData(String shop_id, final boolean falg) {
        DPUtil.getShopDetails(this, shop_id, new OnResultCallBack() {

            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    handler.sendEmptyMessage(SHOPDATAFAILED);
                } else {
                    shop = (Shop) object;
                    String shop_id = shop.get_id();
                    init();
                    rl_head.setVisibility(View.VISIBLE);
                    getData(shop_id);
                }
            }

            @Override
            public void onFailure(int error_code) {
                // The toast shows only the numeric error code.
                Utils.showToastshort(ShopDetailActivity.this, error_code + "");
                handler.sendEmptyMessage(SHOPDATAFAILED);// 获取商户详情失败
            }
        });
    }

    /**
     * Fetches the shop's cards and posts the list to DATASUCCESS. The failure message "10013"
     * shows the empty-cards view; any other failure shows the retry layout.
     */
    private void getData(final String shop_id) {
        DPUtil.getShopCards(this, shop_id, new OnArrResultCallBack() {

            @Override
            public void onSuccess(Object o, int from, int count, int total) {
                handler.obtainMessage(DATASUCCESS, o).sendToTarget();
            }

            @Override
            public void onFailed(String msg) {
                if ("10013".equals(msg)) {
                    handler.sendEmptyMessage(NOSHOPCARDDAD);
                } else {
                    handler.sendEmptyMessage(SHOPCARDDATAFAILED);
                }
            }

        });
    }

    @OnClick(R.id.layout_fail1)
    public void fail(View v) {
        // The spinner comes back before the request, and the failure cases of the handler show the
        // retry layout again if it fails.
        progressBar1.setVisibility(View.VISIBLE);
        layout_fail1.setVisibility(View.GONE);
        // Retry fetches the shop details when the shop is not loaded yet, otherwise only the
        // shop cards.
        if (shop == null) {
            getData(shop_id, false);
        } else {
            getData(shop_id);
        }
    }

    /**
     * Runs on the main thread. Every UI change caused by network callbacks, the carousel worker
     * and the delayed wrap message goes through here.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @SuppressLint("HandlerLeak")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Hides all loading views, then redraws the header, rebuilds the carousel and rereads
            // the favorite state before binding the cards.
            case DATASUCCESS:
                layout_loading1.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                layout_loading.setVisibility(View.GONE);
                init();
                List<ShopCard> shopCardList = (List<ShopCard>) msg.obj;
                // If the intent's shop already carried cards, those are kept for the favorite
                // cache; the fetched list only fills the gap.
                if (favoriteShopCards == null) {
                    favoriteShopCards = shopCardList;
                }
                // The fetched cards are stored on shop, which is also handed to ShopDetailAdapter.
                shop.setShop_cards(shopCardList);
                bindDate(shopCardList);
                break;
            case SHOPDATAFAILED:// 商户详情获取失败
                progressBar1.setVisibility(View.GONE);
                layout_loading.setVisibility(View.GONE);
                layout_fail1.setVisibility(View.VISIBLE);
                break;
            case VP:
                List<ImageView> list = (List<ImageView>) msg.obj;
                shopVpAdapter = new ShopVpAdapter(list,
                        ShopDetailActivity.this, pictures);
                vp_shop_details.setAdapter(shopVpAdapter);
                // Starts on index 1, the first real picture, skipping the leading copy of the last
                // one.
                vp_shop_details.setCurrentItem(1);
                break;
            case SHOPCARDDATAFAILED:
                progressBar1.setVisibility(View.GONE);
                layout_fail1.setVisibility(View.VISIBLE);
                break;
            case NOSHOPCARDDAD:
                rl_shopnocard.setVisibility(View.VISIBLE);// 没有相关数据控件
                progressBar1.setVisibility(View.GONE);
                break;
            case 6: {
                // 滑到首尾的占位页时跳回对应的真实页面
                int page = (Integer) msg.obj;
                // With three pictures there are five pages: landing on 0 jumps to 3, the real C,
                // and landing on 4 jumps to 1, the real A. Passing false makes the jump without
                // animation.
                if (page == 0) {
                    vp_shop_details.setCurrentItem(
                            shopVpAdapter.getCount() - 2, false);
                } else if (page == shopVpAdapter.getCount()-1) {
                    vp_shop_details.setCurrentItem(1, false);
                }
                break;
            }
            default:
                break;
            }
        };
    };

    /**
     * Null becomes an empty list. The adapter is created once and refreshed on later loads, so the
     * list keeps its adapter across redraws.
     */
    private void bindDate(List<ShopCard> shopCardList) {
        if (shopCardList == null) {
            shopCardList = new ArrayList<ShopCard>();
        }

        if (adapter == null) {
            adapter = new ShopDetailAdapter(this, shopCardList, shop);
            lv_shop_details.setAdapter(adapter);
        } else {
            adapter.refresh(shopCardList);
        }
    }

    /**
     * Closes the screen.
     */
    @OnClick({ R.id.iv_back })
    private void back(View view) {
        finish();
    }

    @OnClick({ R.id.rl_back })
    private void iv_back(View view) {
    }

    @OnClick({ R.id.rl_favorite_shop })
    private void rl_favorite_shop(View view) {
        tv_favorite();
    }

    /**
     * 收藏与取消收藏
     */
    private void tv_favorite() {
        // Toggles the favorite on the server, choosing remove or add from isFavorite. The wait
        // dialog blocks the screen until the call ends. Local state and the icon change only in
        // onSuccess; a failure just dismisses the dialog.
        if (isFavorite) {
            final Dialog dialog = DialogUtil.getWaitDialog(this, "操作中");// 遮住屏幕
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("shop_id", shop.get_id());
            dialog.show();
            HttpUtil.get(this, URLS.API_DELETE_SHOP_FROM_FAVORITES, params,
                    new HttpRequestCallBack() {// 取消收藏
                @Override
                public void onSuccess(Object o) {
                    isFavorite = false;
                    iv_favorite_shop
                    .setImageResource(R.drawable.ico_uncollection);
                    // Removes the cached copy, so controlFavorite reports not favorited on the
                    // next visit.
                    shop.delete(shop.get_id());
                    dialog.dismiss();
                }

                @Override
                public void onFailure(int error_code, String error_message) {
                    dialog.dismiss();
                }
            });
        } else {
            final Dialog dialog = DialogUtil.getWaitDialog(this, "操作中");// 遮住屏幕
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("shop_id", shop.get_id());
            dialog.show();
            HttpUtil.get(this, URLS.API_ADD_SHOP_TO_FAVORITES, params,
                    new HttpRequestCallBack() {// 添加收藏
                @Override
                public void onSuccess(Object o) {
                    isFavorite = true;
                    iv_favorite_shop
                    .setImageResource(R.drawable.ico_collectioned);
                    // 将收藏的商户缓存在本地
                    shop.setShop_cards(favoriteShopCards);
                    // The cached copy is what controlFavorite later finds by id.
                    shop.save(shop);
                    dialog.dismiss();
                }

                @Override
                public void onFailure(int error_code, String error_message) {
                    dialog.dismiss();
                }
            });

        }

    }

    /**
     * 点击打电话
     * 
     * @param view
     */
    @OnClick({ R.id.rl_call_shop })
    private void zhong_phone(View view) {
        // 电话必须正确
        String regExp = "^1\\d{10}$";
        // The pattern accepts exactly eleven digits starting with 1: "13812345678" matches, while
        // a number with spaces, dashes or an area code does not. A null number is matched as "".
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(shop.getCustomer_tel_1() == null ? "" : shop.getCustomer_tel_1());

        Pattern p1 = Pattern.compile(regExp);
        Matcher m1 = p1.matcher(shop.getCustomer_tel_2() == null ? "" : shop.getCustomer_tel_2());
        String tel_1 = "";
        // tel_1 is tried first, then tel_2. ACTION_CALL places the call directly instead of
        // opening the dialer.
        if (!"".equals(shop.getCustomer_tel_1()) && m.find()) {
            tel_1 = shop.getCustomer_tel_1();
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + tel_1));
            startActivity(intent);
        } else if (!"".equals(shop.getCustomer_tel_2()) && m1.find()) {
            tel_1 = shop.getCustomer_tel_2();
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + tel_1));
            startActivity(intent);
        } else {
            // Shown when neither number passes the pattern.
            Utils.showToastshort(ShopDetailActivity.this, "该商户没有电话号码信息");
        }
    }

    /**
     * 查看其他分店
     */
    @OnClick({ R.id.ll_other_shops })
    private void other_shops(View view) {
        // Toggles the branch list under the branches row. Nothing happens when the shop has no
        // alliance shops.
        List<String> list = new ArrayList<String>();
        AllianceShop shops = shop.getAlliance_shops();
        if (shops != null) {// 说明有分店
            list.add("");
            // Collapsing hides the list and restores the down arrow; expanding builds a new
            // adapter each time.
            if (showOtherShop) {
                lv_other_shop.setVisibility(View.GONE);
                iv_ico_arrow.setImageResource(R.drawable.ico_arrow);
                tv_other.setText("查看其它分店");
            } else {
                iv_ico_arrow.setImageResource(R.drawable.ico_arrow_up);
                lv_other_shop.setVisibility(View.VISIBLE);// 显示出来
                otherShopAdapter = new OtherShopAdapter(
                        ShopDetailActivity.this, list);
                lv_other_shop.setAdapter(otherShopAdapter);
                tv_other.setText("收起分店");
            }
            showOtherShop = !showOtherShop;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg0 is the left visible page. With three pictures, pages 1 to 3 show "1/3" to "3/3" and
        // page 4, the trailing copy of A, shows "1/3". Page 0 matches no case, so the text is left
        // as it was.
        if (pictures != null) {
            if (arg0 == pictures.size() + 1) {
                tv_shop_vp_count.setText("1" + "/" + pictures.size());
            } else {
                // The loop sets text only when i equals arg0, so the counter reads arg0/size for
                // any arg0 from 1 to size.
                for (int i = 1; i <= arg0; i++) {
                    if (arg0 == i) {
                        if (i < pictures.size() + 1) {
                            tv_shop_vp_count.setText(i + "/" + pictures.size());
                        }
                    }

                }
            }
        } else {
            // Null pictures means the single default image.
            tv_shop_vp_count.setText("1/1");
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * 跳到定位界面
     * 
     * @param v
     */
    @OnClick({ R.id.ll_distance })
    private void Location(View v) {
        // Uses the shown distance text as the gate: "未获取位置" means no position was available, so no
        // map is opened.
        String distance = tv_distance.getText().toString().trim();
        if ("未获取位置".equals(distance)) {
            Utils.showToastshort(ShopDetailActivity.this, "未获取位置,不能打开地图");
        } else {
            Location location;
            try {
                location = shop.getLocation();
                // A shop without coordinates returns silently.
                if (location == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToastshort(ShopDetailActivity.this, "没有安装地图的app无法打开");
                return;
            }
            try {
                // With the Baidu map app installed, a walking route runs from MainActivity's
                // stored position to the shop's coordinates. Otherwise a geo: URI with the same
                // coordinates goes to any map app.
                if (Utils.isAvilible(ShopDetailActivity.this,
                        "com.baidu.BaiduMap")) {

                    LatLng pt_start = new LatLng(Double.valueOf(MainActivity.latitude), Double.valueOf(MainActivity.lontitude));
                    LatLng pt_end = new LatLng(Double.valueOf(location.getBaidu_latitude()), Double.valueOf(location.getBaidu_longitude()));
                    RouteParaOption para = new RouteParaOption()
                    .startPoint(pt_start)
                    .endPoint(pt_end).startName("我的位置").endName(shop.getName());
                    BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, this);
                } else {
                    System.out
                    .println("ShopDetailActivity.Location123456");
                    try {
                        Uri uri = Uri.parse("geo:"
                                + location.getBaidu_latitude() + ","
                                + location.getBaidu_longitude());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showToastshort(ShopDetailActivity.this,
                                "没有安装地图的app无法打开");
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Umeng analytics needs matching onResume and onPause calls to measure time on this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPageSelected(int arg0) {
        android.os.Message message = new android.os.Message();
        message.what = 6;
        message.obj = arg0;
        handler.sendMessageDelayed(message, 400);
    }
}
