/*
 * Wraps the app's HTTP endpoints in static helpers: each one builds a parameter map, calls
 * HttpUtil, turns the JSON reply into bean objects with org.json and Gson, and reports the result
 * through the caller's callback. Several helpers (user cards, card trade logs, banners, coupons)
 * first hand over the rows a Dao already holds, then fetch from the network, store the reply and
 * report again, so a caller can see onSuccess twice. Trade-log and user-card syncing share static
 * flags on MimiApplication (cacheTradeLogStauts, cacheUsercardsStauts): a refresh starts only
 * while its flag is false and sets it first, and failure paths reset it so a later call can start
 * again. Trade-log syncing is a chain: getMoreTradeLogs probes the server total, isCache works out
 * how many records are missing, and saveMoreList and getHttpTradeLogs fetch them for batched
 * storage and for display.
 */
package com.elmerio.xicheclient.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmerio.xicheclient.application.MimiApplication;
import com.elmerio.xicheclient.bean.AutoBrand;
import com.elmerio.xicheclient.bean.AutoModel;
import com.elmerio.xicheclient.bean.AutoSerie;
import com.elmerio.xicheclient.bean.Banner;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Categorie;
import com.elmerio.xicheclient.bean.Coupon;
import com.elmerio.xicheclient.bean.Created;
import com.elmerio.xicheclient.bean.Message;
import com.elmerio.xicheclient.bean.OrderDetail;
import com.elmerio.xicheclient.bean.Products;
import com.elmerio.xicheclient.bean.Promotion;
import com.elmerio.xicheclient.bean.Regions;
import com.elmerio.xicheclient.bean.ServiceTime;
import com.elmerio.xicheclient.bean.Shop;
import com.elmerio.xicheclient.bean.ShopCard;
import com.elmerio.xicheclient.bean.TradeLog;
import com.elmerio.xicheclient.bean.User;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.constant.ConstantVariable;
import com.elmerio.xicheclient.constant.URLS;
import com.elmerio.xicheclient.dao.DaoAutoBrand;
import com.elmerio.xicheclient.dao.DaoAutoModel;
import com.elmerio.xicheclient.dao.DaoAutoSerie;
import com.elmerio.xicheclient.dao.DaoBanner;
import com.elmerio.xicheclient.dao.DaoCoupon;
import com.elmerio.xicheclient.dao.DaoMessage;
import com.elmerio.xicheclient.dao.DaoRegions;
import com.elmerio.xicheclient.dao.DaoShop;
import com.elmerio.xicheclient.dao.DaoTradelog;
import com.elmerio.xicheclient.dao.DaoUserCard;
import com.elmerio.xicheclient.inter.HttpRequestCallBack;
import com.elmerio.xicheclient.inter.OnArrResultCallBack;
import com.elmerio.xicheclient.inter.OnDataProgressCallBack;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.inter.OnResultPosCallBack;
import com.elmerio.xicheclient.ui.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端封装的通用工具类
 * 
 */
public final class DPUtil {

	/**
	 * 查询是否有新增用户卡
	 */
	public static void getIsMoreUserCards(final boolean falg,
			final Context context, final OnResultCallBack callBack) {
		// The Dao is captured by the nested callbacks below, so the same instance reads the local
		// count and later saves the fresh list.
		final DaoUserCard daoUserCard = new DaoUserCard();
		HashMap<String, String> params = new HashMap<String, String>();
		// Only one card at offset 0 is asked for, because this first request is used only for the
		// server's "total" field, not for the cards themselves.
		params.put("from", "0");
		params.put("count", "1");
		HttpUtil.get(context, URLS.CAPP_USER_CARDS, params,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(Object o) {
						try {
							JSONObject result = (JSONObject) o;
							final int total = result.getInt("total");
							// The server total is compared with the number of cards stored
							// locally; the Dao hands that count back as a Long inside an Object.
							daoUserCard
									.getAllUserCardCount(new OnResultCallBack() {
										@Override
										public void onSuccess(Object object) {
											// The int total is compared with the unboxed Long
											// numerically, e.g. total 5 against a stored count of
											// 4L means the local copy is behind and takes this
											// branch.
											if (total != (Long) object) {
												// The flag is checked and set before any request
												// starts, so a second call arriving while this
												// refresh runs finds it true and starts nothing.
												if (!MimiApplication.cacheUsercardsStauts) {
													MimiApplication.cacheUsercardsStauts = true;
													// With differing counts, getUserCards does the work;
													// it can report the locally stored cards first and
													// then the fresh, filtered ones, and each report is
													// forwarded unchanged.
													getUserCards(
															falg,
															context,
															new OnResultCallBack() {

																@Override
																public void onSuccess(
																		Object object) {
																	callBack.onSuccess(object);
																}

																@Override
																public void onFailure(
																		int error_code) {
																	// Failures clear the flag here; a successful
																	// refresh clears it in saveUserCards.
																	MimiApplication.cacheUsercardsStauts = false;
																	callBack.onFailure(error_code);
																}
															});
												}
											} else {
												Mylogger.v(
														"cacheUsercardsStauts",
														"cacheUsercardsStauts:"
																+ !MimiApplication.cacheUsercardsStauts);
												// Same guard as above: a refresh already in flight
												// means this call neither requests nor reports
												// anything.
												if (!MimiApplication.cacheUsercardsStauts) {
													MimiApplication.cacheUsercardsStauts = true;
													HashMap<String, String> params = new HashMap<String, String>();
													params.put("from", "0");
													params.put("count", "500");
													HttpUtil.get(
															context,
															URLS.CAPP_USER_CARDS,
															params,
															new HttpRequestCallBack() {

																@Override
																public void onSuccess(
																		Object o) {
																	try {
																		Gson gson = new Gson();
																		JSONObject result = (JSONObject) o;
																		JSONArray user_cards = result
																				.getJSONArray("user_cards");
																		List<UserCard> userCards = gson
																				.fromJson(
																						user_cards
																								.toString(),
																						new TypeToken<ArrayList<UserCard>>() {
																						}
																								.getType());
																		daoUserCard
																				.saveUserCards(userCards);
																		callBack.onSuccess(userCards);

																	} catch (Exception e) {
																		e.printStackTrace();
																		MimiApplication.cacheUsercardsStauts = false;
																		// -2 is the code used throughout this class for a
																		// reply that could not be parsed;
																		// ErrorCode.getError("-2") turns it into the toast
																		// text elsewhere.
																		callBack.onFailure(-2);
																	}
																}

																@Override
																public void onFailure(
																		int error_code,
																		String error_message) {
																	MimiApplication.cacheUsercardsStauts = false;
																	callBack.onFailure(error_code);
																}
															});
												}
											}

										}

										@Override
										public void onFailure(int error_code) {
											// When the local count cannot be read, the flag is
											// reset so the next call may try a refresh again.
											MimiApplication.cacheUsercardsStauts = false;
										}
									});

						} catch (Exception e) {
							e.printStackTrace();
							// A reply without an int "total" lands here: the flag is reset and a
							// toast is shown instead of a callback.
							MimiApplication.cacheUsercardsStauts = false;
							Utils.showToastshort(context, ErrorCode.getError("-2"));
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
					}
				});
	}

