/*
 * Builds spinner rows from a provider list, with an extra placeholder at position 0 before the
 * real entries. The closed view and the dropdown rows both go through one builder, which inflates
 * a new row, loads the logo through the image helper when a URL exists, and sets the name.
 * Position 0 is disabled, and in the dropdown its logo and name are hidden.
 */
package fr.fenroren.ocs.profiles.views.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.SpinnerAdapter
import android.widget.TextView

import fr.fenroren.ocs.core.commons.helpers.ImageLoaderHelper
import fr.fenroren.ocs.core.models.Provider
import fr.fenroren.ocs.profiles.R

class ProviderAdapter(private val context: Context, private val imageLoaderHelper: ImageLoaderHelper, private val providers: List<Provider>) : BaseAdapter(), SpinnerAdapter {
    private val SOURCE_VIEW = 1
    private val SOURCE_DROPDOWN = 2

    /**
     * The count adds one for the placeholder, so 3 providers give 4 positions.
     */
    override fun getCount(): Int = providers.count() + 1
    /**
     * Positions shift down by one, and max maps position 0 to the first provider, so an empty list
     * would fail here.
     */
    override fun getItem(position: Int) = providers[Math.max(0, position -1)]
    override fun getItemId(position: Int) = position.toLong()
    override fun isEnabled(position: Int) = position != 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return getCustomView(SOURCE_VIEW, position)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return getCustomView(SOURCE_DROPDOWN, position);
    }


    private fun getCustomView(source: Int, position: Int): View {
        // convertView is ignored, so every call inflates a fresh row.
        val view = View.inflate(context, R.layout.item_provider, null)
        val providerImageView = view.findViewById<ImageView>(R.id.provider_logo_view)
        val providerTextView = view.findViewById<TextView>(R.id.provider_name)

        // In the closed view, position 0 keeps the layout's own visibility and text.
        if (position != 0) {
            providerImageView.visibility = View.VISIBLE
            providerTextView.visibility = View.VISIBLE
            val provider = providers[position - 1]
            if (provider.imageUrl.isNotEmpty()) {
                imageLoaderHelper.loadImage(provider.imageUrl, providerImageView)
            }
            providerTextView.text = provider.name
        } else if (source == SOURCE_DROPDOWN) {
            // The first entry acts as an empty placeholder in the dropdown list
            providerImageView.visibility = View.GONE
            providerTextView.visibility = View.GONE
        }
        return view
    }
}
