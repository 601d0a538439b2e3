/*
 * Builds an alert dialog that lists people by photo and nickname under a title naming an
 * organization. newInstance stores the subject ids and organization info in the fragment's
 * arguments, and onCreateDialog reads them back when the dialog is built. The people are looked up
 * in the user context for the current organization and its first user, and getPerson matches each
 * id against that context's person list. Each match gets an inflated row, and its photo is loaded
 * asynchronously into that row's image view.
 */
package com.brivitra.patientengagement.core.ui

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.DialogFragment

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.UserContext

/**
 * Utility class for displaying info about the selected subjects for the H2G Org.
 */
class ShowSubjectsForH2GOrgFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity ?: throw IllegalStateException("Activity cannot be null")

        val builder = AlertDialog.Builder(context)
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.wp_h2g_datasource_fragment, null)

        val title = dialogView.findViewById<TextView>(R.id.wp_community_datasource_title)
        val personIds = arguments?.getStringArrayList(ARG_SUBJECT_IDS)
        // The payer name is preferred over the organization name whenever it is non-null. The
        // title is left as inflated if the organization argument is absent.
        arguments?.getParcelableCompat<PEOrganizationInfo>(ARG_ORG, PEOrganizationInfo::class.java)?.let { orgInfo ->
            val orgName = if (orgInfo.payerName != null) orgInfo.payerName else orgInfo.organizationName
            // A list of exactly one id uses the singular title string. A null list, an empty list
            // or two or more ids all use the plural one.
            if (personIds?.size == 1) {
                title.text = dialogView.context.resources.getString(R.string.wp_community_information_for_title_single, orgName)
            }
            else {
                title.text = dialogView.context.resources.getString(R.string.wp_community_information_for_title, orgName)
            }
        }

        val listView = dialogView.findViewById<LinearLayout>(R.id.wp_community_datasource_listroot)

        val contextProvider = ContextProvider.get().context
        val org = contextProvider?.organization
        // Only the first user of the current organization is used, and only when an organization
        // exists.
        val user = org?.let { contextProvider?.users?.get(0) }
        val userContext = if (org != null && user != null) ContextProvider.get().getContext(org, user) else null

        // If the ids or the user context are missing, the dialog shows just the title and the OK
        // button.
        if (personIds != null && userContext != null) {
            for (subjectAccountId in personIds) {
                // Ids with no matching person are skipped silently, so the list can hold fewer
                // rows than there are ids.
                val person = getPerson(userContext, subjectAccountId) ?: continue

                val subjectView = inflater.inflate(R.layout.wp_h2g_datasource_item, listView, false) as LinearLayout
                val subjectLogo = subjectView.findViewById<ImageView>(R.id.wp_community_datasource_logo)
                val subjectName = subjectView.findViewById<TextView>(R.id.wp_community_datasource_name)
                val subjectErrorIndicator = subjectView.findViewById<ImageView>(R.id.wp_community_datasource_error_indicator)

                // The listener fires after loading and replaces the row's logo with a circular
                // copy of the bitmap. A failed load leaves the layout's default image in place.
                person.getPhoto(this.context, true, object : IImageLoaderListener {
                    override fun onImageLoaded(bitmapDrawable: BitmapDrawable, source: IImageDataSource?) {
                        val roundedImage = RoundedBitmapDrawableFactory.create(context.resources, bitmapDrawable.bitmap)
                        roundedImage.isCircular = true
                        subjectLogo.setImageDrawable(roundedImage)
                    }

                    override fun onImageLoadFailed(source: IImageDataSource) {}
                })

                subjectName.text = person.nickname
                // The error indicator is hidden for every row built here.
                subjectErrorIndicator.visibility = View.GONE

                listView.addView(subjectView)
            }
        }

        builder.setView(dialogView)
        builder.setPositiveButton(R.string.wp_generic_ok) { dialog, _ -> dialog.dismiss() }

        return builder.create() ?: throw IllegalStateException("Activity cannot be null")
    }

    /**
     * Runs a linear search by identifier and returns the first match. It returns null when the
     * person list is null or nothing matches.
     */
    private fun getPerson(userContext: UserContext, subjectAccountId: String): IPEPerson? {
        val persons = userContext.personList ?: return null
        for (person in persons) {
            if (person.identifier == subjectAccountId) {
                return person
            }
        }
        return null
    }

    companion object {
        private const val ARG_SUBJECT_IDS: String = "ARG_SUBJECT_IDS"
        private const val ARG_ORG: String = "ARG_ORG"

        /**
         * Creates a new fragment instance for displaying subject info
         *
         * @param subjectIds The ids of the subjects to display
         * @param org Org information about where these subjects are being displayed
         * @return The new fragment instance
         */
        fun newInstance(subjectIds: ArrayList<String>, org: PEOrganizationInfo): ShowSubjectsForH2GOrgFragment {
            // The inputs go into the arguments bundle rather than fields, so onCreateDialog can
            // read them through arguments whenever it builds the dialog.
            val fragment = ShowSubjectsForH2GOrgFragment()
            val arguments = Bundle()
            arguments.putStringArrayList(ARG_SUBJECT_IDS, subjectIds)
            arguments.putParcelable(ARG_ORG, org)
            fragment.arguments = arguments
            return fragment
        }
    }
}
