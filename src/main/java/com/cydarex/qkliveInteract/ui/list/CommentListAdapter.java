/*
 * Backs a comment list. refreshData appends newer comments, and refreshBeforeData inserts an older
 * batch at the top. getView renders each row with the user name, a text body converted from
 * bracket markup to HTML, and an optional image. prependedComments keeps only the latest prepended
 * batch, which getMiniCommentId scans to find the lowest id.
 */
package com.cydarex.qkliveInteract.ui.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.bean.Comment;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.adapter.holder.ViewHolder;
import org.droidparts.util.L;

public class CommentListAdapter extends BaseAdapter {

    private List<Comment> comments = new ArrayList<Comment>();
    /**
     * Replaced, not accumulated, on each refreshBeforeData call. Its elements are also present in
     * comments.
     */
    private List<Comment> prependedComments = new ArrayList<Comment>();//刷新的评论
    private DisplayImageOptions imageOptions;
    private Context context;

    public CommentListAdapter(Context context) {
        super();
        this.context = context;
        // Images are cached on disk, and no placeholder image is configured.
        imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
    }


    /**
     * Appends to the end of the list. Comments already in the list are not filtered out.
     */
    public void refreshData(List<Comment> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Both branches leave prependedComments holding exactly the new batch. The batch is also
     * inserted at the head of comments in its given order.
     */
    public void refreshBeforeData(List<Comment> commentsBefore) {
        L.d("dataBeafore0=%s", commentsBefore);
        if (prependedComments.isEmpty()) {
            prependedComments.addAll(commentsBefore);
        } else {
            prependedComments.clear();
            prependedComments.addAll(commentsBefore);
        }
        comments.addAll(0, commentsBefore);
        notifyDataSetChanged();
    }

    /**
     * Returns 0 for an empty list. Otherwise it starts from the id at the head of comments and
     * lowers it across all comments, or across only the last prepended batch when there is one.
     * For example, comments with ids [5, 9, 7] and no batch give 5. After prepending [3, 4], the
     * head is 3 and the batch scan gives 3.
     */
    public long getMiniCommentId() {
        long miniId = 0;
        if (comments.isEmpty()) {
            miniId = 0;
        } else {
            miniId = comments.get(0).getId();//初始值为第一个元素的id
            L.d("dataBeafore=%s", prependedComments);
            if (prependedComments.isEmpty()) {
                for (Comment comment : comments) {
                    miniId = comment.getId() < miniId ? comment.getId() : miniId;
                }
                L.d("beforeCommentId1___mini=%s", miniId);
            } else {
                for (Comment comment : prependedComments) {
                    miniId = comment.getId() < miniId ? comment.getId() : miniId;
                }
                L.d("beforeCommentId2___mini=%s", miniId);
            }
        }
        return miniId;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift whenever a batch is prepended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        Comment comment = comments.get(position);
        // Rows are recycled. A new view gets a Holder stored as its tag, and a reused view hands
        // that Holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tvUserName.setText(comment.getUserName());
        holder.tvCommentDivide.setText(":");

        String rawMsg = comment.getMsg();
        String dealMsg = null;
        String imageSource = null;
        // An image needs "[/img]" after "[img]"; without it the message stays text. Example:
        // "hi[img]a.png[/img]" gives source "a.png" and text "hi". Everything from "[img]" onward is
        // removed from the text.
        if (rawMsg.contains("[img]") && rawMsg.indexOf("[/img]", rawMsg.indexOf("[img]")) != -1) {
            imageSource = rawMsg.substring(rawMsg.indexOf("[img]"), rawMsg.indexOf("[/img]", rawMsg.indexOf("[img]"))).replace("[img]", "");
            L.d("comment-imageSource=%s", imageSource);
            rawMsg = rawMsg.substring(0, rawMsg.indexOf("[img]"));
            L.d("comment-rawMsg=%s", rawMsg);
        }

        // Turns bracket color tags into HTML font tags for Html.fromHtml. For example,
        // "[color=#f00]hi[/color]" becomes "<font color=#f00 >hi</font>". Every other "]" in the
        // text also becomes " >".
        dealMsg = rawMsg.replace("[color", "<font color")
                .replace("[/color]", "</font>")
                .replace("]", " >");

        L.d("comment-dealMsg=%s", dealMsg);
        // Called for every row, with a null source when the message had no complete image tag.
        ImageLoader.getInstance().displayImage(imageSource, holder.ivCommentImage, imageOptions);
        holder.tvCommentMsg.setText(Html.fromHtml(dealMsg));

        return convertView;
    }

    class Holder extends ViewHolder {
        @InjectView(id = R.id.tv_comment_user_name)
        TextView tvUserName;
        @InjectView(id = R.id.tv_comment_divide)
        TextView tvCommentDivide;
        @InjectView(id = R.id.tv_comment_msg)
        TextView tvCommentMsg;
        @InjectView(id = R.id.iv_comment_image)
        ImageView ivCommentImage;

        public Holder(View view) {
            super(view);
        }

    }
}
