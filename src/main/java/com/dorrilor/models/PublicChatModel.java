/*
 * Serializable record of one public chat post: text fields for its content, ids and author, plus
 * int fields for comment and like counts and per-post status flags. Accessors store and return
 * values unchanged, with nothing derived.
 */
package com.dorrilor.models;

import java.io.Serializable;

public class PublicChatModel implements Serializable {
    private String description;
    private String id;
    private String image;
    /**
     * id, postid and userid are three independent strings; nothing here ties them together, so
     * code looking up a post must pick the right one.
     */
    private String postid;
    private String title;
    private String username;
    /**
     * Counts and status flags are primitive ints that read 0 until set.
     */
    private int commentCount;
    private int commentStatus;
    /**
     * likeCount and likeStatus are set separately, and changing one does not adjust the other. For
     * example, raising likeCount from 4 to 5 leaves likeStatus as it was, so code toggling a like
     * must set both.
     */
    private int likeCount;
    private int likeStatus;
    private int postStatus;
    /**
     * The date is kept as text, with no format enforced.
     */
    private String date;
    private String userid;
    private String forum;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(int commentStatus) {
        this.commentStatus = commentStatus;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(int postStatus) {
        this.postStatus = postStatus;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setForum(String forum) {
        this.forum = forum;
    }
}
