// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: a DialogFragment that
// builds, from what CircleDialog.Builder set, a white dialog with the title, the text, an input
// box and the negative/positive buttons.
package com.mylhyl.circledialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.InputParams;
import com.mylhyl.circledialog.params.TextParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;

/**
 * CircleDialog.Builder fills these fields before show(), and they are not saved in the fragment's
 * state. A params object left null adds no view. The divider and button row appear only when at
 * least one button is set.
 */
public class BaseCircleDialog extends DialogFragment {
    TitleParams titleParams;
    TextParams textParams;
    InputParams inputParams;
    ButtonParams negativeParams;
    ButtonParams positiveParams;
    View.OnClickListener negativeListener;
    View.OnClickListener positiveListener;
    OnInputClickListener positiveInputListener;
    boolean canceledOnTouchOutside = true;
    float width = 0.9f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system without its builder: nothing to show.
        if (titleParams == null && textParams == null && positiveParams == null && negativeParams == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /** The content, which the DialogFragment puts in its dialog. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        root.setBackground(background);
        if (titleParams != null && titleParams.text != null) {
            TextView title = text(titleParams.text, titleParams.textSize, titleParams.textColor, titleParams.padding);
            title.setTypeface(Typeface.defaultFromStyle(titleParams.styleText));
            root.addView(title);
            if (titleParams.isShowBottomDivider) root.addView(divider(),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (textParams != null && textParams.text != null) {
            root.addView(text(textParams.text, textParams.textSize, textParams.textColor, textParams.padding));
        }
        final EditText input = inputParams == null ? null : new EditText(requireContext());
        if (input != null) {
            input.setSingleLine(true);
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, inputParams.textSize);
            if (inputParams.maxLen > 0) input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputParams.maxLen)});
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dp(12), 0, dp(12), dp(12));
            root.addView(input, lp);
        }
        LinearLayout buttons = new LinearLayout(requireContext());
        if (negativeParams != null) {
            buttons.addView(button(negativeParams, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) negativeListener.onClick(v);
                    dismiss();
                }
            }), new LinearLayout.LayoutParams(0, dp(negativeParams.height), 1f));
        }
        if (positiveParams != null) {
            buttons.addView(button(positiveParams, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveInputListener != null) {
                        if (positiveInputListener.onClick(input == null ? "" : input.getText().toString(), v)) dismiss();
                        return;
                    }
                    if (positiveListener != null) positiveListener.onClick(v);
                    dismiss();
                }
            }), new LinearLayout.LayoutParams(0, dp(positiveParams.height), 1f));
        }
        if (buttons.getChildCount() > 0) {
            root.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            root.addView(buttons);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new GradientDrawable());
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView text(String s, int sp, int color, int[] padding) {
        TextView view = new TextView(requireContext());
        view.setText(s);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        if (padding != null && padding.length == 4) view.setPadding(dp(padding[0]), dp(padding[1]), dp(padding[2]), dp(padding[3]));
        return view;
    }

    private TextView button(ButtonParams params, View.OnClickListener listener) {
        TextView view = text(params.text, params.textSize, params.textColor, null);
        view.setOnClickListener(listener);
        return view;
    }

    private View divider() {
        View view = new View(requireContext());
        view.setBackgroundColor(0xFFDDDDDD);
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
