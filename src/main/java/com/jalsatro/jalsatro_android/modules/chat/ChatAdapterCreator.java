/*
 * Builds the chat list adapter and registers how to create a row view for each kind of entry. Each
 * content type's value() is the key for received messages, and value() + 1 is the key for the
 * user's own messages. A separate key is used for the row that loads older history. Every factory
 * inflates a layout into the RecyclerView parent and wraps it in a holder. The conversation type
 * is also written into a static field on the holder base class, so it is shared by every holder
 * the adapter builds.
 */
package com.jalsatro.jalsatro_android.modules.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.modules.chat.holders.ArticleMiniFromMeHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.ArticleMiniToMeHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.ArticleToMeHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.BaseMsgHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.ImageFromMeHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.ImageToMeHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.LoadingHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.PaymentReceiptToMeHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.SelectToMeHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.TextFromMeHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.TextToMeHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.TimestampHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.TransferFromMeHolder;

/**
 * Holds no state; all the work happens in the single static method below.
 */
public class ChatAdapterCreator {
  /**
   * The arguments go to the adapter constructor unchanged. conversationType is also copied into
   * the holder base class, and chatList supplies the context for the loading row.
   */
  public static ChatAdapter create(RecyclerView chatList,
      LinearLayoutManager layoutManager,
      String toUserId,
      ConversationType conversationType,
      OnItemClickListener<MsgHolderModel> onItemClickNormalListener) {
    // The field is static, so a later create call with another conversation type changes what
    // every existing holder reads, not only those of the new adapter. It is set before the adapter
    // is built so the value is in place before any holder can be created.
    BaseMsgHolder.conversationType = conversationType;
    // The adapter is made first so the factories below can be registered on it; each registration
    // ties one int view-type key to one lambda that builds a holder from the parent view group.
    ChatAdapter chatAdapter = new ChatAdapter(
        chatList,
        layoutManager,
        toUserId,
        conversationType,
        onItemClickNormalListener);

    // Load older messages holder
    chatAdapter.registerMessageViewHolderFactory(
        ChatAdapter.VIEW_TYPE_LOADING_OLD,
        parent -> {
          // The key of the row that loads older messages must differ from every content type
          // value and every value() + 1, or one factory would take the other's key.
          View view = LayoutInflater
              .from(chatList.getContext())
              .inflate(R.layout.list_item_chat_loading_old, parent, false);
          return new LoadingHolder(view);
        }
    );

    // Text
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.TEXT.value() + 1,
        parent -> {
          // Passing parent with attachToRoot false gives the row the parent's layout params but
          // leaves it unattached, because the RecyclerView adds holder views itself and attaching
          // here as well would fail.
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_text_message_from_me, parent, false);
          return new TextFromMeHolder(view);
        }
    );
    // Received messages use the plain value(). For a content value of 4, the own-message factory
    // above answers key 5 and this one key 4. Content values therefore need a gap of at least two,
    // or an own-message key would equal the next type's key.
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.TEXT.value(),
        parent -> {
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_text_message_to_me, parent, false);
          return new TextToMeHolder(view);
        }
    );


    // Image
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.IMAGE.value() + 1,
        parent -> {
          // The own-message image layout, registered under value() + 1 like the own-message text
          // row.
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_image_message_from_me, parent, false);
          return new ImageFromMeHolder(view);
        }
    );
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.IMAGE.value(),
        parent -> {
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_image_message_to_me, parent, false);
          return new ImageToMeHolder(view);
        }
    );

    // Event: As Text
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.EVENT.value() + 1,
        parent -> {
          // Only the own-message key is registered for events, and it reuses the own-text layout
          // and holder, so a user's event is drawn as a plain text bubble.
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_text_message_from_me, parent, false);
          return new TextFromMeHolder(view);
        }
    );


    // Select
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.SELECT.value(),
        parent -> {
          // Select has only a received-side factory here, under the plain value() key.
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_select_message_to_me, parent, false);
          return new SelectToMeHolder(view);
        }
    );

    // Transfer
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.TRANSFER.value() + 1,
        parent -> {
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_transfer_message_from_me, parent, false);
          return new TransferFromMeHolder(view);
        }
    );
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.TRANSFER.value(),
        parent -> {
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_transfer_message_to_me, parent, false);
          return new TransferFromMeHolder(view);
        }
    );

    // Article
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.ARTICLE.value(),
        parent -> {
          // Article likewise registers only its received-side key and layout.
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_article_message_to_me, parent, false);
          return new ArticleToMeHolder(view);
        }
    );

    // Article mini
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.ARTICLE_MINI.value() + 1,
        parent -> {
          // Mini articles, unlike full articles, have factories for both sides.
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_article_mini_message_from_me, parent, false);
          return new ArticleMiniFromMeHolder(view);
        }
    );
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.ARTICLE_MINI.value(),
        parent -> {
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_article_mini_message_to_me, parent, false);
          return new ArticleMiniToMeHolder(view);
        }
    );

    // Payment Receipt
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.PAYMENT_RECEIPT.value(),
        parent -> {
          // Payment receipts have only a received-side factory.
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_payment_receipt_message_to_me, parent, false);
          return new PaymentReceiptToMeHolder(view);
        }
    );


    // RedPacket
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.RED_PACKET.value() + 1,
        parent -> {
          // Red packets reuse the transfer holder class, with a separate layout for each side.
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_redpacket_message_from_me, parent, false);
          return new TransferFromMeHolder(view);
        }
    );
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.RED_PACKET.value(),
        parent -> {
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_redpacket_message_to_me, parent, false);
          return new TransferFromMeHolder(view);
        }
    );

    // Timestamp
    chatAdapter.registerMessageViewHolderFactory(
        ContentType.TIMESTAMP.value(),
        parent -> {
          // Timestamp rows use a single key and layout.
          View view = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.list_item_chat_timestamp_message, parent, false);
          return new TimestampHolder(view);
        }
    );
    // All factories are registered before the adapter is handed back, so none are added after the
    // caller starts using it.
    return chatAdapter;
  }
}
