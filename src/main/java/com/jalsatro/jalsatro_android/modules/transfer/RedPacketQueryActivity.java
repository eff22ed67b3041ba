/*
 * Shows a user's red packet records in two tabs, "sent" and "received", each loaded from the
 * network and drawn as a header plus a list. onCreate builds both QueryFragment instances once and
 * picks the starting tab from the launching URI's "type" parameter by simulating a tab tap. Each
 * tap swaps the matching fragment into mainFrame and restyles the two tab labels. A fragment
 * subscribes to the query when its view is created and stops when the view is destroyed. Results
 * go to setupViews, which fills the header and hands the detail rows to QueryAdapter.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.transfer.RedpacketQueryBean;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * 红包详情页面
 */
public class RedPacketQueryActivity extends BaseActivity {

    private TextView tvRecordSent;
    private TextView tvRecordReceived;
    /**
     * Created once in onCreate and reused by getFragment on every tab switch, so each fragment
     * keeps its list views and last data between switches.
     */
    private QueryFragment sentFrame;
    private QueryFragment receivedFrame;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_query);

        findViewById(R.id.back).setOnClickListener(v -> finish());

        tvRecordSent = findViewById(R.id.redpacket_send);
        tvRecordReceived = findViewById(R.id.redpacket_received);
        // Each handler swaps the fragment first, then marks its own label with redpacket_bg and
        // the left or right rounded background; the other label gets redpacket_text and resource
        // 0, which clears its background.
        tvRecordSent.setOnClickListener(v -> {
            replaceFrame("sent");
            tvRecordSent.setTextColor(getResources().getColor(R.color.redpacket_bg));
            tvRecordSent.setBackgroundResource(R.drawable.bg_redpacket_query_left);
            tvRecordReceived.setTextColor(getResources().getColor(R.color.redpacket_text));
            tvRecordReceived.setBackgroundResource(0);
        });
        tvRecordReceived.setOnClickListener(v -> {
            replaceFrame("received");
            tvRecordSent.setTextColor(getResources().getColor(R.color.redpacket_text));
            tvRecordSent.setBackgroundResource(0);
            tvRecordReceived.setTextColor(getResources().getColor(R.color.redpacket_bg));
            tvRecordReceived.setBackgroundResource(R.drawable.bg_redpacket_query_right);
        });
        sentFrame = QueryFragment.newInstance("sent");
        receivedFrame = QueryFragment.newInstance("received");

        // The launching intent must carry a data URI with a "type" query parameter, because
        // switching on a null String throws NullPointerException; any value other than "sent" or
        // "received" leaves mainFrame empty until the user taps a tab.
        switch (getIntent().getData().getQueryParameter("type")) {
            case "sent":
                // performClick runs the same listener as a real tap, so the first tab gets the
                // same styling as a later switch.
                tvRecordSent.performClick();
                break;
            case "received":
                tvRecordReceived.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * replace removes whichever fragment is in mainFrame, which destroys its view and, through
     * onDestroyView, cancels its query.
     */
    private void replaceFrame(String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFrame, getFragment(tag))
                .commit();
    }

    /**
     * Returns null for any other tag; only the two click listeners call it, with "sent" or
     * "received".
     */
    private Fragment getFragment(String tag) {
        Fragment f = null;
        switch (tag) {
            case "sent":
                f = sentFrame;
                break;
            case "received":
                f = receivedFrame;
                break;
        }
        return f;
    }

    public static class QueryFragment extends Fragment {
        private XRecyclerView rootList;
        private QueryAdapter adapter;
        private View header;
        private Subscription mQuery;

        /**
         * The type goes into the fragment arguments and is read back in onViewCreated as the
         * query's type parameter.
         */
        public static QueryFragment newInstance(String type) {
            QueryFragment queryFragment = new QueryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            queryFragment.setArguments(bundle);
            return queryFragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The list is built only once per fragment instance; when the fragment comes back, the
            // same list, header and adapter are returned and show the previous data until the new
            // query delivers.
            if (rootList == null) {
                rootList = new XRecyclerView(getContext());
                rootList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                rootList.setPullRefreshEnabled(false);
                rootList.setLayoutManager(new LinearLayoutManager(getContext()));
                // Inflating with rootList as parent but false for attach gives the header list
                // layout params; addHeaderView then shows it above the detail rows.
                header = inflater.inflate(R.layout.header_redpacket_query, rootList, false);
                rootList.addHeaderView(header);
                adapter = new QueryAdapter();
                rootList.setAdapter(adapter);
            }
            return rootList;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String type = getArguments().getString("type");
            // This runs every time the view is attached, so each tab switch queries again; the query
            // ends with the view. The first request accepts a cached response of any age, since
            // max-stale is Integer.MAX_VALUE; the network request is passed to refreshWith.
            mQuery = CacheOb.create(Api.get().redpacketQuery("only-if-cached, max-stale=" + Integer.MAX_VALUE, type))
                    .refreshWith(Api.get().redpacketQuery(Api.NETWORK_VALUE, type))
                    .compose(new NetTransformer<>("data", RedpacketQueryBean.class))
                    .subscribe(new NetSubscriber<>(o -> setupViews(o)));
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Cancelling here keeps setupViews from touching header views after the view is gone.
            mQuery.unsubscribe();
        }

        private void setupViews(RedpacketQueryBean redpacketQueryBean) {
            ((AvatarImageView) header.findViewById(R.id.avatar)).setAddr(redpacketQueryBean.avatar);
            ((TextView) header.findViewById(R.id.desc)).setText(redpacketQueryBean.desc);
            // The amount and its units are joined into one string, and only the units part is
            // shrunk to half size and coloured bcLightBlack. For example, amount "12.50" (length
            // 5) with a three-character unit gives spans from index 5 to 8.
            SpannableString amountText = new SpannableString(redpacketQueryBean.amount + redpacketQueryBean.amount_units);
            amountText.setSpan(new RelativeSizeSpan(0.5f), redpacketQueryBean.amount.length(), redpacketQueryBean.amount.length() + redpacketQueryBean.amount_units.length(), 0);
            amountText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bcLightBlack)), redpacketQueryBean.amount.length(), redpacketQueryBean.amount.length() + redpacketQueryBean.amount_units.length(), 0);
            ((TextView) header.findViewById(R.id.amount)).setText(amountText);
            // setDatas only swaps the list reference, so this notify is what makes the list
            // redraw.
            adapter.setDatas(redpacketQueryBean.details);
            adapter.notifyDataSetChanged();
        }
    }

    public static class QueryAdapter extends RecyclerView.Adapter<QueryAdapter.ViewHolder> {
        /**
         * Starts empty so getItemCount returns 0 before the first result arrives.
         */
        private List<RedpacketQueryBean.DetailsBean> mDatas = new ArrayList<>();

        public void setDatas(List<RedpacketQueryBean.DetailsBean> data) {
            // Keeps the caller's list as given rather than a copy; the caller must call
            // notifyDataSetChanged afterwards.
            mDatas = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_query_redpacket, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RedpacketQueryBean.DetailsBean detailsBean = mDatas.get(position);
            holder.title.setText(detailsBean.title);
            holder.time.setText(detailsBean.time);
            holder.amount.setText(detailsBean.amount);
            holder.tip.setText(detailsBean.tip);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Looks up the four row TextViews once per inflated row so binding does no view lookups.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView time;
            public TextView amount;
            public TextView tip;

            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                time = itemView.findViewById(R.id.time);
                amount = itemView.findViewById(R.id.amount);
                tip = itemView.findViewById(R.id.tip);
            }
        }
    }
}
