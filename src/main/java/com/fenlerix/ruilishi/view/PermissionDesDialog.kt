/*
 * Shows a description dialog with an image, a title and a subtitle, pinned to the top of the
 * screen. The constructor only stores these values. onCreate inflates the binding, sets the window
 * size and position, then fills the views. The binding therefore exists only after the dialog has
 * been created, for example by show().
 */
package com.fenlerix.ruilishi.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.fenlerix.ruilishi.R
import com.fenlerix.ruilishi.databinding.DialogPermissionDesBinding

class PermissionDesDialog(
    mContext: Context,
    var type: Int,
    var title: String,
    var subTitle: String
) : Dialog(mContext) {
    lateinit var binding: DialogPermissionDesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogPermissionDesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // The window attributes are changed and then assigned back so the window applies them;
        // width is 91% of the display width, for example 1080 px gives 982 px.
        getWindow()?.let {
            it.attributes.apply {
                width = (getDeviceWidth(getContext()) * 0.91).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.TOP
                it.attributes = this
            }
        }
        initView()
        initEvent()
        initData()
    }

    private fun initView() {
        binding.apply {
            iv.setImageDrawable(
                when (type) {
                    0 -> ContextCompat.getDrawable(getContext(), R.mipmap.icon_album_bg)
                    1 -> ContextCompat.getDrawable(getContext(), R.mipmap.icon_xj_bg)
                    else -> ContextCompat.getDrawable(getContext(), R.mipmap.icon_album_bg)
                }
            )
            tvTitle.text = title
            tvSubTitle.text = subTitle
        }
    }

    private fun initData() {

    }

    private fun initEvent() {

    }

    fun getDeviceWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

}
