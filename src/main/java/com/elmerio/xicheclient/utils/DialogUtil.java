/*
 * Builds and configures the app's Android dialogs through static factory methods: a loading
 * indicator, payment and confirmation prompts, a card operation list, a business list, car type
 * and business pickers, a plate province picker, a single choice list, a card picker and a numeric
 * keypad. Each factory inflates a layout, wires its views to listeners, sizes the window from the
 * screen dimensions reported by Utils, and returns the dialog without showing it, so the caller
 * must call show(). Choices flow back through OnResultCallBack, whose onSuccess carries the picked
 * value and onFailure an int code. The nested adapters and the key listener serve the province,
 * single choice and keypad dialogs.
 */
package com.elmerio.xicheclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.Business;
import com.elmerio.xicheclient.bean.Car;
import com.elmerio.xicheclient.bean.CarType;
import com.elmerio.xicheclient.bean.UserCard;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.ui.adapter.CarTypeAdapter;
import com.elmerio.xicheclient.ui.adapter.GridViewBussAdapter;
import com.elmerio.xicheclient.ui.adapter.MoreBussiesAdapter;
import com.elmerio.xicheclient.ui.adapter.OperationDialogAdapter;
import com.elmerio.xicheclient.ui.adapter.UserCardSelectAdapter;
import com.elmerio.xicheclient.ui.view.MaxHeighListView;
import com.elmerio.xicheclient.ui.view.TouchButton;
import com.elmerio.xicheclient.ui.view.TouchLinearLayout;
import com.elmerio.xicheclient.ui.view.TouchRelativeLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class DialogUtil {
	/**
	 * Holds the dialog from the most recent factory call that assigns it. Factories with click
	 * handlers use their own local dialog, so each handler dismisses the dialog it belongs to.
	 */
	private static Dialog dialog;
	/*
	 * 等待对话框
	 */
	public static Dialog getWaitDialog(Context context, String text){
		// Assigns the shared static field instead of a local, so a later call to this method or to
		// getMoreBussinessDialog replaces that reference. The window becomes a square 40% of the
		// screen width, e.g. 1080 px gives 432 x 432; the sizes are written into the attributes
		// object returned by getAttributes.
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.wait_dialog);
		//点击空白区域不取消对话框
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		int screenW = Utils.getSecreenWidth(context);
		lp.width = (int) (screenW * 0.4);
		lp.height = (int) (screenW * 0.4);
        TextView  titleTxtv = (TextView) dialog.findViewById(R.id.tvLoad);
        // The text always gets "..." appended, so "Loading" shows as "Loading...".
        titleTxtv.setText(text + "...");
		return dialog;
	}
	
	
	
	/*
	 * 支付方式选择对话框
	 */
	public static Dialog getPayDialog(Context context, final OnResultCallBack callBack){
		// Bottom-anchored picker with two rows: the layout_wx row reports 0 and the layout_alipay
		// row reports 1 through onSuccess. Closing the dialog any other way calls neither callback
		// method.
		final Dialog dialog = new Dialog(context, R.style.DialogBottomIn);
		dialog.setContentView(R.layout.pay_dialog);
		TouchRelativeLayout layout_wx = (TouchRelativeLayout) dialog.findViewById(R.id.layout_wx);
		TouchRelativeLayout layout_alipay = (TouchRelativeLayout) dialog.findViewById(R.id.layout_alipay);

		layout_wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already dismissed when the callback runs, so the callback can open
				// another dialog without this one still on screen.
				dialog.dismiss();
				callBack.onSuccess(0);
			}
		});
		layout_alipay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBack.onSuccess(1);
			}
		});
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}
	
	
	
	
	/*
	 * 洗车卡操作对话框
	 */
	public static Dialog getOperationDialog(Context context, boolean isExpire, List<String> OperationName,List<UserCard> userCardList){
		// Lists OperationDialogAdapter rows built from the operation names and the user's cards;
		// the adapter also receives the expiry flag and the dialog itself. The exit row only
		// dismisses, with no callback. The window spans the full screen width and sits at the
		// bottom.
		final Dialog dialog = new Dialog(context, R.style.DialogBottomIn);
		dialog.setContentView(R.layout.operation_dialog);
		OperationDialogAdapter adapter = new OperationDialogAdapter(OperationName, userCardList, context,isExpire, dialog);
		ListView listView = (ListView) dialog.findViewById(R.id.lv_dialog);
		listView.setAdapter(adapter);
		 LinearLayout layout_exit = (LinearLayout) dialog.findViewById(R.id.ll_dialog_exit);
		layout_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = Utils.getSecreenWidth(context); 
		window.setGravity(Gravity.BOTTOM);
		return dialog;
	}
	
	
	
	/*
	 * 普通提示对话框
	 */
	public static Dialog getConfimDialog(Context context, String title, String content, final OnResultCallBack callBack){
		// Two-button prompt: cancel dismisses and calls onFailure(0); ok dismisses and calls
		// onSuccess with the clicked ok view as the payload, so the callback gets no extra data
		// from this dialog.
		final Dialog dialog = new Dialog(context, R.style.DialogBottomIn);
		dialog.setContentView(R.layout.confirm_dialog);
		LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.ll_cancel);
		LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.ll_ok);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		tv_title.setText(title);
		tv_content.setText(content);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBack.onFailure(0);
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBack.onSuccess(v);
			}
		});
		return dialog;
	}
	
	/**
	 * Same wiring as getConfimDialog (cancel gives onFailure(0), ok gives onSuccess with the
	 * view); only the inflated layout differs, so a change to button behaviour has to be made in
	 * both methods.
	 */
	public static Dialog getPaymentDialog(Context context, String title, String content, final OnResultCallBack callBack){
		final Dialog dialog = new Dialog(context, R.style.DialogBottomIn);
		dialog.setContentView(R.layout.payment_dialog);
		LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.ll_cancel);
		LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.ll_ok);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		tv_title.setText(title);
		tv_content.setText(content);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBack.onFailure(0);
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBack.onSuccess(v);
			}
		});
		return dialog;
	}
	
	
	
	
	
	/**
	 * 充值更多业务对话框
	 */
	public static Dialog getMoreBussinessDialog(Context context,List<Business> list,float default_recharge){
		// Assigns the shared static field, like getWaitDialog. Lists the given businesses through
		// MoreBussiesAdapter, which also receives default_recharge; no click listener is set here
		// and the window keeps its style's default size.
		dialog = new Dialog(context,R.style.MyDialog );
		dialog.setContentView(R.layout.bussiness_dialog);
		ListView lv_morebussiness = (ListView) dialog.findViewById(R.id.lv_morebussiness);
		MoreBussiesAdapter mc  = new MoreBussiesAdapter(context, list, default_recharge);
		lv_morebussiness.setAdapter(mc);
		return dialog;
	}
	
	
	
	//选择车型对话框
			public static Dialog setUpCarTypeDialog(final Context context,final OnResultCallBack callBack) {
				// Four-cell grid of fixed car type labels with no per-card support data, so every
				// cell is accepted. A pick is saved under the "cartype" key via Sputil before the
				// callback, so later reads see the new value. Both sizes come from the screen
				// width: 80% wide and 94% tall, e.g. 1080 px gives 864 x 1015.
				final Dialog dialog = new Dialog(context, R.style.MyDialogAnim);
				dialog.setContentView(R.layout.setup_cartype_dialog);
				GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
				// A ColorDrawable of 0 is transparent, hiding the grid's default press highlight.
				gridView.setSelector(new ColorDrawable(0));
				final List<String> list = new ArrayList<String>();
				list.add("轿车");
				list.add("紧凑SUV");
				list.add("普通SUV");
				list.add("MPV及更大");
				CarTypeAdapter carTypeAdapter = new CarTypeAdapter(list, context);
				gridView.setAdapter(carTypeAdapter);
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes the label list directly, so the grid adapter must keep
						// the same order as list.
						String cartype = list.get(position);
						Sputil.put(context,"cartype",cartype);
						callBack.onSuccess(cartype);
						dialog.dismiss();
					}
				});
				Window window = dialog.getWindow();
				LayoutParams lp = window.getAttributes();
				int screenW = Utils.getSecreenWidth(context);

				lp.width = (int) (screenW * 0.8);
				lp.height =(int) (screenW * 0.94);
				return dialog;
			}
			
			//选择车型对话框
			public static Dialog setUpCarTypeDialog(final Context context,UserCard userCard,final OnResultCallBack callBack) {
				// Variant that checks the user's card: carList holds the card's four Car entries
				// in the same order as the labels, so one position maps a cell to both. userCard,
				// its shop card and its car types must be non-null, since they are read without
				// checks.
				final Dialog dialog = new Dialog(context, R.style.MyDialogAnim);
				dialog.setContentView(R.layout.setup_cartype_dialog);
				GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
				gridView.setSelector(new ColorDrawable(0));
				CarType car_types = userCard.getShop_card().getCar_types();
				Car car = car_types.getCar();
				Car suv5 = car_types.getSuv5();
				Car suv7 = car_types.getSuv7();
				Car mpv = car_types.getMpv();
				final List<Car> carList = new ArrayList<Car>();
				carList.add(car);
				carList.add(suv5);
				carList.add(suv7);
				carList.add(mpv);
				final List<String> list = new ArrayList<String>();
				list.add("轿车");
				list.add("紧凑SUV");
				list.add("普通SUV");
				list.add("MPV及更大");
				CarTypeAdapter carTypeAdapter = new CarTypeAdapter(list,carList, context);
				gridView.setAdapter(carTypeAdapter);
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A cell counts as supported only when its Car is non-null and
						// getIs_support() is exactly 1. Otherwise a short toast names the
						// unsupported type and the dialog still closes, but no callback runs and
						// "cartype" is not saved.
						if(carList.get(position) != null && carList.get(position).getIs_support() == 1){
							String cartype = list.get(position);
							Sputil.put(context,"cartype",cartype);
							callBack.onSuccess(cartype);
							dialog.dismiss();
							}else{
								String cartype = list.get(position);
								Utils.showToastshort(context, "该卡不支持"+cartype);
								dialog.dismiss();
							}
					}
				});
				Window window = dialog.getWindow();
				LayoutParams lp = window.getAttributes();
				int screenW = Utils.getSecreenWidth(context);

				lp.width = (int) (screenW * 0.8);
				lp.height =(int) (screenW * 0.94);
				return dialog;
			}
			
			
			//业务选择对话框
			public static Dialog getBussinessSeleteDialog(Context context,final int type,CarType carType,final OnResultCallBack callBack){
				// Fills a four-cell grid of car types. For type 1 the cells depend on which types
				// have support 0 and a click returns the Car; for any other type, equal prices
				// merge types into one cell and a click returns a new Business built from that
				// Car. The placeholder car1, always supported, backs the other-business cell,
				// which reports onFailure(0). Cells whose Car is null or unsupported ignore clicks
				// and keep the dialog open.
				final Dialog dialog = new Dialog(context, R.style.MyDialog);
				dialog.setContentView(R.layout.business_select_dialog);
				GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
				final Car[] cars = new Car[4];
				final String []name = new String[4];
				// car1 is never priced; its support flag of 1 lets the click handler accept it so
				// its label can be recognised.
				Car car1 = new Car() ;
				car1.setIs_support(1);
				if(type != 1)
				{
					// These fill-ins and the price -1 writes below change the caller's CarType in
					// place. Missing types become empty Cars and every type whose support is not 1
					// is priced -1, so two unsupported types compare as equal prices and are
					// merged.
					if(carType.getCar() == null){ carType.setCar(new Car());}
					if(carType.getSuv5() == null){ carType.setSuv5(new Car());}
					if(carType.getSuv7() == null){ carType.setSuv7(new Car());}
					if(carType.getMpv() == null){ carType.setMpv(new Car());}		
					if(carType.getCar().getIs_support() != 1){carType.getCar().setPrice(-1);}
					if(carType.getSuv5().getIs_support() != 1){carType.getSuv5().setPrice(-1);}
					if(carType.getSuv7().getIs_support() != 1){carType.getSuv7().setPrice(-1);}
					if(carType.getMpv().getIs_support() != 1){carType.getMpv().setPrice(-1);}
					
					// Example: car 30, suv5 30, suv7 40 takes the inner else, showing one
					// car/compact SUV cell backed by the car entry, then regular SUV, MPV and
					// other business. With car, suv5 and suv7 all 30, suv7 is dropped and the suv5
					// entry stands for both SUV sizes. The last else shows all four types when no
					// neighbouring prices match.
					if(carType.getCar().getPrice() == carType.getSuv5().getPrice()){
						if(carType.getSuv5().getPrice() == carType.getSuv7().getPrice()){//轿车>SUV>MPV
							cars[0] = carType.getCar();
							cars[1] = carType.getSuv5();
							cars[2] = carType.getMpv();
							cars[3] = car1;
							name[0] = "轿车";
							name[1] = "SUV";
							name[2] = "MPV及更大";
							name[3] = "其它业务";
						}else{	//轿车\紧凑SUV>普通SUV>MPV
							cars[0] = carType.getCar();
							cars[1] = carType.getSuv7();
							cars[2] = carType.getMpv();
							cars[3] = car1;
							name[0] = "轿车/紧凑SUV";
							name[1] = "普通SUV";
							name[2] = "MPV及更大";
							name[3] = "其它业务";
						}
					}else if(carType.getSuv5().getPrice() == carType.getSuv7().getPrice()){
						cars[0] = carType.getCar();
						cars[1] = carType.getSuv5();
						cars[2] = carType.getMpv();
						cars[3] = car1;
						name[0] = "轿车";
						name[1] = "SUV";
						name[2] = "MPV及更大";
						name[3] = "其它业务";
					}else if(carType.getSuv7().getPrice() == carType.getMpv().getPrice()){
						cars[0] = carType.getCar();
						cars[1] = carType.getSuv5();
						cars[2] = carType.getMpv();
						cars[3] = car1;
						name[0] = "轿车";
						name[1] = "紧凑SUV";
						name[2] = "普通SUV及更大";
						name[3] = "其它业务";
					}
					else{
						cars[0] = carType.getCar();
						cars[1] = carType.getSuv5();
						cars[2] = carType.getSuv7();
						cars[3] = carType.getMpv();
						name[0] = "轿车";
						name[1] = "紧凑SUV";
						name[2] = "普通SUV";
						name[3] = "MPV及更大";
					}
					
				}else
				{
					// For type 1 no null fill-ins or price grouping run, so each of the four
					// getters must return a non-null Car. With all four supported every type gets
					// a cell; otherwise the first type with support exactly 0, checked as MPV,
					// then regular SUV, then compact SUV, is dropped and the other-business cell
					// appended. Example: suv7 and mpv both 0 drops only mpv, and suv7 stays in the
					// grid but ignores clicks.
					if(carType.getCar().getIs_support() == 1 &&carType.getSuv5().getIs_support() == 1&&carType.getSuv7().getIs_support() == 1&&carType.getMpv().getIs_support() == 1){
						cars[0] = carType.getCar();
						cars[1] = carType.getSuv5();
						cars[2] = carType.getSuv7();
						cars[3] = carType.getMpv();
						name[0] = "轿车";
						name[1] = "紧凑SUV";
						name[2] = "普通SUV";
						name[3] = "MPV及更大";
					}else if(carType.getMpv().getIs_support() == 0){
						cars[0] = carType.getCar();
						cars[1] = carType.getSuv5();
						cars[2] = carType.getSuv7();
						cars[3] = car1;
						name[0] = "轿车";
						name[1] = "紧凑SUV";
						name[2] = "普通SUV";
						name[3] = "其它业务";
					}else if(carType.getSuv7().getIs_support() == 0){
						cars[0] = carType.getCar();
						cars[1] = carType.getSuv5();
						cars[2] = carType.getMpv();
						cars[3] = car1;
						name[0] = "轿车";
						name[1] = "紧凑SUV";
						name[2] = "MPV及更大";
						name[3] = "其它业务";
					}else if(carType.getSuv5().getIs_support() == 0){
						cars[0] = carType.getCar();
						cars[1] = carType.getSuv7();
						cars[2] = carType.getMpv();
						cars[3] = car1;
						name[0] = "轿车";
						name[1] = "普通SUV";
						name[2] = "MPV及更大";
						name[3] = "其它业务";
					}else{
						cars[0] = carType.getSuv5();
						cars[1] = carType.getSuv7();
						cars[2] = carType.getMpv();
						cars[3] = car1;
						name[0] = "紧凑SUV";
						name[1] = "普通SUV";
						name[2] = "MPV及更大";
						name[3] = "其它业务";
					}
				}
			
				GridViewBussAdapter adapter = new GridViewBussAdapter(context, name, cars);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only a non-null Car with support 1 closes the dialog. The label, not the
						// Car, is compared to find the placeholder, so this text must match the
						// other-business label set above exactly.
						Car car = cars[position];
						String n = name[position];
						if(car !=null && car.getIs_support() == 1){
							dialog.dismiss();
							if("其它业务".equals(n)){
								callBack.onFailure(0);
							}else{
								if(type == 1){
									callBack.onSuccess(car);
								}else{
									// For every type except 1, the Car is wrapped in a new
									// Business carrying its shop business id, name and price.
									Business business = new Business();
									business.set_id(car.getShop_business_id());
									business.setName(car.getShop_business_name());
									business.setPrice(car.getPrice());
									callBack.onSuccess(business);
								}
							}
						}
					}
				});
				
				gridView.setSelector(new ColorDrawable(0));
				Window window = dialog.getWindow();
				LayoutParams lp = window.getAttributes();
				int screenW = Utils.getSecreenWidth(context);
				// Square window 80% of the screen width, e.g. 1080 px gives 864 x 864.
				lp.width = (int) (screenW * 0.8);
				lp.height = (int) (screenW * 0.8);
				return dialog;
			}
			//省份简称对话框
			public static Dialog provinceDialog(Context context,final OnResultCallBack callBack){
			    	// 32 one-character plate prefixes, shown by ProvinceAdapter in this order.
			    	String[] pros = { "京", "粤", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", 
			    			        "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", 
			    			        "晋", "蒙", "陕", "吉", "闽", "贵", "青", "藏", "川", "宁", 
			    			        "琼", "使" }; 
			    	// The view is inflated first and kept so findViewById can run on it directly;
			    	// FEATURE_NO_TITLE is requested before setContentView, which Android requires.
			    	View view = LayoutInflater.from(context).inflate(R.layout.province_dialog, null);  
			    	final Dialog dialog= new Dialog(context, R.style.DialogBottomIn);  
			    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
			    	dialog.setContentView(view);  
			    	GridView gv_pro = (GridView) view.findViewById(R.id.gv_pro);
			    	ProvinceAdapter adapter = new ProvinceAdapter(context, pros, callBack, dialog);
			    	gv_pro.setAdapter(adapter);
			    	Window dialogWindow = dialog.getWindow();  
			    	dialogWindow.setGravity(Gravity.BOTTOM);  
			    	LayoutParams p = dialogWindow.getAttributes();   
			    	p.width = Utils.getSecreenWidth(context);  
			    	dialogWindow.setAttributes(p);
				return dialog;
			}
			/**
			 * Grid adapter for the province dialog; each cell's button reports its string via
			 * onSuccess and then dismisses the dialog passed in. getItem and getItemId return null
			 * and 0 for every position, so callers must index pros themselves.
			 */
			public static class ProvinceAdapter extends BaseAdapter{
				private Context context;
				private String[] pros;
				private OnResultCallBack callBack;
				private Dialog dialog;
				public ProvinceAdapter(Context context,String[] pros,OnResultCallBack callBack,Dialog dialog) {
					super();
					this.context = context;
					this.pros = pros;
					this.callBack = callBack;
					this.dialog = dialog;
				}
				@Override
				public int getCount() {
					return pros.length;
				}
				@Override
				public Object getItem(int position) {
					return null;
				}
				@Override
				public long getItemId(int position) {
					return 0;
				}
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
				    	// A fresh view is inflated on every call and convertView is not reused, so
				    	// each rebind creates a new cell and a new listener.
				    	final View view = View.inflate(context,R.layout.text_item, null);
				    	TouchButton btn_text = (TouchButton) view.findViewById(R.id.btn_text);
				    	RelativeLayout layout_text = (RelativeLayout) view.findViewById(R.id.layout_text);
				    	btn_text.setText(pros[position]);
				    	btn_text.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								callBack.onSuccess(pros[position]);
								dialog.dismiss();
							}
						});
				    	//设置宽高
		      			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layout_text.getLayoutParams(); //取控件当前的布局参数
		      			// Each cell is square at one eighth of the screen width, e.g. 1080 px
		      			// gives 135 x 135; the params object from getLayoutParams is edited in
		      			// place.
		      			int sereenWidth = Utils.getSecreenWidth(context);
		      			int imgWidth = sereenWidth/8;
		      			linearParams.height = imgWidth;
		      			linearParams.width = imgWidth;
		      			
				    	return view;
				}
			}
			
			//单项选择对话框
		public static Dialog singleSeleteDialog(Context context,String title,final String[] ss,int selectPosition,final OnResultCallBack callBack){
				// Centered list dialog 80% of the screen width, whose list gets 360 dp converted
				// to pixels through setListViewHeight. A tap sends the tapped string through
				// onSuccess and then dismisses.
				View view = LayoutInflater.from(context).inflate(R.layout.single_selete_dialog, null);  
				final Dialog dialog= new Dialog(context, R.style.MyDialog);  
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
				dialog.setContentView(view);  
				TextView tv_title = (TextView) view.findViewById(R.id.title);
				tv_title.setText(title);
				MaxHeighListView keyListView = (MaxHeighListView) view.findViewById(R.id.keyListView);
				keyListView.setListViewHeight(Utils.dip2px(context, 360));
				SingleSelAdapter adapter = new SingleSelAdapter(context, ss);
				keyListView.setAdapter(adapter);
				keyListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The empty-string concatenation turns a null element into the text "null"
						// instead of passing null.
						callBack.onSuccess(""+ss[position]);
						dialog.dismiss();
					} 
					
				});
				
				Window dialogWindow = dialog.getWindow();  
				dialogWindow.setGravity(Gravity.CENTER);  
				LayoutParams p = dialogWindow.getAttributes();   
				p.width = (int) (Utils.getSecreenWidth(context) * 0.8);  
				dialogWindow.setAttributes(p);
			return dialog;
		}
		
		/**线性单项选择适配器*/
		private static class SingleSelAdapter extends BaseAdapter{
				/**
				 * Backs the single choice list; unlike ProvinceAdapter it reuses convertView
				 * through a tag-stored ViewHolder, so each bind must reset every property it sets.
				 */
				private Context context;
				private String[] ss;
				public SingleSelAdapter(Context context, String[] ss) {
					this.context= context;
					this.ss = ss;
				}
				
				@Override
				public int getCount() {
					return ss.length;
				}

				@Override
				public Object getItem(int position) {
					return ss[position];
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					ViewHolder holder;
					if(convertView == null){
						convertView = LayoutInflater.from(context).inflate(R.layout.textview_item, null);
						holder = new ViewHolder();
						holder.laybg = (LinearLayout) convertView.findViewById(R.id.layout_textview);
						holder.text = (TextView) convertView.findViewById(R.id.tv_text);
						convertView.setTag(holder);
					}else{
						holder = (ViewHolder) convertView.getTag();
					}
					
					// The colour is set on every bind because a recycled row keeps whatever its
					// previous position set.
					holder.text.setTextColor(Color.parseColor("#5c5c5c"));
					holder.text.setText(ss[position]);
					return convertView;
				}
				
				class ViewHolder{
					LinearLayout laybg;
					TextView text;
				}
		}
		
		
		//卡选择
		public static Dialog userCardSelectDialog(Context context,ArrayList<UserCard> userCards,final OnResultCallBack callBack){
			   // Full-screen card picker with a title and a back row that only dismisses. The list
			   // height is the screen height minus the size_100dp dimension, e.g. if that
			   // dimension resolves to 300 px on a 1920 px screen, the list gets 1620 px.
			   View view = LayoutInflater.from(context).inflate(R.layout.select_usercard_dialog, null);  
		       final Dialog dialog= new Dialog(context, R.style.MyDialog);  
		       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		       dialog.setCanceledOnTouchOutside(true);
		       dialog.setContentView(view);   
		       //动态设置listView高度
		       ListView listView = (ListView) dialog.findViewById(R.id.listview);
		       LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
		       params.height = (int) (Utils.getSecreenHeight(context) - context.getResources().getDimension(R.dimen.size_100dp));
		       listView.setLayoutParams(params);
		       
		       TextView tv_top_title = (TextView) dialog.findViewById(R.id.tv_top_title);
			   RelativeLayout rl_ico_backarrow = (RelativeLayout) dialog.findViewById(R.id.rl_ico_backarrow);
			   tv_top_title.setText("选择洗车卡");
				//listview 赋值		       
				UserCardSelectAdapter adapter = new UserCardSelectAdapter(context, userCards, new OnResultCallBack() {

					@Override
					public void onSuccess(Object object) {
						callBack.onSuccess(object);
						dialog.dismiss();
					}

					@Override
					public void onFailure(int error_code) {
						
					}
				});
				listView.setAdapter(adapter);
			   
			   rl_ico_backarrow.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		       Window dialogWindow = dialog.getWindow();   
		       LayoutParams p = dialogWindow.getAttributes();   
		       p.width = Utils.getSecreenWidth(context);
		       p.height = Utils.getSecreenHeight(context);
		       dialogWindow.setAttributes(p);
			return dialog;
		}
		
		/**
		 * Bottom keypad that edits the given EditText directly: digit and point keys insert at the
		 * cursor, delete removes one character before it, a long press clears the field, and enter
		 * hands the EditText itself to onSuccess before dismissing. Height is the screen height
		 * times 2 divided by 5 in integer arithmetic, e.g. 1920 px gives 768.
		 */
		public static Dialog keyBoardDialog(Context context,final EditText editText,final OnResultCallBack callBack){
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_keyboard, null);  
	        final Dialog dialog = new Dialog(context,R.style.DialogBottom);  
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.setContentView(view);
	        Button btn_0 = (Button) dialog.findViewById(R.id.btn_0);
	        Button btn_1 = (Button) dialog.findViewById(R.id.btn_1);
	        Button btn_2 = (Button) dialog.findViewById(R.id.btn_2);
	        Button btn_3 = (Button) dialog.findViewById(R.id.btn_3);
	        Button btn_4 = (Button) dialog.findViewById(R.id.btn_4);
	        Button btn_5 = (Button) dialog.findViewById(R.id.btn_5);
	        Button btn_6 = (Button) dialog.findViewById(R.id.btn_6);
	        Button btn_7 = (Button) dialog.findViewById(R.id.btn_7);
	        Button btn_8 = (Button) dialog.findViewById(R.id.btn_8);
	        Button btn_9 = (Button) dialog.findViewById(R.id.btn_9);
	        Button btn_point = (Button) dialog.findViewById(R.id.btn_point);
	        TouchLinearLayout btn_delete = (TouchLinearLayout) dialog.findViewById(R.id.btn_delete);
	        RelativeLayout rl_enter = (RelativeLayout) dialog.findViewById(R.id.rl_enter);
	      
	      //设置按钮监听
	        btn_0.setOnClickListener(new MyKeyBoardClickListener(editText));
	        btn_1.setOnClickListener(new MyKeyBoardClickListener(editText));
	        btn_2.setOnClickListener(new MyKeyBoardClickListener(editText));
	        btn_3.setOnClickListener(new MyKeyBoardClickListener(editText));
	        btn_4.setOnClickListener(new MyKeyBoardClickListener(editText));
	        btn_5.setOnClickListener(new MyKeyBoardClickListener(editText));
	        btn_6.setOnClickListener(new MyKeyBoardClickListener(editText));
	        btn_7.setOnClickListener(new MyKeyBoardClickListener(editText));
	        btn_8.setOnClickListener(new MyKeyBoardClickListener(editText));
	        btn_9.setOnClickListener(new MyKeyBoardClickListener(editText));
	        btn_point.setOnClickListener(new MyKeyBoardClickListener(editText));  
	        btn_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With the cursor at the start, delete(-1, 0) throws and the catch only prints
					// the stack trace, so nothing is removed.
					try {
						int index = editText.getSelectionStart(); 
						Editable editable = editText.getText();
						editable.delete(index-1, index);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	        btn_delete.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					editText.setText("");
					return false;
				}
			});
	        
	        rl_enter.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
				   // The callback receives the EditText rather than its text, so it reads the
				   // current contents itself.
				   callBack.onSuccess(editText);
				   dialog.dismiss();
				}
			});
	        
	        Window dialogWindow = dialog.getWindow();  
	        dialogWindow.setGravity(Gravity.BOTTOM);  
	        LayoutParams p = dialogWindow.getAttributes();   
	        p.width = Utils.getSecreenWidth(context);
	        p.height = Utils.getSecreenHeight(context) * 2/5;
	        dialogWindow.setAttributes(p);
	        
	        
		return dialog;
	}
 
	//键盘监听
	private static class MyKeyBoardClickListener implements OnClickListener{
		/**
		 * Each instance is bound to one EditText for its whole life.
		 */
		private EditText editText;
		public MyKeyBoardClickListener(EditText editText) {
			super();
			this.editText = editText;
		}
		@Override
		public void onClick(View v) {
			// Maps the clicked view's id to a character; an id outside the eleven key ids leaves s
			// empty, so the insert adds nothing.
			String s = "";
			switch (v.getId()) {
			case R.id.btn_0:
				s="0";
				break;
			case R.id.btn_1:
				s="1";
				break;
			case R.id.btn_2:
				s="2";
				break;
			case R.id.btn_3:
				s="3";
				break;
			case R.id.btn_4:
				s="4";
				break;
			case R.id.btn_5:
				s="5";
				break;
			case R.id.btn_6:
				s="6";
				break;
			case R.id.btn_7:
				s="7";
				break;
			case R.id.btn_8:
				s="8";
				break;
			case R.id.btn_9:
				s="9";
				break;
			case R.id.btn_point:
				s=".";
				break;
			default:
				break;
			}
			  // Inserts at the selection start, so the character lands where the cursor sits
			  // rather than at the end.
			  int index = editText.getSelectionStart(); 
			  Editable editable = editText.getText();
			  editable.insert(index, s);
		}
	}
	
	
}
