package com.brivitra.patientengagement.homepage.header

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.homepage.R

/**
 * The fun facts the header shows under the logo: one fact at a time, the next one each time they
 * open. A fact may link to a feature, which the header opens.
 */
class FunFactsViewModel(application: Application) : AndroidViewModel(application) {

    private var facts: List<String> = emptyList()
    private var links: List<String> = emptyList()
    private var index = -1
    private var navigationListener: HeaderNavigationListener? = null
    private var talkBack = false

    /** Loads the facts. */
    fun initialize() {
        val resources = getApplication<Application>().resources
        facts = resources.getStringArray(R.array.wp_hmp_fun_facts).toList()
        links = resources.getStringArray(R.array.wp_hmp_fun_fact_links).toList()
    }

    fun attach(listener: HeaderNavigationListener) {
        navigationListener = listener
    }

    fun setTalkBackEnabled(enabled: Boolean) {
        talkBack = enabled
    }

    /** How far (px) the header moves down to make room for a fact. */
    fun computeOffset(density: Float): Float = 120 * density

    /** Shows the next fact in the view, in the header's colors. */
    fun configure(view: ComposeView, model: FunFactsViewModel, backgroundColor: Int, textColor: Int, person: IPEPerson?, talkBack: Boolean) {
        if (facts.isEmpty()) {
            return
        }
        index = (index + 1) % facts.size
        this.talkBack = talkBack
        val fact = facts[index]
        val link = links.getOrNull(index).orEmpty()
        view.setContent {
            Column(modifier = Modifier.fillMaxWidth().background(Color(backgroundColor)).padding(16.dp)) {
                Text(stringResource(R.string.wp_hmp_fun_facts_title), color = Color(textColor), fontWeight = FontWeight.Bold)
                Text(fact, color = Color(textColor))
                if (link.isNotEmpty()) {
                    Text(
                        stringResource(R.string.wp_hmp_fun_facts_learn_more),
                        color = Color(textColor),
                        modifier = Modifier.clickable { model.navigationListener?.onDeepLinkExecuted(link) },
                    )
                }
            }
        }
    }
}
