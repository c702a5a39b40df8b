/*
 * Shows another user's works as a single MyReadingAndReciteFragment with no tabs. The fragment is
 * built with "false", the same mode as the first tab of MyWorksActivity. onCreate reads userId
 * from the Intent and inflates the layout. initViews then wires the toolbar back button, and
 * initData adds the fragment and styles the status bar.
 */
package com.fenvatix.patiread

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View

import com.fenvatix.patiread.base.MyBaseFragmentActivity
import com.fenvatix.patiread.fragment.MyReadingAndReciteFragment
import com.gyf.barlibrary.ImmersionBar

/**
 * 查看其他用户作品的界面
 */
class OtherUserWorksActivity : MyBaseFragmentActivity() {

    private var rootView: View? = null
    /**
     * Nullable because it comes straight from getStringExtra and is passed on unchanged.
     */
    private var userId: String? = null

    private val immersionBar: ImmersionBar by lazy {
        ImmersionBar.with(this)
    }

    companion object {
        fun start(context: Context, userId: String) {
            context.startActivity(Intent(context, OtherUserWorksActivity::class.java)
                    .putExtra("userId", userId)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before initData, which passes it to the fragment.
        userId = intent.getStringExtra("userId")
        rootView = mInflater.inflate(R.layout.activity_other_user_reading_and_recite, contentGroup, false
        )
        setMyContentView(rootView)
        initViews()
        initData()
    }

    override fun initViews() {
        hideTitle()
        val toolbar = findViewById<Toolbar>(R.id.ou_rar_tool_bar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
    }

    override fun initData() {
        // "false" selects the same mode as the 朗读/背诵 tab in MyWorksActivity.
        val fragment = MyReadingAndReciteFragment
                .newInstance("false", userId)
        // The fragment is added to the inflated container.
        supportFragmentManager.beginTransaction()
                .add(R.id.ou_rar_fragment_layout, fragment)
                .commit()

        // Same status bar style as the other works screens. The lazy bar is first created here.
        immersionBar.fitsSystemWindows(true)
                .navigationBarEnable(false)
                .navigationBarWithKitkatEnable(false)
                .statusBarColor(R.color.maintab_text_select_color)
                .statusBarDarkFont(false)
                .init()
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar?.destroy()
    }
}
