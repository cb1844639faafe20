// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

/** What to share; type is "TYPE_TEXT_ONLY", "TYPE_IMAGE" or "TYPE_LINK". */
public class ShareInfo {
    /**
     * The channel, description and thumbnail are stored, but this stub gives no getter for them,
     * so nothing here ever reads them back.
     */
    private int shareChannel;
    private String type = "";
    private String title = "";
    private String text = "";
    private String desc = "";
    private String link = "";
    private String image = "";
    private Bitmap shareThumb;

    public void setShareChannel(int shareChannel) { this.shareChannel = shareChannel; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public void setDesc(String desc) { this.desc = desc; }

    public String getLink() { return link; }

    public void setLink(String link) { this.link = link; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public void setShareThumb(Bitmap shareThumb) { this.shareThumb = shareThumb; }
}
