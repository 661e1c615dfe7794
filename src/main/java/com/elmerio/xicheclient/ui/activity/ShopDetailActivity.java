/*
 * Shows one shop's details: a looping picture pager, name, address and distance, the shop's card
 * list, and actions to favorite the shop, call it, open map directions and expand its branch list.
 * The shop arrives either as a parcelable extra, which is drawn at once, or only as an id. In both
 * cases getData(id,false) fetches the shop, redraws the header through init, then chains
 * getData(id) to fetch the cards. Network callbacks and the picture-building thread report to the
 * handler by message code, and the handler switches the loading, failure and no-card layouts and
 * binds the list. Favorite state is held in isFavorite and a local DaoShop record, both updated
 * only after the server call succeeds.
 */
package com.elmerio.xicheclient.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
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
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.AllianceShop;
import com.elmerio.xicheclient.bean.Location;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.dao.DaoShop;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.OtherShopAdapter;
import com.elmerio.xicheclient.ui.adapter.ShopDetailAdapter;
import com.elmerio.xicheclient.ui.adapter.ShopVpAdapter;
import com.elmerio.xicheclient.ui.view.stickyheader.StikkyHeader;
import com.elmerio.xicheclient.ui.view.stickyheader.StikkyHeaderBuilder;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.HttpUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the pager's page listener so that the picture counter and the wrap-around
 * both follow page changes.
 */
