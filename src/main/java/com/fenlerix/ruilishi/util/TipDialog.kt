/*
 * Builds and shows three prompts: two plain AlertDialogs about permissions, and a custom
 * privacy-consent dialog. The consent dialog inflates dialog_privace and wires its agree and
 * decline actions. It also turns a fixed character range of its body text into a colored link to
 * WebViewActivity and sizes its window before showing. Each call creates a new dialog, and the
 * only lasting effect is the "private" flag written on agreement.
 */
package com.fenlerix.ruilishi.util

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.permissions.XXPermissions
import com.fenlerix.ruilishi.R
import com.fenlerix.ruilishi.WebViewActivity

object TipDialog {
    fun createDilaog(context: Context) {
        AlertDialog.Builder(context).setTitle("提示：")
            .setMessage("请在【权限管理】中授予相机、存储、录音权限")
            .setPositiveButton("确定") { dialog, which ->
                XXPermissions.startPermissionActivity(context)
            }
            .setNegativeButton("取消") { dialog, which ->
            }
            .create()
            .show()
    }

    fun createTipDilaog(context: Context) {
        AlertDialog.Builder(context).setTitle("提示：")
            .setMessage("请连接USB摄像头或点击拍照按钮获取摄像头等权限以正常使用App！")
            .setPositiveButton("确定") { dialog, which ->
            }
            .create()
            .show()
    }

    //隐私政策提示弹框
    fun createPrivateDilaog(context: Context, function: () -> Unit) {
        // The dialog and its view are built on the current top activity, while the link click and
        // link color below use the passed context.
        val dialog = Dialog(ActivityUtils.getTopActivity(), R.style.NormalDialogStyle)
        val view = View.inflate(ActivityUtils.getTopActivity(), R.layout.dialog_privace, null)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val tvAgree: TextView = view.findViewById<TextView>(R.id.tv_agreee)
        val tvUnAgree: TextView = view.findViewById<TextView>(R.id.tv_unAgree)
        // Agreeing stores the "private" flag as true before closing and only then runs the
        // callback, so the callback can already read the stored consent.
        tvAgree.setOnClickListener {
            SPUtils.getInstance().put("private", true)
            dialog.dismiss()
            function.invoke()
        }
        // Declining closes the dialog and exits the whole app; since cancelling is disabled below,
        // these two buttons are the only way to close the dialog.
        tvUnAgree.setOnClickListener {
            dialog.dismiss()
            AppUtils.exitApp()
        }
        var spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(SpannableString(tvContent.text.toString()))
        // Both spans cover characters 55 to 60 of the layout's text, so that text must be at least
        // 61 characters long or setSpan throws.
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                context.startActivity(Intent(context, WebViewActivity::class.java))
            }
        }, 55, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.color_3965F8
                )
            ), 55, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the background LinkMovementMethod would draw while the
        // link is pressed.
        tvContent.highlightColor = Color.TRANSPARENT
        tvContent.text = spannableStringBuilder
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val window: Window? = dialog.window
        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        // Width is 65% of the screen width; for example, 1080 px gives 702 px.
        layoutParams.width = (ScreenUtils.getScreenWidth() * 0.65f).toInt()
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        window.attributes = layoutParams
        dialog.show()
    }
}
