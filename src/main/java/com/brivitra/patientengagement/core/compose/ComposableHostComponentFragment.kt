/*
 * Hosts a subclass's Compose UI inside a Scaffold whose top bar collapses as the content scrolls,
 * and passes window insets into that UI. onCreateView builds a ComposeView that renders
 * FragmentContent, while handleWindowInsets stores incoming insets in insetsState, which both the
 * Scaffold and the inner Column read for edge padding. Subclasses supply the title and
 * ComposableContent and switch top-bar features through the open flag methods. The
 * expandBasedOnColumn and expandBasedOnLazyList helpers write expandTopBar from scroll position,
 * and the top bar reads it as its expanded amount. On resume, the host toolbar and the activity
 * action bar are hidden so only the Compose bar shows.
 */
package com.brivitra.patientengagement.core.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IComponentFragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.bar.CoreTopBar
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils.addEdgeToEdgePadding

/**
 * A fragment which wraps a Jetpack Compose-based UI in a [Scaffold] layout. Children can use [componentHost] to get the parent
 * container.
 */
abstract class ComposableHostComponentFragment : Fragment(), IComponentFragment {

    /**
     * Holds empty insets until handleWindowInsets first runs; because it is Compose state, each
     * assignment recomposes every reader in FragmentContent.
     */
    val insetsState: MutableState<WindowInsetsCompat> by lazy {
        mutableStateOf(WindowInsetsCompat.Builder().build())
    }
    /**
     * Ranges from 1 (fully expanded) to 0 (collapsed); only the two expand helpers write it, so it
     * stays at 1 when a subclass calls neither.
     */
    private val expandTopBar: MutableFloatState by lazy {
        mutableFloatStateOf(1f)
    }

    override fun onResume() {
        super.onResume()
        // The host's own toolbar is hidden because CoreTopBar draws the bar inside the composition
        // instead.
        componentHost?.setToolBarVisibility(false)
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    /**
     * A parent fragment implementing IComponentHost takes priority over the activity context; when
     * neither implements it the result is null and the safe calls on it do nothing.
     */
    open val componentHost: IComponentHost? get() = if (parentFragment is IComponentHost) {
        parentFragment as IComponentHost
    } else if (context is IComponentHost) {
        context as IComponentHost
    } else {
        null
    }


    override fun onRetainedConfigurationChange() {
        // empty override, no need for any action when retaining configurations
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = ComposeView(requireContext())
        // Ties disposal to the fragment view's lifecycle, so the composition is torn down with the
        // view rather than living as long as the fragment.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        view.setContent {
            FragmentContent()
        }
        return view
    }

    override fun handleWindowInsets(insets: WindowInsetsCompat, view: View) {
        // Writing the state triggers recomposition, which reapplies the edge padding and the
        // insets passed to the top bar.
        insetsState.value = insets
    }

    // -- <ScaffoldContent> -- //

    @Composable
    fun FragmentContent() {
        // The Scaffold pads only the bottom inset; the top inset goes to CoreTopBar through
        // compat, and the sides are handled by the inner Column.
        Scaffold(
            modifier = Modifier.addEdgeToEdgePadding(
                windowInsets = insetsState.value,
                left = false,
                top = false,
                right = false,
                bottom = true
            ),
            topBar = {
                if (shouldShowTopBar()) {
                    CoreTopBar(
                        title = getTitle(),
                        expandedAmount = expandTopBar.floatValue,
                        actions = {
                            if (shouldShowCloseButton()) {
                                // Finishes the whole hosting activity, not just this fragment.
                                CoreCloseIconButton(onClick = { this@ComposableHostComponentFragment.activity?.finish() })
                            }
                            CoreBarMenu()
                        },
                        person = if (shouldShowUserInfoInNavBar()) {
                            // Yields null when no application API is registered or it has no
                            // current user, giving the same result as having the flag off.
                            ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.currentUserContext?.user
                        } else {
                            null
                        },
                        compat = insetsState.value
                    )
                }
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .background(Color(PEThemeProvider.currentTheme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.BACKGROUND_COLOR)))
                    .addEdgeToEdgePadding(
                        windowInsets = insetsState.value,
                        left = !composableContentWillHandleStartAndEndInsets(),
                        top = false,
                        right = !composableContentWillHandleStartAndEndInsets(),
                        bottom = false
                    )
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Passes 56 when refApi is null or returns false, and 0 only when it returns true.
                ComposableContent(if (refApi?.shouldHideToolBar() == true) 0f else 56f)
            }
        }
    }

    /** Returns the title text to be used at the top of the view */
    @Composable
    abstract fun getTitle(): String

    /** Compose UI content to be rendered in the fragment, meant to be overridden by subclasses. */
    @Composable
    abstract fun ComposableContent(toolBarHeight: Float)

    /** Whether the top bar should be shown in the fragment. */
    open fun shouldShowTopBar(): Boolean {
        return true
    }

    /** Whether the close button should be shown in the top bar. */
    open fun shouldShowCloseButton(): Boolean {
        return true
    }

    /** Whether user info should be shown in the top bar. */
    open fun shouldShowUserInfoInNavBar(): Boolean {
        // With the default false, the top bar gets a null person and the component provider is
        // never queried.
        return false
    }

    /** `true` if [ComposableContent] will handle the insets at the start and end of the screen. */
    open fun composableContentWillHandleStartAndEndInsets(): Boolean {
        // With the default false, the Column pads both sides by the insets; returning true leaves
        // that padding to ComposableContent.
        return false
    }

    // -- </ScaffoldContent> -- //
    @Composable
    fun expandBasedOnColumn(): ScrollState {
        // The caller must attach the returned state to its scrolling container; otherwise the
        // offset stays 0 and the bar stays expanded.
        val scrollState = rememberScrollState()
        val topBarPx = with(LocalDensity.current) { 56.dp.toPx() }
        val scrollOffset by remember { derivedStateOf { scrollState.value } }
        // At density 2, topBarPx is 112, so a 56 px scroll gives 1 - 0.5 = 0.5, and any scroll of
        // 112 px or more clamps to 0.
        expandTopBar.floatValue = (1f - scrollOffset / topBarPx).coerceIn(0f, 1f)
        return scrollState
    }

    @Composable
    fun expandBasedOnLazyList(): LazyListState {
        val scrollState = rememberLazyListState()
        val topBarPx = with(LocalDensity.current) { 56.dp.toPx() }
        // Offsets are measured within the first visible item, so they describe distance from the
        // top only while that item is index 0.
        val scrollOffset by remember { derivedStateOf { scrollState.firstVisibleItemScrollOffset } }
        val indexOfTopItem by remember { derivedStateOf { scrollState.firstVisibleItemIndex } }
        // At density 2, index 0 scrolled 28 px gives 1 - 28/112 = 0.75; any later item at the top
        // collapses the bar fully.
        if (indexOfTopItem == 0) {
            expandTopBar.floatValue = (1f - scrollOffset / topBarPx).coerceIn(0f, 1f)
        } else {
            expandTopBar.floatValue = 0f
        }
        return scrollState
    }

    override fun handleBackNavigation(): Boolean {
        // NOP
        return false
    }

    /**
     * Returning true indicates this fragment wants insets, which it keeps through
     * handleWindowInsets in insetsState.
     */
    override fun shouldHandleWindowInsets(): Boolean {
        return true
    }
}
