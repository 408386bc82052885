/*
 * A settings row that inflates setting_item_layout into itself, binds its title and subtitle
 * views, and takes the title text from the SettingStyle attributes in the layout XML. The subtitle
 * is set later through setSubTitle, from either a string resource or text.
 */
package com.belvotia.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvotia.community.R;

public final class SettingItemView extends RelativeLayout {
    @BindView(R.id.title)
    public TextView titleView;
    @BindView(R.id.sub_title)
    public TextView subTitleView;

    public SettingItemView(Context context) {
        this(context, null, 0);
    }

    public SettingItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SettingItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        LayoutInflater.from(context).inflate(R.layout.setting_item_layout, this);
        ButterKnife.bind(this);
        // From the one-argument constructor attributeSet is null, so no attribute is found,
        // getString returns null and the title shows empty.
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.SettingStyle);
        // Index 0 is the first attribute declared in the SettingStyle styleable.
        String title = array.getString(0);
        titleView.setText(title);
        // Runs after the superclass constructor, so it replaces any background given in the XML
        // attributes.
        setBackground(ContextCompat.getDrawable(context, R.drawable.list_item_selector));
        // The array goes back to the pool here and must not be read afterwards.
        array.recycle();
    }

    public final TextView getSubTitleView() {
        return subTitleView;
    }

    public final TextView getTitleView() {
        return titleView;
    }

    public final void setSubTitle(int res) {
        setSubTitle(getResources().getString(res));
    }

    public final void setSubTitle(CharSequence text) {
        subTitleView.setText(text);
    }

    public final void setSubTitleView(TextView subTitleView) {
        this.subTitleView = subTitleView;
    }

    public final void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
