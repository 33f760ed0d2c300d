/*
 * Lists doctors from a DoctorBean list, one row each, showing avatar, name, hospital, department
 * and title. getView reuses a recycled row when one is passed in, looks up its views again, and
 * shows the add view only when the doctor's phone is a key in the contact map held by
 * MyAcpplication. The list reference can be replaced through setClist.
 */
package com.prilavia.baiheyisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.constant;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class tongxiaoOrtongyuanAdapter extends BaseAdapter {
    private Context context;
    private List<DoctorBean> dlist;
    private LayoutInflater inflater;
    private ImageOptions imageAvatarOptions;

    public tongxiaoOrtongyuanAdapter(Context context, List<DoctorBean> dlist) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dlist = dlist;
        this.imageAvatarOptions = SystemUtils.getAvatarOptions();
    }

    public List<DoctorBean> getClist() {
        return dlist;
    }

    /**
     * Only the reference is replaced; the adapter does not refresh the list view by itself.
     */
    public void setClist(List<DoctorBean> clist) {
        this.dlist = clist;
    }

    @Override
    public int getCount() {
        return dlist.size();
    }

    @Override
    public Object getItem(int position) {
        return dlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoctorBean cb = dlist.get(position);
        // A recycled row skips inflation, but every view is still found by id on each call because
        // no holder is kept in the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tongyuan_doctor, null);
        }
        ImageView cdoctor_iv_avatar = (ImageView) convertView.findViewById(R.id.cdoctor_iv_avatar);
        TextView cdoctor_tv_name = (TextView) convertView.findViewById(R.id.cdoctor_tv_name);
        TextView cdoctor_tv_hospital = (TextView) convertView.findViewById(R.id.cdoctor_tv_hospital);
        TextView cdoctor_tv_keshi = (TextView) convertView.findViewById(R.id.cdoctor_tv_keshi);
        TextView cdoctor_tv_zhicheng = (TextView) convertView.findViewById(R.id.cdoctor_tv_zhicheng);
        TextView cdoctor_btn_add = (TextView) convertView.findViewById(R.id.cdoctor_btn_add);
        String usernick = cb.getName();
        String useravatar = cb.getPicture();
        String hospital = cb.getHospital();
        String keshi = cb.getKeshi();
        String zhicheng = cb.getZhicheng();
        // The avatar URL is constant.bigpic followed by the doctor's picture path.
        x.image().bind(cdoctor_iv_avatar, constant.bigpic + useravatar, SystemUtils.getAvatarOptions());
        cdoctor_tv_name.setText(usernick);
        cdoctor_tv_hospital.setText(hospital);
        cdoctor_tv_keshi.setText(keshi);
        cdoctor_tv_zhicheng.setText(zhicheng);
        // The contact map is checked by phone number: a doctor whose phone is a key gets this view
        // shown, and any other doctor gets it set to GONE so it takes no space. This relies on
        // getInstance, which is set in MyAcpplication.onCreate.
        if (MyAcpplication.getInstance().getContactList().containsKey(cb.getPhone())) {
            cdoctor_btn_add.setVisibility(View.VISIBLE);
        } else {
            cdoctor_btn_add.setVisibility(View.GONE);
        }
        return convertView;
    }


}
