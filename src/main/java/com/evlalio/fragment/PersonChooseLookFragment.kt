/*
 * Shows the selected people and department entries in a list. The user deletes entries by tapping
 * a row's delete button, and the deletions are handed back on confirm. newInstance packs the list
 * and head count into arguments, and onCreate unpacks them into dataList and number. initViews
 * binds the adapter and the touch listener. remove keeps dataList, removeDataList and the title
 * count in step, and the confirm button passes removeDataList to onConfirmClickListener before
 * closing the fragment.
 */
package com.evlalio.fragment

import android.os.Bundle
import android.os.Parcelable
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quarelor.system.dlgk.com.arcgis_app.R

import com.evlalio.adapter.PersonChooseAdapter
import com.evlalio.bean.PersonBean
import com.evlalio.callback.OnRecyclerItemTouchListener

import java.util.ArrayList

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 人员选择 -- 查看已选人员
 */
class PersonChooseLookFragment : BaseFragment() {


    /**
     * Filled in onCreate from the arguments, so initViews depends on onCreate having run with
     * arguments present.
     */
    private lateinit var dataList: MutableList<PersonBean>
    //被删除的人
    private val removeDataList = mutableListOf<PersonBean>()

    /**
     * Head count shown in the title, which is not the same as the row count because a non-person
     * entry stands for personCount people.
     */
    private var number = 0

    private lateinit var recycleView:RecyclerView
    private  lateinit var MyAdapter: PersonChooseAdapter
    private lateinit var  tvSelectedConfirm:TextView

    override fun findViews() {
        recycleView = findViewById(R.id.person_look_list_recycleView) as RecyclerView
        tvSelectedConfirm = findViewById(R.id.tv_look_confirm) as TextView
        // If no listener was assigned, the click does nothing and the fragment stays open.
        tvSelectedConfirm.setOnClickListener {
            if(this::onConfirmClickListener.isInitialized){
                onConfirmClickListener(removeDataList)
                mParentAty.removeFragment1(mParentAty as AppCompatActivity, R.id.fl_main)
            }
        }

    }

    override fun initViews() {
        mParentAty.set_Title_Text_Center("已选择${number}人")

        MyAdapter = PersonChooseAdapter(mContext, dataList)
        recycleView.layoutManager = LinearLayoutManager(mContext)
        recycleView.adapter = MyAdapter

        // Only taps inside a row's delete button remove the row, and both view holder types are
        // tested the same way.
        recycleView.addOnItemTouchListener(object : OnRecyclerItemTouchListener(recycleView) {
            override fun onItemClick(vh: RecyclerView.ViewHolder, position: Int, x: Float, y: Float) {
                try {
                    if (vh is PersonChooseAdapter.MyViewHolder) {
                        val deleteBtn = vh.deleteBtn
                        val translation = ViewCompat.getTranslationX(deleteBtn)
                        // The button's left and right edges are shifted by its translationX, so
                        // the hit test follows the button when it has been slid sideways.
                        val inButton = x >= deleteBtn.left + translation && x <= deleteBtn.right + translation 
                        if (inButton) {
                            remove(position)
                        }
                    }else if(vh is PersonChooseAdapter.MyDepartViewHolder){
                        val deleteBtn1 = vh.deleteBtn
                        val translation = ViewCompat.getTranslationX(deleteBtn1)
                        val inButton = x >= deleteBtn1.left + translation && x <= deleteBtn1.right + translation 
                        if (inButton) {
                            remove(position)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })

    }

    fun remove(removePosition:Int){
        // A positive id counts as one person. Otherwise the entry's personCount is subtracted, so
        // a count of 10 minus an entry with id 0 and personCount 4 gives 6.
        if (dataList[removePosition].id > 0) {
            number--
        } else {
            number -= dataList[removePosition].personCount
        }
        // Clamps the count so the title never shows a negative number.
        if (number < 0) {
            number = 0
        }
        mParentAty.set_Title_Text_Center("已选择${number}人")
        // The entry is recorded before removal because removeAt would drop the only reference used
        // here.
        removeDataList.add(dataList[removePosition])
        dataList.removeAt(removePosition)

        MyAdapter.notifyItemRemoved(removePosition)
        // Rebinds the rows after the removed one so their positions, used by the click handler,
        // match dataList again.
        MyAdapter.notifyItemRangeChanged(removePosition, dataList.size - removePosition)
    }

    //点击确定删除
    lateinit  var onConfirmClickListener:(removeDataList:  MutableList<PersonBean> ) -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (!::dataList.isInitialized){
                dataList = mutableListOf()
            }
            // If the list key is missing, dataList stays the empty list made just above.
            val personBean: ArrayList<PersonBean>? = it.getParcelableArrayList(ARG_PARAM1)
            number = it.getInt(ARG_PARAM2)
            personBean?.let {
                this.dataList = personBean
            }
        }

    }


    companion object {
        @JvmStatic
        fun newInstance(number:Int,selectedPersonList: List<PersonBean>) =
            PersonChooseLookFragment().apply {
                arguments = Bundle().apply {
                    // The cast requires the caller's list to be an ArrayList at runtime.
                    putParcelableArrayList(ARG_PARAM1, selectedPersonList as ArrayList<out Parcelable>?)
                    putInt(ARG_PARAM2, number)
                }
            }
    }

    override fun getLayoutId(): Int = R.layout.fragment_person_choose_look

}
