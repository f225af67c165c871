/*
 * Stand-in for Google Maps' map fragment (the Play services SDK cannot be had): its view is the
 * stand-in map, and getMap gives the map once the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapView view = new MapView(inflater.getContext());
		map = view.map;
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
