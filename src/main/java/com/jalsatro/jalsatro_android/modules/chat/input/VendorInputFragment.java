/*
 * Builds an alternative chat input bar whose buttons come from a JSON menu list. newInstance
 * stores the JSON string with the target id and conversation type, and onCreateView parses it with
 * Gson into MsgUserMenuBean items and inflates one clickable view per item. Each item's action
 * string is kept on its view tag; on a tap it is turned into a URI by UriCreator.fromAction and
 * passed to Router. A switch button hands control back through OnSwitchListener.
 */
package com.jalsatro.jalsatro_android.modules.chat.input;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.netmodels.user.MsgUserMenuBean;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class VendorInputFragment extends Fragment {

    private ImageView mActionSwitch;

    private OnSwitchListener mSwitchListener;

    private String mTargetId;
    private ConversationType mConversationType;

    private List<MsgUserMenuBean> mMenus;

    public static VendorInputFragment newInstance(String targetId, ConversationType conversationType, String menu) {
        VendorInputFragment fragment = new VendorInputFragment();
        Bundle b = new Bundle();
        b.putString("menu", menu);
        b.putString("targetId", targetId);
        b.putInt("ConversationType", conversationType.value());
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_chat_input_vendor, container, false);

        mActionSwitch = inflate.findViewById(R.id.action_switch);
        // Calls the listener without a null check, so setSwitchListener must be called before this
        // button can be tapped.
        mActionSwitch.setOnClickListener(v -> {
            mSwitchListener.onInputSwitch(getView(), OnSwitchListener.INPUT_FRAGMENT_TYPE_VENDOR);
        });

        Bundle b = getArguments();
        mTargetId = b.getString("targetId");
        mConversationType = ConversationType.ofValue(b.getInt("ConversationType"));

        // The anonymous TypeToken subclass keeps the generic List<MsgUserMenuBean> type so that
        // Gson builds a typed list; the menu argument must be a JSON array.
        Type menuListType = new TypeToken<List<MsgUserMenuBean>>() {
        }.getType();
        mMenus = App.gson.fromJson(b.getString("menu"), menuListType);

        LinearLayout menuHolder = inflate.findViewById(R.id.menu_holder);
        // Each item adds a divider and then its own view, so three menus give six children in
        // menu_holder, with a divider before every item, including the first.
        for (MsgUserMenuBean menu : mMenus) {
            {
                // divider
                View divider = new View(getContext());
                divider.setBackgroundResource(R.color.bgDivider);
                // The divider is 0.5 dp wide, converted to pixels, and matches the holder's
                // height.
                menuHolder.addView(divider, DpUtils.dp2px(0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
            }
            {
                // menu
                View viewMenu = inflater.inflate(R.layout.fragment_chat_input_vendor_menu, menuHolder, false);
                TextView menuText = viewMenu.findViewById(R.id.menu_text);

                menuText.setText(menu.desc);

                // The click handler reads the action back from the tapped view's tag and routes it
                // only once a switch listener has been set.
                viewMenu.setTag(menu.action);
                viewMenu.setOnClickListener(v -> {
                    if (mSwitchListener != null) {
                        String action = (String) v.getTag();
                        Router.handle(v.getContext(), UriCreator.fromAction(action));
                    }
                });
                menuHolder.addView(viewMenu);
            }
        }
        return inflate;
    }

    public void setSwitchListener(OnSwitchListener mSwitchListener) {
        this.mSwitchListener = mSwitchListener;
    }
}
