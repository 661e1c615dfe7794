/*
 * Reads and replaces the locally stored car series of one brand, each call on its own new thread.
 * getAutoSeries selects series by auto_brand_id ordered by sort and hands the list, never null, to
 * the callback on the worker thread. saveAutoSeries clears that brand's rows, writes the new list
 * and resets the cache marker with the given expiry.
 */
package com.elmerio.xicheclient.dao;

import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.AutoSerie;
import com.elmerio.xicheclient.inter.OnResultCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;

/**
 * 获取汽车车系信息
 * 
 */
public class DaoAutoSerie {

	public void getAutoSeries(final String auto_brand_id,final OnResultCallBack callBack) {
		
		new Thread() {
        	public void run() {
        		try {
        			List<AutoSerie> autoSeries=MimiApplication.getInstanceDb().selector(AutoSerie.class).where("auto_brand_id","=",auto_brand_id).orderBy("sort").findAll();

        			if(autoSeries==null){
        				autoSeries=new ArrayList<AutoSerie>();
        			}
        			callBack.onSuccess(autoSeries);
				} catch (Exception e) {
					// Failures are only logged, so the callback is not invoked at all in that
					// case.
					e.printStackTrace();
				}
        	};
        }.start();
		
	}

	public void saveAutoSeries(final List<AutoSerie> autoSeries,final String auto_brand_id,final int cache_expires_in) {
		new Thread() {
        	public void run() {
        		super.run();
        		// With a null list nothing runs: the stored series and the cache marker stay as
        		// they were.
        		if(autoSeries!=null){
        			try {
        				// Removing the brand's old rows before saving keeps series dropped from
        				// the new list from lingering.
        				MimiApplication.getInstanceDb().delete(AutoSerie.class, WhereBuilder.b("auto_brand_id", "=",auto_brand_id));
        				MimiApplication.getInstanceDb().saveOrUpdate(autoSeries);
        				MimiApplication.getCache().remove("constant_auto_series");
        				MimiApplication.getCache().put("constant_auto_series", "autoSeries",cache_expires_in);//缓存标记，到期后重新获取
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        	};
        }.start();	
	}
}
