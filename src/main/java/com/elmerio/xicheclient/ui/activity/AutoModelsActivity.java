/*
 * Third step of picking a car: reads the brand and series parcelables from its intent, asks DPUtil
 * for that series' models, and lists their names. A tap returns the choice through
 * SelectAutoActivity's static instance and closes both screens.
 */
package com.elmerio.xicheclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.bean.AutoBrand;
import com.elmerio.xicheclient.bean.AutoModel;
import com.elmerio.xicheclient.bean.AutoSerie;
import com.elmerio.xicheclient.inter.OnResultCallBack;
import com.elmerio.xicheclient.utils.DPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Models of the series picked in SelectAutoActivity. A picked model ends SelectAutoActivity with
 * RESULT_OK and the extras "car" (brand) and "model" (series and model).
 */
public class AutoModelsActivity extends BaseActivity {

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.lv_auto_models)
	private ListView lv_auto_models;

	private AutoBrand autoBrand;
	private AutoSerie autoSerie;
	private List<AutoModel> autoModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_models_activity);
		ViewUtils.inject(this);
		// autoSerie must arrive in the intent, since its name and id are read at once on the next
		// lines.
		autoBrand = getIntent().getParcelableExtra("autoBrand");
		autoSerie = getIntent().getParcelableExtra("autoSerie");
		tv_top_title.setText(autoSerie.getSeries_name());
		DPUtil.getAutoModels(this, autoSerie.get_id(), new OnResultCallBack() {

			@Override
			public void onSuccess(Object object) {
				// Kept in a field so the click listener can map a row back to its model; names are
				// added in list order, so row i shows autoModels.get(i).
				autoModels = (List<AutoModel>) object;
				List<String> names = new ArrayList<String>();
				for (AutoModel autoModel : autoModels) {
					names.add(autoModel.getModel_name());
				}
				lv_auto_models.setAdapter(new ArrayAdapter<String>(AutoModelsActivity.this,
						R.layout.item_simple_text, R.id.tv_name, names));
			}

			// On failure no adapter is ever set, so the list stays without rows.
			@Override
			public void onFailure(int error_code) {
			}
		});
		lv_auto_models.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("car", autoBrand.getBrand_name());
				// Example: series "S" and model "M" give model "S M", while the brand name goes
				// separately as car.
				data.putExtra("model", autoSerie.getSeries_name() + " " + autoModels.get(position).getModel_name());
				// The result is set on SelectAutoActivity rather than on this screen, so the data
				// reaches whoever started that activity; it is finished first, then finish()
				// closes this screen too.
				SelectAutoActivity.selectAutoActivity.setResult(RESULT_OK, data);
				SelectAutoActivity.selectAutoActivity.finish();
				finish();
			}
		});
	}

	@OnClick(R.id.rl_ico_backarrow)
	private void back(View view) {
		onBackPressed();
	}
}
