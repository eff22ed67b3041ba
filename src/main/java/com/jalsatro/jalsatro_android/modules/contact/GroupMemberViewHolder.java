/*
 * Binds one group-member row: name, circular avatar loaded through Glide, a divider whose look
 * follows the dividerType chosen by GroupMemberAdapter, and a tap action. When the model's
 * canModify is set, a tap flips showBox on the shared model, asks the adapter to rebind that
 * position so the selection mark redraws, and then forwards the row view to the listener given at
 * construction. Otherwise the selection mark stays hidden and a tap opens a conversation with the
 * member through Router.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.contact.ContactItemModel;
import com.jalsatro.jalsatro_android.data.models.contact.GroupMemberItemModel;
import com.jalsatro.jalsatro_android.extras.glide.CircleTransformation;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GroupMemberViewHolder extends RecyclerView.ViewHolder {
    private AvatarImageView ivAvatar;
    private TextView tvName;
    private TextView tvDivider;

    // 分割线高度：20dp 与 0.5dp
    private int dp20;
    private int dp0P5;
    private TextView tvSelected;
    private View.OnClickListener itemClickListener;

    public GroupMemberViewHolder(View itemView, View.OnClickListener itemClickListener) {
        super(itemView);

        dp20 = DpUtils.dp2px(20);
        dp0P5 = DpUtils.dp2px(0.5f);
        ivAvatar = itemView.findViewById(R.id.iv_avatar);
        tvName = itemView.findViewById(R.id.tv_name);
        tvDivider = itemView.findViewById(R.id.tvDivider);
        tvSelected = itemView.findViewById(R.id.selected);
        this.itemClickListener = itemClickListener;
    }

    public void bind(final GroupMemberItemModel groupMemberItemModel, final GroupMemberAdapter adapter, final int position) {
        // These params are changed in place, and the requestLayout calls below make the new height
        // take effect.
        ViewGroup.LayoutParams params = tvDivider.getLayoutParams();
        // Reset on every bind because a recycled holder may still be GONE from the default branch.
        tvDivider.setVisibility(View.VISIBLE);
        tvName.setText(groupMemberItemModel.jalsatro.getNickname());

        Glide.with(itemView.getContext()).load(BxUtils.resolveImgUri(groupMemberItemModel.jalsatro.getAvatarUrl()))
                .transform(new CircleTransformation(itemView.getContext())).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivAvatar); // show avatar
        // TEXT gives a 20dp grey band showing the index letter. DIVIDER gives a 0.5dp line with no
        // text. Any other value hides the divider.
        switch (groupMemberItemModel.dividerType) {
            case ContactItemModel.TYPE_DIVIDER_TEXT:
                params.height = dp20;
                tvDivider.requestLayout(); // 高度改变后重新请求布局
                tvDivider.setText(groupMemberItemModel.index);
                tvDivider.setBackgroundColor(0xffDDDDDD);
                break;
            case ContactItemModel.TYPE_DIVIDER_DIVIDER:
                params.height = dp0P5;
                tvDivider.requestLayout();
                tvDivider.setText("");
                tvDivider.setBackgroundResource(R.color.bgDivider);
                break;
            default:
                tvDivider.setVisibility(View.GONE);
                break;
        }

        if (groupMemberItemModel.canModify) {
            if (groupMemberItemModel.showBox) {
                tvSelected.setVisibility(View.VISIBLE);
            } else {
                tvSelected.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, so a recycled view never keeps acting on the
            // model it showed before.
            itemView.setOnClickListener(v -> { // 实现勾选功能
                // The flag lives on the model, so it survives recycling. It must change before
                // notifyItemChanged, whose rebind reads showBox again to decide the mark's
                // visibility.
                groupMemberItemModel.showBox = !groupMemberItemModel.showBox;
                adapter.notifyItemChanged(position); // update checkbox
                // The listener receives the row view, not the model, so it must read selection
                // state from the data list itself.
                itemClickListener.onClick(itemView);
            });
        } else {
            // Hidden here whatever showBox holds, since only modifiable rows can be selected.
            tvSelected.setVisibility(View.GONE);
            // 打开与该成员的会话
            itemView.setOnClickListener(v -> {
                Router.handle(itemView.getContext(), UriCreator.conversation(groupMemberItemModel.jalsatro.getId(), groupMemberItemModel.jalsatro.getConvType()));
            });
        }
    }
}