	/**
	 * 获取用户洗车卡信息
	 * 
	 * @param falg
	 * @param context
	 * @param callBack
	 */
	public static void getUserCards(final boolean falg, final Context context,
			final OnResultCallBack callBack) {
		final DaoUserCard daoUserCard = new DaoUserCard();

		// Locally stored cards are reported first, passing falg through unchanged; a local failure
		// is not forwarded, so the network result below is the caller's only other signal.
		daoUserCard.getUserCards(falg, new OnResultCallBack() {
			@Override
			public void onSuccess(Object object) {
				callBack.onSuccess(object);
			}

			@Override
			public void onFailure(int error_code) {
			}
		});

		HashMap<String, String> params = new HashMap<String, String>();
		// 500 is the page size for the whole card list; cards past the first 500 on the server are
		// not fetched by this call.
		params.put("from", "0"); // 卡包加载分页 开始偏移值
		params.put("count", "500"); // 卡包加载分页 需要数量
		HttpUtil.get(context, URLS.CAPP_USER_CARDS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							JSONArray user_cards = result
									.getJSONArray("user_cards");
							List<UserCard> userCards = gson.fromJson(
									user_cards.toString(),
									new TypeToken<ArrayList<UserCard>>() {
									}.getType());
							// Current time in whole seconds; card expiry is compared in the same
							// unit, e.g. with now = 1000, a card expiring at 1000 is dropped and
							// one expiring at 1001 is kept.
							long l = (System.currentTimeMillis()) / 1000;
							ArrayList<UserCard> objectnew = new ArrayList<UserCard>();
							for (UserCard user_card : userCards) {
								long l2 = user_card.getExpires();
								// A card is kept only if it has not expired (strictly later than
								// now) and its status equals 1; any other status is filtered out.
								if (l < l2 && user_card.getStatus() == 1) {
									objectnew.add(user_card);
								}
							}
							// The full unfiltered list is stored, while the caller gets only the
							// filtered cards, so the local table can also hold expired or inactive
							// cards.
							daoUserCard.saveUserCards(userCards);
							callBack.onSuccess(objectnew);
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure(-2);
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取附近商铺 context:context from:起始位置
	 * count:需要数量 baidu_latitude:当前纬度 baidu_longitude:当前经度
	 */
	public static void getShop(final Context context, int from, int count,
			String baidu_latitude, String baidu_longitude,
			final OnArrResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Both coordinates are sent as Base64.encode of the string's bytes (platform default
		// charset), not as plain text.
		params.put("baidu_latitude",
				Base64.encode(baidu_latitude.getBytes()));
		params.put("baidu_longitude",
				Base64.encode(baidu_longitude.getBytes()));
		params.put("from", from + "");
		params.put("count", count + "");
		HttpUtil.get(context, URLS.CAPP_SHOP_NEARBY, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							JSONArray shopJson = result.getJSONArray("shops");
							List<Shop> shopList = gson
									.fromJson(
											shopJson.toString(),
											new TypeToken<ArrayList<Shop>>() {
											}.getType());
							// from and count passed to the caller come from the reply, not the
							// request; the total slot is always 0 here.
							int from = result.getInt("from");
							int count = result.getInt("count");
							callBack.onSuccess(shopList, from, count, 0);
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showToastshort(context,
									ErrorCode.getError("-2"));
							callBack.onFailed("-2");
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailed(error_code + "");
					}
				});
	}

