/*
 * Shows a device's safe areas in a RecyclerView and opens the edit screen to add an area or change
 * a tapped one. The list is requested through the presenter on every onResume, so coming back from
 * the edit screen reloads it. The presenter answers via showSafeAreas or safeAreaIsEmpty, which
 * swap between the list and the empty layout. The add button hides once five or more areas exist.
 */
package com.aldetec.gps.view.device.safearea;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldetec.gps.R;
import com.aldetec.gps.db.model.DeviceSafeArea;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.widget.FontHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.device_safe_area_list_activity)
public class DeviceSafeAreaListActivity extends BaseActivity implements IDeviceSafeAreaListView{

	@ViewById protected TextView tvTitle;
	@ViewById protected ImageView ivLeft;
	@ViewById protected ImageView ivRight;
	@ViewById protected RecyclerView rvSafeArea;
	@ViewById protected LinearLayout llEmptySafeArea;

	@Extra protected String deviceId;

	private Adapter adapter;
	private DeviceSafeAreaListPresenter safeAreaListPresenter;

	@AfterViews
	protected void afterViews(){
		tvTitle.setText(R.string.safe_area);
		rvSafeArea.setLayoutManager(new LinearLayoutManager(this));
		adapter = new Adapter();
		rvSafeArea.setAdapter(adapter);

		// Built in afterViews, which AndroidAnnotations runs before onResume, so the presenter
		// exists by the first reqSafeAreaList call.
		safeAreaListPresenter = new DeviceSafeAreaListPresenter(this, this);
	}

	@Click(R.id.ivLeft)
	protected void onIvLeftClick(){
		finish();
	}

	@Click(R.id.ivRight)
	protected void onIvRightClick(){
		DeviceSafeAreaEditActivity.startAdd(this, deviceId);
	}

	@Override
	protected boolean onBackKeyDown() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		safeAreaListPresenter.reqSafeAreaList(deviceId);
	}

	@Override
	public void showSafeAreas(List<DeviceSafeArea> safeAreas) {
		adapter.setSafeAreas(safeAreas);
		rvSafeArea.setVisibility(View.VISIBLE);
		llEmptySafeArea.setVisibility(View.GONE);
		// This screen caps the count at five: with 5 or more areas the add button is removed, with
		// 4 it stays visible.
		if (safeAreas.size() >= 5){
			ivRight.setVisibility(View.GONE);
		}else{
			ivRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void safeAreaIsEmpty() {
		// Only the two containers are toggled here; the add button keeps whatever visibility it
		// had.
		llEmptySafeArea.setVisibility(View.VISIBLE);
		rvSafeArea.setVisibility(View.GONE);
	}

	private class Adapter extends RecyclerView.Adapter<ViewHolder>{

		private List<DeviceSafeArea> safeAreas = new ArrayList<>();

		public void setSafeAreas(List<DeviceSafeArea> safeAreas){
			// Stores the caller's list by reference and redraws every row.
			this.safeAreas = safeAreas;
			notifyDataSetChanged();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_safe_area_list_item, parent, false);
			// The app font is applied once per inflated row here, not again on each bind.
			FontHelper.applyFont(view);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final DeviceSafeArea safeArea = safeAreas.get(position);
			// The checks run in order, so a name containing both texts gets the home logo, and any
			// other name gets the generic one.
			if (safeArea.getName().contains("家")){
				holder.ivSafeAreaLogo.setImageResource(R.drawable.device_safe_area_logo_home);
			}else if (safeArea.getName().contains("公司")){
				holder.ivSafeAreaLogo.setImageResource(R.drawable.device_safe_area_logo_company);
			}else{
				holder.ivSafeAreaLogo.setImageResource(R.drawable.device_safe_area_logo_other);
			}
			holder.tvName.setText(safeArea.getName());
			holder.tvRadius.setText(getString(R.string.safe_area_radius, safeArea.getRadius()));
			// The listener captures this row's area and hands its id, name, coordinates and radius
			// to the modify entry of the edit screen.
			holder.view.setOnClickListener(v ->
					DeviceSafeAreaEditActivity.startModify(DeviceSafeAreaListActivity.this, deviceId, safeArea.getAreaId(), safeArea.getName(), safeArea.getLat(), safeArea.getLng(), safeArea.getRadius()));
		}

		@Override
		public int getItemCount() {
			return safeAreas.size();
		}
	}

	private class ViewHolder extends RecyclerView.ViewHolder{

		View view;
		ImageView ivSafeAreaLogo;
		TextView tvName;
		TextView tvRadius;

		public ViewHolder(View itemView) {
			super(itemView);
			view = itemView;
			ivSafeAreaLogo = (ImageView) itemView.findViewById(R.id.iv_safe_area_logo);
			tvName = (TextView) itemView.findViewById(R.id.tv_safe_area_name);
			tvRadius = (TextView) itemView.findViewById(R.id.tv_safe_area_radius);
		}
	}
}
