/*
 * Lets the user pick a dinner venue from the server's restaurant list. An AsyncTask posts to
 * "restaurants" off the main thread and returns either the data array or a message string.
 * onPostExecute tells the two apart by type and fills restaurants and the row labels together. A
 * tap returns the matching Restaurant.
 */
package com.mitarel.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.util.FileUtil;
import com.mitarel.android.util.HttpUtil;
import com.mitarel.android.view.MessageTip;
import com.mitarel.model.Restaurant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 选饭局地点：服务器的餐厅列表，点一项以restaurant返回
 */
public class RestaurantListActivity extends SuperActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	ListView listView;
	/**
	 * Holds Restaurant objects in the same order as the row labels, so a list position indexes
	 * straight into it.
	 */
	ArrayList restaurants = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_list);
		findViewById(R.id.back_but).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("选择饭局地点");
		listView = (ListView) findViewById(R.id.restaurant_list);
		listView.setOnItemClickListener(this);
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... args) {
				try {
					JSONObject reply = HttpUtil.post("restaurants", null);
					if (reply.getInt("code") == 200) {
						return reply.getJSONArray("data");
					}
					// Any other code shows the server's "msg". If that key is missing, getString
					// throws and the generic network text is returned instead.
					return reply.getString("msg");
				} catch (Exception e) {
					return "网络连接失败，请稍后重试";
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// A String is always an error text, from the server or from the catch block, so
				// the list is left empty.
				if (result instanceof String) {
					MessageTip.makeText(RestaurantListActivity.this, (String) result, 0).show();
					return;
				}
				JSONArray array = (JSONArray) result;
				ArrayList names = new ArrayList();
				try {
					for (int i = 0; i < array.length(); i++) {
						// 与列表项同样还原为Restaurant
						Restaurant r = (Restaurant) FileUtil.jsonToMap(new JSONObject().put("restaurant", array.get(i))).get("restaurant");
						restaurants.add(r);
						names.add(r.getName() + "\n" + r.getCity() + r.getAddress());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				listView.setAdapter(new ArrayAdapter(RestaurantListActivity.this, android.R.layout.simple_list_item_1, names));
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position is used directly because no header rows are added to this list.
		setResult(RESULT_OK, new Intent().putExtra("restaurant", (Restaurant) restaurants.get(position)));
		finish();
	}

	@Override
	public void onClick(View v) {
		// Back button: finishing without setResult gives the caller RESULT_CANCELED.
		finish();
	}
}
