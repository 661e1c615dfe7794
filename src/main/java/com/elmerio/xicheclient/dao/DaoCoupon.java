/*
 * Caches coupons in the local database and answers coupon queries from it on background threads.
 * Nested objects are stored as JSON text columns plus a sec column copied from the expiry:
 * saveCoupon and getCoupon(Coupon) write them, and complyCoupon parses them back after each read.
 * Most reads keep coupons whose status is 1 or 2, whose sec lies after the current time in seconds
 * and whose limits is positive or -1. delete chains isCheckUpdateCoupons, getCouponCount and
 * getCouponList so that the stored set is replaced only when its size differs from a given count.
 */
package com.elmerio.xicheclient.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.Created;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.Mylogger;
import com.elmerio.xicheclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 优惠券的本地数据库查询与更新操作
 * 
 */
public class DaoCoupon {

	/**
	 * 
	 * @param coupon_id
	 *            优惠券ID
	 * @param status
	 *            优惠券的状态
	 * @param from
	 *            分页偏移量
	 * @param count
	 *            数量
	 * @param callBack
	 *            结果回调
	 */
	public void getCouponList(final String coupon_id, final int status,
			final int from, final int count, final OnArrResultCallBack callBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<Coupon> couponList = null;
				long l = System.currentTimeMillis() / 1000L;
				try {
					// Negative status values select groups rather than one status: -1 for all, -2
					// for usable, -3 for the 0, 100 and 200 group; any other value matches that
					// exact status.
					switch (status) {
					// A blank coupon_id means no id filter in every branch.
					case -1:
						if (!StringUtils.isBlank(coupon_id)) {
							couponList = MimiApplication
									.getInstanceDb().selector(Coupon.class)
									.where("_id", "=", coupon_id)
									.orderBy("sec").offset(from).limit(count)
									.findAll();
						} else {
							couponList = MimiApplication
									.getInstanceDb().selector(Coupon.class)
									.orderBy("sec").offset(from).limit(count)
									.findAll();
						}

						break;
					// Usable means status 1 or 2, not yet expired (sec after now) and uses left,
					// where limits -1 counts as unlimited.
					case -2:
						if (!StringUtils.isBlank(coupon_id)) {
							couponList = MimiApplication
									.getInstanceDb()
									.selector(Coupon.class)
									.where("_id", "=", coupon_id)
									.and("status",
											"IN",
											new int[] { 1, 2 })
									.and(WhereBuilder.b("sec", ">", l))
									.and(WhereBuilder.b("limits", ">", 0).or(
											WhereBuilder.b("limits", "=", -1)))
									.orderBy("sec").offset(from).limit(count)
									.findAll();
						} else {
							couponList = MimiApplication
									.getInstanceDb()
									.selector(Coupon.class)
									.where("status",
											"IN",
											new int[] { 1, 2 })
									.and(WhereBuilder.b("sec", ">", l))
									.and(WhereBuilder.b("limits", ">", 0).or(
											WhereBuilder.b("limits", "=", -1)))
									.orderBy("sec").offset(from).limit(count)
									.findAll();
						}

						break;
					// Status 100 is the value getCoupon and saveCoupon assign to expired coupons,
					// so this group includes them.
					case -3:
						if (!StringUtils.isBlank(coupon_id)) {
							couponList = MimiApplication
									.getInstanceDb()
									.selector(Coupon.class)
									.where("_id", "=", coupon_id)
									.and("status",
											"IN",
											new int[] { 0, 100, 200 })
									.orderBy("sec").offset(from).limit(count)
									.findAll();
						} else {
							couponList = MimiApplication
									.getInstanceDb()
									.selector(Coupon.class)
									.where("status",
											"IN",
											new int[] { 0, 100, 200 })
									.orderBy("sec").offset(from).limit(count)
									.findAll();
						}

						break;
					default:
						if (!StringUtils.isBlank(coupon_id)) {
							couponList = MimiApplication
									.getInstanceDb().selector(Coupon.class)
									.where("_id", "=", coupon_id)
									.and("status", "=", status).orderBy("sec")
									.offset(from).limit(count).findAll();
						} else {
							couponList = MimiApplication
									.getInstanceDb().selector(Coupon.class)
									.where("status", "=", status).orderBy("sec")
									.offset(from).limit(count).findAll();
						}

						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Execution stops after onFailed, so onSuccess is not called.
					callBack.onFailed("-2");
					return;
				}
				// Rows must be parsed before sorting, because sortCoupon compares the parsed
				// expiry objects, not the sec column.
				if (couponList != null) {
					for (int i = 0; i < couponList.size(); i++) {
						couponList
								.set(i, complyCoupon(couponList.get(i)));
					}
				} else {
					couponList = new ArrayList<Coupon>();
				}
				sortCoupon(couponList);
				callBack.onSuccess(couponList, from, couponList.size(),
						0);// 优惠券可以全部加载完成没有更多的状态

			}
		}).start();

	}

	/**
	 * A negative couponCount answers false right away; otherwise it compares couponCount with the
	 * number of stored coupons, e.g. 5 against 7 stored gives true.
	 */
	public void isCheckUpdateCoupons(final int couponCount, final OnResultCallBack callBack) {
		Mylogger.v("isCheckUpdateCoupons", "couponCount:"+couponCount);
		if(couponCount<0){
			callBack.onSuccess(false);
		}else{
			getCouponCount(-1, new OnResultCallBack() {
				
				@Override
				public void onSuccess(Object object) {
					// getCouponCount delivers a boxed long, hence the cast to Long.
					long count=(Long)object;
					if(couponCount==(int)count){
						callBack.onSuccess(false);
					}else{
						callBack.onSuccess(true);
					}
				}
				
				@Override
				public void onFailure(int error_code) {
					callBack.onFailure(error_code);
					
				}
			});
		}
	}

	public void findForShopId(final String shop_id, final OnResultCallBack callBack) {
		new Thread() {
			// These fields are set when the thread object is built, so the time cut-off is taken
			// before start.
			List<Coupon> couponList = null;
			long l = System.currentTimeMillis() / 1000L;

			public void run() {
				super.run();
				try {

					// Suitable_case 1 applies to any shop; suitable_case 2 applies only if shop_id
					// occurs anywhere in the stored suitable-shop JSON, since the LIKE pattern has
					// % on both sides.
					couponList = MimiApplication
							.getInstanceDb()
							.selector(Coupon.class)
							.where("status",
									"IN",
									new int[] { 1, 2 })
							.and(WhereBuilder
									.b("suitable_case", "=", 1)
									.or(WhereBuilder
											.b("suitable_case", "=", 2)
											.and("suitableShopJson", "LIKE","%"+shop_id+"%")))
							.and(WhereBuilder.b("sec", ">", l)).and(
									WhereBuilder.b("limits", ">", 0).or(
											WhereBuilder.b("limits", "=", -1)))
							.findAll();
				} catch (Exception e) {
					e.printStackTrace();
					// onSuccess does not follow onFailure.
					callBack.onFailure(-2);
					return;
				}
				if (couponList == null) {
					couponList = new ArrayList<Coupon>();
				}
				for (int i = 0; i < couponList.size(); i++) {
					couponList.set(i, complyCoupon(couponList.get(i)));
				}
				callBack.onSuccess(couponList);
			};
		}.start();
	}

	/**
	 * Does nothing unless the stored count differs from couponCount; then it loads up to 1000
	 * stored coupons, deletes them and saves the given list.
	 */
	public void delete(int couponCount,final List<Coupon> coupons) {
		 isCheckUpdateCoupons(couponCount, new OnResultCallBack() {

		
			@Override
			public void onSuccess(Object object) {
				Mylogger.v("isCheckUpdateCoupons", "isCheckUpdateCoupons:"+object);
				if((Boolean)object){
					try {
						// A blank id with status -1 selects all coupons, starting at offset 0.
						getCouponList("",-1, 0, 1000, new OnArrResultCallBack() {
							
							@Override
							public void onSuccess(Object object, int from, int count,
									int total) {
								List<Coupon> couponList=(List<Coupon>)object;
								
								try {
									// The loaded coupons are turned back into their stored form
									// before the delete.
									List<Coupon> couponList1=getcouponList(couponList);
									MimiApplication.getInstanceDb().delete(couponList1);
									// saveCouponList starts one thread per coupon, so the saves
									// are not finished when this returns.
									saveCouponList(coupons);
								} catch (DbException e) {
									e.printStackTrace();
								}
								
							}
							
							@Override
							public void onFailed(String msg) {
								
								
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		
			@Override
			public void onFailure(int error_code) {
				
				
			}
		});

	}

	/**
	 * 将数据库中保存的JSON字段解析回优惠券的对象属性
	 */
	public Coupon complyCoupon(Coupon coupon) {
		// Parses the five JSON columns into the coupon's object fields and returns that same
		// instance.
		Gson gson=new Gson();
		Shop postShop=gson.fromJson(coupon.getPostShopJson(), Shop.class);
		Shop suitableShop=gson.fromJson(coupon.getSuitableShopJson(), Shop.class);
		Business business=gson.fromJson(coupon.getShop_businessJson(), Business.class);
		Created created=gson.fromJson(coupon.getExpiresJson(), Created.class);
		// A TypeToken is needed because the element type of a List is lost at runtime without it.
		List<String> giue=gson.fromJson(coupon.getGuideJson(),//使用攻略信息
				new TypeToken<List<String>>() {}.getType());
		coupon.setExpires(created);
		coupon.setShop_business(business);
		coupon.setPost_shop(postShop);
		coupon.setSuitable_shop(suitableShop);
		coupon.setGuide(giue);		
		return coupon;
	}

	public void saveCouponList(List<Coupon> couponList) {
		if(couponList!=null){
			for(Coupon coupon:couponList){
				saveCoupon(coupon);
			}
		}

	}
	/**
	 * Returns a new list with each coupon passed through getCoupon; a null input yields an empty
	 * list.
	 */
	public List<Coupon> getcouponList(List<Coupon> couponList) {
		List<Coupon> couponListold=new ArrayList<Coupon>();
		if(couponList!=null){
			for(Coupon coupon:couponList){
				couponListold.add(getCoupon(coupon));
			}
		}
		return couponListold;

	}

	/**
	 * Synchronous mirror of the preparation in saveCoupon, without the write; on an error, such as
	 * a missing expiry, the coupon is returned only partly filled.
	 */
	public Coupon getCoupon(Coupon coupon) {
		try {
			Gson gson = new Gson();
			coupon.setExpiresJson(gson.toJson(coupon.getExpires()));
			coupon.setPostShopJson(gson.toJson(coupon.getPost_shop()));
			coupon.setSuitableShopJson(gson.toJson(coupon.getSuitable_shop()));
			coupon.setShop_businessJson(gson.toJson(coupon.getShop_business()));
			// The sec column is what the queries compare against the current time.
			coupon.setSec(coupon.getExpires().getSec());
			coupon.setGuideJson(gson.toJson(coupon.getGuide()));
			long l = System.currentTimeMillis() / 1000L;
			// Example: an expiry of 1000 at a current time of 1500 sets status 100, which moves
			// the coupon into the -3 group.
			if (coupon.getExpires().getSec() < l) {
				coupon.setStatus(100);// 如果过期这进行调整 保证用户操作时数据是同步后的
																// 本地方的状态修改
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return coupon;
	}
	/**
	 * Serialises the object fields to JSON columns, copies the expiry into sec, marks expired
	 * coupons with status 100 and saves, all on a new thread.
	 */
	public void saveCoupon(final Coupon coupon) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Gson gson = new Gson();
					coupon.setExpiresJson(gson.toJson(coupon.getExpires()));
					coupon.setPostShopJson(gson.toJson(coupon.getPost_shop()));
					coupon.setSuitableShopJson(gson.toJson(coupon
							.getSuitable_shop()));
					coupon.setShop_businessJson(gson.toJson(coupon
							.getShop_business()));
					coupon.setSec(coupon.getExpires().getSec());
					coupon.setGuideJson(gson.toJson(coupon.getGuide()));
					long l = System.currentTimeMillis() / 1000L;
					if (coupon.getExpires().getSec() < l) {
						coupon.setStatus(100);// 如果过期这进行调整
																		// 保证用户操作时数据是同步后的
																		// 本地方的状态修改
					}
					MimiApplication.getInstanceDb().saveOrUpdate(coupon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Unlike most methods here it runs on the caller's thread, and errors are only logged.
	 */
	public void deleteById(String coupon_id) {

		try {
			MimiApplication.getInstanceDb().deleteById(Coupon.class,
					coupon_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts in place by expiry seconds, earliest first: expiries 500 and 300 end up as 300, 500.
	 */
	public void sortCoupon(List<Coupon> couponList) {
		Collections.sort(couponList, new Comparator<Coupon>() {

			@Override
			public int compare(Coupon lhs, Coupon rhs) {
				return lhs.getExpires().getSec() > rhs.getExpires().getSec() ? 1
						: (lhs.getExpires().getSec() == rhs.getExpires()
								.getSec() ? 0 : -1);
			}
		});
	}

	/**
	 * Only -1, -2 and -3 are counted, with the same group rules as getCouponList; any other status
	 * reports 0.
	 */
	public void getCouponCount(final int status, final OnResultCallBack callBack) {
		new Thread() {
			public void run() {
				try {
					long count=0;
					long l = System.currentTimeMillis() / 1000L;
					switch (status) {
					case -3:
						count= MimiApplication
								.getInstanceDb()
								.selector(Coupon.class)
								.where("status",
										"IN",
										new int[] { 0, 100, 200 }).count();
						break;
					case -2:
						count= MimiApplication
								.getInstanceDb()
								.selector(Coupon.class)
								.where("status",
										"IN",
										new int[] { 1, 2 })
								.and(WhereBuilder.b("sec", ">", l))
								.and(WhereBuilder.b("limits", ">", 0).or(
										WhereBuilder.b("limits", "=", -1))).count();
						break;
					case -1:
					count= MimiApplication
							.getInstanceDb()
							.selector(Coupon.class).count();
					break;
					default:
						break;
					}
					callBack.onSuccess(count);
							

				} catch (Exception e) {
					e.printStackTrace();
					// A failed query reports -2 to the callback.
					callBack.onFailure(-2);
				}

				super.run();
			}

		}.start();
	}

	/**
	 * A null promotion_type drops the type filter; status always filters, and only coupons that
	 * are unexpired with uses left are returned.
	 */
	public void getCoupon(final int[] promotion_type, final int[] status,final OnResultCallBack callBack) {
		new Thread() {
			List<Coupon> couponList = null;
			long l = System.currentTimeMillis() / 1000L;
			public void run() {
				try {
					if(promotion_type==null){
						couponList = MimiApplication
								.getInstanceDb().selector(Coupon.class)
								.where("status", "IN",
										status).and(WhereBuilder.b("sec", ">", l))
								.and(WhereBuilder.b("limits", ">", 0).or(
										WhereBuilder.b("limits", "=", -1)))
								.findAll();
					}else{
						couponList = MimiApplication
								.getInstanceDb().selector(Coupon.class)
								.where("promotion_type", "IN",
										promotion_type).and("status", "IN",
										status).and(WhereBuilder.b("sec", ">", l))
								.and(WhereBuilder.b("limits", ">", 0).or(
										WhereBuilder.b("limits", "=", -1)))
								.findAll();
					}
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onFailure(-2);
					return;
				}
				// Callers receive an empty list rather than null.
				if(couponList==null||couponList.isEmpty()){
					couponList=new ArrayList<Coupon>();
				}
				for(int i=0;i<couponList.size();i++){
					couponList.set(i, complyCoupon(couponList.get(i)));
				}
				callBack.onSuccess(couponList);
				super.run();
			}

		}.start();
		
	}

	/**
	 * Consumes one use of a coupon: limit -1 means unlimited and nothing is saved; a positive
	 * limit drops by one, e.g. 3 to 2; a limit of 0 sets status 10.
	 */
	public void update(final String coupon_id, final OnResultCallBack callBack) {
		new Thread(){
			public void run() {
				super.run();
				Coupon coupon=null;
				try {
					coupon = MimiApplication.getInstanceDb().findById(Coupon.class, coupon_id);
					if (coupon != null) {
						// Parsing is needed first because saveCoupon rebuilds the JSON columns
						// from the object fields and would otherwise write empty ones.
						coupon=complyCoupon(coupon);
						int limit = coupon.getLimit();
						if (limit != -1) {// -1代表次数不做限
							if (coupon.getLimit() > 0) {
								limit--;
								coupon.setLimit(limit);
							} else {
								coupon.setStatus(10);
							}
							saveCoupon(coupon);
						}
					}
					// Success is reported even when no coupon has this id.
					callBack.onSuccess(1);
				} catch (DbException e) {
					e.printStackTrace();
					callBack.onFailure(-2);
				}
				
			};
		}.start();
		
	}

}
