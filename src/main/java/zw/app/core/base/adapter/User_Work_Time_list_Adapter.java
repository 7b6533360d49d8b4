/*
 * Feeds a timeline-style list of ReadBook records, with one row per record showing a year-month, a
 * day and a title labelled by the record's type and status. Each row has a date block that appears
 * only when the record's order date differs from the row above, so a run of equal adjacent dates
 * reads as one group. Button and row taps are passed to the UserWorkOnClickcallBack set through
 * setI. The one exception is an upload tap with no logged-in user, which opens the login screen
 * instead.
 */
package zw.app.core.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zw.snail.aibaoshuo.activity.R;
import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import java.util.List;

import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.utils.callback.UserWorkOnClickcallBack;

public class User_Work_Time_list_Adapter extends BaseAdapter {

	/**
	 * Backing list, read by position and by its previous neighbour in getView; getCount returns
	 * zero when it is null or empty.
	 */
	public List<ReadBook> li = null;
	Context context;
	UserWorkOnClickcallBack callback;

	/**
	 * Must be set before rows are tapped, since the row and button handlers call it directly.
	 */
	public void setI(UserWorkOnClickcallBack rc) {
		callback = rc;
	}

	public User_Work_Time_list_Adapter(Context con, List<ReadBook> listb) {
		context = con;
		li = listb;
	}

	public int getCount() {
		return li != null && li.size() > 0 ? li.size() : 0;
	}

	public Object getItem(int position) {
		return li.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder vh = new ViewHolder();
		// Child views are looked up only when a new row is inflated; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.user_works_time_list_item, null);
			vh.left_point = (ImageView) convertView
					.findViewById(R.id.left_point);
			vh.left_data = (LinearLayout) convertView
					.findViewById(R.id.left_data);
			vh.title = (TextView) convertView.findViewById(R.id.txt_title);
			vh.yearM = (TextView) convertView.findViewById(R.id.left_year_m);
			vh.day = (TextView) convertView.findViewById(R.id.left_day);

			vh.right_foot = (LinearLayout) convertView
					.findViewById(R.id.right_foot);
			vh.right_oper = (LinearLayout) convertView
					.findViewById(R.id.right_oper);
			vh.rl_right = (RelativeLayout) convertView
					.findViewById(R.id.rl_right);

			vh.upload = (Button) convertView.findViewById(R.id.btn_upload);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final ReadBook temp = li.get(position);
			// The day label is characters 6 and 7 of the order date and the month label is the
			// first seven characters of getDate, so these strings need at least 8 and 7 characters
			// or substring throws.
			String update = temp.getOrder_date();
			String year_m = temp.getDate().substring(0, 7);
			String daytext = update.substring(6, 8);
			vh.yearM.setText(year_m);
			vh.day.setText(daytext);
			vh.title.setText(temp.getTitle());

			// Listeners are set again on each bind so that a recycled row reports the record it
			// now shows, captured as temp.
			vh.upload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (!Config.userIsLogin(context)) {
						Intent in = new Intent(context, LoginActivity.class);
						context.startActivity(in);
					} else {
						callback.setUploadStatus(temp);
					}
				}
			});
			// Status 1 shows the operation panel and hides the footer; status 2 or any other value
			// does the reverse. The title gets a suffix for the status (local, uploaded, reviewed)
			// and the type (1 read aloud, 2 free, 3 reader). A type other than 1 to 3 keeps the
			// plain title and leaves both panels as the recycled row had them.
			if (temp.getType() == 1) {

				if (temp.getStatus() == 1) {
					vh.right_foot.setVisibility(View.GONE);
					vh.right_oper.setVisibility(View.VISIBLE);
					vh.title.setText(temp.getTitle() + "(本地)朗读");
				} else if (temp.getStatus() == 2) {
					vh.right_foot.setVisibility(View.VISIBLE);
					vh.right_oper.setVisibility(View.GONE);
					vh.title.setText(temp.getTitle() + "(已上传)朗读");
				} else {
					vh.right_foot.setVisibility(View.VISIBLE);
					vh.right_oper.setVisibility(View.GONE);
					vh.title.setText(temp.getTitle() + "(已审核)朗读");
				}
			} else if (temp.getType() == 2) {
				if (temp.getStatus() == 1) {
					vh.right_foot.setVisibility(View.GONE);
					vh.right_oper.setVisibility(View.VISIBLE);
					vh.title.setText(temp.getTitle() + "(本地)自由");
				} else if (temp.getStatus() == 2) {
					vh.right_foot.setVisibility(View.VISIBLE);
					vh.right_oper.setVisibility(View.GONE);
					vh.title.setText(temp.getTitle() + "(已上传)自由");
				} else {
					vh.right_foot.setVisibility(View.VISIBLE);
					vh.right_oper.setVisibility(View.GONE);
					vh.title.setText(temp.getTitle() + "(已审核)自由");
				}
			} else if (temp.getType() == 3) {
				if (temp.getStatus() == 1) {
					vh.right_foot.setVisibility(View.GONE);
					vh.right_oper.setVisibility(View.VISIBLE);
					vh.title.setText(temp.getTitle() + "(本地)读本");
				} else if (temp.getStatus() == 2) {
					vh.right_foot.setVisibility(View.VISIBLE);
					vh.right_oper.setVisibility(View.GONE);
					vh.title.setText(temp.getTitle() + "(已上传)读本");
				} else {
					vh.right_foot.setVisibility(View.VISIBLE);
					vh.right_oper.setVisibility(View.GONE);
					vh.title.setText(temp.getTitle() + "(已审核)读本");
				}
			}

			vh.rl_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.setOnClick(temp);
				}
			});
			vh.rl_right.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					callback.setOnLongClick(temp);
					// The long press is consumed, so lifting the finger does not also deliver the
					// click to setOnClick.
					return true;
				}
			});

			// Only the previous row is compared. For example, order dates X, X, Y show the date
			// block on rows 0 and 2 and the point on row 1.
			if (position == 0) {
				vh.left_data.setVisibility(View.VISIBLE);
				vh.left_point.setVisibility(View.GONE);
			} else {
				if (temp.getOrder_date().equals(
						li.get(position - 1).getOrder_date())) {
					vh.left_data.setVisibility(View.GONE);
					vh.left_point.setVisibility(View.VISIBLE);
				} else {
					vh.left_data.setVisibility(View.VISIBLE);
					vh.left_point.setVisibility(View.GONE);
				}
			}

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	public class ViewHolder {
		ImageView left_point;
		LinearLayout left_data;
		TextView title;
		TextView yearM;
		TextView day;
		LinearLayout right_foot;
		LinearLayout right_oper;
		RelativeLayout rl_right;
		Button upload;
	}

	/**
	 * Replaces the list without notifyDataSetChanged, so the caller has to trigger the refresh.
	 */
	public void setData(List<ReadBook> listb) {
		li = listb;
	}
}
