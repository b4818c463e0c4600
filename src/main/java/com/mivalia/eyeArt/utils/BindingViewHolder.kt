/*
 * A RecyclerView holder keeping a view binding whose root is its item view.
 */
package com.mivalia.eyeArt.utils

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BindingViewHolder<T : ViewBinding>(val binding: T) : RecyclerView.ViewHolder(binding.root)
