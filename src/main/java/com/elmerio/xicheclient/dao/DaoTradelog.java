/*
 * Stores TradeLog records by flattening six nested objects into Gson JSON columns and copying
 * created.sec into the time column, which the read queries order by. Reads return a page newest
 * first, records matching a user card, the newest record, or the row count, and each record is
 * rebuilt through complyTradeLog. The save methods differ in threading, batching and callbacks.
 * One of them also advances the shared MimiApplication.cacheTradeLogCount and clears
 * cacheTradeLogStauts once it reaches the caller's target. iGetUiSaveTradeLog stores time 0, so
 * those records sort after all dated ones.
 */
package com.elmerio.xicheclient.dao;

import com.google.gson.Gson;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Created;
import com.elmerio.xicheclient.bean.Order;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.TradeUser;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.Mylogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.ex.DbException;

public class DaoTradelog {
    /**
     * Returns one page sorted by time descending with the given offset and limit. A failed query
     * reports onFailed("-2") and stops. On success the callback receives the list, from, the
     * number of rows returned and 0.
     */
    public void getTradeLogList(final int from, final int count, final OnArrResultCallBack callBack) {
        new Thread() {
            public void run() {
                super.run();
                List<TradeLog> tradeLogList = null;
                try {
                    tradeLogList = MimiApplication.getInstanceDb().selector(TradeLog.class).offset(from).limit(count).orderBy("time", true).findAll();
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed("-2");
                    return;
                }
                if (tradeLogList != null) {
                    for (int i = 0; i < tradeLogList.size(); i++) {
                        tradeLogList.set(i, complyTradeLog(tradeLogList.get(i)));
                    }
                } else {
                    tradeLogList = new ArrayList<TradeLog>();
                }
                callBack.onSuccess(tradeLogList, from, tradeLogList.size(), 0);
            }
        }.start();
    }

    /**
     * Each JSON column is parsed into its object and set back on the same instance. Gson returns
     * null for a null string, so an unset column gives a null field. Nothing is caught here, so
     * malformed JSON throws to the caller.
     */
    public TradeLog complyTradeLog(TradeLog tradeLog) {
        Gson gson = new Gson();
        Business business = gson.fromJson(tradeLog.getShopBusinessJson(), Business.class);
        UserCard userCard = gson.fromJson(tradeLog.getUserCardJson(), UserCard.class);
        ShopCard shopCard = gson.fromJson(tradeLog.getShopCardJson(), ShopCard.class);
        Order order = gson.fromJson(tradeLog.getOrderJson(), Order.class);
        TradeUser tradeUser = gson.fromJson(tradeLog.getTradeUserJson(), TradeUser.class);
        Created created = gson.fromJson(tradeLog.getCreatedJson(), Created.class);

        tradeLog.setTrade_user(tradeUser);
        tradeLog.setOrder(order);
        tradeLog.setShop_business(business);
        tradeLog.setUser_card(userCard);
        tradeLog.setShop_card(shopCard);
        tradeLog.setCreated(created);

        return tradeLog;
    }

    /**
     * Matches rows whose stored user card JSON contains userCard_id as a substring anywhere in the
     * text. A failed query reports onFailure(-3). Matches are parsed and then sorted oldest first
     * by created before onSuccess.
     */
    public void getTradeLogByUserCard(final String userCard_id, final OnResultCallBack callBack) {
        new Thread(new Runnable() {
            public void run() {
                List<TradeLog> tradeLogList = new ArrayList<TradeLog>();
                try {
                    tradeLogList = MimiApplication.getInstanceDb().selector(TradeLog.class).where("userCardJson", "LIKE", "%" + userCard_id + "%").findAll();
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailure(-3);
                    return;
                }
                if (tradeLogList == null) {
                    tradeLogList = new ArrayList<TradeLog>();
                }
                for (int i = 0; i < tradeLogList.size(); i++) {
                    tradeLogList.set(i, complyTradeLog(tradeLogList.get(i)));
                }
                sortTradeLog(tradeLogList);
                callBack.onSuccess(tradeLogList);
            }
        }).start();
    }

    /**
     * Each record goes to saveTradeLog on its own thread, so the writes have no fixed order and
     * this returns before they finish.
     */
    public void saveTradeLogList(List<TradeLog> tradeLogList) {
        if (tradeLogList != null) {
            for (TradeLog tradeLog : tradeLogList) {
                saveTradeLog(tradeLog);
            }
        }
    }

