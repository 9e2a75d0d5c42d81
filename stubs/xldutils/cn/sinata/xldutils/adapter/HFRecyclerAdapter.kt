// Replacement for xldutils' HFRecyclerAdapter, written from the app's call sites.
package cn.sinata.xldutils.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.util.ViewHolder

/** One row per item of data, each inflated from layoutId and filled by onBind; a tap on a row reports (row view, position). */
abstract class HFRecyclerAdapter<T>(private val data: ArrayList<T>, private val layoutId: Int) : RecyclerView.Adapter<ViewHolder>() {
    private var onItemClick: ((View, Int) -> Unit)? = null

    abstract fun onBind(holder: ViewHolder, position: Int, data: T)

    fun setOnItemClickListener(listener: (view: View, position: Int) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)).apply {
            itemView.setOnClickListener { v -> adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onItemClick?.invoke(v, it) } }
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = onBind(holder, position, data[position])
}
