/*
 * Sends chat messages of several kinds to the server and keeps the local message store and a
 * shared event bus in step with each send. Text, image and event messages follow one pipeline: a
 * fresh request id is made, a SENDING record is written to the database and announced, the
 * matching Api call runs, and a PostBackBean with ok false, or any error, is turned into a FAILED
 * status update and event. A successful reply is parsed into a MsgHolderModel and posted as
 * MSG_SENT. The request id ties the local record, the server request and the failure update
 * together. Article, URL and group-QR sends call the Api but do not write a SENDING record first.
 */
package com.jalsatro.jalsatro_android.global.message;

import android.util.Log;

import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.EventMsg;
import com.jalsatro.jalsatro_android.data.models.chat.content.ImageMsg;
import com.jalsatro.jalsatro_android.data.models.chat.content.TextMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;
import com.jalsatro.jalsatro_android.data.netmodels.chat.PostBackBean;
import com.jalsatro.jalsatro_android.extras.bus.LoadParams;
import com.jalsatro.jalsatro_android.extras.bus.MsgBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgEvent;
import com.jalsatro.jalsatro_android.extras.rx.exception.ServerException;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.ParserUtil;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MsgSender {
    private static final String TAG = "MsgSender";
    /**
     * Created eagerly when the class loads; the private constructor means this is the only
     * instance, shared by every caller.
     */
    private static MsgSender mInstance = new MsgSender();

    public static MsgSender getInstance() {
        return mInstance;
    }

    /**
     * Query results and errors from the handler are not acted on here; state changes reach
     * listeners only through MsgBus events posted below.
     */
    private final MsgHolderDbHandler.Callback mMsgHolderDbCallback = new MsgHolderDbHandler.Callback() {
        @Override
        public void onSucc(int event, List<MsgHolderModel> data, LoadParams loadParams) {
        }
        @Override
        public void onFailed(Throwable throwable) {
        }
    };

    /**
     * Used for the synchronous largest-id lookup, inserting SENDING records and updating status by
     * request id.
     */
    private MsgHolderDbHandler mMsgHolderDbHandler =
            new MsgHolderDbHandler(mMsgHolderDbCallback);

    private MsgSender() {
    }

    /**
     * 将将要发送的消息保存到数据库等待发送回调
     */
    private void handleMsgSending(final String target_id,
                                  final ConversationType conv_type,
                                  final ContentType contentType,
                                  final String content,
                                  final String requestId) {
        // Builds the outgoing record as sent by this user, marked SENDING, stamped with the
        // current time and keyed by the request id that is also sent to the server.
        MsgHolderModel model = MsgHolderModel.obtain(conv_type, target_id);
        model.setSentStatus(SentStatus.SENDING);
        model.setContent(content);
        model.setContentType(contentType);
        model.setFromMe(true);
        model.setCreatedAt(BxUtils.getCurrTimestamp());
        model.setRequestId(requestId);
        // 将 lastId 设置为当前最大id
        model.setLastId(mMsgHolderDbHandler.getLargestIdSync());
        mMsgHolderDbHandler.insertNewMsgHolder(model);
        Log.d(TAG, "sendAt:" + model.getCreatedAt());
        // LoadParams carries the target and conversation type so listeners can tell which
        // conversation the pending message belongs to.
        MsgBus.getInstance().post(new MsgEvent(MsgEvent.MSG_SENDING, model, new LoadParams(target_id, conv_type)));
    }

    private void handleMsgSent(MsgHolderModel parsedMsg) {
        Log.d(TAG, "receive/createAt:" + parsedMsg.getCreatedAt());
        // The parsed server message is posted as is; no load params are attached.
        MsgBus.getInstance().post(new MsgEvent(MsgEvent.MSG_SENT, parsedMsg, null));
    }

    private void handleMsgSentFailed(Throwable throwable,
                                     final String target_id,
                                     final ConversationType conv_type,
                                     String requestId) {
        throwable.printStackTrace();
        // The event carries only target, conversation type, request id and FAILED, which is enough
        // to find the pending message by its request id.
        MsgHolderModel failedMsgHolder = MsgHolderModel.obtain(conv_type, target_id);
        failedMsgHolder.setRequestId(requestId);
        failedMsgHolder.setSentStatus(SentStatus.FAILED);
        mMsgHolderDbHandler.updateStatusByReqId(requestId, SentStatus.FAILED);
        MsgBus.getInstance().post(new MsgEvent(MsgEvent.MSG_SENT_FAILED, failedMsgHolder, null));
    }

    private boolean filterPostBack(PostBackBean postBackBean,
                                   final String targetId,
                                   final ConversationType conversationType,
                                   String requestId) {
        // Returning false makes the Rx filter drop the reply, so the stream completes without
        // calling handleMsgSent; the failure is recorded here, once, instead of through onError.
        if (!postBackBean.ok) {
            handleMsgSentFailed(new ServerException(postBackBean.error), targetId, conversationType, requestId);
            return false;
        }
        return true;
    }

    public void sendURL(final String targetId,
                        final ConversationType conversationType,
                        final String url) {
        // The request id is sent to the server, but no local record or bus event is made for this
        // send; errors are only printed.
        final String requestId = BxUtils.generateUUID();
        Api.get().postURL(targetId, url, requestId, conversationType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                }, Throwable::printStackTrace);
    }

    public void sendGroupQR(final String targetId,
                            final ConversationType conversationType,
                            final String groupId) {
        final String requestId = BxUtils.generateUUID();
        Api.get().postGroupQR(targetId, conversationType, groupId, requestId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                }, Throwable::printStackTrace);
    }


    /**
     * 发送文字类消息
     */
    public void sendTxtMsg(final String targetId,
                           final ConversationType conversationType,
                           final String message) {
        final String requestId = BxUtils.generateUUID();

        // Starting from Observable.just lets the database write and the network call both run on
        // the io scheduler chosen by subscribeOn.
        Observable.just(requestId)
                .flatMap(s -> {
                    // The SENDING record is written before the request so the message appears at
                    // once; a later failure updates it by the same id.
                    handleMsgSending(targetId, conversationType, ContentType.TEXT, new TextMsg(message).toString(), s);
                    return Api.get().postText(targetId, message, s, conversationType);
                })
                .filter(postBackBean -> filterPostBack(postBackBean, targetId, conversationType, requestId))
                .map(postBackBean -> ParserUtil.msgHolder(postBackBean.msg))
                .subscribeOn(Schedulers.io())
                .subscribe(MsgSender.this::handleMsgSent, throwable -> handleMsgSentFailed(throwable, targetId, conversationType, requestId));
    }

    public void sendArticleMini(final String targetId,
                             final ConversationType conversationType,
                             final String title,
                             final String desc,
                             final String background,
                             final String action) {
        String requestId = BxUtils.generateUUID();
        // Unlike the text pipeline, no SENDING record is written, so a failure updates a request
        // id that has no row in the database.
        Observable.just(requestId)
                .flatMap(s -> {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("target_id", targetId);
                    jsonObject.addProperty("conv_type", conversationType.toString());
                    jsonObject.addProperty("request_id", requestId);
                    jsonObject.addProperty("title", title);
                    jsonObject.addProperty("desc", desc);
                    jsonObject.addProperty("background", background);
                    jsonObject.addProperty("action", action);

                    return Api.get().postArticleMini(jsonObject);
                })
                .filter(postBackBean -> filterPostBack(postBackBean, targetId, conversationType, requestId))
                .map(postBackBean -> ParserUtil.msgHolder(postBackBean.msg))
                .subscribeOn(Schedulers.io())
                .subscribe(MsgSender.this::handleMsgSent, throwable -> handleMsgSentFailed(throwable, targetId, conversationType, requestId));
    }


    /**
     * 发送图片消息
     */
    public void sendImgMsg(final String targetId,
                           final ConversationType conversationType,
                           final String imagePath) {

        final String requestId = BxUtils.generateUUID();

        Observable.just(requestId)
                .flatMap(s -> {
                    handleMsgSending(targetId,
                            conversationType,
                            ContentType.IMAGE,
                            new ImageMsg("file://" + imagePath).toString(),
                            s);

                    // Plain form fields are sent as parts with no media type; only the image part
                    // is typed.
                    RequestBody target_id = RequestBody.create(null, targetId);
                    RequestBody image = RequestBody.create(MediaType.parse("image/*"), BitmapUtils.getData(imagePath));
                    MultipartBody.Part file =
                            MultipartBody.Part.createFormData("file", imagePath.substring(imagePath.lastIndexOf("/") + 1), image);

                    RequestBody request_id = RequestBody.create(null, s);
                    RequestBody conv_type = RequestBody.create(null, conversationType.toString());
                    return Api.get().postImage(target_id, file, request_id, conv_type);
                })
                .filter(postBackBean -> filterPostBack(postBackBean, targetId, conversationType, requestId))
                .map(postBackBean -> ParserUtil.msgHolder(postBackBean.msg))
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe(MsgSender.this::handleMsgSent, throwable -> handleMsgSentFailed(throwable, targetId, conversationType, requestId));
    }


    /**
     * 发送 event 类消息
     */
    public void sendEventMsg(final String targetId,
                             final ConversationType conversationType,
                             final String text,
                             final String event) {
        final String requestId = BxUtils.generateUUID();

        Observable.just(requestId)
                .flatMap(s -> {
                    handleMsgSending(targetId, conversationType, ContentType.EVENT, new EventMsg(text, event).toString(), s);
                    // requestId is the same value as s, so the record and the request share one
                    // id.
                    return Api.get().postEvent(targetId, text, event, requestId, conversationType);
                })
                .filter(postBackBean -> filterPostBack(postBackBean, targetId, conversationType, requestId))
                .map(postBackBean -> ParserUtil.msgHolder(postBackBean.msg))
                .subscribeOn(Schedulers.io())
                .subscribe(MsgSender.this::handleMsgSent, throwable -> handleMsgSentFailed(throwable, targetId, conversationType, requestId));
    }
}
