/*
 * Stores carousel banners locally and returns the ones whose display window contains the current
 * time. Begin and end times live in JSON text columns: saveBanner serialises them before
 * saveOrUpdate, and getBannerList parses them back through complyBanner before filtering. Each
 * read, save and delete runs on its own new thread, and the callback fires on that thread.
 */
package com.elmerio.xicheclient.dao;

import com.google.gson.Gson;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Banner;
import com.elmerio.xicheclient.bean.Created;
import com.elmerio.xicheclient.inter.OnResultCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 轮播图的本地数据库读写
 * 
 */
public class DaoBanner {
	
	public void getBannerList(final OnResultCallBack callBack){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Banner> banners=null;
				List<Banner> matcheBanners=new ArrayList<Banner>();
				try {
					 // A failed read leaves banners null, so the callback still receives an empty
					 // list instead of an error.
					 banners=MimiApplication.getInstanceDb().findAll(Banner.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(banners!=null){
					for(int i=0;i<banners.size();i++){
							// Time objects must be rebuilt from their JSON columns here, since the
							// filter below reads getBegin_time and getEnd_time.
							banners.set(i, complyBanner(banners.get(i)));
					}
					for(Banner banner:banners){
						long newTime = System.currentTimeMillis() / 1000;
						// Both bounds are inclusive and in seconds: with begin 100 and end 200,
						// the banner is kept at 100 and 200 but not at 201.
						if (newTime >= banner
								.getBegin_time().getSec()
								&& newTime <= banner
										.getEnd_time().getSec()) {
							matcheBanners.add(banner);
							}
						}
					
				}
				callBack.onSuccess(matcheBanners);
			}
		}).start();
	}
	private Banner complyBanner(Banner banner) {
		Gson gson=new Gson();
		banner.setEnd_time(gson.fromJson(banner.getEndTimeJson(), Created.class));
		banner.setBegin_time(gson.fromJson(banner.getBeginTimeJson(), Created.class));
		return banner;
	}
	public void saveBannerList(List<Banner> bannerList) {
		if(bannerList!=null){
			for(Banner banner:bannerList){
				// Every banner gets its own thread, so no order between the individual writes is
				// guaranteed.
				saveBanner(banner);
			}
		}

	}
	public void saveBanner(final Banner banner) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Gson gson=new Gson();
					banner.setBeginTimeJson(gson.toJson(banner.getBegin_time()));
					banner.setEndTimeJson(gson.toJson(banner.getEnd_time()));
					MimiApplication.getInstanceDb().saveOrUpdate(banner);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void deleteAll() {
		new Thread(){
			public void run() {
				try {
					// Removes every banner row.
					MimiApplication.getInstanceDb().delete(Banner.class);
				} catch (DbException e) {
					e.printStackTrace();
				};
				super.run();
			}
		}.start();
		
	}

}
