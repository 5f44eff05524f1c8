/* Stand-in for the unserved PictureSelector (com.github.LuckSiege.PictureSelector): only the members this project calls. */
package com.luck.picture.lib.entity;

import java.util.List;

/**
 * RxBus 上传递的选择事件：what 是事件码，medias 是选中的媒体。
 */
public class EventEntity {
    public int what;
    public List<LocalMedia> medias;
}