    /**
     * Flattens every record and then writes the whole list in one saveOrUpdate. Only after that
     * write succeeds does this batch count toward the shared total. A null list or an exception
     * leaves the counter unchanged.
     */
    public void saveTradeLogList(final List<TradeLog> tradeLogList, final int cacheTradeLogCount) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    if (tradeLogList != null) {
                        for (TradeLog tradeLog : tradeLogList) {
                            Gson gson = new Gson();
                            tradeLog.setOrderJson(gson.toJson(tradeLog.getOrder()));
                            tradeLog.setShopBusinessJson(gson.toJson(tradeLog.getShop_business()));
                            tradeLog.setShopCardJson(gson.toJson(tradeLog.getShop_card()));
                            tradeLog.setUserCardJson(gson.toJson(tradeLog.getUser_card()));
                            tradeLog.setTradeUserJson(gson.toJson(tradeLog.getTrade_user()));
                            tradeLog.setCreatedJson(gson.toJson(tradeLog.getCreated()));
                            tradeLog.setTime(tradeLog.getCreated().getSec());
                        }
                        MimiApplication.getInstanceDb().saveOrUpdate(tradeLogList);
                        // Locking on MimiApplication.class makes the increment and the comparison
                        // one step across concurrent batch threads. With cacheTradeLogCount 3,
                        // only the third batch to finish sets cacheTradeLogStauts to false.
                        synchronized (MimiApplication.class) {
                            MimiApplication.cacheTradeLogCount++;
                            if (cacheTradeLogCount == MimiApplication.cacheTradeLogCount) {
                                MimiApplication.cacheTradeLogStauts = false;
                            }
                        }
                        Mylogger.v("cacheTradeLogCount", "MimiApplication.cacheTradeLogStauts:" + MimiApplication.cacheTradeLogStauts);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Uses the same flattening and single batch write as the counter variant. onSuccess is called
     * with the same list only after the write succeeds, and a null list or an exception means no
     * callback.
     */
    public void saveTradeLogList(final List<TradeLog> tradeLogList, final OnResultCallBack callBack) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    if (tradeLogList != null) {
                        for (TradeLog tradeLog : tradeLogList) {
                            Gson gson = new Gson();
                            tradeLog.setOrderJson(gson.toJson(tradeLog.getOrder()));
                            tradeLog.setShopBusinessJson(gson.toJson(tradeLog.getShop_business()));
                            tradeLog.setShopCardJson(gson.toJson(tradeLog.getShop_card()));
                            tradeLog.setUserCardJson(gson.toJson(tradeLog.getUser_card()));
                            tradeLog.setTradeUserJson(gson.toJson(tradeLog.getTrade_user()));
                            tradeLog.setCreatedJson(gson.toJson(tradeLog.getCreated()));
                            tradeLog.setTime(tradeLog.getCreated().getSec());
                        }
                        MimiApplication.getInstanceDb().saveOrUpdate(tradeLogList);
                        callBack.onSuccess(tradeLogList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Flattens and saves a single record on its own thread. time is taken from created.sec, so
     * created must be set.
     */
    public void saveTradeLog(final TradeLog tradeLog) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Gson gson = new Gson();
                    tradeLog.setOrderJson(gson.toJson(tradeLog.getOrder()));
                    tradeLog.setShopBusinessJson(gson.toJson(tradeLog.getShop_business()));
                    tradeLog.setShopCardJson(gson.toJson(tradeLog.getShop_card()));
                    tradeLog.setUserCardJson(gson.toJson(tradeLog.getUser_card()));
                    tradeLog.setTradeUserJson(gson.toJson(tradeLog.getTrade_user()));
                    tradeLog.setCreatedJson(gson.toJson(tradeLog.getCreated()));
                    tradeLog.setTime(tradeLog.getCreated().getSec());
                    MimiApplication.getInstanceDb().saveOrUpdate(tradeLog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same as saveTradeLog except that time is stored as 0. Under the time-descending reads such
     * records come after every dated record, and getNewTradeLog returns one only when all stored
     * times are 0.
     */
    public void iGetUiSaveTradeLog(final TradeLog tradeLog) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Gson gson = new Gson();
                    tradeLog.setOrderJson(gson.toJson(tradeLog.getOrder()));
                    tradeLog.setShopBusinessJson(gson.toJson(tradeLog.getShop_business()));
                    tradeLog.setShopCardJson(gson.toJson(tradeLog.getShop_card()));
                    tradeLog.setUserCardJson(gson.toJson(tradeLog.getUser_card()));
                    tradeLog.setTradeUserJson(gson.toJson(tradeLog.getTrade_user()));
                    tradeLog.setCreatedJson(gson.toJson(tradeLog.getCreated()));
                    tradeLog.setTime(0);
                    MimiApplication.getInstanceDb().saveOrUpdate(tradeLog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the stored record with the largest time in parsed form. It returns null when the
     * table is empty or the query fails.
     */
    public TradeLog getNewTradeLog() {
        TradeLog tradeLog = null;
        try {
            tradeLog = MimiApplication.getInstanceDb().selector(TradeLog.class).offset(0).limit(1).orderBy("time", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return tradeLog == null ? null : complyTradeLog(tradeLog);
    }

    /**
     * Returns true when nothing is stored, the argument is null, or its created sec or usec
     * differs from the newest stored record. For example, a stored 100/5 against an incoming 100/5
     * gives false, and against 100/6 gives true.
     */
    public boolean moreTradeLog(TradeLog tradeLog) {
        TradeLog oldTradeLog = getNewTradeLog();
        return oldTradeLog == null || tradeLog == null || tradeLog.getCreated().getSec() != oldTradeLog.getCreated().getSec() || tradeLog.getCreated().getUsec() != oldTradeLog.getCreated().getUsec();
    }

    /**
     * Returns the number of stored trade logs, or 0 when the count query fails.
     */
    public long getTradeLogCount() {
        long count = 0;
        try {
            count = MimiApplication.getInstanceDb().selector(TradeLog.class).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Removes every TradeLog row and logs any database error.
     */
    public void cleanTradeLogs() {
        try {
            MimiApplication.getInstanceDb().delete(TradeLog.class);
        } catch (DbException e) {
            Mylogger.e("Exception", e);
        }
    }

    /**
     * Sorts the list in place, and every element must have a non-null created.
     */
    public void sortTradeLog(List<TradeLog> tradeLogList) {
        Collections.sort(tradeLogList, new Comparator<TradeLog>() {
            public int compare(TradeLog lhs, TradeLog rhs) {
                // ascending by seconds, then by microseconds
                int result = Long.compare(lhs.getCreated().getSec(), rhs.getCreated().getSec());
                if (result == 0) {
                    result = Long.compare(lhs.getCreated().getUsec(), rhs.getCreated().getUsec());
                }
                return result;
            }
        });
    }
}
