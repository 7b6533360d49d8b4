/*
 * Offers two ways to start reading: a free-reading screen and a guided screen chosen by class
 * type, each opened for a result. If Config.ACTIVITY_FLG is set when the view is built, the guided
 * screen opens at once. Every returned result forwards a non-empty Bimp.callPage to the host
 * activity through FragmentCallback.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zw.snail.aibaoshuo.activity.R;

import zw.app.core.base.BaseFragment;
import zw.app.core.db.Config;
import zw.app.core.utils.callback.FragmentCallback;
import zw.app.core.utils.create.Bimp;

public class FramentReadStart extends BaseFragment {

	Context context;
	LinearLayout freedom, daodu;

	public FramentReadStart() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.read_start, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context=getActivity().getApplicationContext();
		initUI(view);
		init();
	}

	public void initUI(View view) {
		freedom = (LinearLayout) view.findViewById(R.id.read_freedom);
		daodu = (LinearLayout) view.findViewById(R.id.read_daodu);
		// The flag is cleared before launching, so the automatic jump happens once each time some
		// code sets it.
		if(!"".equals(Config.ACTIVITY_FLG))
		{
			Config.ACTIVITY_FLG="";
			Intent in=new Intent(context,N_FramentClassType.class);
			startActivityForResult(in, 100);
		}
	}

	public void init() {
		freedom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context,N_FreedomRead_Activity.class);
				startActivityForResult(in, 100);
				}
			});
		daodu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context,N_FramentClassType.class);
				startActivityForResult(in, 100);
			 }
		});
		}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The host activity must implement FragmentCallback or the cast throws; the bundle carries
		// the page under currCallPage.
		if(!"".equals(Bimp.callPage))
		{
			Bundle bundle=new Bundle();
			bundle.putString("currCallPage", Bimp.callPage);
			((FragmentCallback) getActivity()).onFragmentCallback(FramentReadStart.this, 0, bundle);
		}
	};
}
