/*
 * Persists Shop records whose nested parts (shop cards, pictures, region, location, business hour,
 * alliance shops) are stored as six Gson JSON columns. save writes those columns and complate
 * parses them back. save runs each shop on its own thread and getShops delivers all shops through
 * a callback. getShopById and delete block the caller, and every error is logged through Mylogger
 * rather than thrown.
 */
package com.elmerio.xicheclient.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.AllianceShop;
import com.elmerio.xicheclient.bean.BusinessHour;
import com.elmerio.xicheclient.bean.Location;
import com.elmerio.xicheclient.bean.Region;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.utils.Mylogger;

import java.util.ArrayList;
import java.util.List;

public class DaoShop {
    private static final String TAG = "DaoShop";

    /**
     * Each shop gets its own save thread, so the writes have no fixed order and may still be
     * running when this returns.
     */
    public void saveShops(ArrayList<Shop> shopList) {
        if (shopList != null) {
            for (int i = 0; i < shopList.size(); i++) {
                save(shopList.get(i));
            }
        }
    }

    /**
     * complate rebuilds the nested objects only from these JSON columns, so a shop written without
     * them reads back with empty nested fields.
     */
    public void save(final Shop shop) {
        new Thread() {
            public void run() {
                try {
                    Gson gson = new Gson();
                    shop.setShop_cards_json(gson.toJson(shop.getShop_cards()));
                    shop.setPictures_json(gson.toJson(shop.getPictures()));
                    shop.setRegion_json(gson.toJson(shop.getRegion()));
                    shop.setLocation_json(gson.toJson(shop.getLocation()));
                    shop.setBusiness_hour_json(gson.toJson(shop.getBusiness_hour()));
                    shop.setAlliance_shops_json(gson.toJson(shop.getAlliance_shops()));
                    MimiApplication.getInstanceDb().saveOrUpdate(shop);
                } catch (Exception e) {
                    Mylogger.e(TAG, e);
                }
                super.run();
            }

            ;
        }.start();
    }

    /**
     * Deletes the row with this _id. A missing row or a database error does not reach the caller.
     */
    public void delete(String _id) {
        try {
            MimiApplication.getInstanceDb().deleteById(Shop.class, _id);
        } catch (Exception e) {
            Mylogger.e(TAG, e);
        }
    }


    /**
     * Returns null when no row has this _id or the lookup throws. Otherwise it returns the shop
     * with its nested objects parsed.
     */
    public Shop getShopById(String _id) {
        Shop shop = null;
        try {
            shop = MimiApplication.getInstanceDb().findById(Shop.class, _id);
            if (shop != null) {
                shop = complate(shop);
            }
        } catch (Exception e) {
            Mylogger.e(TAG, e);
        }
        return shop;
    }

    /**
     * All six parses share one try, so one failure stops the rest. For example, a malformed
     * business_hour_json leaves region and location set, while alliance shops, cards and pictures
     * keep their previous values. The same instance is returned.
     */
    private Shop complate(Shop shop) {
        try {
            Gson gson = new Gson();
            shop.setRegion(gson.fromJson(shop.getRegion_json(), Region.class));
            shop.setLocation(gson.fromJson(shop.getLocation_json(), Location.class));
            shop.setBusiness_hour(gson.fromJson(shop.getBusiness_hour_json(), BusinessHour.class));
            shop.setAlliance_shops(gson.fromJson(shop.getAlliance_shops_json(), AllianceShop.class));
            shop.setShop_cards(gson.fromJson(shop.getShop_cards_json(), new TypeToken<ArrayList<ShopCard>>() {
            }.getType()));
            shop.setPictures(gson.fromJson(shop.getPictures_json(), new TypeToken<ArrayList<String>>() {
            }.getType()));
        } catch (Exception e) {
            Mylogger.e(TAG, e);
        }
        return shop;
    }

    /**
     * Loads every shop and parses each one. Any exception delivers an empty list, and the three
     * paging arguments are always 0.
     */
    public void getShops(final OnArrResultCallBack callBack) {
        new Thread() {
            public void run() {
                ArrayList<Shop> shopList = null;
                try {
                    shopList = (ArrayList<Shop>) MimiApplication.getInstanceDb().findAll(Shop.class);
                    if (shopList != null) {
                        for (int i = 0; i < shopList.size(); i++) {
                            shopList.set(i, complate(shopList.get(i)));
                        }
                    } else {
                        shopList = new ArrayList<Shop>();
                    }
                } catch (Exception e) {
                    shopList = new ArrayList<Shop>();
                }
                callBack.onSuccess(shopList, 0, 0, 0);
            }
        }.start();
    }
}
