// Stand-in for the share SDK's button: a click hands the link to Android's share chooser.
package com.facebook.share.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

/**
 * Clicking this stub opens Android's generic share chooser; Facebook's own button opens its share
 * dialog instead.
 */
public class ShareButton extends Button implements View.OnClickListener {
    private ShareLinkContent shareContent;

    public ShareButton(Context context) {
        this(context, null);
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setShareContent(ShareLinkContent content) {
        shareContent = content;
    }

    @Override
    public void onClick(View v) {
        if (shareContent == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, shareContent.getDescription() + " " + shareContent.getContentUrl());
        getContext().startActivity(Intent.createChooser(send, shareContent.getTitle()));
    }
}
