/* Stand-in for the unserved LikeButton (com.github.jd-alexander:LikeButton): only the members this project calls. */
package com.like;

/**
 * 点击 LikeButton 切换状态之后回调
 */
public interface OnLikeListener {

    /** 变成已赞 */
    void liked(LikeButton likeButton);

    /** 变成未赞 */
    void unLiked(LikeButton likeButton);
}
