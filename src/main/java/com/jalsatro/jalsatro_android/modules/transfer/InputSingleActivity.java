/*
 * Collects one line of text, either as a new group name sent to the server or as generic input
 * handed back to the caller. The mode comes from the intent's data URI: rename mode needs the
 * group host and a path starting with "/rename". A text watcher recolours the submit button using
 * valid, and the click handler checks valid again before acting. In rename mode the returned group
 * is stored in the local database before finishing; otherwise the text is returned under CONTENT
 * with RESULT_OK. A layout listener scrolls the form to its bottom when the keyboard takes up
 * screen height.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserDbHandler;
import com.jalsatro.jalsatro_android.data.netmodels.user.MsgUserBean;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.global.utils.ParserUtil;
import com.jalsatro.jalsatro_android.widgets.SimpleTextWatcher;

// 输入单个内容
public class InputSingleActivity extends BaseActivity {

    /**
     * Intent extra key under which the entered text is returned with RESULT_OK.
     */
    public static final String CONTENT = "content";

    private View mParent;
    private ScrollView mScrollView;
    private EditText mInput;
    private TextView mSubmit;
    /**
     * Set only in onCreate; chooses both the validation rule and what submit does.
     */
    private boolean mRenameGroup = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_input_addr);

        findViewById(R.id.finish).setOnClickListener(v -> {
            // The close button reports a cancelled result to the caller.
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        Uri uri = getIntent().getData();
        // With no data URI, or any other host or path, the screen stays in generic input mode.
        if (uri != null && uri.getHost().equals(getString(R.string.host_group)) && uri.getPath().startsWith("/rename")) {
            // 群聊重命名
            mRenameGroup = true;
            TextView title = findViewById(R.id.title);
            title.setText(R.string.input_group_name);
        }

        mInput = findViewById(R.id.input);
        mSubmit = findViewById(R.id.submit);
        mParent = findViewById(R.id.parent);
        mScrollView = findViewById(R.id.scrollView);

        mInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only the button's colours change; it stays clickable, which is why the click
                // handler repeats the check.
                if (valid(s)) {
                    mSubmit.setBackgroundColor(mSubmit.getResources().getColor(R.color.btnBgNormal));
                    mSubmit.setTextColor(mSubmit.getResources().getColor(R.color.bcWhite));
                } else {
                    mSubmit.setBackgroundColor(mSubmit.getResources().getColor(R.color.btnBgDisable));
                    mSubmit.setTextColor(mSubmit.getResources().getColor(R.color.bcLightBlack));
                }
            }
        });
        mSubmit.setOnClickListener(v -> {
            if (valid(mInput.getText())) {
                if (mRenameGroup) {
                    // The group id is read from the same URI that switched on rename mode.
                    Api.get().groupRename(getIntent().getData().getQueryParameter("target_id"), mInput.getText().toString())
                            .compose(new NetTransformer<>("group", MsgUserBean.class))
                            .subscribe(new NetSubscriber(o -> {
                                MsgUserBean bean = (MsgUserBean) o;
                                // The group is saved synchronously before finish, and this branch
                                // sets no result of its own.
                                new MsgUserDbHandler().insertOrUpdateSync(ParserUtil.msgUser(bean));
                                finish();
                            }));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(CONTENT, mInput.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // 键盘弹出时滚动到底部，避免底部内容被遮挡
        mParent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The root view minus the parent's height; e.g. a root of 1920 px and a parent of 1100
            // px gives 820 px, well above the 128 dp threshold.
            int heightDiff = mParent.getRootView().getHeight() - mParent.getHeight();
            if (heightDiff > DpUtils.dp2px(128)) {
                // The scroll is posted 100 ms later instead of running inside the layout callback.
                mScrollView.postDelayed(() -> mScrollView.fullScroll(ScrollView.FOCUS_DOWN), 100);
            }
        });
    }

    private boolean valid(Editable addr) {
        if (mRenameGroup) {
            // Any non-empty name is accepted; null counts as empty.
            return !TextUtils.isEmpty(addr);
        } else {
            // More than 24 characters are required: 24 fails, 25 passes.
            return addr != null && addr.length() > 24;
        }
    }
}
