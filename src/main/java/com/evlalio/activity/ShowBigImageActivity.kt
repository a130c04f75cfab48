/*
 * Shows a swipeable full-screen gallery of images passed in the launching intent's extras. It has
 * two modes: a read-only "look" mode built from a list of URL strings, and an editable mode built
 * from ImageGridData items. onCreate reads the mode, the starting index and the list, then
 * initView builds one PhotoView per image, loads each through GlideLoadUtil and hands the views to
 * a BigImagAdaper on the ViewPager. A page listener keeps mPostion on the visible page, which the
 * delete item uses to remove a view and record its index. Leaving through back or up returns those
 * indices to the caller, and a long press on server images offers to save the rendered picture to
 * the gallery.
 */
package com.evlalio.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.adapter.BigImagAdaper
import com.evlalio.bean.ImageGridData
import com.evlalio.glide.GlideLoadUtil
import com.evlalio.until.BitmapUtils
import com.evlalio.until.Contants
import com.evlalio.until.ToastUtils
import com.evlalio.until.log.YLog
import com.evlalio.until.view.photoview.PhotoView
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.File
import java.io.FileNotFoundException

class ShowBigImageActivity:BaseActivity(){
    private var vp_showBitImage: ViewPager? = null
    /**
     * Index of the page on screen; it starts from the "Id" extra and is then updated by
     * PageChangeListener.
     */
    private var mPostion = 0
    /**
     * The adapter is given this same list, so a removal here changes what the pager shows once
     * notifyDataSetChanged runs.
     */
    private lateinit var imageViewList: MutableList<ImageView>
    private var mPicList: ArrayList<String>? = null
    private var mFixPicList: ArrayList<ImageGridData>? = null
    private var mBigImagAdapter:BigImagAdaper? = null
    private var type:String? = null
    /**
     * Each entry is the index at the moment of its deletion, counted in the list as it stood then,
     * so after an earlier removal entries no longer match the original list positions.
     */
    private val deletePositionList = ArrayList<Int>()
    companion object{
        // Extra key under which the deleted indices are returned to the caller.
        const val TAG_DELETE_PIC_ACTION = "ShowBigImageActivity.DELETE_PIC_LIST"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_big_image)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val bundle = intent.extras
        // The extras are force-unwrapped, so launching without them throws; "Id" chooses the first
        // page shown.
        mPostion = bundle!!.getInt("Id")
        type = bundle.getString("type")
        // Any other type, including null, takes the editable path and reads "fixPicList".
        if(type == "look"){
            mPicList = bundle.getStringArrayList("picList")
        }else{
            mFixPicList = bundle.getParcelableArrayList("fixPicList")
        }
        YLog.i("mPosition is $mPostion")
        initView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.show_big_image_menu,menu)
        // Delete is offered in every mode except "look".
        menu.findItem(R.id.delete).isVisible = "look" != type
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed here so the result is set before the activity finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun back(){
        setResult()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home ->{
                back()
            }
            R.id.delete ->{
                // Drops the view on the current page and records its index; when the last view
                // goes, the activity ends at once with the result.
                imageViewList.removeAt(mPostion)
                deletePositionList.add(mPostion)
                if(imageViewList.size == 0){
                    setResult()
                    finish()
                }else{
                    mBigImagAdapter!!.notifyDataSetChanged()
                }
            }
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun initView() {
        if("look" == type){
            // Asks for the menu to be rebuilt so delete visibility follows the mode read in
            // onCreate.
            invalidateOptionsMenu()
        }
        vp_showBitImage = findViewById<View>(R.id.vp_showImage) as ViewPager
        imageViewList = ArrayList()
        if("look" == type){
            for (i in mPicList!!.indices) {
                val photoView = PhotoView(this)
                // Values starting with http are used as-is; anything else is treated as a server
                // name, e.g. "a.jpg" becomes the SSO host + "/image_view/a.jpg".
                val url = if(mPicList!![i].startsWith("http") || mPicList!![i].startsWith("https")) mPicList!![i] else (Contants.getSSOHost() + "/image_view/" + mPicList!![i])
                photoView.setOnLongClickListener {
                    showSheetDialog(photoView)
                    true
                }
                GlideLoadUtil.setImage2Glide(url, R.drawable.icon_error,photoView)
                imageViewList.add(photoView)
            }
        }else{
            // A null list leaves the pager with no pages.
            if(mFixPicList != null){
                for(i in mFixPicList!!.indices){
                    val photoView = PhotoView(this)
                    // Type 0 is a local path loaded directly with no long press; type 1 is a
                    // server name prefixed like look mode and gets long-press saving; any other
                    // value gets no usable address and no long press.
                    val url = when (mFixPicList!![i].getIMAGE_TYPE()) {
                        0 -> {
                            mFixPicList!![i].getFilePath()!!
                        }
                        1 -> {
                            val temp = Contants.getSSOHost() + "/image_view/" + mFixPicList!![i].getFilePath()
                            photoView.setOnLongClickListener {
                                showSheetDialog(photoView)
                                true
                            }
                            temp
                        }
                        else -> {
                            ""
                        }
                    }
                    GlideLoadUtil.setImage2Glide(url, R.drawable.icon_error,photoView)
                    imageViewList.add(photoView)
                }
            }
        }
        mBigImagAdapter = BigImagAdaper(this, imageViewList)
        vp_showBitImage!!.adapter = mBigImagAdapter
        // The starting page is set only after the adapter is attached, so the index can apply to
        // existing pages.
        vp_showBitImage!!.currentItem = mPostion
        vp_showBitImage!!.addOnPageChangeListener(PageChangeListener())
    }

    /**
     * A result is set only in editable mode after at least one deletion; otherwise the caller
     * receives the default cancelled result.
     */
    private fun setResult(){
        if("look" != type){
            if(deletePositionList.isNotEmpty()){
                val intent = Intent()
                intent.putIntegerArrayListExtra(TAG_DELETE_PIC_ACTION,deletePositionList)
                setResult(Activity.RESULT_OK,intent)
            }
        }
    }

    override fun onBackPressed() {
        setResult()
        finish()
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(arg0: Int) {}
        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
        override fun onPageSelected(arg0: Int) {
            YLog.i("onPageScrollStateChanged arg0 is $arg0")
            // Keeps the delete action aimed at the page now in view.
            mPostion = arg0
        }
    }

    private fun showSheetDialog(im:ImageView){
        val dialog = BottomSheetDialog(this)
        val root = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_savepic, null) as LinearLayout
        val dialog_save_ok = root.findViewById<View>(R.id.btn_save_ok) as Button
        dialog_save_ok.setOnClickListener {
            // Render the shown image into a bitmap
            val bitmap = Bitmap.createBitmap(im.width, im.height,Bitmap.Config.ARGB_8888)
            // The bitmap matches the view's current size, so the saved file holds what is on
            // screen rather than the source image at full resolution.
            val canvas = Canvas(bitmap)
            im.draw(canvas)
            // Detaches the canvas before the bitmap is saved and later recycled.
            canvas.setBitmap(null)
            if (bitmap != null) {
                // Names come from the current time; an existing file with that name is deleted
                // first.
                val fileName = "D_" + System.currentTimeMillis() + ".jpg"
                val path: String = Contants.getPath()
                val file = File(path,fileName)
                if(file.exists()){
                    file.delete()
                }
                val status = BitmapUtils.saveBitmap2File(bitmap, file.absolutePath.toString())
                // A null return from saveBitmap2File is treated as a failed save.
                if(status == null){
                    ToastUtils.showShort(this, "保存失败")
                }else{
                    val filePath = file.absolutePath
                    try {
                        // If the MediaStore insert throws FileNotFoundException, it is only
                        // logged; the scan broadcast and success toast still follow.
                        MediaStore.Images.Media.insertImage(contentResolver, filePath, fileName, null)
                    } catch (e: FileNotFoundException) {
                        Log.e("ShowBigImageActivity", e.toString())
                        e.printStackTrace()
                    }
                    val intentBroadCast = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri: Uri = Uri.fromFile(file)
                    intentBroadCast.data = uri
                    sendBroadcast(intentBroadCast)

                    ToastUtils.showShort(this, "保存成功")
                }
                // The bitmap is freed after the attempt, and the dialog stays open whether the
                // save succeeded or failed.
                bitmap.recycle()
            } else {
                ToastUtils.showShort(this, "获取bitmap为空")
            }
        }
        val dialog_save_cancel = root.findViewById<View>(R.id.btn_save_cancel) as Button
        dialog_save_cancel.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(root)
        dialog.show()
    }
}
