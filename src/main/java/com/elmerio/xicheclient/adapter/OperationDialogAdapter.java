/*
 * Backs a dialog's option list: each row shows a label from listname and, when tapped, runs the
 * action tied to that row's position on the UserCard at the same index, then dismisses the dialog.
 * Position 1 gathers the card's usable businesses in pay and hands off to a transaction screen, a
 * car-type selection dialog or inOtherBusiness. Position 2 checks the card type and fetches the
 * card's current details through getShopCardInfo before opening recharge. Positions 3 to 5 open
 * the shop, the fund log or the guaranteed compensation flow, and every hand-off passes the card
 * and related beans as Intent extras to the next activity.
 */
package com.elmerio.xicheclient.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.activity.BusinessSelectedActivity;
import com.elmerio.xicheclient.activity.CompenasteActivity;
import com.elmerio.xicheclient.activity.OtherTransactionActivity;
import com.elmerio.xicheclient.activity.RechargeActivity;
import com.elmerio.xicheclient.activity.ShopDetailActivity;
import com.elmerio.xicheclient.activity.TransactionActivity;
import com.elmerio.xicheclient.activity.UsercardLogActivity;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.ShopCardShop;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OperationDialogAdapter extends BaseAdapter {
    /**
     * Row labels, read by the same index as userCardList; this list needs at least getCount()
     * entries or getView throws.
     */
    private List<String> listname;
    private List<UserCard> userCardList;
    private Context context;
    /**
     * The dialog that hosts this list; each row tap dismisses it after starting that row's action.
     */
    private Dialog dialog;
    public OperationDialogAdapter(List<String> listname,List<UserCard> userCardList,Context context , final Dialog dialog){
        this.listname = listname;
        this.userCardList = userCardList;
        this.context = context;
        this.dialog = dialog;

    }
    @Override
    public int getCount() {
        // The row count comes from the card list, not from listname.
        return userCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return userCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag; only a fresh row is inflated
        // and has its views looked up, once.
        if (convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            holder = new ViewHolder();
            convertView = View.inflate(context,R.layout.item_dialog_operation,null);
            holder.tv_dialog_type = (TextView)convertView.findViewById(R.id.tv_dialog_type);
            holder.ll_dialog = (LinearLayout)convertView.findViewById(R.id.ll_dialog);
            convertView.setTag(holder);
        }
        holder.tv_dialog_type.setText(listname.get(position));
        final UserCard userCard = userCardList.get(position);
        // The listener is replaced on every bind so a recycled row acts on the position and card
        // it shows now, not the ones it showed before.
        holder.ll_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows the row position, not the label text, so listname must be
                // ordered to match these cases; a position above 5 does nothing but close the
                // dialog.
                switch (position) {
                    case 0:
                        Utils.showToastshort(context,"该功能即将上线");
                        break;
                    case 1://支付
                        pay(userCard);
                        break;
                    case 2://充值
                        rechargeable(userCard);
                        break;
                    case 3://门店
                        showShop(context,userCard);
                        break;
                    case 4://资金流水
                        Utils.startActivity(context,UsercardLogActivity.class,"userCard",userCard);
                        break;
                    case 5://关店赔付
                        payMent(userCard);
                        break;
                }
                // Dismissal follows every case; the callbacks started by the cases use the
                // adapter's context, not this dialog.
                dialog.dismiss();
            }
        });
        return convertView;
    }
    /**
     * Only cards whose type alias is NORMAL can be recharged. The card's current details are
     * fetched first: status 100 sends the user to the shop page instead, a card with
     * is_rechargeable 0 gets a toast, and otherwise RechargeActivity opens with a Shop built from
     * the card's shop id and name plus the fetched ShopCard and the UserCard. A failed fetch opens
     * no screen.
     */
    private void rechargeable(final UserCard userCard){
        if("NORMAL".equals(userCard.getShop_card().getType_alias())){
            getShopCardInfo(userCard.getShop_card().get_id(), userCard.getShop_card().getShop()
                    .get_id(), new OnResultCallBack() {
                @Override
                public void onSuccess(Object object) {
                    final ShopCard shopCards = (ShopCard) object;
                    if (100 == shopCards.getStatus()) {
                        Utils.startActivity(context, ShopDetailActivity.class,
                                "shop_id", userCard.getShop_card().getShop().get_id());
                    } else {
                        if (userCard.getShop_card().getIs_rechargeable() == 0) {// 不能续费
                            Utils.showToastshort(context, "该卡为次卡不能续费只能重新购买");
                        } else {
                            ShopCardShop shopCardShop = userCard.getShop_card().getShop();
                            Shop shop = new Shop();
                            shop.set_id(shopCardShop.get_id());
                            shop.setName(shopCardShop.getName());
                            Intent intent = new Intent(context, RechargeActivity.class);
                            intent.putExtra("shop", shop);
                            intent.putExtra("shopCard", shopCards);
                            intent.putExtra("userCard", userCard);
                            context.startActivity(intent);
                        }
                    }
                }

                @Override
                public void onFailure(int error_code) {

                }
            });
        }else {
            Utils.showToastshort(context,"该卡不能充值");
        }
    }
    /**
     * Forwards the card lookup's result or error code to callBack unchanged; rechargeable casts
     * the success object to ShopCard.
     */
    private void getShopCardInfo(String ShopCard_id, String shop_id, final OnResultCallBack callBack) {
        DPUtil.getShopCard(context, ShopCard_id, shop_id, new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                callBack.onSuccess(object);// 卡详情
            }
            @Override
            public void onFailure(int error_code) {
                callBack.onFailure(error_code);
            }
        });
    }
    /**
     * Opens the shop page by the id of the shop that issued the card.
     */
    private void showShop(Context context,UserCard userCard){
        Utils.startActivity(context,ShopDetailActivity.class,"shop_id",userCard.getShop_card().getShop().get_id());
    }
    /**
     * Only a user card with is_guaranteed 1 gets the rules dialog; confirming it opens
     * CompenasteActivity under the extra key usercard, which differs from the user_card and
     * userCard keys used elsewhere in this class, so the receiving activity must read that exact
     * key.
     */
    private void payMent(final UserCard userCard){
        if(userCard.getIs_guaranteed()==1){
            DialogUtil.getConfimDialog(context,"关店赔付的规则","对于享受蓝鲸车服关店赔付担保的洗车卡，您可以申请担保退卡。如经蓝鲸车服核实，该洗车店已倒闭或无法持续经营，且洗车店主无力赔付，您可获得卡内余额的90%的现金退款(赔付上限为500元)。\n" +
                    "如您确定您的洗车卡满足以上情况，请填写申请退卡的原因并留下联系方式，蓝鲸车服客服会与您电话联系，我们将在申请日起10个工作日内完成。",new OnResultCallBack() {
                @Override
                public void onSuccess(Object object) {
                    Utils.startActivity(context,CompenasteActivity.class,"usercard",userCard);
                }

                @Override
                public void onFailure(int error_code) {

                }
            }).show();
        }else{
            Utils.showToastshort(context,"该卡不支持关店赔付");
        }
    }

    /**
     * Copies the card's businesses into allBusinesses, treating a null list as empty, and collects
     * in bussids the shop_business_id of each car type (car, suv5, suv7, mpv) whose is_support is
     * 1; issupport records whether any did. A card with is_rechargeable 0 then opens
     * TransactionActivity with its first business, while any other card has the car-type
     * businesses removed and either picks a car type in a dialog or goes to inOtherBusiness.
     */
    private void pay(final UserCard userCard) {
        boolean issupport = false;
        ShopCard shop_card = userCard.getShop_card();
        final ArrayList<Business> allBusinesses = new ArrayList<>();
        if( userCard.getShop_card().getBusinesses() != null){
            allBusinesses.addAll(userCard.getShop_card().getBusinesses());
        }
        ArrayList<String> bussids = new ArrayList<>();
        // Per-use card branch: allBusinesses is not filtered here, so the final step uses the
        // first business as the card lists it.
        if (shop_card.getIs_rechargeable() == 0) {
            Business business = null;
            try {
                business = allBusinesses.get(0);
            } catch (Exception e) {

            }

            if (shop_card.getCar_types() != null) {
                if (shop_card.getCar_types().getCar() != null && shop_card.getCar_types().getCar().getIs_support() == 1) {
                    issupport = true;
                    bussids.add(shop_card.getCar_types().getCar().getShop_business_id());
                }
                if (shop_card.getCar_types().getSuv5() != null && shop_card.getCar_types().getSuv5().getIs_support() == 1) {
                    issupport = true;
                    bussids.add(shop_card.getCar_types().getSuv5().getShop_business_id());
                }
                if (shop_card.getCar_types().getSuv7() != null && shop_card.getCar_types().getSuv7().getIs_support() == 1) {
                    issupport = true;
                    bussids.add(shop_card.getCar_types().getSuv7().getShop_business_id());
                }
                if (shop_card.getCar_types().getMpv() != null && shop_card.getCar_types().getMpv().getIs_support() == 1) {
                    issupport = true;
                    bussids.add(shop_card.getCar_types().getMpv().getShop_business_id());
                }
            }

            if(!issupport){
                Business business1 = null;
                try {
                    business1 = allBusinesses.get(0);
                } catch (Exception e) {

                }
            }

            if (userCard.getShop_card().getIs_guaranteed() == 1) {
            }

        } else {
            // Rechargeable card branch: the same car-type scan feeds the filtering below.
            if (shop_card.getCar_types() != null) {
                if (shop_card.getCar_types().getCar() != null && shop_card.getCar_types().getCar().getIs_support() == 1) {
                    issupport = true;
                    bussids.add(shop_card.getCar_types().getCar().getShop_business_id());
                }
                if (shop_card.getCar_types().getSuv5() != null && shop_card.getCar_types().getSuv5().getIs_support() == 1) {
                    issupport = true;
                    bussids.add(shop_card.getCar_types().getSuv5().getShop_business_id());
                }
                if (shop_card.getCar_types().getSuv7() != null && shop_card.getCar_types().getSuv7().getIs_support() == 1) {
                    issupport = true;
                    bussids.add(shop_card.getCar_types().getSuv7().getShop_business_id());
                }
                if (shop_card.getCar_types().getMpv() != null && shop_card.getCar_types().getMpv().getIs_support() == 1) {
                    issupport = true;
                    bussids.add(shop_card.getCar_types().getMpv().getShop_business_id());
                }
            }
            // 去掉车型已覆盖的业务，只保留其它业务
            if((allBusinesses != null && !bussids.isEmpty() )&& !allBusinesses.isEmpty()){
                for (int i = 0; i < allBusinesses.size(); i++){
                    for (int j = 0; j < bussids.size(); j++){
                        if (allBusinesses.get(i).get_id().equals(bussids.get(j))){
                            allBusinesses.remove(i);
                            --i;
                            break;
                        }
                    }
                }
            }
            if (issupport ) {
                if(allBusinesses != null && !allBusinesses.isEmpty()){

                }
            } else {

                if (allBusinesses != null &&allBusinesses.size() > 2) {

                }

                Business business1 = null;
                try {
                    business1 = allBusinesses.get(0);
                } catch (Exception e) {

                }
                if (business1 != null && userCard.getBalance() != 0 && business1.getPrice() == 0){

                }

                Business business2 = null;
                try {
                    business2 = allBusinesses.get(1);
                } catch (Exception e) {

                }
                if (business2 != null && userCard.getBalance() != 0 && business2.getPrice() == 0){

                }
            }
        }

        // A per-use card with no businesses stops at a toast; otherwise TransactionActivity opens
        // with type 0 and the first business.
        if(userCard.getShop_card().getIs_rechargeable() == 0){
            if (allBusinesses.isEmpty()) {
                Utils.showToastshort(context, "该卡暂无可用业务");
                return;
            }
            Intent intent = new Intent(context, TransactionActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("business", allBusinesses.get(0));
            intent.putExtra("user_card", userCard);
            context.startActivity(intent);

        }else{
            // When some car type is supported, the selection dialog built from the card's car
            // types returns the chosen Business for TransactionActivity; if it reports failure
            // instead, the remaining businesses go to inOtherBusiness, the same path taken
            // directly when no car type is supported.
            if (issupport ) {
                DialogUtil.getBussinessSeleteDialog(context, 0, userCard.getShop_card().getCar_types(), new OnResultCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        Intent intent = new Intent(context, TransactionActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("business", (Business)object);
                        intent.putExtra("user_card", userCard);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFailure(int error_code) {
                        inOtherBusiness(context, userCard, allBusinesses);
                    }
                }).show();

            } else {
                inOtherBusiness(context, userCard, allBusinesses);
            }
        }
    }

    /**
     * Three outcomes: no remaining businesses while the card's options forbid other businesses
     * gives a toast; no remaining businesses but permitted fetches one business for the card's
     * shop behind a wait dialog, which closes on both success and failure, and opens
     * OtherTransactionActivity; otherwise BusinessSelectedActivity receives the list as a
     * Parcelable array extra. Being static, it works only through the context passed in.
     */
    private static void inOtherBusiness(final Context context, final UserCard userCard, ArrayList<Business> allBusinesses){
        if (allBusinesses.isEmpty() && !userCard.getShop_card().getOptions().is_permit_other_businesses()){
            Utils.showToastshort(context, "该卡不支持其它业务");
        } else {
            if (allBusinesses.isEmpty()){
                final Dialog dialog = DialogUtil.getWaitDialog(context, "其它业务获取中");
                dialog.show();
                DPUtil.getOtherBusiness(context, userCard.getShop_card().getShop().get_id(), new OnResultCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        Business business = (Business) object;
                        Intent intent = new Intent(context, OtherTransactionActivity.class);
                        intent.putExtra("business", business);
                        intent.putExtra("user_card", userCard);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(int error_code) {
                        dialog.dismiss();
                    }
                });
            } else {
                Intent intent = new Intent(context, BusinessSelectedActivity.class);
                intent.putExtra("user_card", userCard);
                intent.putParcelableArrayListExtra("businesses", allBusinesses);
                context.startActivity(intent);
            }
        }
    }
    /**
     * Holds a row's views so getView looks them up once per inflated row.
     */
    class ViewHolder{
        private TextView tv_dialog_type;
        private LinearLayout ll_dialog;

    }

}
