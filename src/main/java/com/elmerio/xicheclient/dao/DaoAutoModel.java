/*
 * Reads and replaces the locally stored car models of one series, each call on its own new thread.
 * getAutoModels selects models by auto_serie_id ordered by sort and passes the list to the
 * callback on that worker thread, with an empty list in place of null. saveAutoModels deletes the
 * series' rows, writes the new list, and then resets the cache marker with the given expiry.
 */
package com.elmerio.xicheclient.dao;

import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.AutoModel;
import com.elmerio.xicheclient.inter.OnResultCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;

/**
 * 获取汽车车款信息
 * 
 */
public class DaoAutoModel {

	public void getAutoModels(final String auto_serie_id,final OnResultCallBack callBack) {
		
		new Thread() {
        	public void run() {
        		super.run();
        		try {
        			List<AutoModel> autoModels=MimiApplication.getInstanceDb().selector(AutoModel.class).where("auto_serie_id","=",auto_serie_id).orderBy("sort").findAll();
        			if(autoModels==null){
        				autoModels=new ArrayList<AutoModel>();
        			}
        			callBack.onSuccess(autoModels);
				} catch (Exception e) {
					// Errors are only logged, so on a failed query the callback is never called
					// and the caller gets neither a result nor an error.
					e.printStackTrace();
				}
        	};
        }.start();
		
	}

	public void saveAutoModels(final List<AutoModel> autoModels,final String auto_serie_id,final int cache_expires_in) {
		new Thread() {
        	public void run() {
        		super.run();
        		try {
        			// Deleting by series first drops models of this series that are absent from
        			// the new list; saveOrUpdate alone would leave them.
        			MimiApplication.getInstanceDb().delete(AutoModel.class, WhereBuilder.b("auto_serie_id", "=",auto_serie_id));
        			MimiApplication.getInstanceDb().saveOrUpdate(autoModels);
        			MimiApplication.getCache().remove("constant_auto_models");
        			MimiApplication.getCache().put("constant_auto_models", "autoSeries",cache_expires_in);//缓存标记，到期后重新获取
				} catch (Exception e) {
					e.printStackTrace();
				}
        	};
        }.start();	
	}

}
