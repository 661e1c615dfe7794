package com.elmerio.xicheclient.dao;

import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.AutoBrand;
import com.elmerio.xicheclient.inter.OnResultCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取汽车品牌信息
 * 
 */
public class DaoAutoBrand {

	/**
	 * Loads all brands on a worker thread. The callback runs there and gets an ArrayList, empty
	 * when none is stored or the query throws.
	 */
	public void getAutoBrands(final OnResultCallBack callBack) {
		new Thread() {
			public void run() {
				ArrayList<AutoBrand> autoBrands = new ArrayList<AutoBrand>();
				try {
					List<AutoBrand> list = MimiApplication.getInstanceDb().selector(AutoBrand.class).findAll();
					if (list != null) {
						autoBrands.addAll(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				callBack.onSuccess(autoBrands);
			};
		}.start();
	}

	public void saveAutoBrands(final List<AutoBrand> autoBrands, final int cache_expires_in) {
		new Thread() {
			public void run() {
				try {
					// All stored brands are replaced by the new list.
					MimiApplication.getInstanceDb().delete(AutoBrand.class);
					MimiApplication.getInstanceDb().saveOrUpdate(autoBrands);
					MimiApplication.getCache().remove("constant_auto_brand");
					MimiApplication.getCache().put("constant_auto_brand", "autoBrands", cache_expires_in);//缓存标记，到期后重新获取
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
