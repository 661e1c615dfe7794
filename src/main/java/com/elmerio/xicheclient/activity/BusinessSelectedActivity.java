/*
 * Lists the businesses a customer can pay for and opens a payment screen for the row tapped. In
 * mode 1 it receives every business and every user card. For each business it picks the card that
 * should pay and keeps the picks in a list parallel to the rows. In mode 0 it works with the
 * single card it was given and may add an extra row with no id. Tapping that row fetches the
 * shop's other business and opens OtherTransactionActivity. Any other row opens
 * TransactionActivity, or shows a low-balance toast when no card fits.
 */
package com.elmerio.xicheclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.adapter.BusinessAdapter;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.elmerio.xicheclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 选择业务界面
 */
public class BusinessSelectedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * 业务类型
     * 1:所有业务
     * 0:单张卡的业务
     */
    private int type;

    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.lv_business)
    private ListView lv_business;
    private BusinessAdapter adapter;
    private ArrayList<Business> businesses;
    /**
     * The paying card. It is passed in for mode 0 and overwritten with the row's pick on each tap
     * in mode 1.
     */
    private UserCard user_card = null;
    private ArrayList<UserCard> user_cards = null;
    /**
     * Mode 1 only: entry i is the card chosen for businesses entry i, or null when no card can
     * pay. Its positions must stay aligned with the adapter rows.
     */
    private ArrayList<UserCard> businessUserCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_selected);
        ViewUtils.inject(this);
        // A missing type defaults to 0. Mode 1 needs user_cards and mode 0 needs user_card,
        // because controlView reads them without null checks.
        type = getIntent().getIntExtra("type", 0);
        businesses = getIntent().getParcelableArrayListExtra("businesses");
        user_card = getIntent().getParcelableExtra("user_card");
        user_cards = getIntent().getParcelableArrayListExtra("user_cards");
        initView();
        controlView();
    }

    private void initView() {
        tv_top_title.setText("选择业务");
        lv_business.setOnItemClickListener(this);
    }

    private void controlView() {
        if (businesses != null) {
            if (type == 1) {
                businessUserCard = new ArrayList<>();

                // A card is a candidate when its shop card lists a business with the same id. When
                // a card is chosen, the card's own copy of that business, with its price, replaces
                // the entry in businesses.
                for (int i = 0; i < businesses.size(); i++) {
                    Business business = businesses.get(i);
                    UserCard userCard = null;

                    for (int j = 0; j < user_cards.size(); j++) {
                        ArrayList<Business> userCardBusiness = (ArrayList<Business>) user_cards.get(j).getShop_card().getBusinesses();
                        boolean has = false;
                        Business selBusiness = null;
                        if (userCardBusiness != null) {
                            for (int b = 0; b < userCardBusiness.size(); b++) {
                                if (business.get_id().equals(userCardBusiness.get(b).get_id())) {
                                    has = true;
                                    selBusiness = userCardBusiness.get(b);
                                    break;
                                }
                            }
                        }
                        if (has) {
                            // A count-based card, one that is not rechargeable and has uses left,
                            // wins at once and ends the search. A later cheaper card is not
                            // considered.
                            if (user_cards.get(j).getShop_card().getIs_rechargeable() == 0
                                    && user_cards.get(j).getBalance_quantity() > 0) {
                                userCard = user_cards.get(j);
                                businesses.set(i, selBusiness);
                                break;
                            }
                            // Otherwise a card qualifies when its balance covers its price. The
                            // first qualifying card is taken, and a later one replaces it only at
                            // a lower price. For example, card A (price 20, balance 15) is
                            // skipped, card B (price 18, balance 30) is taken, and card C (price
                            // 16, balance 50) then replaces B.
                            if (user_cards.get(j).getBalance() >= selBusiness.getPrice()) {
                                if (userCard == null) {
                                    userCard = user_cards.get(j);
                                    businesses.set(i, selBusiness);
                                } else {
                                    if (selBusiness.getPrice() < businesses.get(i).getPrice()) {
                                        userCard = user_cards.get(j);
                                        businesses.set(i, selBusiness);
                                    }
                                }
                            }
                        }
                    }
                    // Added for every business, null included, and at index i equal to the current
                    // size, so entry i always matches row i.
                    businessUserCard.add(i, userCard);
                }
            }

            // The extra row has no id, which is how onItemClick tells it apart. It is added only
            // in mode 0, so businessUserCard never needs an entry for it.
            if (type == 0 && user_card.getShop_card().getOptions().is_permit_other_businesses()) {
                Business business = new Business();
                business.setName("其它");
                businesses.add(business);
            }

            if (adapter == null) {
                adapter = new BusinessAdapter(this, businesses);
                lv_business.setAdapter(adapter);
            } else {
                adapter.refresh(businesses);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Business business = (Business) adapter.getItem(position);
        if (StringUtils.isBlank(business.get_id())) {
            final Dialog dialog = DialogUtil.getWaitDialog(this, "其它业务获取中");
            dialog.show();
            // Looks up the other business by the shop id of user_card. The dialog closes on both
            // outcomes, and failure shows nothing else.
            DPUtil.getOtherBusiness(this, user_card.getShop_card().getShop().get_id(), new OnResultCallBack() {
                @Override
                public void onSuccess(Object object) {
                    Business business = (Business) object;
                    Intent intent = new Intent(BusinessSelectedActivity.this, OtherTransactionActivity.class);

                    intent.putExtra("business", business);
                    intent.putExtra("user_card", user_card);
                    startActivity(intent);
                    dialog.dismiss();
                }

                @Override
                public void onFailure(int error_code) {
                    dialog.dismiss();
                }
            });
        } else {
            if (type == 1) {
                // In mode 1 the card is the pick made in controlView for this row. A null pick
                // means no card could pay, which leads to the toast below.
                user_card = businessUserCard.get(position);
            }
            if (user_card == null) {
                Utils.showToastshort(this, "卡内余额不足");
            } else {
                Intent intent = new Intent(this, TransactionActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("business", business);
                intent.putExtra("user_card", user_card);
                startActivity(intent);
            }
        }
    }

    @OnClick(2131558716)
    private void back(View v) {
        onBackPressed();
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
