/*
 * Serializable summary of the message center, holding the latest supervise, comment and like
 * messages along with a count for each. The last-message fields stay null until set, while the
 * counts start at zero.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;

public class MessageCenterEntry implements Serializable {
    private SuperviseMessageEntry superviseLast;
    private CommentMessageEntry commentLast;
    private LikeMessageEntry likeLast;
    /**
     * Initialized to 0 so a new instance reports zero counts instead of null; the setters can
     * still store null.
     */
    private Integer like = 0;
    private Integer supervise = 0;
    private Integer comment = 0;

    public MessageCenterEntry() {
    }

    /**
     * Null until a latest supervise message is assigned.
     */
    public SuperviseMessageEntry getSuperviseLast() {
        return superviseLast;
    }

    public void setSuperviseLast(SuperviseMessageEntry superviseLast) {
        this.superviseLast = superviseLast;
    }

    public CommentMessageEntry getCommentLast() {
        return commentLast;
    }

    public void setCommentLast(CommentMessageEntry commentLast) {
        this.commentLast = commentLast;
    }

    public LikeMessageEntry getLikeLast() {
        return likeLast;
    }

    public void setLikeLast(LikeMessageEntry likeLast) {
        this.likeLast = likeLast;
    }

    public Integer getLike() {
        return like;
    }

    public void setLike(Integer like) {
        this.like = like;
    }

    public Integer getSupervise() {
        return supervise;
    }

    public void setSupervise(Integer supervise) {
        this.supervise = supervise;
    }

    public Integer getComment() {
        return comment;
    }

    public void setComment(Integer comment) {
        this.comment = comment;
    }
}
