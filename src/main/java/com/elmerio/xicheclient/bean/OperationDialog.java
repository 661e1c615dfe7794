/*
 * Builds the menu for one user card as two parallel lists: index i of the label list pairs with
 * index i of the card list. For that reason every branch adds the same card once per label. The
 * constructor tests its cases in order. An expired card comes first, then a car-type card that has
 * other businesses or whose shop options permit them, then any other car-type card. Non-car-type
 * cards with neither get one menu, and all remaining cards get another. The two getters hand out
 * the live lists.
 */
package com.elmerio.xicheclient.bean;

import java.util.ArrayList;
import java.util.List;

public class OperationDialog {
    private List<String> listname = new ArrayList<>();
    private List<UserCard> userCardList = new ArrayList<>();

    public OperationDialog(boolean isExpire,UserCard user_card) {
        // An expired card gets two entries and no later test runs, so the card's other businesses
        // and shop options are never read.
        if(isExpire){
            listname.add("查看商户");
            listname.add("交易记录");
            userCardList.add(user_card);
            userCardList.add(user_card);
        }else if(user_card.isCarTypeCard() && (!user_card.getOtherBusiness().isEmpty() ||
                user_card.getShop_card().getOptions().is_permit_other_businesses())){
            // Example: a car-type card with an empty other-business list whose options permit
            // other businesses lands here and gets seven entries. The second entry is the one the
            // next branch leaves out.
            listname.add("刷卡洗车");
            listname.add("其他业务刷卡");
            listname.add("旧卡续费");
            listname.add("查看商户");
            listname.add("交易记录");
            listname.add("申请关店赔付");
            listname.add("共享卡片");
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
        }else if(user_card.isCarTypeCard()){
            // Six entries: the same car-type menu without the other-business label.
            listname.add("刷卡洗车");
            listname.add("旧卡续费");
            listname.add("查看商户");
            listname.add("交易记录");
            listname.add("申请关店赔付");
            listname.add("共享卡片");
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
        }else if(user_card.getOtherBusiness().isEmpty() && !user_card.getShop_card().getOptions().is_permit_other_businesses()){
            listname.add("旧卡续费");
            listname.add("查看商户");
            listname.add("交易记录");
            listname.add("申请关店赔付");
            listname.add("共享卡片");
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
        } else {
            // A non-car-type card that lists other businesses or permits them gets six entries,
            // starting with the other-business label.
            listname.add("其他业务刷卡");
            listname.add("旧卡续费");
            listname.add("查看商户");
            listname.add("交易记录");
            listname.add("申请关店赔付");
            listname.add("共享卡片");
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
            userCardList.add(user_card);
        }
    }

    public List<String> getListname() {
        return listname;
    }

    public List<UserCard> getUserCardList() {
        return userCardList;
    }

    /**
     * Replacing one list without replacing the other with one of equal length breaks the index
     * pairing between labels and cards.
     */
    public void setListname(List<String> listname) {
        this.listname = listname;
    }

    public void setUserCardList(List<UserCard> userCardList) {
        this.userCardList = userCardList;
    }
}
