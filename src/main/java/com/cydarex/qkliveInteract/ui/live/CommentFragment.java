/*
 * Keeps the live screen's comment list in step with two request events and two visibility events.
 * The periodic activity-info event carries recent comments; the ones past the cursor are appended,
 * and LiveActivity.commentId, a field this fragment both reads and writes, moves to the largest id
 * seen. Tapping the more label requests a page of earlier comments through ActivityApi, and the
 * answer comes back as a separate event. The injected views and the adapter built in initContent
 * must exist before any of these handlers run.
 */
package com.cydarex.qkliveInteract.ui.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarex.qkliveInteract.BaseFragment;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.bean.ActivityInfoBean;
import com.cydarex.qkliveInteract.bean.Comment;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.ui.list.CommentListAdapter;
import com.cydarex.qkliveInteract.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectParentActivity;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

/**
 * Comment list of the live screen. New comments come with LiveActivity's periodic
 * EVT_ACTIVITY_ACTIVITY_INFO and move LiveActivity.commentId, the cursor of the next request.
 * Older comments are asked for before the smallest id shown.
 */
public class CommentFragment extends BaseFragment {

    /**
     * Number of earlier comments asked for per tap on the more label.
     */
    private final int pageSize = 10;

    @InjectParentActivity
    private LiveActivity activity;
    @InjectView(id = R.id.comment_list_more, click = true)
    private TextView tvMore;
    @InjectView(id = R.id.comment_list_view)
    private ListView lvComment;

    private CommentListAdapter adapter;

    @Override
    public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.comment_list_fragment, root, false);
    }

    @Override
    protected void initContent() {
        super.initContent();
        adapter = new CommentListAdapter(activity);
        lvComment.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == tvMore) {
            // 0 means nothing is shown yet, so there is no id to ask before.
            long miniId = adapter.getMiniCommentId();
            if (miniId > 0) {
                ActivityApi.getCommentsBefore(activity.activityId, miniId, pageSize);
            }
        }
    }

    /**
     * Failures are shown by RightFragment, which receives the same event. Only comments newer than
     * the cursor are appended, so an answer that arrives late adds nothing twice.
     */
    @ReceiveEvents(name = "EVT_ACTIVITY_ACTIVITY_INFO")
    private void onActivityInfo(String event, Object object) {
        EventMessage eventMessage = (EventMessage) object;
        // A failed request still arrives as this event, with no data to read.
        if (eventMessage.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            return;
        }
        Code<ActivityInfoBean<Comment>> code = (Code<ActivityInfoBean<Comment>>) eventMessage.getData();
        if (code == null || code.getValue() == null || code.getValue().getCommentList() == null) {
            L.i("no comment list");
            return;
        }
        // The cursor is read once, before the loop, while commentId rises inside it. Example:
        // cursor 5 and ids 7, 6, 8 add all three and leave commentId at 8; comparing against the
        // rising field instead would drop 6.
        long cursor = activity.commentId;
        List<Comment> newComments = new ArrayList<Comment>();
        for (Comment comment : code.getValue().getCommentList()) {
            if (comment.getId() > cursor) {
                newComments.add(comment);
                if (comment.getId() > activity.commentId) {
                    activity.commentId = comment.getId();
                }
            }
        }
        if (!newComments.isEmpty()) {
            adapter.refreshData(newComments);
            // Jumps to the last row so the newest comment is visible.
            lvComment.setSelection(adapter.getCount() - 1);
        }
    }

    @ReceiveEvents(name = "EVT_ACTIVITY_COMMENTS_BEFORE")
    private void onCommentsBefore(String event, Object object) {
        EventMessage eventMessage = (EventMessage) object;
        if (eventMessage.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(activity, eventMessage.getTag());
            return;
        }
        Code<List<Comment>> code = (Code<List<Comment>>) eventMessage.getData();
        if (code == null) {
            L.i("code == null");
        } else if (!"0".equals(code.getCode())) {
            // Any code other than "0" shows the response's msg and leaves the list as it is.
            ToastUtil.show(activity, code.getMsg());
        } else if (code.getValue() != null && !code.getValue().isEmpty()) {
            adapter.refreshBeforeData(code.getValue());
            // Jumps to the first row once the earlier page is handed to the adapter.
            lvComment.setSelection(0);
        }
    }

    @ReceiveEvents(name = "hide comment")
    private void onHideComment(String event) {
        // Hides the whole fragment view; the adapter keeps its rows.
        getView().setVisibility(View.GONE);
    }

    @ReceiveEvents(name = "open comment")
    private void onOpenComment(String event) {
        getView().setVisibility(View.VISIBLE);
    }
}
