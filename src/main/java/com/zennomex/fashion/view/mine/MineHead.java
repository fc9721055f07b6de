/*
 * Builds the profile header placed above the list in the photo and product tabs. The constructor
 * inflates the header layout, injects its views and marks one tab as selected: status 0 is photo,
 * 1 good, 2 visit, and any other value selects none. updateHeadData fills in the name, the
 * signature, a message icon chosen by the unread count and the avatar.
 */
package com.zennomex.fashion.view.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.inject.Injector;
import com.zennomex.fashion.net.data.User;

public class MineHead
{
	/**
	 * The inflated header root; fragments add it to their list as a header view.
	 */
	private View head;
	
	@InjectView(R.id.hf_m_head)       private ImageView hf_m_head;
	@InjectView(R.id.hf_m_msg)        private ImageView hf_m_msg;
	@InjectView(R.id.hf_m_name)       private TextView hf_m_name;
	@InjectView(R.id.hf_m_signature)  private TextView hf_m_signature;
	@InjectView(R.id.hf_m_edit_btn)   private TextView hf_m_edit_btn;
	
	@InjectView(R.id.hf_tab_photo)    private TextView hf_tab_photo;
	@InjectView(R.id.hf_tab_good)     private TextView hf_tab_good;
	@InjectView(R.id.hf_tab_visit)    private TextView hf_tab_visit;
	
	public View getRoot()
	{
		return head;
	}
	
	@SuppressLint("InflateParams")
	public MineHead(Context context,int status)
	{
		head = LayoutInflater.from(context).inflate(R.layout.hf_mine_head,null,false);
		// Injection has to follow inflation because the annotated fields are looked up inside
		// head.
		Injector.injectObject(this, head);
		
		switch(status)
		{
			case 0:hf_tab_photo.setSelected(true);break;
			case 1:hf_tab_good.setSelected(true);break;
			case 2:hf_tab_visit.setSelected(true);break;
			default:break;
		}
	}
	
	public void updateHeadData(User user)
	{
		hf_m_name.setText(user.getScreen_name());
		// An empty or null signature is written as "", so a later update never leaves the previous
		// user's text in place.
		if(!TextUtils.isEmpty(user.getSignature()))
		{
			hf_m_signature.setText(user.getSignature());
		}
		else
		{
			hf_m_signature.setText("");
		}
		
		// A positive message count shows the msg01 icon, while zero or a negative count shows
		// msg00.
		if(user.getMsgCount()>0)
		{
			hf_m_msg.setImageResource(R.drawable.you_icon_msg01);
		}
		else
		{
			hf_m_msg.setImageResource(R.drawable.you_icon_msg00);
		}
		
		ImageWorker.instance().loadOvalImage(user.getAvatar(), hf_m_head,0);
	}
	
	
	
}
