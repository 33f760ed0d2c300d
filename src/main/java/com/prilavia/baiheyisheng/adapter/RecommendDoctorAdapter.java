/*
 * Shows recommended doctors from a DoctorBean list, one row each in list order, with avatar, name,
 * hospital, keshi and zhicheng. Tapping a row's chat area opens CommentDoctorInfoActivity with the
 * doctor's phone passed as hxid. setClist can swap the backing list.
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

//推荐好友适配器
public class RecommendDoctorAdapter
		extends BaseAdapter
{

	private List<DoctorBean> dlist;
	private Context context;
	private LayoutInflater inflater;
	private ImageOptions imageAvatarOptions;

	public RecommendDoctorAdapter(Context context, List<DoctorBean> dlist)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dlist = dlist;
		imageAvatarOptions = SystemUtils.getAvatarOptions();
	}

	public List<DoctorBean> getClist()
	{
		return dlist;
	}

	/**
	 * Replaces the list reference; getCount and getView read the new list on their next call, but
	 * rows on screen change only after the adapter is notified of the change.
	 */
	public void setClist(List<DoctorBean> clist)
	{
		this.dlist = clist;
	}

	@Override
	public int getCount()
	{
		return dlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dlist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final DoctorBean cb = dlist.get(position);
		// A recycled row is reused, but every child view is looked up again and every text, image
		// and listener is set again, so nothing carries over from the row's previous doctor.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_contact_doctor, null);
		RelativeLayout cdoctor_rl_chat = (RelativeLayout) convertView
				.findViewById(R.id.cdoctor_rl_chat);
		ImageView cdoctor_iv_avatar = (ImageView) convertView
				.findViewById(R.id.cdoctor_iv_avatar);
		TextView cdoctor_tv_name = (TextView) convertView
				.findViewById(R.id.cdoctor_tv_name);
		TextView cdoctor_tv_hospital = (TextView) convertView
				.findViewById(R.id.cdoctor_tv_hospital);
		TextView cdoctor_tv_keshi = (TextView) convertView
				.findViewById(R.id.cdoctor_tv_keshi);
		TextView cdoctor_tv_zhicheng = (TextView) convertView
				.findViewById(R.id.cdoctor_tv_zhicheng);
		TextView view = (TextView) convertView.findViewById(R.id.header);
		View view_temp = (View) convertView.findViewById(R.id.view_temp);

		String usernick = cb.getName();
		String useravatar = cb.getPicture();
		// 获取用户医院，科室，职称
		String hospital = cb.getHospital();
		String keshi = cb.getKeshi();
		String zhicheng = cb.getZhicheng();

		// 设置用户头像
		x.image()
				.bind(cdoctor_iv_avatar, constant.bigpic + useravatar,
						SystemUtils.getAvatarOptions());
		cdoctor_tv_name.setText(usernick);
		cdoctor_tv_hospital.setText(hospital);
		cdoctor_tv_keshi.setText(keshi);
		cdoctor_tv_zhicheng.setText(zhicheng);

		cdoctor_rl_chat.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(context, CommentDoctorInfoActivity.class);
				// This flag lets startActivity succeed when context is not an Activity, such as
				// the application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bd = new Bundle();
				// The detail screen receives the phone number under the hxid key, the same key
				// used by the friend list.
				bd.putString("hxid", cb.getPhone());
				intent.putExtras(bd);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}
