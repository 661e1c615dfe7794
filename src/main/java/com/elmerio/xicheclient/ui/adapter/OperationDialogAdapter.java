/*
 * Fills a dialog's list with one row per user card and turns a tap on a row into a card action
 * chosen by the row's position. The row labels come from a parallel list of operation names, and
 * what each position means depends on whether the card is expired, is a car-type card, and may use
 * other businesses. Handlers start activities or show further dialogs, and the host dialog is
 * dismissed after every tap. The stored car type is read from Sputil when the adapter is built and
 * read again after the car-type setup dialog succeeds, so later taps in the same adapter see the
 * new value.
 */
package com.elmerio.xicheclient.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Car;
import com.elmerio.xicheclient.bean.CarType;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.ShopCardShop;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.activity.BusinessSelectedActivity;
import com.elmerio.xicheclient.ui.activity.CompenasteActivity;
import com.elmerio.xicheclient.ui.activity.OtherTransactionActivity;
import com.elmerio.xicheclient.ui.activity.RechargeActivity;
import com.elmerio.xicheclient.ui.activity.ShopDetailActivity;
import com.elmerio.xicheclient.ui.activity.TransactionActivity;
import com.elmerio.xicheclient.ui.activity.UsercardLogActivity;
import com.elmerio.xicheclient.utils.DPUtil;
import com.elmerio.xicheclient.utils.DialogUtil;
import com.elmerio.xicheclient.utils.Sputil;
import com.elmerio.xicheclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OperationDialogAdapter extends BaseAdapter {

    /**
     * Labels read by the same position as userCardList, so this list needs at least as many
     * entries as there are cards, or getView fails on get.
     */
    private List<String> OperationName;
    private List<UserCard> userCardList;
    private Context context;
    /**
     * When true, taps use the short two-action menu; otherwise one of the four longer menus in
     * getView is used.
     */
    private boolean isExpire;
    /**
     * Car type name cached from the Sputil key "cartype"; showCarType compares it against four
     * fixed names, and an empty or null value makes carWashUserCard ask for a car type first.
     */
    private String cartype = "";
    /**
     * Host dialog for this list; every row listener dismisses it once its action has been started.
     */
    private Dialog dialog;

    public OperationDialogAdapter(List<String> OperationName, List<UserCard> userCardList, Context context, boolean isExpire, Dialog dialog) {
        this.OperationName = OperationName;
        this.userCardList = userCardList;
        this.context = context;
        this.isExpire = isExpire;
        this.dialog = dialog;
        cartype = Sputil.getString(context,"cartype");
    }

    @Override
    public int getCount() {
        // The row count comes from the card list, not from OperationName.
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
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so only new rows are inflated
        // and looked up.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();

        } else {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.operation_dialog_item, null);
            holder.tv_dialog_type = (TextView) convertView.findViewById(R.id.tv_dialog_type);
            holder.ll_dialog = (LinearLayout) convertView.findViewById(R.id.ll_dialog);
            convertView.setTag(holder);

        }
        holder.tv_dialog_type.setText(OperationName.get(position));
        // Declared final so the anonymous click listener can capture the card for this row.
        final UserCard userCard = userCardList.get(position);
        if(isExpire){
            holder.ll_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expired menu: position 0 opens the shop and 1 opens the card log; any other
                    // position does nothing except dismiss the dialog.
                    switch (position) {
                        case 0:
                            showShop(context, userCard);
                            break;
                        case 1:
                            Utils.startActivity(context, UsercardLogActivity.class, "userCard", userCard);
                            break;

                    }
                    dialog.dismiss();
                }
            });
        }else{
            holder.ll_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Four menu layouts are chosen by two facts: whether the card is a car-type
                    // card, and whether it has other businesses (a non-empty list or the permit
                    // flag). Each layout shifts positions, for example recharge sits at 2, 1, 0
                    // and 1 in the four branches, so OperationName must list its labels in the
                    // matching order.
                    if (userCard.isCarTypeCard() && (!userCard.getOtherBusiness().isEmpty() || userCard.getShop_card().getOptions().is_permit_other_businesses())) {


                        // Full layout: 0 car wash, 1 other business, 2 recharge, 3 shop, 4 card
                        // log, 5 guaranteed refund, 6 a notice only.
                        switch (position) {
                            case 0:
                                carWashUserCard(context, userCard);
                                break;
                            case 1:
                                inOtherBusiness(userCard);
                                break;
                            case 2:

                                rechargeable(userCard);
                                break;
                            case 3:
                                showShop(context, userCard);
                                break;
                            case 4:
                                Utils.startActivity(context, UsercardLogActivity.class, "userCard", userCard);
                                break;
                            case 5:
                                payMent(userCard);
                                break;

                            case 6:
                                Utils.showToastshort(context,"共享卡片功能即将上线");

                                break;
                        }

                    } else if (userCard.isCarTypeCard()) {

                        // Car-type card without other businesses: the other-business entry is
                        // dropped, so every action after car wash moves up by one.
                        switch (position) {
                            case 0:
                                carWashUserCard(context, userCard);
                                break;
                            case 1:
                                rechargeable(userCard);
                                break;
                            case 2:
                                showShop(context, userCard);
                                break;
                            case 3:
                                Utils.startActivity(context, UsercardLogActivity.class, "userCard", userCard);
                                break;
                            case 4:
                                payMent(userCard);
                                break;

                            case 5:
                                Utils.showToastshort(context,"共享卡片功能即将上线");
                                break;
                        }

                    } else if (userCard.getOtherBusiness().isEmpty() && !userCard.getShop_card().getOptions().is_permit_other_businesses()) {
                        // Not a car-type card and no other businesses: both car wash and other
                        // business are dropped, so recharge becomes position 0.
                        switch (position) {
                            case 0:
                                rechargeable(userCard);
                                break;
                            case 1:
                                showShop(context, userCard);
                                break;
                            case 2:
                                Utils.startActivity(context, UsercardLogActivity.class, "userCard", userCard);
                                break;
                            case 3:
                                payMent(userCard);
                                break;

                            case 4:
                                Utils.showToastshort(context,"共享卡片功能即将上线");

                                break;
                        }

                    } else {

                        // Reached for a card that is not car-type but does have other businesses:
                        // other business takes position 0 in place of car wash.
                        switch (position) {
                            case 0:
                                inOtherBusiness(userCard);
                                break;
                            case 1:

                                rechargeable(userCard);
                                break;
                            case 2:
                                showShop(context, userCard);
                                break;
                            case 3:
                                Utils.startActivity(context, UsercardLogActivity.class, "userCard", userCard);
                                break;

                            case 4:
                                payMent(userCard);
                                break;

                            case 5:
                                Utils.showToastshort(context,"共享卡片功能即将上线");
                                break;
                        }

                    }
                    // Dismissing here does not cancel the handlers; the asynchronous ones still
                    // call back later using the adapter's context.
                    dialog.dismiss();
                }
            });

        }




        return convertView;
    }

    /**
     * 这张卡是否可以充值,判断的是shop_card的is_rechargeable
     *
     * @param userCard
     */

    private void rechargeable(final UserCard userCard) {
        // Only cards whose shop card type alias is "NORMAL" can be recharged; every other alias
        // gets a toast. For those, a fresh shop card is fetched before deciding where to go.
        if ("NORMAL".equals(userCard.getShop_card().getType_alias())) {
            getShopCardInfo(userCard.getShop_card().get_id(), userCard.getShop_card().getShop().get_id(), new OnResultCallBack() {
                @Override
                public void onSuccess(Object object) {
                    ShopCard shopCard = (ShopCard) object;
                    // Status is checked on the freshly fetched shop card, but is_rechargeable on
                    // the card's own cached shop card. Status 100 wins: it opens the shop page
                    // even when the card is rechargeable.
                    if (100 == shopCard.getStatus()) {
                        Utils.startActivity(context, ShopDetailActivity.class, "shop_id", userCard.getShop_card().getShop().get_id());
                    } else if (userCard.getShop_card().getIs_rechargeable() == 0) {
                        //不能续费
                        Utils.showToastshort(context, "该卡为次卡不能续费只能重新购买");

                    } else {
                        ShopCardShop shopCardShop = userCard.getShop_card().getShop();
                        // RechargeActivity gets a Shop rebuilt with just the id and name of the
                        // card's shop, plus the fetched shop card and the user card.
                        Shop shop = new Shop();
                        shop.set_id(shopCardShop.get_id());
                        shop.setName(shopCardShop.getName());
                        Intent intent = new Intent(context, RechargeActivity.class);
                        intent.putExtra("shop", shop);
                        intent.putExtra("shopCard", shopCard);
                        intent.putExtra("userCard", userCard);
                        context.startActivity(intent);
                    }

                }

                // Only error 10013 gets a message here; HttpUtil has already shown the server's
                // message for the others.
                @Override
                public void onFailure(int error_code) {
                    //10013：该卡不支持在线充值
                    if (10013 == error_code) {
                        Utils.showToastshort(context, "该卡不支持在线充值");
                    }

                }
            });
        } else {

            Utils.showToastshort(context, "促销卡不能充值");
        }

    }

    /**
     * Forwards both outcomes of DPUtil.getShopCard to the caller's callback unchanged.
     */
    private void getShopCardInfo(String ShopCard_id, String shop_id, final OnResultCallBack callBack) {
        DPUtil.getShopCard(context
                , ShopCard_id, shop_id,
                new OnResultCallBack() {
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

    private void showShop(Context context, UserCard userCard) {
        Utils.startActivity(context, ShopDetailActivity.class, "shop_id", userCard.getShop_card().getShop().get_id());
    }

    /**
     *
     * @param userCard
     */
    private void payMent(final UserCard userCard) {
        // Only cards with is_guaranteed equal to 1 get the rules dialog. Confirming opens
        // CompenasteActivity with the card under the key "usercard", and declining does nothing.
        if (userCard.getIs_guaranteed() == 1) {
            Dialog dialog = DialogUtil.getConfimDialog(context, "关店赔付的规则", "对于享受示例汽服关店赔付担保的洗车卡，您可以申请担保退卡。如经示例汽服核实，该洗车店已倒闭或无法持续经营，且洗车店主无力赔付，您可获得卡内余额的90%的现金退款(赔付上限为500元)。\n如您确定您的洗车卡满足以上情况，请填写申请退卡的原因并留下联系方式，示例汽服客服会与您电话联系，我们将在申请日起10个工作日内完成。", new OnResultCallBack() {
                @Override
                public void onSuccess(Object object) {
                    Utils.startActivity(context, CompenasteActivity.class, "usercard", userCard);
                }

                @Override
                public void onFailure(int error_code) {

                }
            });
            dialog.show();
        } else {
            Utils.showToastshort(context, "该卡不支持关店赔付");

        }
    }

    /**
     * 洗车卡选择
     * 轿车
     * 紧凑SUV
     * 普通SUV
     * MPV及更大
     *
     * @param context
     * @param userCard
     */
    private void carWashUserCard(final Context context, final UserCard userCard) {
        // The empty Business created here is passed down through showCarType and filled by
        // openActivity only on the rechargeable path.
        final ShopCard shop_card = userCard.getShop_card();
        final CarType car_types = shop_card.getCar_types();
        final Business business = new Business();
        // With no stored car type, the setup dialog runs first; after it succeeds the value is
        // read back from Sputil into the field before the car type is checked.
        if (cartype == null || cartype.equals("")) {
            Dialog dialog = DialogUtil.setUpCarTypeDialog(context, userCard, new OnResultCallBack() {
                @Override
                public void onSuccess(Object object) {
                    cartype = Sputil.getString(context, "cartype");
                    showCarType(userCard, shop_card, business, car_types, cartype);
                }

                @Override
                public void onFailure(int error_code) {

                }
            });
            dialog.show();

        } else {

            showCarType(userCard, shop_card, business, car_types, cartype);

        }
    }

    /**
     * 选择车型
     *
     * @param userCard
     * @param shop_card
     * @param business
     * @param car_types
     * @param cartype
     */
    private void selectCarType(final UserCard userCard, final ShopCard shop_card, final Business business, final CarType car_types, String cartype) {
        // Offers to change an unsupported car type. After a new type is chosen, it is read into a
        // local variable and checked again by showCarType, which can bring this dialog back if
        // that type is also unsupported. The adapter's cartype field is not updated on this path.
        Dialog dialog = DialogUtil.getConfimDialog(context, "该卡不支持" + cartype + "车型", "是否修改车型？", new OnResultCallBack() {
            @Override
            public void onSuccess(Object object) {
                Dialog dialog1 = DialogUtil.setUpCarTypeDialog(context, userCard, new OnResultCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        String cartype1 = Sputil.getString(context, "cartype");
                        showCarType(userCard, shop_card, business, car_types, cartype1);
                    }

                    @Override
                    public void onFailure(int error_code) {

                    }
                });
                dialog1.show();
            }

            @Override
            public void onFailure(int error_code) {

            }
        });
        dialog.show();
    }

    /**
     * 打开业务
     * 不可充值的卡就去到业务页面
     * @param userCard
     * @param shop_card
     * @param business
     * @param CarType
     */
    private void openActivity(UserCard userCard, ShopCard shop_card, Business business, Car CarType) {
        // A card that cannot be recharged always uses the first business of its shop card,
        // whatever the car type. Without any business nothing opens.
        if (userCard.getShop_card().getIs_rechargeable() == 0){
            if (shop_card.getBusinesses() == null || shop_card.getBusinesses().isEmpty()) {
                Utils.showToastshort(context, "该卡暂无可用业务");
                return;
            }
            // The businesses are copied into a new list and the first one is used.
            List<Business> businessList = new ArrayList<>();
            businessList.addAll(shop_card.getBusinesses());
            Business business1 = businessList.get(0);
            startActivity(userCard,business1);
        }else {
            // Rechargeable path: the shared Business takes its id, name and price from the Car
            // entry that matched the car type, so the price depends on the car type.
            business.set_id(CarType.getShop_business_id());
            business.setName(CarType.getShop_business_name());
            business.setPrice(CarType.getPrice());
            startActivity(userCard,business);

        }
    }

    /**
     *
     * 显示车型
     * @param userCard
     * @param shop_card
     * @param business
     * @param car_types
     * @param cartype
     */
    private void showCarType(UserCard userCard, ShopCard shop_card, Business business, CarType car_types, String cartype) {
        // With no car type table on the shop card, every car type is treated as unsupported.
        if (car_types == null) {
            Utils.showToastshort(context, "该卡不支持当前车型");
        } else {
            Car car = car_types.getCar();
            Car suv5 = car_types.getSuv5();
            Car suv7 = car_types.getSuv7();
            Car mpv = car_types.getMpv();

            // Missing entries are replaced with a new Car so the support checks below can run
            // without null checks.
            if (car == null) {
                car = new Car();
            }
            if (suv5 == null) {
                suv5 = new Car();
            }
            if (suv7 == null) {
                suv7 = new Car();
            }
            if (mpv == null) {
                mpv = new Car();
            }
            // A null car type leaves the method without any message. Otherwise the name must equal
            // one of four fixed names; for example "紧凑SUV" with a suv5 entry whose is_support is 1
            // opens the business for suv5, is_support 0 leads to selectCarType, and any unknown
            // name shows the unsupported toast.
            if (cartype != null) {
                if ("轿车".equals(cartype)) {
                    if (car.getIs_support() == 0) {
                        selectCarType(userCard, shop_card, business, car_types, cartype);

                    } else {
                        openActivity(userCard, shop_card, business, car);
                    }

                } else if ("紧凑SUV".equals(cartype)) {
                    if (suv5.getIs_support() == 0) {
                        selectCarType(userCard, shop_card, business, car_types, cartype);
                    } else {
                        openActivity(userCard, shop_card, business, suv5);
                    }
                } else if ("普通SUV".equals(cartype)) {
                    if (suv7.getIs_support() == 0) {
                        selectCarType(userCard, shop_card, business, car_types, cartype);
                    } else {
                        openActivity(userCard, shop_card, business, suv7);
                    }
                } else if ("MPV及更大".equals(cartype)) {
                    if (mpv.getIs_support() == 0) {
                        selectCarType(userCard, shop_card, business, car_types, cartype);
                    } else {
                        openActivity(userCard, shop_card, business, mpv);
                    }

                } else {
                    Utils.showToastshort(context, "该卡不支持当前车型");
                }
            }

        }
    }

    /**
     * 跳转到business页面
     * @param userCard
     * @param business
     */
    private void startActivity(UserCard userCard, Business business) {
        // Every car-wash path ends here, marking the transaction as a car-type one and passing the
        // chosen business and the card.
        Intent intent = new Intent(context, TransactionActivity.class);
        intent.putExtra("isCarType",true);
        intent.putExtra("business",business);
        intent.putExtra("user_card",userCard);
        context.startActivity(intent);
    }

    /**
     * Copies the card's other businesses into an ArrayList, because putParcelableArrayListExtra
     * requires one, and opens the business picker with type 0.
     */
    private void inOtherBusiness(final UserCard userCard) {

        ArrayList<Business> businesses = new ArrayList<>();

        businesses.addAll(userCard.getOtherBusiness());

        Intent intent = new Intent(context, BusinessSelectedActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("user_card", userCard);
        intent.putParcelableArrayListExtra("businesses", businesses);
        context.startActivity(intent);
    }

    /**
     * 其他业务
     *
     * @param context
     * @param userCard
     * @param allBusinesses
     */
    private void inOtherBusiness(final Context context, final UserCard userCard, final ArrayList<Business> allBusinesses) {
        // Three cases: an empty list on a card that does not permit other businesses shows a
        // toast; an empty list on a card that does permit them fetches the shop's other business
        // from the server behind a wait dialog and opens OtherTransactionActivity with it; a
        // non-empty list opens the business picker without a "type" extra.
        if (allBusinesses.isEmpty() && !userCard.getShop_card().getOptions().is_permit_other_businesses()) {
            Utils.showToastshort(context, "该卡不支持其它业务");
        } else if (allBusinesses.isEmpty()) {
            final Dialog dialog = DialogUtil.getWaitDialog(context, "其它业务获取中");
            dialog.show();
            DPUtil.getOtherBusiness(context, userCard.getShop_card().getShop().get_id(),
                    new OnResultCallBack() {

                        @Override
                        public void onSuccess(Object object) {
                            Business business = (Business) object;
                            Intent intent = new Intent(context, OtherTransactionActivity.class);
                            intent.putExtra("business", business);
                            intent.putExtra("user_card", userCard);
                            context.startActivity(intent);
                            // The wait dialog is dismissed in both callbacks, so it closes on
                            // failure as well as on success.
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

    /**
     * Holds the two views of a row so recycled rows skip findViewById; it is stored as the row's
     * tag.
     */
    private class ViewHolder {
        private TextView tv_dialog_type;
        private LinearLayout ll_dialog;

    }
}
