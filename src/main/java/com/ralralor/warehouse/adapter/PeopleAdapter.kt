/*
 * Shows Person entries as single-choice checkboxes labelled with memberName. The checkId property
 * stores the list index of the chosen person, or -1 for none. A tap stores the row's index and
 * rebinds every row so only that row stays ticked, and checkId() turns the index back into the
 * Person.
 */
package com.ralralor.warehouse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.ralralor.warehouse.R
import com.ralralor.warehouse.http.person.Person

import java.util.ArrayList

class PeopleAdapter(
    var mContext: Context,
    var peoples: ArrayList<Person>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds an index into peoples, not a person id. checkId() reads peoples at this index
     * directly, so the value must be -1 or below peoples.size.
     */
    var checkId = -1

    // Returns the selected person, or null when nothing is selected
    fun checkId(): Person? {
        return if (checkId != -1) peoples[checkId] else null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(
            R.layout.item_people,
            parent, false
        )
        return PersonViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PersonViewHolder).run {
            val person = peoples[position]
            boxPeople.text = person.memberName
            // Set on every bind, which clears any tick a recycled CheckBox carries from another
            // row.
            boxPeople.isChecked = position == checkId
            // For example, with checkId 0, tapping row 2 sets it to 2, and the rebind unticks row
            // 0 and ticks row 2. Tapping the ticked row keeps it ticked, so a selection cannot be
            // cleared this way.
            boxPeople.setOnClickListener {
                checkId = position
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return peoples.size
    }

    private class PersonViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var boxPeople: CheckBox

        init {
            boxPeople = view.findViewById(R.id.boxPeople)
        }
    }
}
