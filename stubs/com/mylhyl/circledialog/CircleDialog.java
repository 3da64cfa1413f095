// Stand-in for circleDialog (com.mylhyl.circledialog), not served here: the Builder collects the
// title, text, input and buttons, hands each config callback its params at once, and show() puts
// a BaseCircleDialog up.
package com.mylhyl.circledialog;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigInput;
import com.mylhyl.circledialog.callback.ConfigText;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.InputParams;
import com.mylhyl.circledialog.params.TextParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;

/**
 * Every setter writes straight into the one BaseCircleDialog the Builder holds, creating each
 * params object on first use. setPositiveInput also creates the input params, and that is what
 * makes the dialog add its input box.
 */
public final class CircleDialog {
    private CircleDialog() {
    }

    public static final class Builder {
        private final BaseCircleDialog dialog = new BaseCircleDialog();

        public Builder() {
        }

        private TitleParams title() {
            if (dialog.titleParams == null) dialog.titleParams = new TitleParams();
            return dialog.titleParams;
        }

        private TextParams text() {
            if (dialog.textParams == null) dialog.textParams = new TextParams();
            return dialog.textParams;
        }

        private InputParams input() {
            if (dialog.inputParams == null) dialog.inputParams = new InputParams();
            return dialog.inputParams;
        }

        private ButtonParams negative() {
            if (dialog.negativeParams == null) dialog.negativeParams = new ButtonParams();
            return dialog.negativeParams;
        }

        private ButtonParams positive() {
            if (dialog.positiveParams == null) dialog.positiveParams = new ButtonParams();
            return dialog.positiveParams;
        }

        public Builder setTitle(String text) {
            title().text = text;
            return this;
        }

        public Builder configTitle(ConfigTitle config) {
            config.onConfig(title());
            return this;
        }

        public Builder setText(String text) {
            text().text = text;
            return this;
        }

        public Builder setTextColor(int color) {
            text().textColor = color;
            return this;
        }

        public Builder configText(ConfigText config) {
            config.onConfig(text());
            return this;
        }

        public Builder configInput(ConfigInput config) {
            config.onConfig(input());
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.canceledOnTouchOutside = cancel;
            return this;
        }

        /** The dialog's width as a share of the screen's. */
        public Builder setWidth(float width) {
            dialog.width = width;
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            negative().text = text;
            dialog.negativeListener = listener;
            return this;
        }

        public Builder configNegative(ConfigButton config) {
            config.onConfig(negative());
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            positive().text = text;
            dialog.positiveListener = listener;
            return this;
        }

        /** A positive button that hands the typed text on, with an input box. */
        public Builder setPositiveInput(String text, OnInputClickListener listener) {
            positive().text = text;
            input();
            dialog.positiveInputListener = listener;
            return this;
        }

        public Builder configPositive(ConfigButton config) {
            config.onConfig(positive());
            return this;
        }

        public BaseCircleDialog show(FragmentManager manager) {
            dialog.show(manager, "circleDialog");
            return dialog;
        }
    }
}
