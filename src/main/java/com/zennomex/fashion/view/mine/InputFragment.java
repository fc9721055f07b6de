/*
 * Single text-entry screen: the caller's bundle supplies a title, a hint and starting text, and
 * the submit button hands the edited text back to the calling activity under the "input" extra
 * with RESULT_OK, then finishes it. Every other click, refresh and model callback is left empty.
 */
package com.zennomex.fashion.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.custom.EditTextByClear;

import java.util.Observable;

public class InputFragment extends BaseFragment<JsonModel<NetHandler>> 
{
	@InjectView(R.id.hf_input)  private EditTextByClear hf_input;
	
	/**
	 * Filled from the bundle in initDataBundle; all three stay null when no bundle is given.
	 */
	@InjectData private String title;
	@InjectData private String hint;
	@InjectData private String input;

	@Override
	public int getLayoutID()
	{
		return R.layout.hf_input;
	}

	@Override
	public void initDataBundle(Bundle bundle)
	{
		if(bundle != null)
		{
			title = bundle.getString("title");
			hint  = bundle.getString("hint");
			input = bundle.getString("input");
		}
	}

	@Override
	public void viewCreated()
	{
		setHomeAction(false);
		setTitle(title);
		// Starting text wins over the hint: with input "" and hint "Name" the field shows the
		// hint, with input "Ann" it shows "Ann". With both null the field is left untouched.
		if(TextUtils.isEmpty(input))
		{
			if(hint != null)
			{
				hf_input.setHint(hint);
			}
		}
		else
		{
			hf_input.setText(input);
		}
	}

	@Override
	public void onResumeView()
	{
		
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.hf_submit:
				Intent it = new Intent();
				// The result uses the same "input" key as the bundle, so the caller can pass the
				// returned text back as the next starting text.
				it.putExtra("input", hf_input.getEditableText().toString());
				// The result is set before finish so the calling activity receives it.
				getActivity().setResult(Activity.RESULT_OK, it);
				getActivity().finish();
				
				break;
			default:
				
				break;
		}
		
	}

	@Override
	public void onRefreshComplete()
	{
		
	}

	@Override
	public void onActionBarItem(int itemid)
	{
		
	}

	@Override
	public void update(int reqid, Observable o, Object obj)
	{
		
	}

	@Override
	protected JsonModel<NetHandler> initJsonModel()
	{
		return null;
	}
}
