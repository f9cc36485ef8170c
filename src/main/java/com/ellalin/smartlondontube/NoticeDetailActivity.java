/*
 * Shows the details of one ServiceItem, passed in the intent, as a list of HTML sections, each
 * rendered in its own WebView row. In onCreate, initData parses the item's text with jsoup and
 * splits the pretty-printed markup into sections, each starting at a title span. It then swaps
 * bracketed tokens for inline drawable images and trims trailing line breaks, filling
 * mNoticeDetails before the adapter is attached. A custom transition plays on entry in onCreate
 * and on exit in finish, which the back button calls.
 */
package com.ellalin.smartlondontube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.item.ServiceItem;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NoticeDetailActivity extends Activity {


	ServiceItem mServiceItem;
	/**
	 * One HTML fragment per list row, filled once by initData during onCreate.
	 */
	private ArrayList<String> mNoticeDetails = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entry transition; finish plays the matching reverse pair.
		overridePendingTransition(R.anim.next_in, R.anim.before_out);
		setContentView(R.layout.activity_notice_detail);

		mServiceItem = getIntent().getParcelableExtra(Constants.EXTRA_SERVICE_ITEM);

		//view
		ImageView btnBack = (ImageView) findViewById(R.id.notice_detail_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				finish();
			}  
		});

		// Fills mNoticeDetails, which the adapter's getCount and getItem read.
		initData();

		ListView listView = (ListView) findViewById(R.id.notice_detail_listview);
		listView.setAdapter(new ListViewAdapter(this));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.before_in, R.anim.next_out);
	}

	/**
	 * Strips every trailing "<br>" one at a time by recursing: "x<br><br>" becomes "x<br>" and
	 * then "x". Only an exact suffix matches, so a tag followed by whitespace is left in place.
	 */
	private String removeLastBrTag(String src) {
		if (src.endsWith("<br>")) {
			src = src.substring(0, src.length() - 4);
			return removeLastBrTag(src);
		}
		else return src;
	}

	private String setImages(String src) {
		String errorMessage1 = "<img src=\"file:///android_res/drawable/noti_1.png\"/>";
		String errorMessage2 = "<img src=\"file:///android_res/drawable/noti_2.png\"/>";
		String errorMessage3 = "<img src=\"file:///android_res/drawable/noti_3.png\"/>";
		String errorMessage4 = "<img src=\"file:///android_res/drawable/noti_4.png\"/>";
		String errorMessage5 = "<img src=\"file:///android_res/drawable/noti_5.png\"/>";
		String errorMessage6 = "<img src=\"file:///android_res/drawable/noti_6.png\"/>";
		String errorMessage7 = "<img src=\"file:///android_res/drawable/noti_7.png\"/>";
		String errorMessageA = "<img src=\"file:///android_res/drawable/noti_a.png\"/>";
		String errorMessageB = "<img src=\"file:///android_res/drawable/noti_b.png\"/>";
		String errorMessageC = "<img src=\"file:///android_res/drawable/noti_c.png\"/>";
		String errorMessageD = "<img src=\"file:///android_res/drawable/noti_d.png\"/>";
		String errorMessageE = "<img src=\"file:///android_res/drawable/noti_e.png\"/>";
		String errorMessageF = "<img src=\"file:///android_res/drawable/noti_f.png\"/>";
		String errorMessageG = "<img src=\"file:///android_res/drawable/noti_g.png\"/>";
		String errorMessageH = "<img src=\"file:///android_res/drawable/noti_h.png\"/>";
		String errorMessageJ = "<img src=\"file:///android_res/drawable/noti_j.png\"/>";
		String errorMessageL = "<img src=\"file:///android_res/drawable/noti_l.png\"/>";
		String errorMessageM = "<img src=\"file:///android_res/drawable/noti_m.png\"/>";
		String errorMessageN = "<img src=\"file:///android_res/drawable/noti_n.png\"/>";
		String errorMessageQ = "<img src=\"file:///android_res/drawable/noti_q.png\"/>";
		String errorMessageR = "<img src=\"file:///android_res/drawable/noti_r.png\"/>";
		String errorMessageS = "<img src=\"file:///android_res/drawable/noti_s.png\"/>";
		String errorMessageZ = "<img src=\"file:///android_res/drawable/noti_z.png\"/>";
		String errorMessageAd = "<img src=\"file:///android_res/drawable/noti_ad.png\"/>";


		String trainIconSB = "<img src=\"file:///android_res/drawable/noti_sb.png\"/>";
		String trainIconSIR = "<img src=\"file:///android_res/drawable/noti_sir.png\"/>";
		String trainIconTP = "<img src=\"file:///android_res/drawable/noti_tp.png\"/>";
		String trainIconFT = "<img src=\"file:///android_res/drawable/noti_ft.png\"/>";
		
		src = src.replace("[1]", errorMessage1)
		.replace("[2]", errorMessage2)
		.replace("[3]", errorMessage3)
		.replace("[4]", errorMessage4)
		.replace("[5]", errorMessage5)
		.replace("[6]", errorMessage6)
		.replace("[7]", errorMessage7)
		.replace("[A]", errorMessageA)
		.replace("[B]", errorMessageB)
		.replace("[C]", errorMessageC)
		.replace("[D]", errorMessageD)
		.replace("[E]", errorMessageE)
		.replace("[F]", errorMessageF)
		.replace("[G]", errorMessageG)
		.replace("[H]", errorMessageH)
		.replace("[J]", errorMessageJ)
		.replace("[L]", errorMessageL)
		.replace("[M]", errorMessageM)
		.replace("[N]", errorMessageN)
		.replace("[Q]", errorMessageQ)
		.replace("[R]", errorMessageR)
		.replace("[S]", errorMessageS)
		.replace("[Z]", errorMessageZ)
		.replace("[ad]", errorMessageAd)

		.replace("[SB]", trainIconSB)
		.replace("[SIR]", trainIconSIR)
		.replace("[TP]", trainIconTP)
		.replace("[FT]", trainIconFT);
		
		return src;
	}

	// splits the HTML into one section per title span
	private void initData() {
		// Jsoup.parse wraps the fragment in html, head and body, and toString pretty-prints it one
		// element per line, which the line-based split below relies on.
		Document htmlDoc = Jsoup.parse(mServiceItem.text);
		String htmlSrcList[] = htmlDoc.toString().split("\n");

		// -1 means no title has been seen yet, so any markup before the first title is dropped
		// instead of becoming a section.
		int count = -1;
		
		String tempResult = "";
		for (String str : htmlSrcList) {
			// A title line or the closing body line ends the current section, which is passed
			// through setImages and removeLastBrTag and stored; a new section then begins with
			// this line. For lines header, T1, a, T2, b, </body> the result is two sections, T1a
			// and T2b.
			if ((str.contains("<span") && str.contains("class=\"Title")) || str.contains("</body>")) {
				if (count != -1)
					mNoticeDetails.add(removeLastBrTag(setImages(tempResult)));
				count++;
				tempResult = "";
			}
			// Any other line opening a div becomes a bare <div>, losing its attributes and
			// anything else on that line, while plannedWorkDetail divs are kept whole. Lines are
			// trimmed and joined with no separator.
			if (str.contains("<div") && !str.contains("class=\"plannedWorkDetail\""))
				tempResult += "<div>";
			else
				tempResult += str.trim();
		}
	}

	private class ListViewAdapter extends BaseAdapter {
		
		Context mContext;
		public ListViewAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mNoticeDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return mNoticeDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
		
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_notice_detail_listview, null);
				viewHolder.itemDivider = (RelativeLayout) convertView.findViewById(R.id.item_notice_detail_divider);
				viewHolder.tempView = convertView.findViewById(R.id.item_notice_detail_divider_top_view);
				viewHolder.contentText = (WebView) convertView.findViewById(R.id.item_notice_detail_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The divider stays hidden until the WebView reports the page finished, so it does not
			// appear over a row whose content is still loading.
			viewHolder.itemDivider.setVisibility(View.GONE);
			
			// Only the first row has the B2 background on this view; a recycled view loses it.
			if (position == 0) viewHolder.tempView.setBackgroundColor(getResources().getColor(R.color.B2));
			else viewHolder.tempView.setBackgroundColor(Color.TRANSPARENT);
			// Renders the stored fragment as UTF-8 HTML text.
			viewHolder.contentText.loadDataWithBaseURL("", mNoticeDetails.get(position), "text/html", "UTF-8", "");
			// The divider is stored on the WebView's tag so the client can reach it from the view
			// passed to onPageFinished; a new client is set on every bind.
			viewHolder.contentText.setTag(viewHolder.itemDivider);
			viewHolder.contentText.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// show the divider once the content has been rendered
					((View) view.getTag()).setVisibility(View.VISIBLE);
				}
			});
			
			return convertView;
		}

		private class ViewHolder {
			public RelativeLayout itemDivider;
			public View tempView;
			public WebView contentText;
		}
	}
}
