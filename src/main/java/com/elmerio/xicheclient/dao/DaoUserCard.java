/*
 * Stores user cards in the local xUtils database and answers card queries for the rest of the app.
 * Each card's shop card is kept as a JSON string: savUserCard serializes it and copies the
 * creation second into time. complyUserCard must run on each row read back before getShop_card,
 * otherBusiness or the car-type flag are used. Most query methods start their own Thread, select
 * rows using the current Unix second as the expiry cutoff, filter the formatted cards by balance,
 * remaining uses or car type, and report through OnResultCallBack, so callbacks run off the
 * calling thread. The helpers near the end deduplicate services by id and pick the cheapest
 * service, or a card for each service.
 */
package com.elmerio.xicheclient.dao;

import com.google.gson.Gson;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Car;
import com.elmerio.xicheclient.bean.CarType;
import com.elmerio.xicheclient.bean.Created;
import com.elmerio.xicheclient.bean.Option;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 数据库中存储的用户卡类 (剔除shop_card字段)
 */

public class DaoUserCard {

    /**
     * 查询所有用户卡(未消耗且有效的为一组，状态为非1或者已经过期的为一组)
     */
    public void getUserCards(final boolean falg, final OnResultCallBack callBack) {
        // Each call starts a new thread, and onSuccess is invoked from it. There is no onFailure
        // path: a query error leaves the list null, and an empty list is delivered.
        new Thread() {
            @Override
            public void run() {
                List<UserCard> userCliadList = null;
                long day = System.currentTimeMillis() / 1000;
                try {
                    // true selects the finished group: status 10 or 100, or an expiry second
                    // already past, even if status is 1. false selects status 1 with an expiry
                    // strictly after now, so a card whose expiry equals the current second is in
                    // neither group. Both queries set the descending flag on time, so the newest
                    // creation second comes first.
                    if (falg) {
                        userCliadList = MimiApplication.getInstanceDb().selector(UserCard.class)
                                .where("status", "IN", new int[]{10, 100})
                                .or(WhereBuilder.b("expires", "<", day))
                                .orderBy("time", true)
                                .findAll();
                    } else {
                        userCliadList = MimiApplication.getInstanceDb().selector(UserCard.class)
                                .where("status", "=", 1)
                                .and(WhereBuilder.b("expires", ">", day))
                                .orderBy("time", true)
                                .findAll();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Rows come back holding only the stored JSON, so each element is passed through
                // complyUserCard before it is delivered.
                if (userCliadList != null) {
                    for (int i = 0; i < userCliadList.size(); i++) {
                        userCliadList.set(i, complyUserCard(userCliadList.get(i)));
                    }
                } else {
                    userCliadList = new ArrayList<>();
                }
                callBack.onSuccess(userCliadList);
                super.run();
            }
        }.start();
    }

    /**
     * 格式化一次usercard
     */
    public UserCard complyUserCard(UserCard usercard) {
        // The steps run in this order because getOtherBusiness and isCarTypeCrad both read the
        // shop card set first. Any exception is only logged, so the card is returned with whatever
        // fields were filled before the failure.
        try {
            Gson gson = new Gson();
            usercard.setShop_card(gson.fromJson(usercard.getShopCardsJson(), ShopCard.class));
            Created created = new Created();
            // created mirrors the stored time column, the reverse of savUserCard, which copies
            // created.sec into time.
            created.setSec(usercard.getTime());
            usercard.setCreated(created);
            usercard.setOtherBusiness(getOtherBusiness(usercard));
            usercard.setCarTypeCard(isCarTypeCrad(usercard));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usercard;
    }

    /**
     * 保存用户卡列表到数据库，本地卡数与列表不一致时先清空本地的卡。
     */
    public void saveUserCards(List<UserCard> userCards) {
        // A null list is ignored entirely, and the cache flag is left as it was.
        if (userCards != null) {
            try {
                // Clearing runs synchronously on the caller's thread before any save starts.
                // Example: 3 local rows and 5 incoming cards clear the table, then all 5 are
                // written. With 5 rows and 5 cards the rows stay and saveOrUpdate overwrites
                // matching ids. If counting or deleting fails, the saves still go ahead on the
                // existing table.
                int count = (int) MimiApplication.getInstanceDb().selector(UserCard.class).count();
                if (count != userCards.size()) {
                    MimiApplication.getInstanceDb().delete(UserCard.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each savUserCard starts its own thread, so the writes run concurrently and may still
            // be in progress when the flag below is cleared and this method returns.
            for (UserCard userCard : userCards) {
                savUserCard(userCard);
            }
            MimiApplication.cacheUsercardsStauts = false;
        }
    }


    /**
     * 保存一次usercard
     */
    public void savUserCard(final UserCard userCard) {
        // day is a field of the anonymous thread, fixed when the thread object is built at call
        // time rather than when run starts.
        new Thread() {
            long day = System.currentTimeMillis() / 1000;

            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    // This changes the caller's object: shopCardsJson and time are overwritten
                    // and, for an expired card, status becomes 10. getCreated must be non-null, or
                    // the NullPointerException is logged and nothing is written.
                    userCard.setShopCardsJson(gson.toJson(userCard.getShop_card()));
                    userCard.setTime(userCard.getCreated().getSec());
                    // Expiry is compared in whole seconds, so a card whose expiry equals the
                    // captured second keeps its status.
                    if (userCard.getExpires() < day) {
                        userCard.setStatus(10);
                    }
                    // saveOrUpdate inserts a new row or replaces the row with the same id.
                    MimiApplication.getInstanceDb().saveOrUpdate(userCard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    /**
     * 保存一次usercard
     */
    public void savUserCard(final UserCard userCard, final OnResultCallBack callBack) {
        // Same steps as the one-argument overload, but it reports onSuccess(1) after the write or
        // onFailure(-2) on any exception, both on the worker thread.
        new Thread() {
            long day = System.currentTimeMillis() / 1000;

            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    userCard.setShopCardsJson(gson.toJson(userCard.getShop_card()));
                    userCard.setTime(userCard.getCreated().getSec());
                    if (userCard.getExpires() < day) {
                        userCard.setStatus(10);
                    }
                    MimiApplication.getInstanceDb().saveOrUpdate(userCard);
                    callBack.onSuccess(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(-2);
                }
                super.run();
            }
        }.start();
    }

    /**
     * 判断是否是车型卡
     */
    public boolean isCarTypeCrad(UserCard userCard) {
        // Reads the CarType without changing it, unlike getCarType, which stores defaults back.
        // The shop card must be set; a null shop card throws, and complyUserCard catches that.
        boolean falg = false;
        CarType car_types = userCard.getShop_card().getCar_types();
        if (car_types != null) {
            Car car = car_types.getCar();
            Car suv5 = car_types.getSuv5();
            Car suv7 = car_types.getSuv7();
            Car mpv = car_types.getMpv();
            // A missing type is replaced by a fresh Car in a local variable only, so the
            // is_support check below can read all four.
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
            // A nonzero is_support on any one of the four types makes the card a car-type card.
            // With no CarType at all the result is false.
            if (car.getIs_support() != 0 || suv5.getIs_support() != 0 || suv7.getIs_support() != 0 || mpv.getIs_support() != 0) {
                falg = true;
            }
        }
        return falg;
    }

    /**
     * 获取次卡中的其他服务列表
     */
    public List<Business> getOtherBusiness(UserCard userCard) {
        // Starts from a copy of all the card's businesses and removes those bound to a car type,
        // leaving the other services. With no business list the result is empty; with no CarType
        // it is the full list.
        List<Business> otherServices = new ArrayList<>();
        List<Business> servicesList = userCard.getShop_card().getBusinesses();
        CarType car_type = userCard.getShop_card().getCar_types();
        if (servicesList != null) {
            if (car_type == null) {
                otherServices.addAll(servicesList);
            } else {
                otherServices.addAll(servicesList);
                // getCarType writes default Car objects back into the card's CarType, so later
                // reads of this card never see a null type.
                car_type = getCarType(car_type);
                Car car = car_type.getCar();
                Car suv5 = car_type.getSuv5();
                Car suv7 = car_type.getSuv7();
                Car mpv = car_type.getMpv();
                // The loop walks the original list while removing from the copy, so removal does
                // not disturb it. Example: businesses with ids a, b and c, where suv5 points to b,
                // give [a, c]. A business with a null id throws here.
                for (Business services : servicesList) {
                    if (services.get_id().equals(car.getShop_business_id()) || services.get_id().equals(suv5.getShop_business_id()) || services.get_id().equals(suv7.getShop_business_id()) || services.get_id().equals(mpv.getShop_business_id())) {
                        // remove uses Business equality and drops only the first equal element
                        // from the copy.
                        otherServices.remove(services);
                    }
                }
            }
        }
        return otherServices;
    }

    /**
     * 获取其他可用卡类
     */

    public void otherBusinesCard(final OnResultCallBack callBack) {
        // Selects active cards (status 1, expiry after now, newest first) and keeps those whose
        // shop-card options allow other businesses. The result always goes to onSuccess; this
        // method never calls onFailure.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<UserCard> usercards = new ArrayList<>();
                List<UserCard> usercardList = null;
                long day = System.currentTimeMillis() / 1000;
                try {
                    usercardList = MimiApplication.getInstanceDb().selector(UserCard.class)
                            .where("status", "=", 1)
                            .and(WhereBuilder.b("expires", ">", day))
                            .orderBy("time", true)
                            .findAll();
                    for (UserCard userCard : usercardList) {
                        Option option = userCard.getShop_card().getOptions();
                        // Any exception is caught and logged, and the cards gathered so far are
                        // still returned.
                        if (option.is_permit_other_businesses()) {
                            usercards.add(userCard);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.onSuccess(usercards);
            }
        }.start();
    }


    /**
     * 更新数据库该用户卡余额，次数
     */
    public boolean updateUserCard(UserCard userCard) {
        boolean falg = true;
        try {
            // Runs synchronously on the caller's thread and writes only the balance and
            // balance_quantity columns of the row with this card's id. Other fields changed on the
            // object are not saved. Returns false if the update throws.
            MimiApplication.getInstanceDb().update(userCard, "balance", "balance_quantity");
        } catch (Exception e) {
            e.printStackTrace();
            falg = false;
        }
        return falg;
    }

    /**
     * 根据用户商铺卡的id获取用户次卡
     */
    public void getUserCardsByShopID(final String shop_id, final OnResultCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                List<UserCard> usercardList = null;
                long day = System.currentTimeMillis() / 1000;
                try {
                    // The match is on the raw JSON text, so any card whose stored shop card
                    // contains shop_id as a substring in any field is returned, whatever its
                    // status. The rows are not passed through complyUserCard, so shop_card is not
                    // populated on the results.
                    usercardList = (List<UserCard>) MimiApplication.getInstanceDb().selector(UserCard.class)
                            .where("shopCardsJson", "LIKE", "%" + shop_id + "%")
                            .and(WhereBuilder.b("expires", ">", day))
                            .findAll();
                    if (usercardList == null) {
                        usercardList = new ArrayList<>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(-2);
                    // Returning here stops onSuccess from also firing after a failure.
                    return;
                }
                callBack.onSuccess(usercardList);
                super.run();
            }
        }.start();
    }

    /**
     * 通过id获取单个usercard
     */
    public void getUserCardById(final String usercard_id, final OnResultCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                // Only DbException is caught here. When findById returns null, complyUserCard
                // catches the resulting exception and returns null, so onSuccess can receive null.
                UserCard userCard = new UserCard();
                try {
                    userCard = MimiApplication.getInstanceDb().findById(UserCard.class, usercard_id);
                    userCard = complyUserCard(userCard);
                } catch (DbException e) {
                    callBack.onFailure(-2);
                    e.printStackTrace();
                    return;
                }
                callBack.onSuccess(userCard);
                super.run();
            }
        }.start();
    }

    /**
     * 获取所有usercard个数
     */
    public void getAllUserCardCount(final OnResultCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Counts every stored row, finished or active; onSuccess receives the count as
                    // a long.
                    long count = MimiApplication.getInstanceDb().selector(UserCard.class).count();
                    callBack.onSuccess(count);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callBack.onFailure(-2);
                }
                super.run();
            }
        }.start();
    }

    /**
     * 查询用户卡个数(未消耗且有效的为一组，状态为10、100或者已经过期的为一组)
     */
    public void getUserCardCount(final boolean falg, final OnResultCallBack callBack) {
        new Thread() {

            // The cutoff second is fixed when the thread object is built. The two groups use the
            // same conditions as getUserCards, including the gap for a card expiring exactly at
            // the cutoff.
            long day = System.currentTimeMillis() / 1000;

            @Override
            public void run() {
                try {
                    long count = 0;
                    if (falg) {
                        // The orderBy clause has no effect on a count.
                        count = MimiApplication.getInstanceDb().selector(UserCard.class)
                                .where("status", "IN", new int[]{10, 100})
                                .or(WhereBuilder.b("expires", "<", day))
                                .orderBy("time", true).count();
                    } else {
                        count = MimiApplication.getInstanceDb().selector(UserCard.class)
                                .where("status", "=", 1)
                                .and(WhereBuilder.b("expires", ">", day))
                                .count();
                    }

                    callBack.onSuccess(count);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callBack.onFailure(-2);
                }
                super.run();
            }
        }.start();
    }

    /**
     * 根据店id和次卡适用于的项目来选择用户的适用卡。
     */
    public void getUserCardsByBusinessAndShop(final String business_id, final String shop_id, final OnResultCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                // 从本地读取商家发放的次卡
                ArrayList<UserCard> usercardList;
                // Cards that pass the filters are collected here. A card that throws inside the
                // loop is logged and skipped without affecting the others.
                final ArrayList<UserCard> filterUsercardList = new ArrayList<>();
                try {
                    // Both ids are matched as substrings of the stored JSON, so the query is only
                    // a coarse filter; stored-value cards have the exact business id checked again
                    // below. The expiry bound is passed as a string of the current second.
                    usercardList = (ArrayList<UserCard>) MimiApplication.getInstanceDb().selector(UserCard.class)
                            .where("shopCardsJson", "LIKE", "%" + shop_id + "%")
                            .and("shopCardsJson", "LIKE", "%" + business_id + "%")
                            .and("expires", ">", "" + System.currentTimeMillis() / 1000)
                            .and("status", "=", 1)
                            .findAll();
                    if (usercardList != null) {
                        for (int i = 0; i < usercardList.size(); i++) {
                            try {
                                usercardList.set(i, complyUserCard(usercardList.get(i)));
                                List<Business> servicesList;
                                // A card with nonzero is_rechargeable is kept only if the business
                                // with exactly business_id costs no more than its balance. The
                                // loop stops at the first matching id, and a card whose list lacks
                                // that id is dropped. Example: price 30 with balance 25 is
                                // dropped; balance 30 is kept.
                                if (usercardList.get(i).getShop_card().getIs_rechargeable() != 0) {
                                    servicesList = usercardList.get(i).getShop_card().getBusinesses();
                                    for (int j = 0; j < servicesList.size(); j++) {
                                        if (business_id.equals(servicesList.get(j).get_id())) {
                                            if (usercardList.get(i).getBalance() >= servicesList.get(j).getPrice()) {
                                                filterUsercardList.add(usercardList.get(i));
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    // A card with is_rechargeable 0 is kept whenever
                                    // balance_quantity is above zero, without checking its
                                    // business list or prices.
                                    if (usercardList.get(i).getBalance_quantity() > 0) {
                                        filterUsercardList.add(usercardList.get(i));
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    callBack.onFailure(-2);
                    e.printStackTrace();
                    return;
                }
                callBack.onSuccess(filterUsercardList);
            }
        }.start();
    }

    /**
     * 对次卡排序
     */
    public void sortUserCards(List<UserCard> usercards) {
        // Sorts the list in place; supportBusinessIdForuserCards takes element 0 of the result.
        // The conditions below still call getShop_card and getCreated, so the cards must already
        // be formatted.
        Collections.sort(usercards, new Comparator<UserCard>() {
            @Override
            public int compare(UserCard lhs, UserCard rhs) {
                // 以下判断都不改变结果，始终返回-1
                if (lhs.getExpires() < rhs.getExpires()) {// 当第一个卡过期时间小于第二个时
                    if (lhs.getExpires() <= MimiApplication.day || !"NORMAL".equals(lhs.getShop_card().getType_alias())
                            || lhs.getShop_card().getIs_rechargeable() == 0 || lhs.getBalance() < rhs.getBalance()
                            || lhs.getTotal_recharge() < rhs.getTotal_recharge()
                            || lhs.getCreated().getSec() >= rhs.getCreated().getSec()) {
                    }
                } else if (lhs.getExpires() > MimiApplication.day && "NORMAL".equals(lhs.getShop_card().getType_alias())
                        && lhs.getShop_card().getIs_rechargeable() != 0 && !(lhs.getBalance() < rhs.getBalance())
                        && !(lhs.getTotal_recharge() < rhs.getTotal_recharge())
                        && lhs.getCreated().getSec() < rhs.getCreated().getSec()) {
                }
                return -1;
            }
        });
    }

    /**
     * 根据商户id获取余额足够支付的服务，重复的服务只保留价格最低的那个
     */
    public void getAllBusinesses(final String shop_id, final OnResultCallBack callBack) {
        // From the active cards of this shop, collects each business the card's balance covers,
        // then keeps a single entry per business id, the one with the lowest price. Errors are
        // reported as onFailure(-2).
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<UserCard> userCards;
                    List<Business> servicesList = new ArrayList<>();
                    List<Business> repeatServiceList = new ArrayList<>();
                    userCards = MimiApplication.getInstanceDb().selector(UserCard.class)
                            .where("shopCardsJson", "LIKE", "%" + shop_id + "%")
                            .and("expires", ">", "" + System.currentTimeMillis() / 1000)
                            .and("status", "=", 1)
                            .findAll();
                    if (userCards == null) {
                        userCards = new ArrayList<>();
                    }
                    // Formatting must come before the loop below, which reads getShop_card.
                    for (int i = 0; i < userCards.size(); i++) {
                        userCards.set(i, complyUserCard(userCards.get(i)));
                    }
                    for (UserCard userCard : userCards) {
                        float balance = userCard.getBalance();
                        List<Business> services;
                        services = userCard.getShop_card().getBusinesses();
                        if (services == null) {
                            services = new ArrayList<>();
                        }
                        if (!services.isEmpty()) {
                            for (Business service : services) {
                                // The price is checked against the balance for every card,
                                // whatever its is_rechargeable value.
                                if (balance >= service.getPrice()) {
                                    servicesList.add(service);
                                }
                            }
                        }
                    }
                    // 去除servicesList中重复的服务项目
                    HashMap<String, Integer> hashMap = new HashMap<>();
                    // This first pass counts how many entries share each id across all cards.
                    for (Business service : servicesList) {
                        Integer value = 1;
                        if (hashMap.get(service.get_id()) != null) {
                            value = hashMap.get(service.get_id());
                            value += 1;
                        }
                        hashMap.put(service.get_id(), value);
                    }
                    // Every entry of an id seen more than once moves to repeatServiceList.
                    // Example: card A (balance 50) offers id w at 30 and card B (balance 100)
                    // offers w at 25; both pass the balance check, w counts 2, and both entries
                    // move.
                    Iterator<String> iterator = hashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String keyString = iterator.next();
                        if (hashMap.get(keyString) > 1) {
                            for (Business service : servicesList) {
                                if (keyString.equals(service.get_id())) {
                                    repeatServiceList.add(service);
                                }
                            }
                        }
                    }
                    // removeAll drops every entry equal to one in repeatServiceList, then the
                    // cheapest entry for each repeated id is appended. Unique services keep their
                    // original order ahead of the deduplicated ones, whose order follows HashMap
                    // iteration. In the example only w at 25 remains.
                    servicesList.removeAll(repeatServiceList);
                    servicesList.addAll(getNoRepeatLeastPrice(repeatServiceList));
                    callBack.onSuccess(servicesList);
                } catch (Exception e) {
                    callBack.onFailure(-2);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取该商户下余额足够支付的服务(按服务id去重)及每个服务对应的用户卡
     */
    public void getUserCardsAndBusines(final String shop_id, final OnResultCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<UserCard> userCards;
                    List<Business> servicesList = new ArrayList<>();
                    // Same selection and balance filter as getAllBusinesses. Here the services
                    // only supply the ids to look up, and onSuccess receives a map pairing a
                    // Business with a card that can pay for it.
                    userCards = MimiApplication.getInstanceDb().selector(UserCard.class)
                            .where("shopCardsJson", "LIKE", "%" + shop_id + "%")
                            .and("expires", ">", "" + System.currentTimeMillis() / 1000)
                            .and("status", "=", 1)
                            .findAll();
                    if (userCards == null) {
                        userCards = new ArrayList<>();
                    }
                    for (int i = 0; i < userCards.size(); i++) {
                        userCards.set(i, complyUserCard(userCards.get(i)));
                    }
                    for (UserCard userCard : userCards) {
                        float balance = userCard.getBalance();
                        List<Business> services;
                        services = userCard.getShop_card().getBusinesses();
                        if (services == null) {
                            services = new ArrayList<>();
                        }
                        if (!services.isEmpty()) {
                            for (Business service : services) {
                                if (balance >= service.getPrice()) {
                                    servicesList.add(service);
                                }
                            }
                        }
                    }
                    List<String> servicesNoRepeat;
                    HashMap<Business, UserCard> servicesUserCardHashMap;
                    // Only the distinct ids are passed on. The Business objects collected above
                    // are discarded, and supportBusinessIdForuserCards picks its own key object
                    // for each id.
                    servicesNoRepeat = getNoRepeat(servicesList);
                    servicesUserCardHashMap = supportBusinessIdForuserCards(servicesNoRepeat, userCards);
                    callBack.onSuccess(servicesUserCardHashMap);
                } catch (Exception e) {
                    callBack.onFailure(-2);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 查找usercards中支持各服务id的usercard，多张适合时取sortUserCards排序后的第一张。
     */
    public HashMap<Business, UserCard> supportBusinessIdForuserCards(List<String> servicesList, List<UserCard> usercards) {
        // Builds one entry per id. For each id it collects every card that lists a business with
        // that id and can pay for it: with is_rechargeable 1 the balance must reach the price,
        // with any other value balance_quantity must be above zero.
        HashMap<Business, UserCard> servicesUserCardHashMap = new HashMap<>();
        for (String services_id : servicesList) {
            List<UserCard> servicesUserCards = new ArrayList<>();
            Business repeatService = new Business();
            for (UserCard usercard : usercards) {
                List<Business> services;
                services = usercard.getShop_card().getBusinesses();
                if (services == null) {
                    services = new ArrayList<>();
                }
                if (!services.isEmpty()) {
                    // A card that lists the same id twice is added twice. repeatService ends up as
                    // the Business from the last matching card, and that object, not the first,
                    // becomes the map key.
                    for (Business service : services) {
                        if (services_id.equals(service.get_id()) && (usercard.getShop_card().getIs_rechargeable() == 1
                                ? usercard.getBalance() >= service.getPrice() : usercard.getBalance_quantity() > 0)) {
                            servicesUserCards.add(usercard);
                            repeatService = service;
                        }
                    }
                }
            }
            sortUserCards(servicesUserCards);
            // Every id must be listed by at least one card that can pay for it (a balance that
            // covers the price, or a count card with uses left).
            // Otherwise servicesUserCards is empty and get(0) throws IndexOutOfBoundsException.
            // getUserCardsAndBusines meets this because its ids come from businesses those same
            // cards can pay for.
            servicesUserCardHashMap.put(repeatService, servicesUserCards.get(0));
        }
        return servicesUserCardHashMap;
    }

    /**
     * 返回服务列表中不重复的服务id
     */
    public List<String> getNoRepeat(List<Business> servicesList) {
        // Each id becomes a HashMap key, so duplicates collapse, a null id is kept once and the
        // result follows HashMap iteration order rather than input order. The stored value is
        // never read.
        List<String> noRepeatServicesList = new ArrayList<>();
        HashMap<String, Integer> hashMap = new HashMap<>();
        for (Business service : servicesList) {
            Integer value = 1;
            hashMap.put(service.get_id(), value);
        }
        Iterator<String> iterator = hashMap.keySet().iterator();
        while (iterator.hasNext()) {
            String keyString = iterator.next();
            noRepeatServicesList.add(keyString);
        }
        return noRepeatServicesList;
    }

    /**
     * 同一服务id只保留价格最低的一个。
     */
    public List<Business> getNoRepeatLeastPrice(List<Business> servicesList) {
        List<Business> noRepeatServicesList = new ArrayList<>();
        // The counts are built, but only the key set is used: each distinct id is grouped and then
        // reduced by repeatBusiness.
        HashMap<String, Integer> hashMap = new HashMap<>();
        for (Business service : servicesList) {
            Integer value = 1;
            if (hashMap.get(service.get_id()) != null) {
                value = hashMap.get(service.get_id());
                value += 1;
            }
            hashMap.put(service.get_id(), value);
        }
        Iterator<String> iterator = hashMap.keySet().iterator();
        while (iterator.hasNext()) {
            String keyString = iterator.next();
            // Each group holds at least one entry because its key came from this list, so
            // repeatBusiness never gets an empty list from here. The list is scanned again for
            // each id, so the cost grows with ids times entries.
            List<Business> servicesBusiness = new ArrayList<>();
            for (Business service : servicesList) {
                if (keyString.equals(service.get_id())) {
                    servicesBusiness.add(service);
                }
            }
            Business business = repeatBusiness(servicesBusiness);
            noRepeatServicesList.add(business);
        }
        return noRepeatServicesList;
    }

    /**
     * 根据最低价格过滤出符合条件的Business。
     */
    public Business repeatBusiness(List<Business> servicesList) {
        // 按价格降序排列，最后一个即价格最低的
        List<Business> leastServices = new ArrayList<>();
        // The entries go into a HashMap keyed by Business, so two equal Business objects collapse
        // into one entry holding the later price.
        Map<Business, Float> hashMap = new HashMap<>();
        for (Business service : servicesList) {
            hashMap.put(service, service.getPrice());
        }
        List<Map.Entry<Business, Float>> list = new ArrayList<Map.Entry<Business, Float>>(hashMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Business, Float>>() {
            //降序排序
            @Override
            public int compare(Map.Entry<Business, Float> o1,
                               Map.Entry<Business, Float> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        });
        for (Map.Entry<Business, Float> mapping : list) {
            leastServices.add(mapping.getKey());
        }

        // Example: prices 30, 25 and 40 sort to 40, 30, 25, and the 25 service is returned. Among
        // equal lowest prices the winner depends on HashMap iteration order, because the sort is
        // stable. An empty input makes this get throw IndexOutOfBoundsException.
        return leastServices.get(leastServices.size() - 1);
    }

    /**
     * 选择本地次卡列表中的车型次卡
     */
    public void getIsCarTypeCards(final OnResultCallBack callBack) {
        // Delivers the active cards whose CarType supports at least one of the four types; a card
        // with no CarType is skipped. Errors go to onFailure(-2).
        new Thread() {
            @Override
            public void run() {
                try {
                    super.run();
                    List<UserCard> carTypeCard = new ArrayList<>();
                    long day = System.currentTimeMillis() / 1000;
                    List<UserCard> usercardList = MimiApplication.getInstanceDb().selector(UserCard.class)
                            .where("status", "=", 1)
                            .and(WhereBuilder.b("expires", ">", day))
                            .orderBy("time", true)
                            .findAll();
                    if (usercardList != null) {
                        for (int i = 0; i < usercardList.size(); i++) {
                            usercardList.set(i, complyUserCard(usercardList.get(i)));
                        }
                    } else {
                        usercardList = new ArrayList<>();
                    }
                    for (UserCard usercard : usercardList) {

                        CarType carType = usercard.getShop_card().getCar_types();
                        if (carType != null) {
                            // getCarType fills in missing types first, so the four is_support
                            // reads below cannot hit null.
                            carType = getCarType(carType);
                            Car car = carType.getCar();
                            Car suv5 = carType.getSuv5();
                            Car suv7 = carType.getSuv7();
                            Car mpv = carType.getMpv();
                            if (car.getIs_support() != 0 || suv5.getIs_support() != 0 || suv7.getIs_support() != 0 || mpv.getIs_support() != 0) {
                                carTypeCard.add(usercard);
                            }
                        }
                    }
                    callBack.onSuccess(carTypeCard);
                } catch (Exception e) {
                    // Any failure is logged and reported through onFailure.
                    e.printStackTrace();
                    callBack.onFailure(-2);
                }
            }
        }.start();
    }

    /**
     * 判断实体类中是否为null值，如果为null，设置为默认值。
     */
    public CarType getCarType(CarType carType) {
        // Changes its argument: each null type is replaced by a new Car that is stored back
        // through its setter, and the same object is returned. Because this is the card's own
        // CarType, the defaults stay on the card object.
        Car car = carType.getCar();
        Car suv5 = carType.getSuv5();
        Car suv7 = carType.getSuv7();
        Car mpv = carType.getMpv();
        if (car == null) {
            car = new Car();
            carType.setCar(car);
        }
        if (suv5 == null) {
            suv5 = new Car();
            carType.setSuv5(suv5);
        }
        if (suv7 == null) {
            suv7 = new Car();
            carType.setSuv7(suv7);
        }
        if (mpv == null) {
            mpv = new Car();
            carType.setMpv(mpv);
        }
        return carType;
    }

    /**
     * 选择本地次卡列表中的车型次卡，根据车型及余额进行过滤
     */
    public void getCarTypeUserCards(final String cartypestr, final OnResultCallBack callBack) {
        // Finds active stored cards that support the requested type and whose balance covers that
        // type's price. The label is compared with four fixed literals. Any other label leaves all
        // four choice objects null, so no card matches and an empty list is delivered.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Only the choice object for the chosen type becomes non-null, with is_support 1,
                // so at most one branch of the else-if chain below can match.
                Car choiceCar = null;
                Car choiceSuv5 = null;
                Car choiceSuv7 = null;
                Car chioceMpv = null;
                if (cartypestr.equals("轿车")) {
                    choiceCar = new Car();
                    choiceCar.setIs_support(1);
                } else if (cartypestr.equals("紧凑SUV")) {
                    choiceSuv5 = new Car();
                    choiceSuv5.setIs_support(1);
                } else if (cartypestr.equals("普通SUV")) {
                    choiceSuv7 = new Car();
                    choiceSuv7.setIs_support(1);
                } else if (cartypestr.equals("MPV及更大")) {
                    chioceMpv = new Car();
                    chioceMpv.setIs_support(1);
                }
                try {
                    long day = System.currentTimeMillis() / 1000;
                    List<UserCard> usercardList = MimiApplication.getInstanceDb().selector(UserCard.class)
                            .where("status", "=", 1)
                            .and(WhereBuilder.b("expires", ">", day))
                            .orderBy("time", true)
                            .findAll();
                    if (usercardList != null) {
                        for (int i = 0; i < usercardList.size(); i++) {
                            usercardList.set(i, complyUserCard(usercardList.get(i)));
                        }
                    } else {
                        usercardList = new ArrayList<>();
                    }

                    List<UserCard> choiceUserCards = new ArrayList<>();
                    for (UserCard userCard : usercardList) {
                        CarType carType = userCard.getShop_card().getCar_types();
                        if (carType != null) {
                            carType = getCarType(carType);
                            Car car = carType.getCar();
                            Car suv5 = carType.getSuv5();
                            Car suv7 = carType.getSuv7();
                            Car mpv = carType.getMpv();
                            int car_is_support = car.getIs_support();
                            int suv5_is_support = suv5.getIs_support();
                            int suv7_is_support = suv7.getIs_support();
                            int mpv_is_support = mpv.getIs_support();
                            if (car_is_support != 0 || suv5_is_support != 0 || suv7_is_support != 0 || mpv_is_support != 0) {
                                // A card matches only if its is_support for the chosen type is
                                // exactly 1. Example: when the label selects suv5, a card with
                                // suv5 is_support 1, suv5 price 40 and balance 50 is added, while
                                // the same card with balance 30 is not. A card with suv5
                                // is_support 0 never matches, even if it supports other types.
                                if (choiceCar != null && choiceCar.getIs_support() == car_is_support) {
                                    if (userCard.getBalance() >= car.getPrice()) {
                                        choiceUserCards.add(userCard);
                                    }
                                } else if (choiceSuv5 != null && choiceSuv5.getIs_support() == suv5_is_support) {
                                    if (userCard.getBalance() >= suv5.getPrice()) {
                                        choiceUserCards.add(userCard);
                                    }
                                } else if (choiceSuv7 != null && choiceSuv7.getIs_support() == suv7_is_support) {
                                    if (userCard.getBalance() >= suv7.getPrice()) {
                                        choiceUserCards.add(userCard);
                                    }
                                } else if (chioceMpv != null && chioceMpv.getIs_support() == mpv_is_support) {
                                    if (userCard.getBalance() >= mpv.getPrice()) {
                                        choiceUserCards.add(userCard);
                                    }
                                }
                            }
                        }
                    }
                    callBack.onSuccess(choiceUserCards);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(-2);
                }
            }
        }.start();
    }

    /**
     * 选择次卡中的车型次卡，根据车型及余额进行过滤
     *
     * @param cartypestr 车型，分为轿车、紧凑SUV、普通SUV、MPV及更大
     * @param usercards  次卡列表
     */
    public void getCarTypeUserCards(final String cartypestr, final List<UserCard> usercards, final OnResultCallBack callBack) {

        // Same selection as the other overload, but over the given list, with no database read and
        // no status or expiry filter. The cards must already be formatted. A null shop card, list
        // or label lands in the catch and is reported as onFailure(-2).
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<UserCard> choiceUserCards = new ArrayList<>();
                Car choiceCar = null;
                Car choiceSuv5 = null;
                Car choiceSuv7 = null;
                Car chioceMpv = null;

                try {
                    if (cartypestr.equals("轿车")) {
                        choiceCar = new Car();
                        choiceCar.setIs_support(1);
                    } else if (cartypestr.equals("紧凑SUV")) {
                        choiceSuv5 = new Car();
                        choiceSuv5.setIs_support(1);
                    } else if (cartypestr.equals("普通SUV")) {
                        choiceSuv7 = new Car();
                        choiceSuv7.setIs_support(1);
                    } else if (cartypestr.equals("MPV及更大")) {
                        chioceMpv = new Car();
                        chioceMpv.setIs_support(1);
                    }

                    for (UserCard userCard : usercards) {
                        CarType carType = userCard.getShop_card().getCar_types();
                        if (carType != null) {
                            carType = getCarType(carType);
                            Car car = carType.getCar();
                            Car suv5 = carType.getSuv5();
                            Car suv7 = carType.getSuv7();
                            Car mpv = carType.getMpv();
                            int car_is_support = car.getIs_support();
                            int suv5_is_support = suv5.getIs_support();
                            int suv7_is_support = suv7.getIs_support();
                            int mpv_is_support = mpv.getIs_support();
                            // This outer check only admits car-type cards; the chosen type's own
                            // is_support and price decide below.
                            if (car_is_support != 0 || suv5_is_support != 0 || suv7_is_support != 0 || mpv_is_support != 0) {
                                if (choiceCar != null && choiceCar.getIs_support() == car_is_support) {
                                    if (userCard.getBalance() >= car.getPrice()) {
                                        choiceUserCards.add(userCard);
                                    }
                                } else if (choiceSuv5 != null && choiceSuv5.getIs_support() == suv5_is_support) {
                                    if (userCard.getBalance() >= suv5.getPrice()) {
                                        choiceUserCards.add(userCard);
                                    }
                                } else if (choiceSuv7 != null && choiceSuv7.getIs_support() == suv7_is_support) {
                                    if (userCard.getBalance() >= suv7.getPrice()) {
                                        choiceUserCards.add(userCard);
                                    }
                                } else if (chioceMpv != null && chioceMpv.getIs_support() == mpv_is_support) {
                                    if (userCard.getBalance() >= mpv.getPrice()) {
                                        choiceUserCards.add(userCard);
                                    }
                                }
                            }
                        }
                    }
                    callBack.onSuccess(choiceUserCards);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(-2);
                }
            }
        }.start();
    }

    /**
     * 从本地次卡数据库中选择其他卡
     */
    public void getOtherUserCards(final OnResultCallBack callBack) {
        // Selects and formats active cards, and keeps those that either allow other businesses
        // through their options or list at least one non-car-type service, and that still have
        // uses left or a positive balance.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    long day = System.currentTimeMillis() / 1000;
                    List<UserCard> usercardList = MimiApplication.getInstanceDb().selector(UserCard.class)
                            .where("status", "=", 1)
                            .and(WhereBuilder.b("expires", ">", day))
                            .orderBy("time", true)
                            .findAll();
                    if (usercardList != null) {
                        for (int i = 0; i < usercardList.size(); i++) {
                            usercardList.set(i, complyUserCard(usercardList.get(i)));
                        }
                    } else {
                        usercardList = new ArrayList<>();
                    }
                    List<UserCard> choiceUserCards = new ArrayList<>();
                    for (UserCard userCard : usercardList) {
                        Option option = userCard.getShop_card().getOptions();
                        // Both the options object and the otherBusiness list must be present.
                        // Otherwise the exception ends the whole call with onFailure(-2) instead
                        // of skipping just this card.
                        if (option.is_permit_other_businesses() || !userCard.getOtherBusiness().isEmpty()) {
                            if (userCard.getBalance_quantity() > 0 || userCard.getBalance() > 0) {
                                choiceUserCards.add(userCard);
                            }
                        }
                    }
                    callBack.onSuccess(choiceUserCards);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(-2);
                }

            }
        }.start();
    }

    /**
     * 对次卡进行排序，排序规则为：即将过期卡->其他卡->余额较多的卡->余额较低的卡->过期卡
     */
    public List<UserCard> sortUserCard(List<UserCard> usercardList) {
        // Puts each card into the first bucket whose test it passes, then joins the buckets; cards
        // keep their input order within a bucket. Returns a new list and leaves the input
        // unchanged.
        List<UserCard> sortUserCard = new ArrayList<>();
        List<UserCard> expiredUserCardList = new ArrayList<>();//已过期次卡列表
        List<UserCard> expiringUserCardList = new ArrayList<>();//即将过期次卡列表
        List<UserCard> otherUserCardList = new ArrayList<>();//其他次卡列表
        List<UserCard> lessUserCardList = new ArrayList<>();//余额较低的卡
        List<UserCard> moreUserCardList = new ArrayList<>();//余额较多的卡
        long now = System.currentTimeMillis() / 1000;
        // The checks run in order, so a card lands in the first bucket it fits. A card whose
        // expiry equals the current second is neither expired nor expiring and falls through to
        // the balance tests.
        for (UserCard userCard : usercardList) {
            if (userCard.getExpires() < now) {
                expiredUserCardList.add(userCard);
            } else if (userCard.getExpires() > now && userCard.getExpires() - now < MimiApplication.day * 24 * 60 * 60) {
                expiringUserCardList.add(userCard);
            } else if (userCard.getBalance() < 10) {
                lessUserCardList.add(userCard);
            } else if (userCard.getBalance() > 100 && userCard.getExpires() > now && (userCard.getExpires() - now) < 30 * 24 * 60 * 60) {
                moreUserCardList.add(userCard);
            } else {
                otherUserCardList.add(userCard);
            }
        }
        sortUserCard.addAll(expiringUserCardList);//即将过期次卡列表
        sortUserCard.addAll(otherUserCardList);//其他次卡列表
        sortUserCard.addAll(moreUserCardList);//余额较多的卡
        sortUserCard.addAll(lessUserCardList);//余额较低的卡
        sortUserCard.addAll(expiredUserCardList);//已过期次卡列表
        return sortUserCard;
    }
}
