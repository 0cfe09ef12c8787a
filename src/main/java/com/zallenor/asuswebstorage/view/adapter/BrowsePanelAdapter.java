/*
 * Shows one row per TransferTask with the app title, a usage progress bar, a donut chart, used and
 * remaining sizes, and either an expiry date or an upgrade button. getView reuses or inflates the
 * row and its holder, then starts a LoadUsageTask that builds a UsageInfo in the background,
 * caches it in usageCache by user id and hands it to bindUsage on the UI thread. Each task's
 * retryCount doubles as the row's expanded flag: setSelectedItem writes it, getItemViewType
 * reports it and bindUsage turns it into which of two layouts is visible.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.model.TransferTask;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.view.common.InAppBillingActivity2;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BrowsePanelAdapter extends BaseAdapter {
	private List<TransferTask> accounts;
	private Context context;

	public BrowsePanelAdapter(Context context, List<TransferTask> accounts) {
		this.context = context;
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The view type is the task's retryCount, so it has to stay 0 or 1 to fit the two types from
	 * getViewTypeCount; setSelectedItem writes only those values.
	 */
	@Override
	public int getItemViewType(int position) {
		return accounts.get(position).retryCount;

	}

	/**
	 * Marks one row as expanded: with three rows and p_SN 1 the flags become 0, 1, 0. An index
	 * outside the list leaves every row at 0. The list is then redrawn.
	 */
	public void setSelectedItem(int p_SN) {
		for (int i = 0; i < accounts.size(); i++) {
			if (i == p_SN) {
				accounts.get(p_SN).retryCount = 1;
			} else {
				accounts.get(i).retryCount = 0;
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getItemViewType(position);

		View rowView = convertView;
		BrowsePanelViewHolder holder;
		if (rowView == null) {
			holder = new BrowsePanelViewHolder();
			rowView = View.inflate(context, R.layout.item_panel_browse, null);

			holder.layoutLoading = (View) rowView
					.findViewById(R.id.layout_loading);
			holder.layoutClose = rowView.findViewById(R.id.layout_close);
			holder.icon = (ImageView) rowView.findViewById(R.id.icon1);
			holder.titleText = (TextView) rowView.findViewById(R.id.tv_title1);

			holder.progressBar = (ProgressBar) rowView
					.findViewById(R.id.progressbar);
			holder.useRateText = (TextView) rowView.findViewById(R.id.useRate);
			holder.layoutShow = rowView.findViewById(R.id.layout_show);
			holder.useSpaceText = (TextView) rowView
					.findViewById(R.id.tvUseSpace);
			holder.remainSpaceText = (TextView) rowView
					.findViewById(R.id.tvRemainSpace);
			holder.layoutExpireDay = rowView.findViewById(R.id.layout_expireDay);
			holder.expireDayText = (TextView) rowView.findViewById(R.id.tv_expireDay);
			holder.iabButton = (Button) rowView.findViewById(R.id.btnIAB);
			holder.pieChart = (PieChart) rowView.findViewById(R.id.pieChart);
			holder.dividerView = rowView.findViewById(R.id.view3);
			rowView.setTag(holder);
		} else {
			holder = (BrowsePanelViewHolder) rowView.getTag();
		}

		TransferTask currentAccount = accounts.get(position);

		final String label = context.getString(R.string.app_name);

		 holder.titleText.setText(label);

			holder.icon.setImageResource(R.drawable.logo_nav_header);

		holder.iabButton.setOnClickListener(v -> onUpgradeClick(v));

		// pie chart color setting
		COLOR_USED = ContextCompat.getColor(context, R.color.pie1);
		// Both chart colors are reloaded from resources on every getView, before the task that
		// reads them is started; COLOR_UNLIMITED keeps its static value.
		COLOR_AVAILABLE = ContextCompat.getColor(context, R.color.pie2);

		// Async task to get usage info
		new LoadUsageTask().execute(currentAccount, holder);
		return rowView;
	}

	private float dpToPx(Context context, float dp) {
        // A null context falls back to system display metrics; at density 2.0, 16 dp becomes 32
        // px.
        float density = (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics().density;
        return dp * density;
    }

	/**
	 * Input for which isNullOrEmpty is true gives an empty string, and a string that fails to
	 * parse is returned unchanged after its stack trace is logged.
	 */
	private String formatDate(String dateString) {
		try {
			if (LinkUtils.isNullOrEmpty(dateString)) {
				return "";
			} else {
				Date date = DateFormats.SERVER_TIME.parse(dateString);
				return DateFormats.DISPLAY_DATE.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateString;
	}


	/**
	 * Uses the largest unit whose value is strictly above 1, dividing by 1024 per step and keeping
	 * one decimal: 1536 bytes gives "1.5 KB" and 3221225472 bytes gives "3.0 GB", while exactly
	 * 1048576 bytes gives "1024.0 KB" because m is 1, not above it. Anything smaller, including 0,
	 * is shown in KB.
	 */
	public static String formatSize(float sizeBytes) {
		double k = (sizeBytes / 1024.0D);
		double m = k / 1024;
		double g = m / 1024;
		double t = g / 1024;
		DecimalFormat dec = new DecimalFormat("0.0");

		String ret = "";

		if (t > 1) {
			ret = dec.format(t) + " TB";
		} else if (g > 1) {
			ret = dec.format(g) + " GB";
		} else if (m > 1) {
			ret = dec.format(m) + " MB";
		} else {
			ret = dec.format(k) + " KB";
		}
		return ret;
	}


	/**
	 * Any failure, including a null value, is logged and yields 0, so a missing quota field reads
	 * as zero.
	 */
	private float parseFloatOrZero(String value) {
		float result = 0;
		try {
			result = Float.parseFloat(value);
		} catch (Exception e) {
			// Parse error
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Rounds half-up to one decimal: 256 of 1024 gives 25.0 and 1 of 3 gives 33.3. A zero for
	 * either argument returns 0 without dividing.
	 */
	private float calculatePercent(float used, float alll) {
		float percent = 0;
		if (used != 0 && alll != 0) {
			percent = BigDecimal.valueOf((used / alll) * 100.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		return percent;
	}

	// Upgrade Click Action
	private void onUpgradeClick(View source) {
		context.startActivity(new Intent(context, InAppBillingActivity2.class));
	}

	/**
	 * The three pie lists are parallel: index i of each gives one slice's value, label and color.
	 */
	public static class UsageInfo {
		public String accountId = "";

		public float usedBytes = 0;       // Bytes
		public float capacityBytes = 0;   // Bytes
		public float usedPercent = 0;     // Percent
		public String expireDate = "";
		public boolean unlimited;

		public List<Float> pieValues = new ArrayList<>();  // pie chart value
		public List<String> pieLabels = new ArrayList<>();  // pie chart label
		public ArrayList<Integer> pieColors = new ArrayList<>();  // pie chart color
	}

	/**
	 * doInBackground keeps the account and holder it was given, so onPostExecute binds the result
	 * to that same row. Params must be the TransferTask followed by its holder.
	 */
	class LoadUsageTask extends AsyncTask<Object, Void, UsageInfo> {

		private TransferTask account;
		private BrowsePanelViewHolder holder;

		@Override
		protected UsageInfo doInBackground(Object... params) {
			account = (TransferTask) params[0];
			holder = (BrowsePanelViewHolder) params[1];

			// Check cached result
			UsageInfo cached = usageCache.get(account.kind.userId);
			// A cached result returns early, so the figures are built once per user id and reused
			// on later binds; nothing in this class removes entries.
			if (cached != null) {
				return cached;
			}

			UsageInfo result = new UsageInfo();
			result.accountId = account.kind.userId;

			// The config is stored on the account because bindUsage later reads its packageAttrs.
			account.apiConfig = ASUSWebstorage.getApiConfig("0");
			// The account name serves as the expiry date; when it is empty, bindUsage decides
			// about the upgrade button instead of showing a date.
			result.expireDate = account.name;

			// A byteSize of -1 means unlimited: one full slice in COLOR_UNLIMITED at 100 percent,
			// with capacity left at 0.
			result.unlimited = (account.byteSize == -1);
			if (result.unlimited) {
				result.usedBytes = parseFloatOrZero(account.apiConfig.usedquota) * 1024 * 1024;
				result.usedPercent = 100.0f;

				result.pieValues.add(100.0f);
				result.pieLabels.add(context.getString(R.string.used_space));

				result.pieColors.add(COLOR_UNLIMITED);
			} else {
				// Quota values are scaled by 1024*1024 first; usedquota 256 with capacity 1024
				// gives 25.0 percent, so the slices are 25.0 and 75.0.
				result.usedBytes = parseFloatOrZero(account.apiConfig.usedquota) * 1024 * 1024;
				result.capacityBytes = parseFloatOrZero(account.apiConfig.capacity) * 1024 * 1024;
				result.usedPercent = calculatePercent(result.usedBytes, result.capacityBytes);

				result.pieValues.add(result.usedPercent);
				result.pieValues.add(100.0f - result.usedPercent);

				result.pieLabels.add(context.getString(R.string.used_space));
				result.pieLabels.add(context.getString(R.string.common_availablespace));

				result.pieColors.add(COLOR_USED);
				result.pieColors.add(COLOR_AVAILABLE);
			}

			// Cache result
			usageCache.put(account.kind.userId, result);
			return result;
		}

		@Override
		protected void onPostExecute(UsageInfo result) {
			bindUsage(holder, result, account);
		}
	}

	// bind the usage info of an account to its row views
	private void bindUsage(BrowsePanelViewHolder holder, UsageInfo info, TransferTask currentAccount) {

		// The bar takes the integer part of the percent, so 33.3 shows as 33. Unlimited accounts
		// get a full bar and no percent text, and keep whatever size texts the row already had.
		holder.progressBar.setProgress((int) info.usedPercent);
		String centerText = "";
		if (info.unlimited) {
			centerText = "";
			holder.useRateText.setText("");
		} else {
			centerText = info.usedPercent + "%";

			holder.useRateText.setText(info.usedPercent + "%");
			holder.useSpaceText.setText(formatSize(info.usedBytes));
			holder.remainSpaceText.setText(formatSize(info.capacityBytes - info.usedBytes));
		}

		if (LinkUtils.isNullOrEmpty(info.expireDate)) {
			// 沒有有效日期資訊
			holder.layoutExpireDay.setVisibility(View.GONE);
			holder.dividerView.setVisibility(View.GONE);

			// The button appears only when packageAttrs starts with "0" and has "c" or "C" as its
			// third character, so "0xc" qualifies but "1xc" does not. A null value, or one too
			// short for the substrings, leaves it hidden because the exception is caught.
			final String packageAttrs = currentAccount.apiConfig.packageAttrs;
			boolean isIABKind = false;
			do {
				if (packageAttrs != null)
					try {
						String pkgLevel = packageAttrs.substring(0, 1);
						String pkgType = packageAttrs.substring(2, 3);
						if (pkgLevel.equals("0") && pkgType.toLowerCase().equals("c")) {
							isIABKind = true;
							break;
						} else {
							isIABKind = false;
							break;
						}
					} catch (Exception e) {
						// If parser error do nothing.
					}
			} while (false);

			if (isIABKind) {
				holder.iabButton.setVisibility(View.VISIBLE);
			} else {
				holder.iabButton.setVisibility(View.GONE);
			}

		} else {
			holder.layoutExpireDay.setVisibility(View.VISIBLE);
			holder.dividerView.setVisibility(View.VISIBLE);
			holder.expireDayText.setText(formatDate(info.expireDate));
			holder.iabButton.setVisibility(View.GONE);
		}
		//這邊是設定使用情況(圖表)
		setupPieChart(holder.pieChart, info.pieValues, info.pieLabels, info.pieColors, centerText);
		holder.layoutLoading.setVisibility(View.GONE);

		// A retryCount other than 0 or 1 leaves both layouts as they were.
		switch (currentAccount.retryCount) {
			case 0:
				holder.layoutClose.setVisibility(View.VISIBLE);
				holder.layoutShow.setVisibility(View.GONE);
				break;
			case 1:
				holder.layoutClose.setVisibility(View.GONE);
				holder.layoutShow.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Slices are entries 0..n-1 in list order, sized as shares of their total because percent
	 * values are on; slice text and values are turned off, so only the center text and the legend
	 * carry the numbers. A null chart is skipped.
	 */
	private void setupPieChart(PieChart chart, List<Float> pieValues, List<String> pieLabels, List<Integer> pieColors,
							   String mCenterText) {
		if (chart == null) {
			return;
		}

		chart.setUsePercentValues(true);
		chart.setDescription("");
		chart.setDragDecelerationFrictionCoef(0.95f);
		chart.setDrawHoleEnabled(true);
		chart.setHoleColorTransparent(true);
		chart.setTransparentCircleColor(ContextCompat.getColor(context, R.color.pie3));
		chart.setHoleRadius(58f);
		chart.setTransparentCircleRadius(61f);
		chart.setDrawCenterText(true);
		chart.setCenterText(mCenterText);
		chart.setCenterTextSize(dpToPx(context, 16));
		chart.setCenterTextColor(ContextCompat.getColor(context, R.color.text17));
		chart.setRotationAngle(270);
		chart.setRotationEnabled(true);
		chart.setDrawSliceText(false);

		Legend legend = chart.getLegend();
		legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);
		legend.setYOffset(12f);

		// prepare data
		ArrayList<Entry> entries = new ArrayList<Entry>();
		for (int i = 0; i < pieValues.size(); i++)
			entries.add(new Entry(pieValues.get(i), i));

		ArrayList<String> xVals = new ArrayList<String>(pieLabels);

		// setup pie data
		PieDataSet dataSet = new PieDataSet(entries, "");
		dataSet.setDrawValues(false);
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);
		dataSet.setColors(pieColors);

		// setup data value
		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.WHITE);

		// Assign data to chart
		chart.setData(data);

		chart.animateY(1800);

		chart.highlightValues(null);

		chart.invalidate();
	}

	static class BrowsePanelViewHolder {
		public View layoutLoading;
		public View layoutClose;
		public ImageView icon;
		public TextView titleText;

		public ProgressBar progressBar;
		public TextView useRateText;
		public View layoutShow;
		public TextView useSpaceText;
		public TextView remainSpaceText;
		public View layoutExpireDay;
		public TextView expireDayText;
		public Button iabButton;
		public View dividerView;
		public PieChart pieChart;
	}

	public static int[] CHART_COLORS = {
			Color.rgb(28, 188, 156),
			Color.rgb(210, 84, 0),
			Color.rgb(242, 196, 15),
			Color.rgb(107, 102, 158),
			Color.rgb(93, 202, 238),
			Color.rgb(187, 144, 200),
			Color.rgb(146, 232, 47),
			Color.rgb(240, 98, 146),
			Color.rgb(233, 30, 99),
			Color.rgb(244, 155, 17)};

	// chart color use to assign chart
	public static int COLOR_USED = Color.rgb(50, 152, 220);
	public static int COLOR_UNLIMITED = Color.rgb(102, 204, 0);
	public static int COLOR_AVAILABLE = Color.rgb(234, 234, 234);

	// Cache usage info by account id
	public HashMap<String, UsageInfo> usageCache = new HashMap<>();
}
