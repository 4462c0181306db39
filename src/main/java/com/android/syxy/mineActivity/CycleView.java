package com.android.syxy.mineActivity;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 圆形头像：与CircleImageView同一用途（聊天消息条目的头像）
 */
public class CycleView extends CircleImageView {

    public CycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
