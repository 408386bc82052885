/*
 * Builds the consent dialog, which can't be cancelled, and reports the user's choice to an
 * OnDialogListener. The constructor sizes the dialog and inflates the layout named by RHolder.
 * onCreate attaches that view, then runs initViews, which finds the views by child position and
 * ends in applyConfig, and only then bindListeners, which needs the button views found first. Any
 * failure during this setup dismisses the dialog and passes the throwable to onError.
 */
package com.mob.commons.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mob.RHolder;
import com.mob.commons.dialog.utils.ResHelper;
import com.mob.tools.MobLog;
import com.mob.tools.utils.ReflectHelper;

public class AuthDialog extends AlertDialog {
    private ViewGroup rootView;

    private OnDialogListener listener;

    private Context context;

    private int dialogWidth;

    private TextView titleView;
    private TextView contentView;

    private TextView acceptView;
    private TextView rejectView;

    private DialogConfig config;

    public AuthDialog(Context context, DialogConfig config, OnDialogListener onDialogListener) {
        // The theme id comes from RHolder, like the layout id inflated below.
        super(context, RHolder.getInstance().getDialogThemeId());
        this.context = context;
        this.config = config;
        this.listener = onDialogListener;
        Resources res = context.getResources();
        int screenWidth = 0;
        int orientation = res.getConfiguration().orientation; // 获取屏幕方向
        // In landscape the height is taken instead of the width, so the dialog keeps one size in
        // both orientations. On a 1080x2340 screen getScreenSize gives 1080 as the width in
        // portrait and as the height in landscape, and 0.7 * 1080 truncates to 756 pixels.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = getScreenHeight(context);
        } else {
            screenWidth = getScreenWidth(context);
        }

        this.dialogWidth = (int) (0.7 * screenWidth);

        // Neither Back nor a tap outside closes the dialog, so it is left only through the two
        // buttons or the error path.
        setCancelable(false);
        setCanceledOnTouchOutside(false);


        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's own layout params are not applied; onCreate
        // attaches it with explicit params instead.
        rootView = (ViewGroup) inflater.inflate(RHolder.getInstance().getDialogLayoutId(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            LinearLayout.LayoutParams
                    params = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 0f;
            setContentView(rootView, params);
            initViews();
            bindListeners();
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
            dismiss();
            // The dialog is dismissed before the listener is told. AuthActivity handles onError by
            // reporting false.
            listener.onError(t);
        }

    }

    private void initViews() {
        // Views are found by child position: title at 0, ScrollView at 2, button row at 4, and in
        // that row reject at 0 and accept at 2. getChildAt returns null for an index past the end,
        // which triggers the lookup by id name. A child of the wrong type throws
        // ClassCastException, which onCreate catches.
        titleView = (TextView) rootView.getChildAt(0);

        if (titleView == null) {
            titleView = (TextView) rootView.findViewById(ResHelper.getIdRes(context, "mobcommon_authorize_dialog_title_tv"));
        }

        ScrollView scrollView = (ScrollView) rootView.getChildAt(2);
        if (scrollView != null) {
            contentView = (TextView) scrollView.getChildAt(0);

            if (contentView == null) {
                contentView = (TextView) rootView.findViewById(ResHelper.getIdRes(context, "mobcommon_authorize_dialog_content_tv"));
            }
        }

        // Makes links in the HTML content respond to taps; setText alone would style them but not
        // open them.
        if (contentView != null) {
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }


        LinearLayout controlLl = (LinearLayout) rootView.getChildAt(4);
        if (controlLl != null) {
            rejectView = (TextView) controlLl.getChildAt(0);
            if (rejectView == null) {
                rejectView = (TextView) rootView.findViewById(ResHelper.getIdRes(context, "mobcommon_authorize_dialog_reject_tv"));
            }

            acceptView = (TextView) controlLl.getChildAt(2);
            if (acceptView == null) {
                acceptView = (TextView) rootView.findViewById(ResHelper.getIdRes(context, "mobcommon_authorize_dialog_accept_tv"));
            }
        }


        applyConfig();
    }

