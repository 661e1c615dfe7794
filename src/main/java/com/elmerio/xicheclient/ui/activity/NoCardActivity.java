/*
 * Shows a fixed three-row menu for the shop passed in the intent, with the number of that shop's
 * coupons in the third row. onCreate reads shop_id and shop_name, starts the coupon lookup and
 * fills the title. The DAO callback posts DATASUCCESS with a list to handler, and handleMessage
 * builds or refreshes the menu in initdata. Row 0 opens MobilePOSActivity, row 1 the shop detail
 * screen, and row 2 the coupon scan screen after storing shop_id in the app cache.
 */
package com.elmerio.xicheclient.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.cache.ACache;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.NoCardAdapter;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NoCardActivity extends BaseActivity{

    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;

    @ViewInject(R.id.tv_shopname)
    private TextView tv_shopname;

    @ViewInject(R.id.lv_operation)
    private ListView lv_operation;

    /**
     * Both are replaced in onCreate by intent extras, which may be null when the caller leaves
     * them out.
     */
    private String shop_id="";
    private String shop_name="";

    /**
     * Kept for the anonymous click listener, where this refers to the listener.
     */
    private Activity activity;

    private NoCardAdapter adapter;

    /**
     * The only message code; it is posted on success and failure alike.
     */
    private static final int DATASUCCESS=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_card_activity);
        ViewUtils.inject(this);
        shop_id=getIntent().getStringExtra("shop_id");
        shop_name=getIntent().getStringExtra("shop_name");
        activity=this;
        init();
    }

    private void init(){
        // The lookup is only started here; the list stays empty until handler receives
        // DATASUCCESS.
        getCoupondata();
        initcontrolView();
    }

    private void initcontrolView(){
        tv_top_title.setText("扫码交易");
        tv_shopname.setText(shop_name);
    }

    /**
     * 加载数据
     */

    private void initdata(List<Coupon> list){
        // Row order must match the click switch below: cases 0, 1 and 2 there map to these three
        // strings in turn.
        List<String> content=new ArrayList<String>();
        content.add("单次交易,方便快捷");
        content.add("首次享受97折办卡优惠");
        // e.g. two coupons found makes this row state 2; a failed lookup states 0.
        content.add("您有"+list.size()+"张可用优惠券");
        if (adapter==null) {
            adapter=new NoCardAdapter(content, this);
        }else {
            adapter.refresh(content);
        }
        // The adapter and listener are applied again on every call, so a second result simply
        // replaces the first.
        lv_operation.setAdapter(adapter);
        lv_operation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent=new Intent(activity,MobilePOSActivity.class);
                        intent.putExtra("shop_id", shop_id);
                        intent.putExtra("shop_name", shop_name);
                        startActivity(intent);
                        break;
                    case 1:
                        Utils.startActivity(activity, ShopDetailActivity.class, "shop_id", shop_id);
                        break;
                    case 2://优惠券
                        // Besides going in the extra, shop_id is cached with
                        // MimiApplication.expiresTime as its lifetime.
                        ACache cache=MimiApplication.getCache();
                        cache.put("shop_id",shop_id, MimiApplication.expiresTime);
                        Intent intent1=new Intent(activity,ScanCouponsActivity.class);
                        intent1.putExtra("shop_id", shop_id);
                        startActivity(intent1);
                        break;
                    default:
                        break;
                }
            }
        });
    }



    /**
     * 读取优惠券
     */

    private void getCoupondata(){
        DaoCoupon daoCoupon=new DaoCoupon();
        // The coupons usable at this shop, as ScanCouponsActivity finds them.
        daoCoupon.findForShopId(shop_id, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                List<Coupon> couponList=(List<Coupon>) object;
                // A null DAO result is treated as an empty list, so the count row reads 0.
                if (couponList==null) {
                    couponList=new ArrayList<Coupon>();
                }
                handler.obtainMessage(DATASUCCESS, couponList).sendToTarget();
            }

            @Override
            public void onFailure(int error_code) {
                // A failed lookup is shown as zero coupons, not as an error.
                handler.obtainMessage(DATASUCCESS, new ArrayList<Coupon>()).sendToTarget();
            }
        });
    }



    /**
     * Created during construction, so initdata runs on the main thread and can touch lv_operation.
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DATASUCCESS:
                    @SuppressWarnings("unchecked")
                    List<Coupon> list=(List<Coupon>) msg.obj;
                    initdata(list);
                    break;
                default:
                    break;
            }
        };
    };

    @OnClick(R.id.iv_top_back)
    private void back(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling.
        finish();
        super.onBackPressed();
    }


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

}