	/**
	 * Fetches one shop by id and delivers the "shop" object parsed as a Shop; the whole reply is
	 * logged first.
	 */
	public static void getShopDetails(final Context context, final String shop_id,
			final OnResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_id", shop_id);
		HttpUtil.get(context, URLS.CAPP_SHOP_DETAILS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							JSONObject shopJson = result
									.getJSONObject("shop");
							Mylogger.d("date:", result.toString());
							Shop shop = gson.fromJson(shopJson.toString(),
									Shop.class);
							callBack.onSuccess(shop);
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply missing the "shop" object is reported as -2.
							callBack.onFailure(-2);
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 根据用户卡获得tradeLog
	 * @param context
	 * @param params
	 * @param callBack
	 * @param userCard
	 */
	public static void getTradeLogByUserCard(final Context context,
			HashMap<String, String> params, final OnResultCallBack callBack,
			UserCard userCard) {
		final DaoTradelog daoTradeLog = new DaoTradelog();
		// The card's stored trade logs are looked up by its _id and reported first; a local
		// failure is reported as -2 while the network request below still runs.
		daoTradeLog.getTradeLogByUserCard(userCard.get_id(),
				new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						callBack.onSuccess(object);
					}

					@Override
					public void onFailure(int error_code) {
						callBack.onFailure(-2);
					}
				});

		// The caller's params are sent unchanged to the card's trade-log endpoint.
		HttpUtil.get(context, URLS.CAPP_USER_CARD_TRADE_LOGS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							JSONArray tradeLogJson = result
									.getJSONArray("trade_logs");
							List<TradeLog> tradeLogs = gson
									.fromJson(
											tradeLogJson.toString(),
											new TypeToken<ArrayList<TradeLog>>() {
											}.getType());
							// Fresh logs are stored before the caller sees them, so a read of the
							// Dao triggered from the callback already finds them.
							daoTradeLog.saveTradeLogList(tradeLogs);
							callBack.onSuccess(tradeLogs);
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showToastshort(context,
									ErrorCode.getError("-2"));
							callBack.onFailure(-2);
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取广告版块
	 */
	public static void getBanner(final Context context,
			final OnResultCallBack callBack) {
		// The same Dao instance both serves the cached banners and saves the fresh ones in the
		// network callback.
		final DaoBanner daoBanner = new DaoBanner();
		daoBanner.getBannerList(new OnResultCallBack() {
			@Override
			public void onSuccess(Object object) {
				// A null local result is not reported, so a caller with nothing cached waits for
				// the network reply instead of receiving null.
				if (object != null) {
					callBack.onSuccess(object);
				}
			}

			@Override
			public void onFailure(int error_code) {
				// A local read failure shows a toast and reports -2, but does not stop the network
				// request below.
				Utils.showToastshort(context, ErrorCode.getError("-2"));
				callBack.onFailure(-2);
			}
		});

		// The banner endpoint takes no parameters, hence null.
		HttpUtil.get(context, URLS.CAPP_BANNERS, null,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							JSONArray bannerJson = result
									.getJSONArray("banners");
							List<Banner> bannerList = gson.fromJson(
									bannerJson.toString(),
									new TypeToken<ArrayList<Banner>>() {
									}.getType());
							daoBanner.saveBannerList(bannerList);
							callBack.onSuccess(bannerList);
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showToastshort(context,
									ErrorCode.getError("-2"));
							callBack.onFailure(-2);
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取消息列表
	 */
	public static void getMessages(final Context context, int from, int count,
			String from_sec, String from_usec, String to_sec, String to_usec,
			final int is_read, final OnArrResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", from + "");
		params.put("count", count + "");
		// is_read is sent as the given int; updataMessage passes 0.
		params.put("is_read", is_read + "");
		params.put("from_sec", from_sec); // 创建消息的时间戳，起始值
		params.put("from_usec", from_usec);
		params.put("to_sec", to_sec); // 创建消息的时间戳，结束值
		params.put("to_usec", to_usec);
		final DaoMessage daoMessage = new DaoMessage();
		HttpUtil.get(context, URLS.CAPP_MESSAGES_LIST, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							JSONArray messageJson = result
									.getJSONArray("messages");
							final int total = result.getInt("total");
							final int from = result.getInt("from");
							final int count = result.getInt("count");
							final ArrayList<Message> messageList = gson
									.fromJson(
											messageJson.toString(),
											new TypeToken<ArrayList<Message>>() {
											}.getType());
							// Messages are stored first and the caller is notified only from the
							// save callback, with the reply's from, count and total.
							daoMessage.saveMessageSyc(messageList,
									new OnResultCallBack() {

										@Override
										public void onSuccess(Object object) {
											callBack.onSuccess(messageList,
													from, count, total);
										}

										@Override
										public void onFailure(int error_code) {

										}
									});

						} catch (Exception e) {
							e.printStackTrace();
							Utils.showToastshort(context,
									ErrorCode.getError("-2"));
							// Any parse failure reports the string "-2", which updataMessage
							// converts back to an int.
							callBack.onFailed("-2");
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailed(error_code + "");
					}
				});

	}

	/**
	 * Fetches the messages created since the newest stored one and forwards the list, turning the
	 * string error from getMessages into an int code.
	 */
	public static void updataMessage(final Context context,
			final OnResultCallBack callBack) {
		DaoMessage daoMessage = new DaoMessage();
		// The newest stored message sets the start of the time window.
		Message message = daoMessage.getLeastMessage();
		String from_sec = "";
		String from_usec = "";
		String to_sec = "";
		String to_usec = "";

		// With nothing stored, the window starts at second 0, so the first page of all messages up
		// to now is asked for.
		if (message == null) {
			from_sec = "0";
			from_usec = "0";
			to_sec = (System.currentTimeMillis()) / 1000 + "";
			to_usec = "0";
		} else {
			if (message.getCreated() != null) {
				// With a stored message, e.g. created at sec 500 and now at sec 900, the window is
				// from_sec "500" to to_sec "900"; microsecond parts are always "0".
				from_sec = message.getCreated().getSec() + "";
			} else {
				from_sec = "0";
			}
			from_usec = "0";
			to_sec = (System.currentTimeMillis()) / 1000 + "";
			to_usec = "0";

		}
		// Offset 0, up to 100 messages; paging information from the reply is dropped and only the
		// list is forwarded.
		getMessages(context, 0, 100, from_sec, from_usec, to_sec, to_usec, 0,
				new OnArrResultCallBack() {

					@Override
					public void onSuccess(Object o, int from, int count,
							int total) {
						callBack.onSuccess(o);
					}

					@Override
					public void onFailed(String msg) {
						// getMessages reports failures as numeric strings ("-2" or an HTTP error
						// code), which is what Integer.valueOf expects here.
						callBack.onFailure(Integer.valueOf(msg));
					}
				});
	}

	/**
	 * 获取洗车记录
	 * @param context
	 * @param from
	 * @param count
	 * @param from_sec
	 * @param from_usec
	 * @param to_sec
	 * @param to_usec
	 * @param callBack
	 */
	public static void getMoreTradeLogs(final Context context, int from,
			int count, long from_sec, long from_usec, long to_sec,
			long to_usec, final OnArrResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		final List<TradeLog> tradeLogs = new ArrayList<TradeLog>();
		// This probe asks for one record at offset 0 whatever from and count the caller gave; only
		// the reply's total and its first record are used.
		params.put("from", 0 + "");
		params.put("count", 1 + "");
		params.put("from_sec", from_sec + ""); // 创建洗车记录的时间戳，起始值
		params.put("from_usec", from_usec + "");
		params.put("to_sec", to_sec + ""); // 创建洗车记录的时间戳，结束值
		params.put("to_usec", to_usec + "");
		HttpUtil.get(context, URLS.CAPP_TRADE_LOGS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							DaoTradelog daoTradeLog = new DaoTradelog();
							JSONObject result = (JSONObject) o;
							JSONArray tradeLogJson = result
									.getJSONArray("trade_logs");
							List<TradeLog> newtradeLogs = new ArrayList<TradeLog>();
							newtradeLogs
									.addAll((List<TradeLog>) gson
											.fromJson(
													tradeLogJson.toString(),
													new TypeToken<ArrayList<TradeLog>>() {
													}.getType()));
							final int total = result.getInt("total");
							// The newest locally stored log is read before anything is changed, so
							// isCache can start the next fetch after it.
							final TradeLog newTradeLog = daoTradeLog
									.getNewTradeLog();
							boolean isMore = false;
							// An empty window on the server clears all locally stored trade logs
							// and takes the "isEmpty" path below.
							if (newtradeLogs.isEmpty()) {
								isMore = false;
								new DaoTradelog().cleanTradeLogs();
							} else {
								// The Dao decides from the server's first record whether there are
								// records not yet stored.
								isMore = daoTradeLog.moreTradeLog(newtradeLogs
										.get(0));
							}
							Mylogger.v("cacheTradeLogCount",
									"MimiApplication.cacheTradeLogStauts:"
											+ MimiApplication.cacheTradeLogStauts);
							Mylogger.v("cacheTradeLogCount", "isMore:"
									+ isMore);
							if (isMore) {
								// If a sync is already running, this call returns without
								// notifying callBack.
								if (!MimiApplication.cacheTradeLogStauts) {
									MimiApplication.cacheTradeLogStauts = true;
									// Without a stored newest log, isCache uses the caller's
									// from_sec/from_usec; otherwise it moves the window start to
									// that log's creation time.
									if (newTradeLog == null) {
										isCache(context, from, count, from_sec, from_usec, to_sec, to_usec, null,
												total, new OnArrResultCallBack() {

											@Override
											public void onSuccess(Object o,
													int from, int count,
													int total) {
												tradeLogs.addAll((List<TradeLog>) o);
												// The count passed on is the size of the list
												// gathered so far and the total slot is 0; from is
												// the caller's value.
												callBack.onSuccess(o, from,
														tradeLogs.size(), 0);
											}

											@Override
											public void onFailed(String msg) {
												callBack.onFailed(msg);
												Mylogger	.v("cacheTradeLogCount","onFailed");
												MimiApplication.cacheTradeLogStauts = false;
											}
										});
									} else {
										isCache(context, from, count, from_sec, from_usec, to_sec, to_usec, newTradeLog,
												total, new OnArrResultCallBack() {

											@Override
											public void onSuccess(Object o,
													int from, int count,
													int total) {
												tradeLogs.addAll((List<TradeLog>) o);
												callBack.onSuccess(o, from,
														tradeLogs.size(), 0);
											}

											@Override
											public void onFailed(String msg) {
												callBack.onFailed(msg);
												Mylogger	.v("cacheTradeLogCount","onFailed");
												MimiApplication.cacheTradeLogStauts = false;
											}
										});
									}
								}
							} else {
								// Nothing new: the flag is reset and the caller receives the
								// string "isEmpty", not a numeric code.
								Mylogger.v("cacheTradeLogCount","isEmpty");
								MimiApplication.cacheTradeLogStauts = false;
								callBack.onFailed("isEmpty");
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A reply missing "trade_logs" or "total", or any other exception,
							// resets the flag and reports "-2".
							MimiApplication.cacheTradeLogStauts = false;
							callBack.onFailed(-2 + "");
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						MimiApplication.cacheTradeLogStauts = false;
						callBack.onFailed(error_code + "");
					}
				});
	}

	// 处理缓存
	public static void isCache(final Context context, final int from,
			final int count, final long from_sec, final long from_usec,
			final long to_sec, final long to_usec,final TradeLog newTradeLog,
			final int total, final OnArrResultCallBack callBack) {

		final DaoTradelog daoTradeLog = new DaoTradelog();
		final List<TradeLog> tradeLogs = new ArrayList<TradeLog>();
		// The stored count is narrowed to int so it can be subtracted from the server total.
		int tradeLogCount = (int) daoTradeLog.getTradeLogCount();
		Mylogger.v("cacheTradeLogCount", "total:" + total);
		Mylogger.v("cacheTradeLogCount", "tradeLogCount:" + tradeLogCount);
		// The gap is how many server records are not stored yet, e.g. total 230 with 30 stored
		// gives 200.
		int totalCount = total - tradeLogCount;
		// Only a gap strictly larger than cacheCount takes the batched path; a gap equal to it is
		// fetched in one request below.
		if (totalCount >MimiApplication.cacheCount) {
			int countTime;
			// Ceiling division, e.g. a gap of 250 with cacheCount 100 gives 2 + 1 = 3; the result
			// is only logged here, as saveMoreList recomputes its own batch count.
			if (totalCount % MimiApplication.cacheCount == 0) {
				countTime = totalCount / MimiApplication.cacheCount;
			} else {
				countTime = totalCount / MimiApplication.cacheCount
						+ 1;
			}
			Mylogger.v("cacheTradeLogCount", "countTime:" + countTime);
			if (newTradeLog == null) {
				Mylogger.v("cacheTradeLogCount", "无数据");
				// Two requests start without waiting for each other: saveMoreList fetches the
				// whole gap for storage, and getHttpTradeLogs fetches the caller's page for
				// display.
				saveMoreList(context, from, totalCount, from_sec, from_usec, to_sec,
						to_usec, daoTradeLog);
				getHttpTradeLogs(context, from, count, from_sec, from_usec,
						to_sec, to_usec, new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						tradeLogs.addAll((List<TradeLog>) object);
						callBack.onSuccess(object, from,
								tradeLogs.size(), 0);
					}

					@Override
					public void onFailure(int error_code) {
						callBack.onFailed(error_code + "");
					}
				});
			} else {
				Mylogger.v("cacheTradeLogCount", "有数据");
				// The stored newest log's creation time (sec and usec) replaces the caller's
				// window start for both requests.
				Created created = newTradeLog.getCreated();
				saveMoreList(context, from, totalCount, created.getSec(),
						created.getUsec(), to_sec, to_usec, daoTradeLog);
				getHttpTradeLogs(context, from, count, created.getSec(),created.getUsec(),
						to_sec, to_usec, new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						tradeLogs.addAll((List<TradeLog>) object);
						callBack.onSuccess(object, from,
								tradeLogs.size(), 0);
					}

					@Override
					public void onFailure(int error_code) {
						callBack.onFailed(error_code + "");
					}
				});
			}
		} else {
			Mylogger.v("cacheTradeLogCount", "数据不多");
			// A small gap is fetched in one request with count set to the gap itself rather than
			// the caller's count; a gap of 0 or less is sent as is.
			getHttpTradeLogs(context, from, totalCount, from_sec, from_usec,
					to_sec, to_usec, new OnResultCallBack() {

				// On this branch success hands the records to callBack, then stores them and clears
				// cacheTradeLogStauts.
				@Override
				public void onSuccess(Object object) {
					tradeLogs.addAll((List<TradeLog>) object);
					callBack.onSuccess(object, from, tradeLogs.size(), 0);
					daoTradeLog.saveTradeLogList(tradeLogs, new OnResultCallBack() {

						@Override
						public void onSuccess(Object object) {
							MimiApplication.cacheTradeLogStauts = false;
						}

						@Override
						public void onFailure(int error_code) {
							MimiApplication.cacheTradeLogStauts = false;


						}
					});

				}

				@Override
				public void onFailure(int error_code) {
					callBack.onFailed(error_code + "");
					MimiApplication.cacheTradeLogStauts = false;
				}
			});
		}
	}

	/**
	 * 查詢大數據
	 * @param context
	 * @param from
	 * @param count
	 * @param from_sec
	 * @param from_usec
	 * @param to_sec
	 * @param to_usec
	 * @param daoTradeLog
	 */
	public static void saveMoreList(Context context, final int from,
			final int count, long from_sec, long from_usec, long to_sec,
			long to_usec, final DaoTradelog daoTradeLog) {
		final List<TradeLog> tradeLogs = new ArrayList<TradeLog>();
		getHttpTradeLogs(context, from, count, from_sec, from_usec,
				to_sec, to_usec, new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
				tradeLogs.addAll((List<TradeLog>) object);
				int countTime;
				// Batch count is a ceiling division and needs a non-zero
				// MimiApplication.cacheCount, e.g. 250 records with cacheCount 100 give 3 batches;
				// an empty reply gives 0 and nothing is saved.
				int  i = tradeLogs.size() % MimiApplication.cacheCount;
				if ( i == 0) {
					countTime = tradeLogs.size() / MimiApplication.cacheCount;
				} else {
					countTime = tradeLogs.size()/ MimiApplication.cacheCount
							+ 1;
				}
				// Every branch below saves subList(time * cacheCount, min((time + 1) * cacheCount,
				// size)): for 250 records that is [0,100), [100,200) and [200,250); for exactly
				// 200 the last batch is [100,200) via the inner else.
				for (int time = 0; time < countTime; time++) {
					if ((time + 1) * MimiApplication.cacheCount <= tradeLogs
							.size()) {
						if (time + 1 < countTime) {
							daoTradeLog
									.saveTradeLogList(
											tradeLogs
													.subList(
															time * MimiApplication.cacheCount,
															((time + 1) * MimiApplication.cacheCount)),
											countTime);
						} else {
							daoTradeLog.saveTradeLogList(
									tradeLogs.subList(time
											* MimiApplication.cacheCount,
											tradeLogs.size()), countTime);
						}

					} else {
						daoTradeLog.saveTradeLogList(
								tradeLogs.subList(time
										* MimiApplication.cacheCount,
										tradeLogs.size()), countTime);
					}
				}
			}

			@Override
			public void onFailure(int error_code) {
				// A failed fetch resets the sync flag; stored data is left untouched.
				MimiApplication.cacheTradeLogStauts = false;
			}
		});
	}

	// 修改本地缓存数据
	public static void iGetUiSaveTradeLog(final Context context, String uuid) {
		// Fetches one trade log by uuid and hands it to the Dao's update method; there is no
		// callback, and failures are only printed.
		HashMap<String, String> params = new HashMap<String, String>();
		final DaoTradelog daoTradeLog= new DaoTradelog();
		params.put("uuid", uuid);
		HttpUtil.get(context, URLS.CAPP_TRADE_LOG_DETAIL, params, new HttpRequestCallBack() {
			@Override
			public void onSuccess(Object o) {
				try {

					JSONObject result = (JSONObject) o;
					Gson gson = new Gson();
					TradeLog tradeLog = gson.fromJson(result.getJSONObject("trade_log").toString(),TradeLog.class);
					if (tradeLog != null) {
						//更新缓存数据
						daoTradeLog.iGetUiSaveTradeLog(tradeLog);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int error_code, String error_message) {

			}
		});		
	}

	/**
	 * 得到网络上洗车记录
	 * @param context
	 * @param from
	 * @param count
	 * @param from_sec
	 * @param from_usec
	 * @param to_sec
	 * @param to_usec
	 * @param callBack
	 */

	public static void getHttpTradeLogs(final Context context, int from,
			int count, long from_sec, long from_usec, long to_sec,
			long to_usec, final OnResultCallBack callBack) {
		// A plain fetch with no local caching; isCache and saveMoreList decide what is stored.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", from + "");
		params.put("count", count + "");
		params.put("from_sec", from_sec + ""); // 创建洗车记录的时间戳，起始值
		params.put("from_usec", from_usec + "");
		params.put("to_sec", to_sec + ""); // 创建洗车记录的时间戳，结束值
		params.put("to_usec", to_usec + "");
		HttpUtil.get(context, URLS.CAPP_TRADE_LOGS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							JSONArray tradeLogJson = result
									.getJSONArray("trade_logs");
							ArrayList<TradeLog> oldtradeLogs = gson
									.fromJson(
											tradeLogJson.toString(),
											new TypeToken<ArrayList<TradeLog>>() {
											}.getType());
							// The parsed list goes to the caller as an ArrayList inside an Object.
							callBack.onSuccess(oldtradeLogs);
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure(-2);
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取优惠券枚举
	 * 
	 * @param coupon_id
	 * @param callBack
	 */
	public static void getCoupon(final Context context, String coupon_id,
			int status, int from, int count,
			final OnArrResultCallBack callBack) {
		final DaoCoupon daoCoupon = new DaoCoupon();
		// Stored coupons matching the filter are reported first; a local failure is reported as
		// "-2" while the network request still runs.
		daoCoupon.getCouponList(coupon_id, status, from, count,
				new OnArrResultCallBack() {

					@Override
					public void onSuccess(Object o, int from, int count,
							int total) {
						callBack.onSuccess(o, from, count, total);
					}

					@Override
					public void onFailed(String msg) {
						callBack.onFailed(-2 + "");
					}
				});

		HashMap<String, String> params = new HashMap<String, String>();
		// coupon_id is sent only when it is not blank, so a blank id asks for coupons without that
		// filter.
		if (!StringUtils.isBlank(coupon_id)) {
			params.put("coupon_id", coupon_id);
		}
		// Status -3, -2 and -1 leave out the status filter; any other value, including 0, is sent,
		// e.g. status 2 becomes "status"="2".
		switch (status) {
		case -3:
			break;
		case -2:
			break;
		case -1:
			break;
		default:
			params.put("status", status + "");
			break;
		}
		params.put("from", from + "");
		params.put("count", count + "");
		HttpUtil.get(context, URLS.CAPP_COUPONS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							JSONArray couponJson = result
									.getJSONArray("coupons");
							List<Coupon> couponList = gson.fromJson(
									couponJson.toString(),
									new TypeToken<ArrayList<Coupon>>() {
									}.getType());
							// The fetched list and its size are given to daoCoupon.delete before
							// the caller is notified.
							daoCoupon.delete(couponList.size(), couponList);
							// from is the caller's offset, count is the size of the fetched list
							// and total is 0.
							callBack.onSuccess(couponList, from,
									couponList.size(), 0);
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showToastshort(context,
									ErrorCode.getError("-2"));
							callBack.onFailed(-2 + "");
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailed(error_code + "");
					}
				});

	}

	/**
	 * 获取优惠券枚举网络动作
	 * 
	 * @param coupon_id
	 * @param callBack
	 */
	public static void getHttpCoupon(final Context context, String coupon_id,
			int from, int count, final OnResultCallBack callBack) {
		// Same coupon request as getCoupon but with no status filter and no local read; the reply
		// still goes through daoCoupon.delete.
		final DaoCoupon daoCoupon = new DaoCoupon();
		HashMap<String, String> params = new HashMap<String, String>();
		if (!StringUtils.isBlank(coupon_id)) {
			params.put("coupon_id", coupon_id);
		}
		params.put("from", from + "");
		params.put("count", count + "");
		// The list is created outside the callback and filled from the reply, then handed to the
		// caller.
		final List<Coupon> couponList = new ArrayList<Coupon>();
		HttpUtil.get(context, URLS.CAPP_COUPONS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							JSONArray couponJson = result
									.getJSONArray("coupons");
							couponList.addAll((List<Coupon>) gson.fromJson(
									couponJson.toString(),
									new TypeToken<ArrayList<Coupon>>() {
									}.getType()));
							daoCoupon.delete(couponList.size(), couponList);
							callBack.onSuccess(couponList);
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure(-2);
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 
	 * @param context
	 * @param baidu_latitude
	 *            当前纬度
	 * @param baidu_longitude
	 *            当前经度
	 * @param keywords
	 *            店铺名关键字模糊搜索
	 * @param city
	 *            城市
	 * @param from
	 *            起始位置
	 * @param count
	 *            每页数量
	 * @param callBack
	 */
	public static void searchShops(final Context context,
			String baidu_latitude, String baidu_longitude, String keywords,
			String city, int from, int count,
			final OnArrResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Coordinates are Base64-encoded as in getShop; keywords and city go in as given.
		params.put("baidu_latitude",
				Base64.encode(baidu_latitude.getBytes()));
		params.put("baidu_longitude",
				Base64.encode(baidu_longitude.getBytes()));
		params.put("keywords", keywords);
		params.put("city", city);
		params.put("from", from + "");
		params.put("count", count + "");
		HttpUtil.get(context, URLS.CAPP_SEARCH_SHOP, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							JSONArray shopsJson = result
									.getJSONArray("shops");
							// As in getShop, the from and count reported come from the reply.
							int from = result.getInt("from");
							int count = result.getInt("count");
							List<Shop> shopList = gson
									.fromJson(
											shopsJson.toString(),
											new TypeToken<List<Shop>>() {
											}.getType());
							Mylogger.d("json", "searchShops"
									+ shopList.toString());
							callBack.onSuccess(shopList, from, count, 0);
						} catch (JSONException e) {
							e.printStackTrace();
							callBack.onFailed(-2 + "");
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailed(error_code + "");
					}
				});
	}

	/**
	 * 根据uuid获取订单详情
	 * 
	 * @param context
	 * @param uuid
	 * @param callBack
	 */
	public static void getTradeLogDetail(Context context, String uuid,
			final OnResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		// Looks up one trade log by uuid; the reply's "trade_log" object is delivered as a
		// TradeLog.
		HttpUtil.get(context, URLS.CAPP_TRADE_LOG_DETAIL, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							JSONObject result = (JSONObject) o;
							Gson gson = new Gson();
							TradeLog tradeLog = (TradeLog) gson.fromJson(
									result.getJSONObject("trade_log")
											.toString(), TradeLog.class);
							callBack.onSuccess(tradeLog);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 根据orderid获取订单详情
	 * 
	 * @param context
	 * @param order_id
	 * @param callBack
	 */
	public static void getTradeLogForOrderId(Context context, String order_id,
			final OnResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		// Same parsing as getTradeLogDetail, but the log is found by order_id on its own endpoint.
		HttpUtil.get(context, URLS.CAPP_ORDER_ID, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							JSONObject result = (JSONObject) o;
							Gson gson = new Gson();
							TradeLog tradeLog = (TradeLog) gson.fromJson(
									result.getJSONObject("trade_log")
											.toString(), TradeLog.class);
							callBack.onSuccess(tradeLog);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取商品所有业务分类
	 * 
	 * @param callBack
	 */
	public static void getShopBusinesses(Context context, String shop_id,
			final OnResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_id", shop_id);
		HttpUtil.get(context, URLS.CAPP_BUSINESSES, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							// The reply is converted with toString and parsed again, which works
							// whether HttpUtil hands over a JSONObject or a JSON string.
							ArrayList<Business> businesses = gson.fromJson(
									new JSONObject(o.toString())
											.getJSONArray("businesses")
											.toString(),
									new TypeToken<List<Business>>() {
									}.getType());
							callBack.onSuccess(businesses);
						} catch (Exception e) {
							Utils.showToastshort(context,
									ErrorCode.getError("-2"));
							callBack.onFailure(-2);
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取其他分类
	 * 
	 * @param callBack
	 */
	public static void getOtherBusiness(Context context, String shop_id,
			final OnResultCallBack callBack) {
		// Reuses getShopBusinesses and reports the first business whose type alias is
		// "others_with_card".
		getShopBusinesses(context, shop_id, new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
				try {
					ArrayList<Business> businesses = (ArrayList<Business>) object;
					for (int i = 0; i < businesses.size(); i++) {
						if (businesses.get(i).getType().getAlias()
								.equals("others_with_card")) {
							callBack.onSuccess(businesses.get(i));
							return;
						}
					}
					// No match reports 0; an exception, such as a business with no type, also
					// reports 0.
					callBack.onFailure(0);
				} catch (Exception e) {
					callBack.onFailure(0);
				}
			}

			@Override
			public void onFailure(int error_code) {
				callBack.onFailure(error_code);
			}
		});

	}

	/**
	 * 获取用户详情
	 * 
	 * @param context
	 * @param callBack
	 */
	public static void getUserInfo(final Context context,
			final OnResultCallBack callBack) {
		HttpUtil.get(context, URLS.CAPP_USER_INFO, null,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							// The whole reply object is the user; it is not wrapped in a field.
							JSONObject result = new JSONObject(o.toString());
							User user = (User) gson.fromJson(result.toString(),
									User.class);
							// The user is kept in the static ConstantVariable.user and saved as
							// JSON under the ConstantVariable.appid key before the caller is
							// notified.
							ConstantVariable.user = user;
							Sputil.put(context, ConstantVariable.appid, gson
									.toJson(user));
							callBack.onSuccess(user);
						} catch (Exception e) {
							Utils.showToastshort(context,
									ErrorCode.getError("-2"));
							callBack.onFailure(-2);
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});

	}

	/**
	 * 获取订单支付状态
	 * 
	 * @param context
	 * @param order_id
	 * @param callBack
	 */
	public static void getOrderSuccess(Context context, String order_id,
			final OnResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		// Queries the trade-log detail endpoint by order_id and hands back the raw reply object,
		// leaving the caller to read the payment state.
		HttpUtil.get(context, URLS.CAPP_TRADE_LOG_DETAIL, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							JSONObject result = (JSONObject) o;
							callBack.onSuccess(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 申诉并返回洗车记录
	 * 
	 * @param context
	 * @param order_id
	 * @param callBack
	 */
	public static void reportError(Context context, String order_id,
			final OnResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		// Sends the report for the order and delivers the "trade_log" object the reply carries.
		HttpUtil.get(context, URLS.CAPP_REPORT_ERROR, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							JSONObject result = (JSONObject) o;
							Gson gson = new Gson();
							JSONObject tradeJson = result
									.getJSONObject("trade_log");
							TradeLog tradeLog = (TradeLog) gson.fromJson(
									tradeJson.toString(), TradeLog.class);
							if (tradeLog != null) {
								callBack.onSuccess(tradeLog);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 上传图片
	 * 
	 * @param context
	 * @param path
	 *            上传图片路径
	 * @param category
	 *            分类
	 * @param callBack
	 */
	public static void uploadImage(final Context context, String path,
			String category, final OnResultCallBack callBack) {
		// A path that is already a URL counts as uploaded and is returned as is, so lists mixing
		// uploaded URLs and local files can go through uploadMulitImage.
		if (StringUtils.isUrlString(path)) {
			callBack.onSuccess(path);
		} else {
			// The picture is compressed first and the file at the returned path is what gets
			// uploaded.
			String s = BitmapUtils.compressPicture(context, path);
			File file = new File(s);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("category", category);
			HashMap<String, Object> postParams = new HashMap<String, Object>();
			// category goes in the query map and the file under "image_file" in the post map.
			postParams.put("image_file", file);
			HttpUtil.post(context, URLS.CAPP_UPLOAD_IMAGE, params, postParams,
					new HttpRequestCallBack() {
						@Override
						public void onSuccess(Object o) {
							try {
								JSONObject result = new JSONObject(o
										.toString());
								// The uploaded image's URL is taken from the reply's "url" field
								// and handed back as a String.
								String url = result.getString("url");
								callBack.onSuccess(url);
							} catch (Exception e) {
								Utils.showToastshort(context,
										ErrorCode.getError("-2"));
								callBack.onFailure(-2);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int error_code,
								String error_message) {
							callBack.onFailure(error_code);
						}
					});
		}
	}

	/**
	 * 上传多张图片
	 * 
	 * @param context
	 * @param category
	 * @param paths
	 * @param callBack
	 */
	public static void uploadMulitImage(final Context context,
			final ArrayList<String> urls, final String category,
			final List<String> paths, final OnDataProgressCallBack callBack) {
		// Uploads one path at a time, each next upload starting from the previous one's callback;
		// paths is consumed from the front and urls collects results, so both caller lists are
		// changed.
		if (paths == null || paths.isEmpty()) {
			callBack.onSuccess(urls);
		} else {
			uploadImage(context, paths.get(0), category,
					new OnResultCallBack() {

					@Override
					public void onSuccess(Object o) {
						// Progress is reported as (uploaded + remaining, uploaded), e.g. three
						// paths give (3,1) after the first success, then (3,2), then (3,3).
						urls.add(o.toString());
						paths.remove(0);
						callBack.onProgress(urls.size() + paths.size(),
								urls.size());
						uploadMulitImage(context, urls, category, paths,
								callBack);
					}

					@Override
					public void onFailure(int error_code) {
						// A failed upload drops its path and moves on without a progress call, so
						// urls can end up shorter than the original paths list.
						paths.remove(0);
						uploadMulitImage(context, urls, category, paths,
								callBack);
					}
				});
		}
	}

	/**
	 * 获取收藏的商铺信息
	 * 
	 * @param context
	 * 
	 * @param callBack
	 */
	public static void getFavoriteShop(Context context,
			final OnArrResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Coordinates come from MainActivity's static fields and are sent as plain strings,
		// without the Base64 step getShop uses.
		params.put("baidu_latitude", MainActivity.latitude);
		params.put("baidu_longitude", MainActivity.lontitude);
		HttpUtil.get(context, URLS.CAPP_FAVORITE_SHOPS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							ArrayList<Shop> shops = (ArrayList<Shop>) gson
									.fromJson(
											new JSONObject(o.toString())
													.getJSONArray("shops")
													.toString(),
											new TypeToken<ArrayList<Shop>>() {
											}.getType());

							// A null list is replaced by an empty one so the Dao save and the
							// caller never see null.
							if (shops == null) {
								shops = new ArrayList<Shop>();
							}
							new DaoShop().saveShops(shops);
							// Favorites are not paged, so from, count and total are all 0.
							callBack.onSuccess(shops, 0, 0, 0);
						} catch (Exception e) {
							Utils.showToastshort(context,
									ErrorCode.getError("-2"));
							callBack.onFailed(-2 + "");
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailed(error_code + "");
					}
				});
	}

	/**
	 * 获取可用优惠
	 * 
	 * @param context
	 * @param trade_type
	 * @param trade_sum
	 * @param promotion_sum
	 * @param orig_trade_sum
	 * @param product_sum
	 * @param transport_sum
	 * @param shop_card_id
	 * @param callBack
	 */
	public static void matchPromotions(final Context context,
			int trade_type, final float trade_sum, float promotion_sum,
			final float orig_trade_sum, float product_sum,
			final float transport_sum, String shop_card_id,
			final OnResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Each float is turned into a string with Java's default float format, e.g. 12.5f becomes
		// "12.5".
		params.put("trade_type", trade_type + "");
		params.put("trade_sum", trade_sum + "");
		params.put("promotion_sum", promotion_sum + "");
		params.put("orig_trade_sum", orig_trade_sum + "");
		params.put("product_sum", product_sum + "");
		params.put("transport_sum", transport_sum + "");
		params.put("shop_card_id", shop_card_id);
		HttpUtil.get(context, URLS.CAPP_MATCH_PROMOTIONS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = new JSONObject(o.toString());
							// The check looks for the text "promotions" anywhere in the serialized
							// reply, not only as a top-level key; without it the caller gets
							// onFailure(0).
							if (result.toString().contains("promotions")) {
								List<Promotion> promotion = gson
										.fromJson(
												result.getJSONArray(
														"promotions")
														.toString(),
												new TypeToken<List<Promotion>>() {
												}.getType());
								Mylogger.d("promotion",
										"promotion:"
												+ String.valueOf(promotion
														.get(0)));
								callBack.onSuccess(promotion);
							} else {
								callBack.onFailure(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any parse error is reported as 0, not as the -2 used by most helpers
							// here.
							callBack.onFailure(0);
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取商铺所有的洗车卡的卡类
	 * 
	 * @param context
	 * @param shop_id
	 * @param callBack
	 */
	public static void getShopCards(Context context, String shop_id,
			final OnArrResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_id", shop_id);
		HttpUtil.get(context, URLS.CAPP_SHOP_CARDS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = (JSONObject) o;
							Mylogger.d("json", o.toString());
							// The reply's count is passed on in the count slot; from and total are
							// 0.
							int count = result.getInt("count");
							JSONArray user_cards = result
									.getJSONArray("shop_cards");
							List<ShopCard> shopCardList = gson
									.fromJson(
											user_cards.toString(),
											new TypeToken<List<ShopCard>>() {
											}.getType());
							callBack.onSuccess(shopCardList, 0, count, 0);
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showToastshort(context,
									ErrorCode.getError("-2"));
							callBack.onFailed(-2 + "");
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailed(error_code + "");
					}
				});
	}

	/**
	 * 获取商铺某张洗车卡的卡类
	 * 
	 * @param context
	 * @param shop_card_id
	 * @param shop_id
	 * @param callBack
	 */
	public static void getShopCard(Context context, final String shop_card_id,
			String shop_id, final OnResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_card_id", shop_card_id);
		params.put("shop_id", shop_id);
		// Same endpoint as getShopCards with shop_card_id added; the reply is still searched for
		// the card whose _id equals shop_card_id, and the first match is delivered.
		HttpUtil.get(context, URLS.CAPP_SHOP_CARDS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							List<ShopCard> shopCardList = gson
									.fromJson(
											new JSONObject(o.toString())
													.getJSONArray("shop_cards")
													.toString(),
											new TypeToken<List<ShopCard>>() {
											}.getType());
							Mylogger.d("datas", shopCardList.toString());
							for (final ShopCard shopCard : shopCardList) {
								if (shop_card_id.equals(shopCard.get_id())) {
									callBack.onSuccess(shopCard);
									return;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure(0);
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取某张用户卡的用户消费记录
	 * 
	 * @param context
	 * @param userCard_id
	 * @param callBack
	 */
	public static void userCardtradelogs(Context context, String userCard_id,
			final OnResultCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_card_id", userCard_id);
		// The same trade-log endpoint as getTradeLogByUserCard, here with a user_card_id parameter
		// and no local storage.
		HttpUtil.get(context, URLS.CAPP_USER_CARD_TRADE_LOGS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							List<TradeLog> tradeLogList = gson
									.fromJson(
											new JSONObject(o.toString())
													.getJSONArray("trade_logs")
													.toString(),
											new TypeToken<List<TradeLog>>() {
											}.getType());
							callBack.onSuccess(tradeLogList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取预定洗车卡保证金
	 * 
	 * @param context
	 * @param callBack
	 */
	public static void guaranteedSum(Context context,
			final OnResultCallBack callBack) {
		HttpUtil.get(context, URLS.CAPP_BASIC_SYSTEM_SETTINGS, null,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						try {
							// The ratio is read as a double and narrowed to float before delivery,
							// so the caller receives a boxed Float.
							float shop_card_guarantee_ratio = (float) new JSONObject(
									o.toString())
									.getDouble("shop_card_guarantee_ratio");
							callBack.onSuccess(shop_card_guarantee_ratio);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * Sends the caller's parameters to the Alipay POS endpoint and forwards the raw reply, or the
	 * error code together with its message.
	 */
	public static void alipayPos(Context context,
			HashMap<String, String> params, final OnResultPosCallBack callBack) {
		HttpUtil.get(context, URLS.CAPP_ALIPAY_POS_URL, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						callBack.onSuccess(o);
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code, error_message);
					}
				});
	}

	/**
	 * Builds the Alipay POS request for one shop and amount; pay_for_coupon_id is added only when
	 * it is not blank, and the raw reply is forwarded.
	 */
	public static void alipayPosPayForCoupon(Context context, String shop_id,
			float trade_sum, String pay_for_coupon_id, String device_data_id,
			String device_request_id, final OnResultPosCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_id", shop_id);
		params.put("trade_sum", trade_sum + "");
		params.put("device_data_id", device_data_id);
		params.put("device_request_id", device_request_id);
		if (!StringUtils.isBlank(pay_for_coupon_id)) {
			params.put("pay_for_coupon_id", pay_for_coupon_id);
		}
		HttpUtil.get(context, URLS.CAPP_ALIPAY_POS_URL, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						callBack.onSuccess(o);
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code, error_message);
					}
				});
	}

	/**
	 * Same pass-through as alipayPos, sent to the WeChat Pay POS endpoint.
	 */
	public static void wxpayPos(Context context, HashMap<String, String> params,
			final OnResultPosCallBack callBack) {
		HttpUtil.get(context, URLS.CAPP_WXPAY_POS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						callBack.onSuccess(o);
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code, error_message);
					}
				});
	}

	/**
	 * Same parameters as alipayPosPayForCoupon, sent to the WeChat Pay POS endpoint.
	 */
	public static void wxpayPosPayForCoupon(Context context, String shop_id,
			float trade_sum, String pay_for_coupon_id, String device_data_id,
			String device_request_id, final OnResultPosCallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_id", shop_id);
		params.put("trade_sum", trade_sum + "");
		params.put("device_data_id", device_data_id);
		params.put("device_request_id", device_request_id);
		if (!StringUtils.isBlank(pay_for_coupon_id)) {
			params.put("pay_for_coupon_id", pay_for_coupon_id);
		}
		HttpUtil.get(context, URLS.CAPP_WXPAY_POS, params,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(Object o) {
						callBack.onSuccess(o);
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code, error_message);
					}
				});
	}

	/**
	 * 查询地区列表
	 * 
	 * @param context
	 * @param level
	 *            1:province 2:city 3:district
	 * @param callBack
	 */
	public static void getAddress(Context context, final int level,
			final OnResultCallBack callBack) {
		final DaoRegions daoRegions = new DaoRegions();

		HashMap<String, String> params = new HashMap<String, String>();
		// A level of -1 leaves the parameter out; the javadoc lists 1, 2 and 3 as the other
		// values.
		if (level != -1) {
			params.put("level", level + "");
		}

		HttpUtil.get(context, URLS.CAPP_DICTS_ADDRESS, params,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = new JSONObject(o.toString());
							int cache_expires_in = result
									.getInt("cache_expires_in");
							List<Regions> regionsList = new ArrayList<Regions>();
							List<Regions> newRegionsList = gson.fromJson(
									result.getJSONArray("regions").toString(),
									new TypeToken<List<Regions>>() {
									}.getType());
							// The caller gets a separate list holding the same regions, and only
							// afterwards is the parsed list saved with the reply's
							// cache_expires_in.
							regionsList.addAll(newRegionsList);
							callBack.onSuccess(regionsList);
							daoRegions.saveRegionList(newRegionsList,
									cache_expires_in);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callBack.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取所有汽车品牌
	 * 
	 * @param context
	 * @param callback
	 */
	public static void getAutoBrand(final Context context,
			final OnResultCallBack callback) {
		final DaoAutoBrand daoAutoBrand = new DaoAutoBrand();
		// A non-blank "constant_auto_brand" cache entry means brands are stored locally, so they
		// are read from the Dao instead of the network.
		if (!StringUtils.isBlank(MimiApplication.getCache().getAsString(
				"constant_auto_brand"))) {
			daoAutoBrand.getAutoBrands(new OnResultCallBack() {

				@Override
				public void onSuccess(Object object) {
					List<AutoBrand> autoBrands = (List<AutoBrand>) object;

					// An empty local table clears the cache key and calls this method again; with
					// the key now blank, that call takes the network branch, so it recurses only
					// once.
					if (autoBrands.isEmpty()) {
						MimiApplication.getCache().remove(
								"constant_auto_brand");
						getAutoBrand(context, callback);
					} else {
						callback.onSuccess(autoBrands);
					}

				}

				@Override
				public void onFailure(int error_code) {
				}
			});
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			// has_logo=1 is always sent with the brand request.
			params.put("has_logo", "1");
			HttpUtil.get(context, URLS.CAPP_AUTO_BRAND, params,
					new HttpRequestCallBack() {

						@Override
						public void onSuccess(Object o) {
							try {
								Gson gson = new Gson();
								JSONObject result = new JSONObject(o.toString());
								int cache_expires_in = result
										.getInt("cache_expires_in");
								ArrayList<AutoBrand> autoBrands = gson
										.fromJson(result.getJSONArray(
												"auto_brands").toString(),
												new TypeToken<ArrayList<AutoBrand>>() {
												}.getType());
								// A null parse result becomes an empty list, so the save and the
								// caller always receive a list.
								if (autoBrands == null) {
									autoBrands = new ArrayList<AutoBrand>();
								}
								// A copy is saved with the server's cache_expires_in: the caller sorts the
								// list it gets while the save thread still reads.
								daoAutoBrand.saveAutoBrands(new ArrayList<AutoBrand>(autoBrands),
										cache_expires_in);
								callback.onSuccess(autoBrands);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int error_code,
								String error_message) {
							callback.onFailure(error_code);
						}
					});
		}
	}

	/**
	 * 获取所有汽车系列
	 * 
	 * @param context
	 * @param autoBandId
	 * @param callback
	 */
	public static void getAutoSeries(final Context context,
			final String autoBandId, final OnResultCallBack callback) {

		final DaoAutoSerie daoAutoSerie = new DaoAutoSerie();
		// Unlike getAutoBrand there is no else: with the cache key present, stored series are read
		// and the network request below also runs, so the caller can be notified twice.
		if (!StringUtils.isBlank(MimiApplication.getCache().getAsString(
				"constant_auto_series"))) {

			daoAutoSerie.getAutoSeries(autoBandId, new OnResultCallBack() {
				@Override
				public void onSuccess(Object object) {
					List<AutoSerie> autoSeries = (List<AutoSerie>) object;
					// An empty local result clears "constant_auto_series" and calls this method
					// again, which starts one more network request.
					if (autoSeries.isEmpty()) {
						MimiApplication.getCache().remove(
								"constant_auto_series");
						getAutoSeries(context, autoBandId, callback);
					} else {
						callback.onSuccess(autoSeries);
					}
				}

				@Override
				public void onFailure(int error_code) {
					callback.onFailure(error_code);
				}

			});

		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auto_brand_id", autoBandId);
		HttpUtil.get(context, URLS.CAPP_AUTO_SERIES, params,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = new JSONObject(o.toString());
							int cache_expires_in = result
									.getInt("cache_expires_in");
							ArrayList<AutoSerie> autoSeries = gson.fromJson(
									result.getJSONArray("auto_series")
											.toString(),
									new TypeToken<ArrayList<AutoSerie>>() {
									}.getType());
							if (autoSeries == null) {
								autoSeries = new ArrayList<AutoSerie>();
							}
							// Series are saved under their brand id with the reply's
							// cache_expires_in, before the caller is notified.
							daoAutoSerie.saveAutoSeries(autoSeries, autoBandId,
									cache_expires_in);

							callback.onSuccess(autoSeries);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callback.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取汽车型号列表
	 * 
	 * @param context
	 * @param callback
	 */
	public static void getAutoModels(final Context context,
			final String auto_series_id, final OnResultCallBack callback) {

		new DaoAutoModel();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auto_series_id", auto_series_id);
		HttpUtil.get(context, URLS.CAPP_AUTO_MODELS, params,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = new JSONObject(o.toString());
							// The reply must contain cache_expires_in: getInt throws without it,
							// and the catch then delivers nothing.
							result.getInt("cache_expires_in");
							List<AutoModel> autoModels = gson
									.fromJson(
											result.getJSONArray("auto_models")
													.toString(),
											new TypeToken<List<AutoModel>>() {
											}.getType());
							// A null parse result becomes an empty list before delivery.
							if (autoModels == null) {
								autoModels = new ArrayList<AutoModel>();
							}

							callback.onSuccess(autoModels);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callback.onFailure(error_code);
					}
				});
	}

	/**
	 * Fetches the categories for the given level; a null parse result is turned into an empty
	 * list.
	 */
	public static void getCategories(final Context context, final int level,
			final OnResultCallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", level + "");

		HttpUtil.get(context, URLS.CAPP_CATEGORIES, params,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							List<Categorie> categorieList = gson.fromJson(
									new JSONObject(o.toString())
											.getJSONArray("categories")
											.toString(),
									new TypeToken<List<Categorie>>() {
									}.getType());
							if (categorieList == null) {
								categorieList = new ArrayList<Categorie>();
							}
							callback.onSuccess(categorieList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callback.onFailure(error_code);
					}
				});
	}

	/**
	 * 
	 * @param context
	 * @param keywords
	 *            不为空时，模糊搜索
	 * @param category_id
	 *            为空时，搜索全部
	 * @param callback
	 */
	public static void products(final Context context, String keywords,
			String category_id, int from, int count,
			final OnResultCallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		// keywords and category_id are each sent only when not blank; leaving category_id blank
		// asks for all categories, per the javadoc above.
		if (!StringUtils.isBlank(keywords)) {
			params.put("keywords", keywords);
		}

		if (!StringUtils.isBlank(category_id)) {
			params.put("category_id", category_id);
		}

		// from and count are always sent for paging.
		params.put("from", from + "");
		params.put("count", count + "");

		HttpUtil.get(context, URLS.CAPP_PRODUCTS, params,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							List<Products> productsList = gson.fromJson(
									new JSONObject(o.toString())
											.getJSONArray("products")
											.toString(),
									new TypeToken<List<Products>>() {
									}.getType());
							callback.onSuccess(productsList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callback.onFailure(error_code);
					}
				});
	}

	/**
	 * 查看某个商品的详细资料
	 * 
	 * @param context
	 * @param product_id
	 * @param callback
	 */
	public static void productDetails(final Context context,
			String product_id, final OnResultCallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_id", product_id);

		HttpUtil.get(context, URLS.CAPP_PRODUCT_DETAILS, params,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							// The product sits under the "products" key, which holds a single
							// object here, not an array.
							Products products = gson.fromJson(new JSONObject(o
									.toString()).getJSONObject("products")
									.toString(), Products.class);
							callback.onSuccess(products);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callback.onFailure(error_code);
					}
				});
	}

	/**
	 * 获取所有商品订单
	 * 
	 * @param context
	 * @param from
	 * @param count
	 * @param callback
	 */
	public static void productsOrders(final Context context, int from,
			int count, final OnResultCallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("from", from + "");
		params.put("count", count + "");

		HttpUtil.get(context, URLS.CAPP_PRODUCT_ORDERS, params,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							// Orders are read from the reply's "orders" array.
							List<OrderDetail> orderDetailList = gson.fromJson(
									new JSONObject(o.toString())
											.getJSONArray("orders").toString(),
									new TypeToken<List<OrderDetail>>() {
									}.getType());
							callback.onSuccess(orderDetailList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callback.onFailure(error_code);
					}
				});
	}

	public static void orderDetail(final Context context, String barcode,
			String id, final OnResultCallBack callback) {
		new HashMap<String, String>();
	}

	/**
	 * 获取某个分类下的服务时间段
	 * 
	 * @param context
	 * @param category_id
	 * @param callback
	 */
	public static void serviceTime(final Context context,
			String category_id, final OnResultCallBack callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category_id", category_id);

		HttpUtil.get(context, URLS.CAPP_SERVICE_TIME_SECTIONS, params,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(Object o) {
						try {
							Gson gson = new Gson();
							JSONObject result = new JSONObject(o.toString());
							// result.get throws if cache_expires_in is missing, which sends the
							// call into the catch without a callback; the value itself is not
							// used.
							result.get("cache_expires_in").toString();
							// Time sections are read from "service_time_sections" and delivered as
							// a list.
							List<ServiceTime> orderDetailList = gson
									.fromJson(
											result.getJSONArray(
													"service_time_sections")
													.toString(),
											new TypeToken<List<ServiceTime>>() {
											}.getType());
							callback.onSuccess(orderDetailList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int error_code, String error_message) {
						callback.onFailure(error_code);
					}
				});
	}

}
