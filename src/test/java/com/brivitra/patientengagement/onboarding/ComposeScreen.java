/*
 * Reads and drives a screen in Robolectric tests by walking two trees from one root view: the
 * Compose semantics trees under it and its plain Android views. Every public method first idles
 * the main looper so work already posted runs before the read. Each tap or typed text idles it
 * again so its effects run too. click and the one-argument enterText try Compose semantics actions
 * first and fall back to plain views. roots rebuilds the semantics roots on each call and lays
 * each Compose root out first, so nothing is cached between calls. Most failed lookups throw an
 * AssertionError listing what the screen shows.
 */
package com.brivitra.patientengagement.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Test support: what a screen shows, read from the semantics trees of its Compose views and from
 * its plain views (the texts a user sees), and taps on it.
 */
public final class ComposeScreen {
    /**
     * Every search starts here, so only views under this root, and the Compose roots inside them,
     * are seen.
     */
    private final View root;

    public ComposeScreen(Activity activity) {
        // An activity is read from its window's decor view, so dialogs in other windows are not
        // part of it.
        this(activity.getWindow().getDecorView());
    }

    public ComposeScreen(View root) {
        this.root = root;
    }

    /** The texts on screen, in layout order. */
    public List<String> texts() {
        // Idling first runs work already posted to the main looper, so the read reflects the last
        // action.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        // Compose texts come first and plain view texts after, so the list is grouped by tree
        // kind; each group is in depth-first order.
        for (SemanticsNode root : roots()) {
            collect(root, texts);
        }
        collectViews(root, texts);
        return texts;
    }

