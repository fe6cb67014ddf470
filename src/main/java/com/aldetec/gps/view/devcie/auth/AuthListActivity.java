/*
 * Lists the authorizations of one device, with a delete button per row and a button that opens the
 * add screen for the same device. AndroidAnnotations injects the views and the device id extra,
 * then calls afterViews, which builds the adapter and presenter and asks for the list. The
 * presenter answers through showAuthList or showEmptyView, which swap between the list and the
 * empty panel. The list is fetched again on every resume and, after a delete succeeds, reloaded
 * from the local database.
 */
package com.aldetec.gps.view.devcie.auth;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldetec.gps.R;
import com.aldetec.gps.db.model.Auth;
import com.aldetec.gps.view.base.BaseActivity;
import com.aldetec.gps.widget.FontHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.device_auth_list_activity)
public class AuthListActivity extends BaseActivity implements IAuthListView {
    private AuthListPresenter authListPresenter;

    @ViewById
    protected ImageView ivLeft;

    @ViewById
    protected ImageView ivRight;

    @ViewById
    protected RecyclerView rvAuthList;

    @ViewById
    protected LinearLayout llEmptyInfo;

    @ViewById
    protected TextView tvTitle;

    /**
     * Filled from the launching intent, and the add screen is given the same id.
     */
    @Extra
    protected String deviceId;

    private Adapter adapter;

    /**
     * Runs once the layout is set during onCreate, so the presenter exists before onResume and
     * onDestroy use it. The adapter is attached before the request so that showAuthList always has
     * an adapter to fill.
     */
    @AfterViews
    protected void afterViews() {
        tvTitle.setText(R.string.authorization_manager);
        rvAuthList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter();
        rvAuthList.setAdapter(adapter);
        authListPresenter = new AuthListPresenter(this, this);
        authListPresenter.reqAuthList(deviceId);
    }

    @Click(R.id.iv_left)
    protected void onIvLeftClick() {
        finish();
    }

    @Click(R.id.iv_right)
    protected void onIvRightClick() {
        AuthAddActivity_.intent(this).deviceId(deviceId).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after the first afterViews request, and again when returning from
        // the add screen.
        authListPresenter.reqAuthListFromAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        authListPresenter.onDestroy();
    }

    @Override
    protected boolean onBackKeyDown() {
        return false;
    }

    @Override
    public void showEmptyView() {
        rvAuthList.setVisibility(View.GONE);
        llEmptyInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAuthList(List<Auth> authList) {
        llEmptyInfo.setVisibility(View.GONE);
        rvAuthList.setVisibility(View.VISIBLE);
        adapter.setAuthList(authList);
    }

    @Override
    public void onDelSuccess() {
        // Only the local copy is reread here, not the server's.
        authListPresenter.reqAuthListFromDb();
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Starts empty so that no rows are shown before the first result arrives.
         */
        private List<Auth> authList = new ArrayList<>();

        public Adapter() {
        }

        public void setAuthList(List<Auth> authList) {
            // Keeps the caller's list itself rather than a copy, and redraws every row.
            this.authList = authList;
            this.notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_auth_list_item, parent, false);
            FontHelper.applyFont(v);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Auth auth = authList.get(position);
            holder.tvAuthName.setText(auth.getAuthName());
            // The listener is set again on each bind because holders are reused for other rows,
            // and each listener captures the Auth shown at bind time.
            holder.btnDelete.setOnClickListener(v -> authListPresenter.delAuth(auth.getDeviceId(), auth.getAuthName()));
        }

        @Override
        public int getItemCount() {
            return authList.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        protected TextView tvAuthName;
        protected Button btnDelete;

        public ViewHolder(View v) {
            super(v);
            view = v;
            tvAuthName = (TextView) v.findViewById(R.id.tv_auth_name);
            btnDelete = (Button) v.findViewById(R.id.btn_delete);
        }
    }
}
