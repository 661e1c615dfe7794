/*
 * Keeps Regions rows in the local database and returns them filtered by level, ordered by the
 * numeric value of _id. saveRegionList writes rows on a background thread and then stores three
 * expiry entries in the application cache. getRegionList comes in a callback form and a blocking
 * form. Both forms run the same query and share sortRegions.
 */
package com.elmerio.xicheclient.dao;

import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Regions;
import com.elmerio.xicheclient.inter.OnResultCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DaoRegions {
    /**
     * Rows are saved one at a time, so a failing region is printed and the rest are still written.
     * The three cache entries are stored after the loop whether or not any save failed, all with
     * the same cache_expires_in.
     */
    public void saveRegionList(final List<Regions> regionsList, final int cache_expires_in) {
        new Thread() {
            public void run() {
                super.run();
                for (Regions regions : regionsList) {
                    try {
                        MimiApplication.getInstanceDb().saveOrUpdate(regions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                MimiApplication.getCache().put("province_expires_in", "province_expires_in", cache_expires_in);
                MimiApplication.getCache().put("city_cache_expires_in", "city_cache_expires_in", cache_expires_in);
                MimiApplication.getCache().put("county_cache_expires_in", "county_cache_expires_in", cache_expires_in);
            }
        }.start();
    }

    /**
     * onSuccess is called only when the query and sort succeed. An exception is printed and the
     * callback is never called.
     */
    public void getRegionList(final int level, final OnResultCallBack callBack) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    List<Regions> regionsList = MimiApplication.getInstanceDb().selector(Regions.class).where("level", "=", level).findAll();
                    if (regionsList == null) {
                        regionsList = new ArrayList<Regions>();
                    }
                    sortRegions(regionsList);
                    callBack.onSuccess(regionsList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Blocks the caller. It returns an empty list when no rows match and null when the query or
     * sort throws.
     */
    public List<Regions> getRegionList(final int level) {
        List<Regions> regionsList = null;
        try {
            regionsList = MimiApplication.getInstanceDb().selector(Regions.class).where("level", "=", level).findAll();
            if (regionsList == null) {
                regionsList = new ArrayList<Regions>();
            }
            sortRegions(regionsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regionsList;
    }

    /**
     * Sorts in place by Integer.parseInt of _id, so "9" comes before "10", where a string sort
     * would put "10" first. A non-numeric _id throws NumberFormatException, which both callers
     * catch.
     */
    public void sortRegions(List<Regions> regionsList) {
        Collections.sort(regionsList, new Comparator<Regions>() {
            public int compare(Regions lhs, Regions rhs) {
                return Integer.parseInt(lhs.get_id()) < Integer.parseInt(rhs.get_id()) ? -1 : 1;
            }
        });
    }
}
