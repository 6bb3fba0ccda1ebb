/*
 * Image view that turns itself 180 degrees at construction when the app's language code equals
 * "ar". The check runs only once, so a later language change leaves the rotation as it was.
 */
package com.zaltevex.fawrypay.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.payment.util.AppContext;

public class BackImageView extends AppCompatImageView{

    public BackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRtlRotation();
    }

    private void applyRtlRotation(){
        if("ar".equals(AppContext.Companion.getLanguageCode())){
            setRotation(180f);
        }
    }
}