public class ShopDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.lv_shop_details)
    private ListView lv_shop_details;
    @ViewInject(R.id.ll_shop_details)
    private View ll_shop_details;
    @ViewInject(R.id.vp_shop_details)
    private ViewPager vp_shop_details;
    @ViewInject(R.id.tv_shop_vp_count)
    private TextView tv_shop_vp_count;
    @ViewInject(R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(R.id.tv_shop_address)
    private TextView tv_shop_address;
    @ViewInject(R.id.tv_distance)
    private TextView tv_distance;
    @ViewInject(R.id.lv_other_shop)
    private ListView lv_other_shop;
    @ViewInject(R.id.tv_other)
    private TextView tv_other;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;
    @ViewInject(R.id.layout_fail)
    private RelativeLayout layout_fail;
    @ViewInject(R.id.layout_fail1)
    private RelativeLayout layout_fail1;
    @ViewInject(R.id.layout_loading)
    private RelativeLayout layout_loading;
    @ViewInject(R.id.rl_shopnocard)
    private RelativeLayout rl_shopnocard;
    @ViewInject(R.id.layout_loading1)
    private RelativeLayout layout_loading1;
    /**
     * Picture URLs taken from the current shop in initcontrolView. When the list is non-empty the
     * pager holds pictures.size() + 2 pages, a copy of the last picture at index 0 and a copy of
     * the first at the end; otherwise it holds one default page.
     */
    private ArrayList<String> pictures;
    @ViewInject(R.id.tv_shop_title)
    private TextView tv_shop_title;
    private ShopVpAdapter shopVpAdapter;
    private ShopDetailAdapter adapter;
    private OtherShopAdapter otherShopAdapter;
    private Shop shop;
    private String shop_id;
    /**
     * Message codes for the handler. Code 6 has no constant and is posted only by onPageSelected.
     */
    private static final int DATASUCCESS = 0;
    private static final int SHOPDATAFAILED = 1;
    private static final int VP = 2;
    private static final int SHOPCARDDATAFAILED = 3;
    private static final int NOSHOPCARDDAD = 4;
    @ViewInject(R.id.iv_favorite_shop)
    private ImageView iv_favorite_shop;
    @ViewInject(R.id.iv_ico_arrow)
    private ImageView iv_ico_arrow;
    @ViewInject(R.id.rl_other_shops)
    private RelativeLayout rl_other_shops;
    @ViewInject(R.id.rl_head)
    private RelativeLayout rl_head;
    /**
     * init can run several times (from onCreate, after the shop fetch, and on DATASUCCESS). This
     * field lets the sticky header be attached to the list only on the first run.
     */
    private StikkyHeader build=null;
    private boolean isFavorite = false;
    /**
     * The cards stored with the shop when it is favorited. They come from the extra's shop, or
     * else from the first card load, and later loads do not replace them.
     */
    private List<ShopCard> favoriteShopCards;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * branch below touches views on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATASUCCESS:
                    layout_loading1.setVisibility(View.GONE);
                    progressBar1.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    layout_loading.setVisibility(View.GONE);
                    // Redraws the header from the current shop. Each call also starts a new
                    // picture-building thread through controlData.
                    init();
                    List<ShopCard> shopCardList = (List<ShopCard>) msg.obj;
                    // Only the first successful card load fills this field when no extra shop
                    // supplied it.
                    if (favoriteShopCards == null){
                        favoriteShopCards = shopCardList;
                    }
                    shop.setShop_cards(shopCardList);
                    bindDate(shopCardList);
                    break;
                case SHOPDATAFAILED:
                    progressBar1.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    layout_fail.setVisibility(View.VISIBLE);
                    break;
                case VP:
                    List<ImageView> list = (List<ImageView>) msg.obj;
                    shopVpAdapter = new ShopVpAdapter(list, ShopDetailActivity.this, pictures);
                    vp_shop_details.setAdapter(shopVpAdapter);
                    // Index 1 is the first real picture, because index 0 holds the copy of the
                    // last one.
                    vp_shop_details.setCurrentItem(1);
                    break;
                case SHOPCARDDATAFAILED:
                    progressBar1.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    layout_fail1.setVisibility(View.VISIBLE);
                    break;
                case NOSHOPCARDDAD:
                    progressBar.setVisibility(View.GONE);
                    layout_loading.setVisibility(View.GONE);
                    progressBar1.setVisibility(View.GONE);
                    rl_shopnocard.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    // wrap around the padding pages at both ends of the pager
                    int position = (int)msg.obj;
                    // Runs 400 ms after selection and jumps without animation. With 3 pictures
                    // there are 5 pages: landing on 0 jumps to 3, the real last picture, and
                    // landing on 4 jumps to 1.
                    if (position == 0) {
                        vp_shop_details.setCurrentItem(shopVpAdapter.getCount() - 2, false);
                    } else if (position == shopVpAdapter.getCount() - 1) {
                        vp_shop_details.setCurrentItem(1, false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private boolean showOtherShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_details_activity);
        ViewUtils.inject(this);
        rl_head.setVisibility(View.GONE);
        // Either extra may be absent. When the shop is present its own id replaces the shop_id
        // extra.
        shop = getIntent().getParcelableExtra("shopDetails");
        shop_id = getIntent().getStringExtra("shop_id");
        tv_shop_title.setText("商户详情");
        // A shop from the extra is shown at once with the loading layout hidden, then refetched,
        // and the fetched copy replaces it.
        if (shop != null) {

            favoriteShopCards = shop.getShop_cards();
            shop_id = shop.get_id();
            rl_head.setVisibility(View.VISIBLE);
            layout_loading.setVisibility(View.GONE);
            init();
            getData(shop_id,false);
        } else {
            getData(shop_id,false);
        }

    }

    /**
     * Both steps read shop, so shop must be set before this is called.
     */
    private void init() {
        initcontrolView();
        controlFavorite();
    }

    /**
     * Favorite state comes only from whether the local DAO holds a record for this id, not from
     * the server.
     */
    private void controlFavorite() {
        DaoShop daoShop = new DaoShop();
        if(daoShop.getShopById(shop.get_id()) != null){
            isFavorite = true;
            iv_favorite_shop.setImageResource(R.drawable.ico_collectioned);
        }else{
            isFavorite = false;
            iv_favorite_shop.setImageResource(R.drawable.ico_uncollection);
        }
    }

    /**
     * Distance is handled as a string of whole meters. When it is blank or "-1", it is worked out
     * from the shop's Baidu coordinates and MainActivity's current position; a parse failure is
     * printed and leaves the distance unset.
     */
    private void initcontrolView() {
        pictures = (ArrayList<String>) shop.getPictures();
        if (StringUtils.isBlank(shop.getDistance())||"-1".equals(shop.getDistance())) {
            if (shop.getLocation() == null) {
                tv_distance.setText("未获取位置");
            } else {
                Double ditance=null;
                try {
                    LatLng latLng = new LatLng(Double.valueOf(shop.getLocation().getBaidu_latitude()), Double.valueOf(shop.getLocation().getBaidu_longitude()));
                    LatLng latLng1 = new LatLng(Double.valueOf(MainActivity.latitude), Double.valueOf(MainActivity.lontitude));
                    ditance = DistanceUtil.getDistance(latLng, latLng1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (ditance!=null){
                    // intValue truncates the distance, so 1234.9 meters is stored as "1234".
                    shop.setDistance(""+ditance.intValue());
                }
            }
        }
        if (StringUtils.isBlank(shop.getDistance())||"-1".equals(shop.getDistance())) {
            tv_distance.setText("未获取位置");
        } else {
            // Above 1,000,000 the location counts as unknown. From 1001 to 1,000,000 the value is
            // shown in km, so 2345 becomes 2.345 rounded to one decimal by getRoundDouble,
            // followed by "km". Up to 1000 it is shown in meters, so 850 becomes "850.0m".
            if (Integer.valueOf(shop.getDistance()) > 1000) {
                //能得到一定是米
                if (Integer.valueOf(shop.getDistance()) > 1000000) {
                    //未得到位置
                    tv_distance.setText("未获取位置");
                } else {
                    //1公里以上1000公里以下
                    tv_distance.setText(StringUtils.getRoundDouble(((double) Integer.valueOf(shop.getDistance())/1000.00),1) + "km");
                }
            } else {
                tv_distance.setText(shop.getDistance() + ".0m");
            }
        }
        // The branch row appears only when an alliance shop object exists; other_shops checks the
        // same condition.
        if (shop.getAlliance_shops() == null) {
            rl_other_shops.setVisibility(View.GONE);
        } else {
            rl_other_shops.setVisibility(View.VISIBLE);
        }
        lv_shop_details.setFocusable(false);
        vp_shop_details.setOnPageChangeListener(this);
        vp_shop_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_shop_name.setText(shop.getName());
        if (shop.getRegion() != null) {
            // Removes only the first occurrence of the city prefix 北京 from the region brief before
            // the street address is appended.
            if (shop.getRegion().getBrief().contains("北京")) {
                String s = shop.getRegion().getBrief().replaceFirst("北京", "");
                tv_shop_address.setText(s + shop.getRegion().getAddress());

            } else {
                tv_shop_address.setText(shop.getRegion().getBrief() + shop.getRegion().getAddress());
            }
        } else {
            tv_shop_address.setText("");
        }
        if(build == null){
            build = StikkyHeaderBuilder.stickTo(lv_shop_details)
                    .setHeader(ll_shop_details)
                    .build();
        }

        controlData();
    }

    /**
     * Builds the pager pages on a background thread and posts them to the handler as VP. For
     * pictures [a,b,c] the views are [c,a,b,c,a]. The progress bar shown here is hidden by the
     * DATASUCCESS or NOSHOPCARDDAD handling.
     */
    private void controlData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ImageView> views=new ArrayList<ImageView>();
                if (pictures!=null&&pictures.size()>=1) {
                    // last picture first and first picture last, so the pager can loop
                    ImageView imageView = new ImageView(ShopDetailActivity.this);
                    MimiApplication.getInstanceBitmap().display(imageView, pictures.get(pictures.size() - 1));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    views.add(imageView);
                    for (String resid : pictures) {
                        ImageView iv = new ImageView(ShopDetailActivity.this);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        MimiApplication.getInstanceBitmap().display(iv, resid);
                        views.add(iv);
                    }
                    ImageView imageView1 = new ImageView(ShopDetailActivity.this);
                    MimiApplication.getInstanceBitmap().display(imageView1, pictures.get(0));
                    imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    views.add(imageView1);
                    handler.obtainMessage(VP, views).sendToTarget();
                } else {
                    // With no pictures the pager gets a single placeholder page, and the counter
                    // then shows 1/1.
                    ImageView iv=new ImageView(ShopDetailActivity.this);
                    iv.setImageResource(R.drawable.img_merchantdefault);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    views.add(iv);
                    handler.obtainMessage(VP, views).sendToTarget();
                }
            }
        }).start();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the full shop. A null result counts the same as a failure. On success the fetched
     * shop replaces the current one, the header is redrawn, and the card request is chained. The
     * boolean is passed as false by every caller shown.
     */
    private void getData(String shop_id,boolean falg) {
        DPUtil.getShopDetails(this, shop_id, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    handler.sendEmptyMessage(SHOPDATAFAILED);
                } else {
                    shop = (Shop) object;
                    // The card request uses the id the server returned rather than the caller's
                    // argument.
                    String shop_id = shop.get_id();
                    init();
                    rl_head.setVisibility(View.VISIBLE);
                    getData(shop_id);
                }
            }

            @Override
            public void onFailure(int error_code) {
                handler.sendEmptyMessage(SHOPDATAFAILED);
            }
        });
    }

    /**
     * Fetches the shop's cards. On success the raw object goes to DATASUCCESS, which casts it to
     * List<ShopCard>. A failure message equal to "10013" shows the no-card layout, and any other
     * failure shows the card retry layout.
     */
    private void getData(String shop_id) {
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

    /**
     * Retries only the card request and keeps the shop already loaded.
     */
    @OnClick(R.id.layout_fail1)
    public void shopCardFail(View view) {
        progressBar1.setVisibility(View.VISIBLE);
        layout_fail1.setVisibility(View.GONE);
        getData(shop_id);
    }
    /**
     * Retries the whole chain, starting with the shop request and ending with the cards.
     */
    @OnClick(R.id.layout_fail)
    public void shopFail(View view) {
        progressBar.setVisibility(View.VISIBLE);
        layout_fail.setVisibility(View.GONE);
        getData(shop_id,false);
    }
    /**
     * Null is treated as an empty list. On the first call the footer is added before setAdapter,
     * which older ListView versions require; later calls only refresh the existing adapter.
     */
    private void bindDate(List<ShopCard> shopCardList) {
        if (shopCardList == null) {
            shopCardList = new ArrayList<ShopCard>();
        }
        if (adapter == null) {
            adapter = new ShopDetailAdapter(this, shopCardList, shop);
            View footview = LayoutInflater.from(this).inflate(R.layout.shop_footerview, null);
            lv_shop_details.addFooterView(footview);
            lv_shop_details.setAdapter(adapter);
        } else {
            adapter.refresh(shopCardList);
        }
    }

    @OnClick(R.id.tv_back)
    private void back(View view) {
        finish();
    }

    @OnClick(R.id.iv_back)
    private void iv_back(View view) {
    }
    @OnClick(R.id.rl_favorite_shop)
    private void rl_favorite_shop(View view) {
        tv_favorite();
    }
    /**
     * Toggles the favorite on the server first. On success the icon and isFavorite flip, and the
     * local record is deleted, or saved with favoriteShopCards. On failure only the wait dialog
     * closes, so the local state and the server stay unchanged.
     */
    private void tv_favorite() {
        final DaoShop daoShop = new DaoShop();
        if (isFavorite){
            final Dialog dialog = DialogUtil.getWaitDialog(this, "操作中");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("shop_id", shop.get_id());
            dialog.show();
            HttpUtil.get(this, URLS.CAPP_DELETE_SHOP_FROM_FAVORITES, params, new HttpRequestCallBack() {
                @Override
                public void onSuccess(Object o) {
                    isFavorite = false;
                    iv_favorite_shop.setImageResource(R.drawable.ico_uncollection);
                    daoShop.delete(shop.get_id());
                    dialog.dismiss();

                }

                @Override
                public void onFailure(int error_code, String error_message) {
                    dialog.dismiss();
                }
            });
        }else{

            final Dialog dialog = DialogUtil.getWaitDialog(this, "操作中");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("shop_id", shop.get_id());
            dialog.show();

            HttpUtil.get(this, URLS.CAPP_ADD_SHOP_TO_FAVORITES, params, new HttpRequestCallBack() {
                @Override
                public void onSuccess(Object o) {
                    isFavorite = true;
                    iv_favorite_shop.setImageResource(R.drawable.ico_collectioned);
                    // The shop is saved with the cards recorded at first load, so the stored copy
                    // keeps those cards whatever the current shop holds.
                    shop.setShop_cards(favoriteShopCards);
                    daoShop.save(shop);
                    dialog.dismiss();
                }

                @Override
                public void onFailure(int error_code, String error_message) {
                    dialog.dismiss();
                }
            });
        }
    }

    @OnClick(R.id.iv_phone)
    private void phone(View view) {
        // At least one number must be non-null, or the no-number toast is shown. Each is matched against
        // 11 digits starting with 1. tel_1 is tried first, then tel_2.
        if(shop.getCustomer_tel_1()!=null||shop.getCustomer_tel_2()!=null) {
            String regExp = "^1\\d{10}$";
            Pattern pattern = Pattern.compile(regExp);
            // A null number is matched as "", which the pattern can never match.
            Matcher m = pattern.matcher(shop.getCustomer_tel_1() == null ? "" : shop.getCustomer_tel_1());
            Pattern pattern1 = Pattern.compile(regExp);
            Matcher m1 = pattern1.matcher(shop.getCustomer_tel_2() == null ? "" : shop.getCustomer_tel_2());
                // Without CALL_PHONE permission this tap only asks for it and places no call, so
                // the user has to tap again once it is granted.
                if (ActivityCompat.checkSelfPermission(ShopDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    // For example, "13800000000" matches and is dialed, while "010-12345678" fails
                    // and falls through to tel_2.
                    if (!"".equals(shop.getCustomer_tel_1()) && m.find()) {
                        String phone = shop.getCustomer_tel_1();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    } else if (!"".equals(shop.getCustomer_tel_2()) && m1.find()) {
                        String phone = shop.getCustomer_tel_2();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    } else {
                        Utils.showToastshort(this, "该商户没有电话号码信息");
                    }
                } else {
                    ActivityCompat.requestPermissions(ShopDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                }



        }else {
            Utils.showToastshort(this,"该商户没有电话号码信息");
        }
    }
    /**
     * Expands or collapses the branch list. The adapter gets a list holding one empty string and
     * is rebuilt on every expand. showOtherShop flips only when alliance shops exist, so taps do
     * nothing otherwise.
     */
    @OnClick(R.id.rl_other_shops)
    private void other_shops(View view) {

        List<String> list = new ArrayList<String>();
        AllianceShop alliance_shops = shop.getAlliance_shops();
        if (alliance_shops != null) {
            list.add("");
            if (showOtherShop) {
                //收起分店信息
                lv_other_shop.setVisibility(View.GONE);
                iv_ico_arrow.setImageResource(R.drawable.ico_arrow);
                tv_other.setText("查看其它分店");
            } else {
                //点击打开分店信息
                iv_ico_arrow.setImageResource(R.drawable.ico_arrow_up);
                lv_other_shop.setVisibility(View.VISIBLE);
                otherShopAdapter = new OtherShopAdapter(ShopDetailActivity.this, list);
                lv_other_shop.setAdapter(otherShopAdapter);
                tv_other.setText("收起分店");
            }
            showOtherShop = !showOtherShop;
        }
    }

    /**
     * Sets the counter from the page index. Index i in 1..n shows "i/n", and index n+1, the copy
     * of the first picture, shows "1/n". Index 0 leaves the text unchanged. With n = 3, index 2
     * shows "2/3" and index 4 shows "1/3".
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pictures != null) {
            if (position == pictures.size() + 1) {
                tv_shop_vp_count.setText("1/" + pictures.size());
            } else {
                for (int i = 1; i <= position; i++) {
                    if (position == i) {
                        if (i < pictures.size() + 1)
                            tv_shop_vp_count.setText(i + "/" + pictures.size());
                    }
                }
            }
        }else {
            tv_shop_vp_count.setText(1+"/"+1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    /**
     * After confirmation, the distance text decides whether a location is known; a shop with no
     * location object returns silently. With Baidu Map installed, a walking route from
     * MainActivity's position to the shop is opened. Otherwise a geo: URI is offered to any map
     * app.
     */
    @OnClick(R.id.layout_shop_code)
    private void Location(View view) {
        DialogUtil.getConfimDialog(this, "精确定位", "确定要打开地图定位吗？", new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                String distance = tv_distance.getText().toString().trim();
                if ("未获取位置".equals(distance)) {
                    Utils.showToastshort(ShopDetailActivity.this, "未获取位置,不能打开地图");
                } else {
                    try {
                        Location location = shop.getLocation();
                        if (location == null) {
                            return;
                        }
                        try {
                            if(Utils.isAvilible(ShopDetailActivity.this,"com.baidu.BaiduMap")){
                                LatLng pt_start = new LatLng(Double.valueOf(MainActivity.latitude), Double.valueOf(MainActivity.lontitude));
                                LatLng pt_end = new LatLng(Double.valueOf(location.getBaidu_latitude()), Double.valueOf(location.getBaidu_longitude()));
                                RouteParaOption para = new RouteParaOption()
                                        .startPoint(pt_start)
                                        .endPoint(pt_end)
                                        .startName("我的位置")
                                        .endName(shop.getName());
                                BaiduMapRoutePlan.openBaiduMapWalkingRoute(para,ShopDetailActivity.this);
                            }else {
                                System.out.println("ShopDetailActivity.Location123456");
                                try {
                                    Uri uri = Uri.parse("geo:" + location.getBaidu_latitude() + "," + location.getBaidu_longitude());
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    // When no app handles the geo: intent, startActivity throws,
                                    // and the catch below shows the no-map-app toast.
                                    startActivity(it);    //这里调用第三方地图app的activity
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Utils.showToastshort(ShopDetailActivity.this, "没有安装地图的app无法打开");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showToastshort(ShopDetailActivity.this, "没有安装地图的app无法打开");
                    }
                }
            }

            @Override
            public void onFailure(int error_code) {

            }
        }).show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // These Umeng session calls are paired, with onResume here and onPause below, so each
        // visible period of the page is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Posts code 6 with a 400 ms delay so that the wrap-around jump happens after the swipe
     * settles.
     */
    @Override
    public void onPageSelected(int position) {
        Message message = new Message();
        message.what=6;
        message.obj=position;
        handler.sendMessageDelayed(message, 400);
    }
}