    /** Taps the clickable element that holds the given text. */
    public void click(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (SemanticsNode root : roots()) {
            SemanticsNode node = find(root, text);
            // Climbs from the node holding the text, itself included, to the nearest ancestor with
            // an OnClick action, because a label inside a clickable row has none of its own. Only
            // the first node in each root that holds the text is tried; if none of its ancestors
            // is clickable, the next root is searched.
            for (; node != null; node = node.getParent()) {
                AccessibilityAction<Function0<Boolean>> onClick = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick());
                if (onClick != null && onClick.getAction() != null) {
                    onClick.getAction().invoke();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when no Compose node holding the text leads to a click action.
        View view = findView(root, text);
        // Parents are followed only while they are Views; the root above the decor view is not
        // one, which ends the walk.
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isClickable()) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The message calls texts(), which idles and lays out again, so it shows the screen as it
        // is when the tap fails.
        throw new AssertionError("nothing to tap shows \"" + text + "\" in " + texts());
    }

    /** Types the text into the first text field on screen. */
    public void enterText(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (SemanticsNode root : roots()) {
            SemanticsNode field = findEditable(root);
            if (field != null) {
                AccessibilityAction<Function1<AnnotatedString, Boolean>> setText =
                        SemanticsConfigurationKt.getOrNull(field.getConfig(), SemanticsActions.INSTANCE.getSetText());
                // setText is non-null here because findEditable chose the node for having it; the
                // text is passed with no span or paragraph styles.
                setText.getAction().invoke(new AnnotatedString(text, java.util.Collections.emptyList(), java.util.Collections.emptyList()));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Only when no Compose root has an editable node does the first visible plain EditText get
        // the text.
        android.widget.EditText edit = findEditText(root);
        if (edit == null) {
            throw new AssertionError("no text field in " + texts());
        }
        edit.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the given text field on screen (0 is the first, -1 the last). */
    public void enterText(int field, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        List<android.widget.EditText> fields = new ArrayList<>();
        editTexts(root, fields);
        // A negative index counts from the end: with three fields, -1 picks index 2. An index
        // outside the list throws IndexOutOfBoundsException rather than an AssertionError.
        fields.get(field < 0 ? fields.size() + field : field).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void editTexts(View view, List<android.widget.EditText> into) {
        // isShown also requires every ancestor to be visible, so fields in hidden containers are
        // not counted in the index.
        if (view instanceof android.widget.EditText && view.isShown()) {
            into.add((android.widget.EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            editTexts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText && view.getVisibility() == View.VISIBLE) {
            return (android.widget.EditText) view;
        }
        // Groups are descended into whatever their visibility; only the EditText's own visibility
        // is checked.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode findEditable(SemanticsNode node) {
        if (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getSetText()) != null) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = findEditable(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The accessibility descriptions on screen (rows that describe themselves as a whole). */
    public List<String> descriptions() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> descriptions = new ArrayList<>();
        for (SemanticsNode root : roots()) {
            collectDescriptions(root, descriptions);
        }
        return descriptions;
    }

    /** Taps the element whose description begins with the given line. */
    public void clickDescribed(String firstLine) {
        shadowOf(Looper.getMainLooper()).idle();
        for (SemanticsNode root : roots()) {
            SemanticsNode node = findDescribed(root, firstLine);
            // Only the first described node in each root is tried, and unlike click no ancestor is
            // searched for a click action.
            AccessibilityAction<Function0<Boolean>> onClick = node == null ? null
                    : SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick());
            if (onClick != null && onClick.getAction() != null) {
                onClick.getAction().invoke();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap is described \"" + firstLine + "\" in " + descriptions());
    }

    private static List<String> descriptionsOf(SemanticsNode node) {
        List<String> descriptions = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getContentDescription());
        // A node with no description gives an empty list, so callers can add it or loop over it
        // without a null check.
        return descriptions == null ? new ArrayList<>() : descriptions;
    }

    private static void collectDescriptions(SemanticsNode node, List<String> descriptions) {
        descriptions.addAll(descriptionsOf(node));
        for (SemanticsNode child : node.getChildren()) {
            collectDescriptions(child, descriptions);
        }
    }

    private static SemanticsNode findDescribed(SemanticsNode node, String firstLine) {
        for (String description : descriptionsOf(node)) {
            // Matches a whole description or its first line: "Visit\nFriday" matches "Visit", but
            // "Visits" does not.
            if (description.equals(firstLine) || description.startsWith(firstLine + "\n")) {
                return node;
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = findDescribed(child, firstLine);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The plain view that shows the text. */
    public View view(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = findView(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts());
        }
        return view;
    }

    /**
     * Built afresh on each call, so Compose views added or removed since the last read are found.
     */
    private List<SemanticsNode> roots() {
        List<SemanticsNode> roots = new ArrayList<>();
        findRoots(root, roots);
        return roots;
    }

    private static void findRoots(View view, List<SemanticsNode> roots) {
        // A Compose root is not descended into as plain views; its content is read through its
        // semantics only.
        if (view instanceof RootForTest) {
            // Robolectric's windows are not app-visible, so no frame redraws them: run the layout a
            // frame would (a lazy list composes its rows in it) before reading what the screen shows.
            if (view.isAttachedToWindow() && view.isLaidOut()) {
                ((RootForTest) view).measureAndLayoutForTest();
            }
            // The unmerged tree keeps each text on its own node, so find can match a label apart
            // from its row, and click then climbs to the row's action.
            roots.add(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findRoots(((ViewGroup) view).getChildAt(i), roots);
            }
        }
    }

    private static void collectViews(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so texts inside gone or invisible containers are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped so blank labels add no empty strings.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectViews(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View findView(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match; contentEquals compares characters, so styled text still
        // matches a plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> textsOf(SemanticsNode node) {
        List<String> texts = new ArrayList<>();
        // The Text property can hold several parts; each is added as its own entry, so find
        // matches one part exactly, not the parts joined.
        List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (text != null) {
            for (AnnotatedString part : text) {
                texts.add(part.getText());
            }
        }
        return texts;
    }

    private static void collect(SemanticsNode node, List<String> texts) {
        texts.addAll(textsOf(node));
        for (SemanticsNode child : node.getChildren()) {
            collect(child, texts);
        }
    }

    private static SemanticsNode find(SemanticsNode node, String text) {
        // The first node in depth-first order that holds the exact text wins; a later duplicate is
        // never reached.
        if (textsOf(node).contains(text)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
