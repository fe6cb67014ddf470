/*
 * Shows the account's alarm messages in a list with pull-to-refresh and load-more, and opens a
 * device map from some rows. afterViews creates a MsgListPresenter, links the refresh gesture to
 * loadHistory and the load-more event to loadMoreHistory, and installs the adapter. The presenter
 * then calls setMsgList with the whole merged list and stopRefresh to end the loading indicators.
 * The first load runs when the fragment first becomes visible, so it relies on afterViews having
 * created the presenter by then. Each row looks up its device through the presenter and passes the
 * device's logo URL into a per-holder stream.
 */
package com.aldetec.gps.view.main.msglist;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldetec.gps.R;
import com.aldetec.gps.TimeUtils;
import com.aldetec.gps.db.model.AccountDevice;
import com.aldetec.gps.net.model.Msg;
import com.aldetec.gps.view.device.map.DeviceMapActivity_;
import com.aldetec.gps.widget.CircleProgressBar;
import com.aldetec.gps.widget.FontHelper;
import com.aldetec.gps.widget.LazyFragment;
import com.aldetec.gps.widget.recyclerview.RecyclerViewLoadMore;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

@EFragment(R.layout.main_msg_list_fragment)
public class MsgListFragment extends LazyFragment implements IMsgListView {

    private static final String TAG = "MsgListFragment";

    @ViewById
    protected SwipeRefreshLayout srlMsg;
    @ViewById
    protected RecyclerViewLoadMore rvlmMsg;
    @ViewById
    protected CircleProgressBar cpv;
    @ViewById
    protected View emptyView;

    private MsgListPresenter msgListPresenter;

    private Adapter adapter;

    @AfterViews
    protected void afterViews() {
        msgListPresenter = new MsgListPresenter(getContext(), this);

        // A pull always reloads from page 1, so the presenter replaces the shown list instead of
        // appending to it.
        srlMsg.setOnRefreshListener(msgListPresenter::loadHistory);
        srlMsg.setColorSchemeResources(R.color.welcome_bg_1);

        rvlmMsg.setItemAnimator(new DefaultItemAnimator());
        rvlmMsg.setHasFixedSize(true);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvlmMsg.setLayoutManager(mLayoutManager);
        rvlmMsg.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The refresh gesture is allowed only while the first item is visible at the top.
                // A downward swipe in mid-list scrolls the list instead of starting a reload.
                srlMsg.setEnabled(mLayoutManager.findFirstVisibleItemPosition() == 0);
            }
        });
        rvlmMsg.setOnLoadMoreListener(() -> {
            // Shows the same spinner as a pull-refresh while the next page loads. stopRefresh
            // hides it and calls loadMoreFinish.
            srlMsg.setRefreshing(true);
            msgListPresenter.loadMoreHistory();
        });
        // The list shows emptyView when the adapter has no items.
        rvlmMsg.setEmptyView(emptyView);

        adapter = new Adapter();
        rvlmMsg.setAdapter(adapter);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        msgListPresenter.loadHistory();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    protected String getFlag() {
        return TAG;
    }

    /**
     * The presenter calls this after both a successful load and a failed one. It resets the swipe
     * spinner, the circular progress view and the load-more state together.
     */
    @Override
    public void stopRefresh() {
        srlMsg.setRefreshing(false);
        cpv.setVisibility(View.INVISIBLE);
        rvlmMsg.loadMoreFinish();
    }

    @Override
    public void setMsgList(List<Msg> msgList) {
        adapter.setMsgList(msgList);
    }

    private class Adapter extends RecyclerViewLoadMore.Adapter<ViewHolder> {

        private List<Msg> msgList;

        public Adapter() {
            this.msgList = new ArrayList<>();
        }

        /**
         * Keeps the given list by reference and redraws every row. The presenter builds a new list
         * for each response.
         */
        public void setMsgList(List<Msg> msgList) {
            this.msgList = msgList;
            notifyDataSetChanged();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_msg_list_item, parent, false);
            FontHelper.applyFont(view);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolderAsItem(ViewHolder holder, int position) {
            final Msg msg = msgList.get(position);
            // The device is fetched from the DAO on every bind, using the message's deviceId.
            final AccountDevice device = msgListPresenter.getDevice(msg.deviceId);
            holder.setFaceLogo(device.getFaceLogo());
            holder.tvTitle.setText(msg.alarmTitle);
            holder.tvMsg.setText(msg.alarmMsg);
            holder.tvTime.setText(TimeUtils.getTimeYYYY_MM_DD_HH_mm_ssZoneZero2Local(msg.gpsTime));

            // Alarm types 1 and 3 open the map for the row's device. Every other type clears the
            // listener, because a recycled holder would otherwise keep the click handler from its
            // previous row.
            switch (msg.alarmType) {
                case 1:
                    holder.itemView.setOnClickListener(v -> {
                        DeviceMapActivity_.intent(getContext()).deviceId(device.getDeviceId()).start();
                    });
                    break;
                case 3:
                    holder.itemView.setOnClickListener(v -> {
                        DeviceMapActivity_.intent(getContext()).deviceId(device.getDeviceId()).start();
                    });
                    break;
                default:
                    holder.itemView.setOnClickListener(null);
                    break;
            }
        }

        @Override
        protected int getItemCountAsItems() {
            return msgList.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each holder has its own stream, so repeated logos are only detected for the messages
         * this holder shows one after another.
         */
        private PublishSubject<String> faceLogoStream = PublishSubject.create();
        protected SimpleDraweeView sdvDeviceLogo;
        protected TextView tvTitle;
        protected TextView tvTime;
        protected TextView tvMsg;

        public ViewHolder(View itemView) {
            super(itemView);
            sdvDeviceLogo = (SimpleDraweeView) itemView.findViewById(R.id.sdv_device_logo);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
            initFaceLogoStream();
        }

        private void initFaceLogoStream() {
            // Null logos are dropped, so the previous image stays. distinctUntilChanged skips
            // reloading when a recycled row gets the same URL again.
            faceLogoStream.filter(s -> {
                return s != null;
            }).distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(faceLogoUrl -> {
                // 没有头像时清除上一条消息的图片
                Uri uri = faceLogoUrl.isEmpty() ? null : Uri.parse(faceLogoUrl);
                // An empty string gives a null Uri, which clears the image left over from the
                // holder's previous message.
                sdvDeviceLogo.setImageURI(uri);
            }, throwable -> {
                throwable.printStackTrace();
            });
        }

        public void setFaceLogo(String faceLogo) {
            faceLogoStream.onNext(faceLogo);
        }
    }

}
