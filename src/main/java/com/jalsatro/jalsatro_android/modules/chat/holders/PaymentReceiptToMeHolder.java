/*
 * Renders a payment receipt message. It parses the content and fills in the title, a relative
 * time, the currency icon and the amount with a smaller currency suffix. It then rebuilds a
 * key/value list from the receipt's description objects. Tapping the whole row routes to a URI
 * built from the receipt's action. The inflater is static and is reassigned by each constructor.
 */
package com.jalsatro.jalsatro_android.modules.chat.holders;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.PaymentReceiptMsg;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaymentReceiptToMeHolder extends BaseMsgHolder {

    private static LayoutInflater mInflater;

    private TextView mTitle;
    private TextView mTime;
    private ImageView mCurrencyIcon;
    private TextView mAmount;
    private LinearLayout mDescList;

    public PaymentReceiptToMeHolder(View itemView) {
        super(itemView);
        mInflater = LayoutInflater.from(itemView.getContext());
        mTitle = itemView.findViewById(R.id.title);
        mTime = itemView.findViewById(R.id.time);
        mCurrencyIcon = itemView.findViewById(R.id.currencyIcon);
        mAmount = itemView.findViewById(R.id.amount);
        mDescList = itemView.findViewById(R.id.descList);
    }

    @Override
    public void onBind(MsgHolderModel msg) {
        PaymentReceiptMsg paymentReceiptMsg = PaymentReceiptMsg.fromJson(msg.getContent());
        mTitle.setText(paymentReceiptMsg.getTitle());
        // Shows how long ago the message was created instead of an absolute timestamp.
        mTime.setText(BxUtils.durationToNow(msg.getCreatedAt()));
        Glide.with(itemView.getContext())
                .load(BxUtils.resolveImgUri(paymentReceiptMsg.getCurrency_icon()))
                .into(mCurrencyIcon);
        String amountStr = paymentReceiptMsg.getAmount();
        String currencyTypeStr = paymentReceiptMsg.getCurrency_type();
        SpannableString str= new SpannableString(amountStr + currencyTypeStr );
        // The span runs from the end of the amount to the end of the joined string, so only the
        // currency type shrinks to 35%. A three-character amount with a three-character type spans
        // indexes 3 to 6.
        str.setSpan(new RelativeSizeSpan(0.35F), amountStr.length(), amountStr.length() + currencyTypeStr.length(), 0);
        mAmount.setText(str);

        List<JsonObject> descListObj = paymentReceiptMsg.getDesc();
        // A recycled holder still has the previous receipt's rows, so they are cleared before
        // rebuilding, or rows would pile up.
        mDescList.removeAllViews();
        int count = descListObj.size();
        for (int i = 0; i < count; i ++) {
            View descItem = mInflater.inflate(R.layout.list_item_chat_payment_receipt_desc, mDescList, false);
            JsonObject object = descListObj.get(i);
            Set<Map.Entry<String, JsonElement>> entries = object.entrySet();

            // Every entry of one object writes into the same key and value views, so when an
            // object has several entries only the last one stays visible. getAsString expects each
            // value to be a JSON primitive.
            for (Map.Entry<String, JsonElement> entry : entries) {
                ((TextView) descItem.findViewById(R.id.key)).setText(entry.getKey());
                ((TextView) descItem.findViewById(R.id.value)).setText(entry.getValue().getAsString());
            }
            // Inflating against mDescList with attachToRoot false gives LinearLayout params. The
            // last row's bottom margin is zeroed so the list ends flush, while the other rows keep
            // the layout's margin.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) descItem.getLayoutParams();
            if (i == count - 1) {
                params.bottomMargin = 0;
                mDescList.addView(descItem, params);
            } else {
                mDescList.addView(descItem);
            }
        }

        // The click handler is replaced on every bind so it always routes to the current receipt's
        // action.
        itemView.setOnClickListener(view -> {
            Router.handle(itemView.getContext(), UriCreator.fromAction(paymentReceiptMsg.getAction()));
        });
    }


}
