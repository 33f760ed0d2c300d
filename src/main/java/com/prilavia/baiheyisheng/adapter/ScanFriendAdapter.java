/*
 * Lists the user's friends as DoctorBean rows in list order, each with avatar, name, hospital,
 * keshi and zhicheng. Tapping a row's chat area opens CommentDoctorInfoActivity with the doctor's
 * phone passed as hxid.
 */
package com.prilavia.baiheyisheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.CommentDoctorInfoActivity;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.constant;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

//我的好友适配器
public class ScanFriendAdapter
		extends BaseAdapter
{
	List<DoctorBean> dList;
	Context context;
	private ImageOptions imageOptions;
	private LayoutInflater inflater;

	public ScanFriendAdapter(Context context, List<DoctorBean> dList)
	{
		this.context = context;
		this.dList = dList;
		imageOptions = SystemUtils.getAvatarOptions();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return dList.size();
	}

	@Override
	public DoctorBean getItem(int position)
	{
		return dList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final DoctorBean db = dList.get(position);
		// The holder is local to this call and only groups the view lookups; it is not stored on
		// the view for later reuse.
		ViewHolder viewHolder = new ViewHolder();

		// Every call inflates a new row and ignores convertView. With a null parent, the root's
		// layout_ attributes from the XML are not applied to the inflated row.
		View view = inflater.inflate(R.layout.item_contact_doctor, null, false);
		viewHolder.cdoctor_iv_avatar = (ImageView) view.findViewById(R.id.cdoctor_iv_avatar);
		viewHolder.cdoctor_tv_name = (TextView) view.findViewById(R.id.cdoctor_tv_name);
		viewHolder.cdoctor_tv_hospital = (TextView) view.findViewById(R.id.cdoctor_tv_hospital);
		viewHolder.cdoctor_tv_keshi = (TextView) view.findViewById(R.id.cdoctor_tv_keshi);
		viewHolder.cdoctor_tv_zhicheng = (TextView) view.findViewById(R.id.cdoctor_tv_zhicheng);
		viewHolder.cdoctor_rl_chat = (RelativeLayout) view.findViewById(R.id.cdoctor_rl_chat);

		x.image().bind(viewHolder.cdoctor_iv_avatar, constant.bigpic + db.getPicture(),
				imageOptions);

		viewHolder.cdoctor_tv_name.setText(db.getName());
		viewHolder.cdoctor_tv_hospital.setText(db.getHospital());
		viewHolder.cdoctor_tv_keshi.setText(db.getKeshi());
		viewHolder.cdoctor_tv_zhicheng.setText(db.getZhicheng());

		viewHolder.cdoctor_rl_chat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// The new-task flag lets this start from a context that is not an Activity.
				intent.setClass(context, CommentDoctorInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bd = new Bundle();
				// The phone number is passed as hxid, matching the recommended-doctor list, so
				// both lists open the same detail screen the same way.
				bd.putString("hxid", db.getPhone());
				intent.putExtras(bd);
				context.startActivity(intent);
			}
		});

		return view;
	}

	static class ViewHolder
	{
		private ImageView cdoctor_iv_avatar;
		private TextView cdoctor_tv_name;
		private TextView cdoctor_tv_hospital;
		private TextView cdoctor_tv_keshi;
		private TextView cdoctor_tv_zhicheng;
		private RelativeLayout cdoctor_rl_chat;
	}

}