    private void applyConfig() {

        // All customizing sits in one try. The first failure, such as a null view or a background
        // that is not a GradientDrawable, is logged and skips the remaining steps, which keep the
        // layout's own styling.
        try {
            if (config != null) {
                int titleSize = config.getTitleSize();
                // A size of 0 or less keeps the layout's size. setTextSize(float) reads the value
                // in scaled pixels.
                if (titleSize > 0) {
                    titleView.setTextSize(titleSize);
                }
                String title = config.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
                String content = config.getContent();
                if (!TextUtils.isEmpty(content)) {
                    // Content is parsed as HTML, so anchor tags become link spans that the
                    // movement method set in initViews can follow.
                    Spanned spanned = Html.fromHtml(content);
                    if (spanned != null) {
                        contentView.setText(spanned);
                    }
                }

                GradientDrawable dialogBackgroundDrawable = (GradientDrawable) rootView.getBackground();
                if (dialogBackgroundDrawable != null) {
                    int backColor = config.getDialogBackground();
                    // The configured value goes through ResHelper.getColor, and a result of 0
                    // leaves the drawable's color as the layout defined it.
                    int textColor = ResHelper.getColor(backColor);
                    if (textColor != 0) {
                        dialogBackgroundDrawable.setColor(textColor);
                    }
                }

                GradientDrawable acceptBackgroundDrawable = (GradientDrawable) acceptView.getBackground();
                if (acceptBackgroundDrawable != null) {
                    int backColor = config.getAcceptBackground();
                    int textColor = ResHelper.getColor(backColor);
                    if (textColor != 0) {
                        acceptBackgroundDrawable.setColor(textColor);
                    }
                }

                GradientDrawable rejectBackgroundDrawable = (GradientDrawable) rejectView.getBackground();
                if (rejectBackgroundDrawable != null) {
                    int backColor = config.getRejectBackground();
                    int textColor = ResHelper.getColor(backColor);
                    if (textColor != 0) {
                        rejectBackgroundDrawable.setColor(textColor);
                    }
                }

            }
        } catch (Throwable t) {
            MobLog.getInstance().e(t,"Customize auth dialog ui exception.");
        }

    }

    private void bindListeners() {
        // Each button dismisses before notifying, so the dialog is already gone when the listener
        // finishes the activity.
        acceptView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isShowing()) {
                    dismiss();
                }

                if (listener != null) {
                    listener.onAgree();
                }
            }
        });

        rejectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isShowing()) {
                    dismiss();
                }

                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });
    }

    private int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    private int[] getScreenSize(Context context) {
        WindowManager wm = null;
        try {
            // "window" is the literal value of Context.WINDOW_SERVICE.
            wm = ((WindowManager) context.getSystemService("window"));
        } catch (Throwable t) {
            MobLog.getInstance().w(t, "get ScreenSize Exception", new Object[0]);
        }
        if (wm == null) {
            return new int[]{0, 0};
        }
        Display display = wm.getDefaultDisplay();
        // Below API 13 the size comes from DisplayMetrics. From 13 on, Display.getRealSize is
        // called by reflection and gives the full display size. A missing WindowManager or any
        // reflection failure yields {0, 0}.
        if (Build.VERSION.SDK_INT < 13) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            return new int[]{dm.widthPixels, dm.heightPixels};
        } else {
            try {
                Point point = new Point();
                ReflectHelper.invokeInstanceMethod(display, "getRealSize",
                        new Object[]{point});
                return new int[]{point.x, point.y};
            } catch (Throwable t) {
                MobLog.getInstance().w(t, "get SCreenSize Exception", new Object[0]);
            }
        }
        return new int[]{0, 0};
    }

    private int getScreenHeight(Context context) {
        return getScreenSize(context)[1];
    }

}
